/*
 * Declares one no-argument completion callback, onComplete, which returns nothing.
 */
package com.daldato.acceleratecore.base.contract;

public interface Callback {
    void onComplete();
}

/*
 * Paired start and stop calls, with no arguments or results.
 */
package com.daldato.acceleratecore.base.contract;

public interface Lifecycle {
    void start();
    void stop();
}

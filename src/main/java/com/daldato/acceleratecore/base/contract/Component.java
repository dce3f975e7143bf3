/*
 * Empty marker type that ServiceLocator returns and other contracts extend.
 */
package com.daldato.acceleratecore.base.contract;

public interface Component {
}

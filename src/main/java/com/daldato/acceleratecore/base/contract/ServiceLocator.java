/*
 * locate takes a Class key and returns the matching Component.
 */
package com.daldato.acceleratecore.base.contract;

public interface ServiceLocator {
    Component locate(Class<?> clazz);
}

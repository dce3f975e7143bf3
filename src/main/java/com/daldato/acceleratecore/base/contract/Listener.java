/*
 * Callbacks for an item being added or removed, typed as Object.
 */
package com.daldato.acceleratecore.base.contract;

public interface Listener {
    void onItemAdded(Object item);
    void onItemRemoved(Object item);
}

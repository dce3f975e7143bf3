package com.daldato.acceleratecore.base.contract;

public interface Listener {
    void onItemAdded(Object service);
    void onItemRemoved(Object service);
}

package com.master.booster.adapter;

/**
 * Selection callbacks of the app lists (memory boost, battery saver)
 */
public class SelectionAdapter {

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }
}

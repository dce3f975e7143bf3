/*
 * Clean item with a label, size, time and a state starting at 0.
 */
package com.master.booster.clean.model;

public class StatsCleanItem extends BaseCleanItem {

    public String label;
    public long size;
    public long time;
    public int state;

    public StatsCleanItem() {
        state = 0;
    }
}

/*
 * Pairs a list of app groups with a list of trash items; the no-argument constructor leaves both
 * null.
 */
package com.master.booster.database;

import java.util.List;

public class TrashBundle {
    public List<AppTrashItem> groups;
    public List<TrashItem> items;

    public TrashBundle() {
    }

    public TrashBundle(List<AppTrashItem> groups, List<TrashItem> items) {
        this.groups = groups;
        this.items = items;
    }
}

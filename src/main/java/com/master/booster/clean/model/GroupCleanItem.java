/*
 * Groups SizeComparableItem children under a name and path. It starts unchecked with an empty
 * list, and itemCount is not derived from items.
 */
package com.master.booster.clean.model;

import java.util.ArrayList;
import java.util.List;

public class GroupCleanItem extends BaseCleanItem {
    public String groupName;
    public String groupPath;
    public List<SizeComparableItem> items;
    public int itemCount = 0;

    public GroupCleanItem() {
        items = new ArrayList<SizeComparableItem>();
        checked = false;
    }
}

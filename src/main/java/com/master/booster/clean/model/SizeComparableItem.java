/*
 * Named, sized clean item that sorts by size in ascending order and starts unchecked.
 */
package com.master.booster.clean.model;

public class SizeComparableItem extends BaseCleanItem implements Comparable {
    public String name;
    public String path;
    public String packageName;
    public long size;


    public SizeComparableItem() {
        checked = false;
    }

    public int compareSize(SizeComparableItem other) {
        // A null argument compares as equal instead of throwing.
        if (other == null) {
            return 0;
        }

        if (size < other.size) {
            return -1;
        } else if (size > other.size) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int compareTo(Object other) {
        // Comparable is raw here, so any argument that is not a SizeComparableItem throws
        // ClassCastException.
        return compareSize((SizeComparableItem)other);
    }
}

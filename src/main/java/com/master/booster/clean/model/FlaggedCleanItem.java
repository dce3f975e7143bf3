/*
 * Clean item in the APK category, with bit flags and extra state.
 */
package com.master.booster.clean.model;

import com.master.booster.clean.trash.FileCategory;

public class FlaggedCleanItem extends BaseCleanItem {
    public long size;
    public String path;
    public int flags;
    public int level;
    public boolean deleted;
    public boolean installed;

    public FlaggedCleanItem() {
        category = FileCategory.APK_FILE;
    }

    /**
     * True only when every bit of the mask is set. With flags 5, hasFlag(1) is true and hasFlag(3)
     * is false, and hasFlag(0) is always true.
     */
    public boolean hasFlag(int bit) {
        return (flags & bit) == bit;
    }
}

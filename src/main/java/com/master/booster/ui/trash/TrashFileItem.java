/*
 * A leaf node for one scanned clean item. Its size, title, subtitle and checked state are all read
 * from the wrapped BaseCleanItem. Checking a leaf writes that item's checked flag and then has the
 * parent group recompute its state all the way up to the root.
 */
package com.master.booster.ui.trash;

import android.graphics.drawable.Drawable;

import com.master.booster.clean.model.BaseCleanItem;

public class TrashFileItem implements TrashNode {
    public final BaseCleanItem file;
    /**
     * Must be non-null, because setChecked calls into it.
     */
    final TrashGroup parent;

    TrashFileItem(BaseCleanItem file, TrashGroup parent) {
        this.file = file;
        this.parent = parent;
    }

    /**
     * Among leaves, the larger one sorts first: 10 bytes against 4 returns -1. Against any other
     * kind of node, this leaf sorts after it.
     */
    public int compareBySize(TrashNode another) {
        if (another instanceof TrashFileItem) {
            if (this.getSize() > ((TrashFileItem)another).getSize())
                return -1;
            if (this.getSize() < ((TrashFileItem)another).getSize()) {
                return 1;
            }
            return 0;
        }

        return 1;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public void setChecked(boolean checked,boolean refreshParents) {
        this.file.checked = checked;
        // The refreshParents argument is ignored here; the parent chain is refreshed on every
        // call.
        this.parent.refreshParents();
    }

    @Override
    public String getTitle() {
        return file.dataPath;
    }

    @Override
    public String getSubtitle() {
        return file.dataPath;
    }

    @Override
    public int compareTo(TrashNode another) {
        return compareBySize(another);
    }

    @Override
    public long getSelectedSize() {
        return isChecked() ? getSize() : 0;
    }

    @Override
    public boolean isChecked() {
        return file.checked;
    }

    @Override
    public boolean isPartial() {
        return false;
    }

    @Override
    public long getSize() {
        return file.fileSize;
    }
}

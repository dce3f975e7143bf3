/*
 * Base for tree groups of trash nodes. Subclasses fill children through collect and addChild,
 * which keeps a running total size, and then call updateState to derive checked and partial from
 * the children. Checking a group pushes the value down to each child and can also recompute the
 * ancestors through refreshParents. getSelectedSize and collectSelectedFiles read the same flags
 * to total or gather the selected items.
 */
package com.master.booster.ui.trash;

import android.content.Context;

import com.master.booster.BoostApplication;
import com.master.booster.clean.trash.FileCategory;
import com.master.booster.clean.model.BaseCleanItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class TrashGroup implements TrashNode {
    protected final Context context;
    protected final TrashGroup parent;
    /**
     * Only addChild locks this list; the other readers iterate it without a lock.
     */
    protected List<TrashNode> children = new ArrayList<>();
    /**
     * The sum of the sizes of the added children; nothing shown here ever lowers it.
     */
    protected long size = 0;
    boolean checked;
    boolean partial = false;
    boolean selectable = true;

    TrashGroup(TrashGroup parent) {
        this.parent = parent;
        this.context = BoostApplication.getAppContext();
    }


    /**
     * Skips a node when an existing child has an equal title and an equal size, so two entries
     * titled "/a" of 4096 bytes are kept once. Each existing child's title must be non-null, or
     * equals throws.
     */
    protected void addChild(TrashNode file) {
        boolean exists = false;

        synchronized (children) {
            for (TrashNode f : children) {
                if (f.getTitle().equals(file.getTitle())) {
                    if (f.getSize() == file.getSize()) {
                        exists = true;
                        break;
                    }
                }
            }
            if (!exists) {
                children.add(file);
                size += file.getSize();
            }
        }

    }

    public abstract void collect(Map<FileCategory, List<BaseCleanItem>> sortedFile);

    @Override
    public void setChecked(boolean checked, boolean refreshParents) {
        this.checked = checked;
        this.partial = false;

        // Children get false here, but TrashFileItem ignores that flag and refreshes its parent
        // chain once per leaf.
        for (TrashNode node : children) {
            node.setChecked(checked, false);
        }

        // Top-level groups have a null parent, so the upward refresh ends there.
        if (null != parent && refreshParents) {
            parent.refreshParents();
        }
    }

    /**
     * Larger groups sort first, for example 8 MB before 3 MB. A group sorts before any node that
     * is not a group.
     */
    public int compareBySize(TrashNode another) {
        if (another instanceof  TrashGroup) {
            long anotherSize = ((TrashGroup)another).size;
            if (size < anotherSize)
                return 1;
            if (size > anotherSize) {
                return -1;
            }
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public String getSubtitle() {
        return null == parent ? null : parent.getSubtitle();
    }

    @Override
    public int compareTo(TrashNode another) {
        return compareBySize(another);
    }

    public boolean hasSize() {
        return size > 0;
    }

    public final List<TrashNode> getChildren() {
        return children;
    }

    @Override
    public long getSelectedSize() {
        // A fully checked group returns its whole size without visiting its children.
        if (isChecked()) {
            return size;
        }
        // A group that is neither checked nor partial has nothing selected.
        if (!isPartial()) {
            return 0;
        }

        long selected = 0;

        // A partial group sums its children recursively, so only checked leaves count.
        for (TrashNode node : children) {
            selected += node.getSelectedSize();
        }

        return selected;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean isPartial() {
        return this.partial;
    }

    /**
     * Recomputes this group's state first and then each ancestor's, so the root reflects a change
     * made to any leaf.
     */
    public void refreshParents() {
        updateState();

        if (null != parent)
            parent.refreshParents();
    }

    /**
     * A group is checked only if every child is checked and not partial, so a group with no
     * children counts as checked. It is partial if at least one child is active but not all are.
     * For example, children [checked, unchecked] make the group partial, and [unchecked,
     * unchecked] make it neither checked nor partial.
     */
    protected void updateState() {
        boolean hasActive = false;
        boolean allActive = true;

        for (TrashNode node : children) {
            if (node.isChecked() || node.isPartial()) {
                hasActive = true;
                if (node.isChecked() && !node.isPartial())
                    continue;
            }
            if (hasActive) {
                allActive = false;
                break;
            } else {
                allActive = false;
                continue;
            }
        }

        this.checked = allActive;
        this.partial = (hasActive && !allActive) ? true : false;
    }

    @Override
    public long getSize() {
        return size;
    }

    public ArrayList<BaseCleanItem> collectSelectedFiles() {
        ArrayList<BaseCleanItem> files = new ArrayList<>();
        // Iteration stops at the first null child. Groups are entered when checked or partial, and
        // leaves are taken only when checked.
        for (TrashNode node : children) {
            if (node == null) {
                break;
            }
            if (node instanceof TrashGroup) {
                if (node.isChecked() || node.isPartial()) {
                    TrashGroup child = (TrashGroup)node;
                    files.addAll(child.collectSelectedFiles());
                }
            } else if (node instanceof TrashFileItem){
                if (node.isChecked()) {
                    TrashFileItem child = (TrashFileItem)node;
                    files.add(child.file);
                }
            }
        }

        return files;
    }
}

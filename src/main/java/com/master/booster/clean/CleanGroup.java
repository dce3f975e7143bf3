/*
 * Holds a named group of paths with a checked flag, a type and two count limits; type defaults to
 * 1 and the limits to 30 and 15 unless the four-argument constructor sets them.
 */
package com.master.booster.clean;

import java.util.ArrayList;

public class CleanGroup {

    protected String name;

    protected boolean checked = false;

    protected int type;

    protected ArrayList<String> paths = new ArrayList<String>();

    protected int maxCount = 30;

    protected int minCount = 15;

    private CleanGroup() {

    }

    public CleanGroup(String name) {
        this.name = name;
        this.type = 1;
    }

    public CleanGroup(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public CleanGroup(String name, int type, int maxCount, int minCount) {

        this.name = name;
        this.type = type;
        this.maxCount = maxCount;
        this.minCount = minCount;
    }

    /**
     * The copy carries over name, type and limits only; it starts unchecked with its own empty
     * path list.
     */
    public CleanGroup copy() {
        CleanGroup cg = new CleanGroup();
        cg.name = this.name;
        cg.type = this.type;
        cg.maxCount = this.maxCount;
        cg.minCount = this.minCount;
        return cg;
    }

    public void addPath(String path) {
        paths.add(path);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

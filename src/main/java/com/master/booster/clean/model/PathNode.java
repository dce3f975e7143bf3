/*
 * Per-rule scan result. PathTreeScanner caches the rule's split subPath in pathSegments and adds
 * every matching directory to matchedPaths, and addSizes accumulates the counts.
 */
package com.master.booster.clean.model;

import com.master.booster.database.TrashRule;

import java.util.ArrayList;

public class PathNode {
    public TrashRule source;
    public ArrayList<String> matchedPaths = new ArrayList<String>();
    public long size;
    public long fileCount;
    public String[] pathSegments;

    public PathNode(TrashRule tr) {
        source = tr;
    }
}

/*
 * Turns cursor rows into AppTrashItem objects, skipping rows that a Filter rejects, and splits an
 * item's pkg string into separate package hashes, which WhitelistFilter checks against its set.
 */
package com.master.booster.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppTrashItem {

    public int id;
    public String pkg;
    public String name;
    public String path;
    public String label;
    public String extraInfo;
    public int type;
    public long size;
    public int enabled = 1;
    public int flag;
    public long lastUsed;

    /**
     * Reads columns a, c, d, e, f, h and i. extraInfo, type and lastUsed keep their defaults, and
     * enabled stays 1. A null filter keeps every row; otherwise a row is dropped when test returns
     * true.
     */
    public static List<AppTrashItem> fromCursor(Cursor cursor, Filter<AppTrashItem> filter) {
        if (cursor == null || cursor.getCount() == 0) return java.util.Collections.emptyList();
        int c_id = cursor.getColumnIndexOrThrow("a");
        int c_pkg = cursor.getColumnIndexOrThrow("c");
        int c_name = cursor.getColumnIndexOrThrow("d");
        int c_path = cursor.getColumnIndexOrThrow("e");
        int c_label = cursor.getColumnIndexOrThrow("f");
        int c_flag = cursor.getColumnIndexOrThrow("h");
        int c_size = cursor.getColumnIndexOrThrow("i");
        List<AppTrashItem> ret = new ArrayList(cursor.getCount());
        while (cursor.moveToNext()) {
            AppTrashItem item = new AppTrashItem();
            item.id = cursor.getInt(c_id);
            item.pkg = cursor.getString(c_pkg);
            item.name = cursor.getString(c_name);
            item.path = cursor.getString(c_path);
            item.label = cursor.getString(c_label);
            item.flag = cursor.getInt(c_flag);
            item.size = cursor.getLong(c_size);
            if (filter == null || !filter.test(item)) {
                ret.add(item);
            }
        }
        return ret;
    }

    public String[] getPackageHashes() {
        // The regex [+] splits on a literal plus, so "x+y" gives ["x", "y"]. Trailing empty parts
        // are dropped, so "x+" gives ["x"].
        return pkg.split("[+]");
    }
}

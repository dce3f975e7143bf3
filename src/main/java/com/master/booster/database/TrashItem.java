/*
 * Maps cursor rows with columns a through k into TrashItem objects, one per row, filling the first
 * eleven fields in declaration order.
 */
package com.master.booster.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrashItem {
    public int id;
    public String packageHash;
    public String packageName;
    public String path;
    public String description;
    public int sourceType;
    public int flag;
    public String dirName;
    public long timestamp;
    public int state;
    /**
     * Starts at 1, but each item built by fromCursor takes its value from column k instead.
     */
    public int enabled = 1;
    /**
     * fromCursor reads none of the fields from here down, so they stay null or zero, except
     * visible, which starts at 1.
     */
    public String note;
    public long lastModified;
    public String source;
    public int visible = 1;
    public int priority;
    public long total;
    public String detail;
    public String extra;

    /**
     * A null cursor or one with no rows gives an immutable empty list. Otherwise the column
     * indexes are looked up once, and a missing column throws IllegalArgumentException before any
     * row is read. Rows are then read forward from the cursor's current position, so a fresh
     * cursor yields all of them.
     */
    public static List<TrashItem> fromCursor(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) return java.util.Collections.emptyList();
        int c_id = cursor.getColumnIndexOrThrow("a");
        int c_packageHash = cursor.getColumnIndexOrThrow("b");
        int c_packageName = cursor.getColumnIndexOrThrow("c");
        int c_path = cursor.getColumnIndexOrThrow("d");
        int c_description = cursor.getColumnIndexOrThrow("e");
        int c_sourceType = cursor.getColumnIndexOrThrow("f");
        int c_flag = cursor.getColumnIndexOrThrow("g");
        int c_dirName = cursor.getColumnIndexOrThrow("h");
        int c_timestamp = cursor.getColumnIndexOrThrow("i");
        int c_state = cursor.getColumnIndexOrThrow("j");
        int c_enabled = cursor.getColumnIndexOrThrow("k");
        List<TrashItem> ret = new ArrayList(cursor.getCount());
        while (cursor.moveToNext()) {
            TrashItem item = new TrashItem();
            item.id = cursor.getInt(c_id);
            item.packageHash = cursor.getString(c_packageHash);
            item.packageName = cursor.getString(c_packageName);
            item.path = cursor.getString(c_path);
            item.description = cursor.getString(c_description);
            item.sourceType = cursor.getInt(c_sourceType);
            item.flag = cursor.getInt(c_flag);
            item.dirName = cursor.getString(c_dirName);
            item.timestamp = cursor.getLong(c_timestamp);
            item.state = cursor.getInt(c_state);
            item.enabled = cursor.getInt(c_enabled);
            ret.add(item);
        }
        return ret;
    }
}

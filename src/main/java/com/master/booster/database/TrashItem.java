package com.master.booster.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrashItem {
    public int categoryId;
    public String title;
    public String packageName;
    public String path;
    public String description;
    public int size;
    public int flag;
    public String iconName;
    public long timestamp;
    public int state;
    public int enabled = 1;
    public String note;
    public long lastModified;
    public String source;
    public int visible = 1;
    public int priority;
    public long total;
    public String detail;
    public String extra;

    public static List<TrashItem> fromCursor(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) return java.util.Collections.emptyList();
        int c_categoryId = cursor.getColumnIndexOrThrow("a");
        int c_title = cursor.getColumnIndexOrThrow("b");
        int c_packageName = cursor.getColumnIndexOrThrow("c");
        int c_path = cursor.getColumnIndexOrThrow("d");
        int c_description = cursor.getColumnIndexOrThrow("e");
        int c_size = cursor.getColumnIndexOrThrow("f");
        int c_flag = cursor.getColumnIndexOrThrow("g");
        int c_iconName = cursor.getColumnIndexOrThrow("h");
        int c_timestamp = cursor.getColumnIndexOrThrow("i");
        int c_state = cursor.getColumnIndexOrThrow("j");
        int c_enabled = cursor.getColumnIndexOrThrow("k");
        List<TrashItem> ret = new ArrayList(cursor.getCount());
        while (cursor.moveToNext()) {
            TrashItem item = new TrashItem();
            item.categoryId = cursor.getInt(c_categoryId);
            item.title = cursor.getString(c_title);
            item.packageName = cursor.getString(c_packageName);
            item.path = cursor.getString(c_path);
            item.description = cursor.getString(c_description);
            item.size = cursor.getInt(c_size);
            item.flag = cursor.getInt(c_flag);
            item.iconName = cursor.getString(c_iconName);
            item.timestamp = cursor.getLong(c_timestamp);
            item.state = cursor.getInt(c_state);
            item.enabled = cursor.getInt(c_enabled);
            ret.add(item);
        }
        return ret;
    }
}

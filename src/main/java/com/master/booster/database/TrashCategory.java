/*
 * Maps cursor rows with columns a through d into TrashCategory objects, each holding an id, name,
 * path and kind.
 */
package com.master.booster.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrashCategory {
    public int id;
    public String name;
    public String path;
    public int kind;

    /**
     * Returns an immutable empty list for a null or empty cursor. Column lookups happen once up
     * front, so a missing column throws IllegalArgumentException before any row is read. Rows are
     * then read forward from the cursor's current position, so a fresh cursor yields all of them.
     */
    public static List<TrashCategory> fromCursor(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) return java.util.Collections.emptyList();
        int c_categoryId = cursor.getColumnIndexOrThrow("a");
        int c_categoryName = cursor.getColumnIndexOrThrow("b");
        int c_categoryPath = cursor.getColumnIndexOrThrow("c");
        int c_categoryKind = cursor.getColumnIndexOrThrow("d");
        List<TrashCategory> ret = new ArrayList(cursor.getCount());
        while (cursor.moveToNext()) {
            TrashCategory category = new TrashCategory();
            category.id = cursor.getInt(c_categoryId);
            category.name = cursor.getString(c_categoryName);
            category.path = cursor.getString(c_categoryPath);
            category.kind = cursor.getInt(c_categoryKind);
            ret.add(category);
        }
        return ret;
    }
}

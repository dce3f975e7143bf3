/*
 * Maps cursor rows with columns a through k into TrashRule objects, one per row. detail and note
 * are never read and stay null.
 */
package com.master.booster.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrashRule {
    public int id;
    public String name;
    public String packageHash;
    public String dirPath;
    public String subPath;
    public String version;
    public int count;
    public int rank;
    /**
     * Starts at 1, but fromCursor overwrites it with column k for each rule.
     */
    public int enabled = 1;
    public int type;
    public int sizeValue;
    public String detail;
    public String note;

    /**
     * Returns an immutable empty list for a null or empty cursor. Column lookups happen once up
     * front, so a missing column throws IllegalArgumentException before any row is read.
     */
    public static List<TrashRule> fromCursor(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) return java.util.Collections.emptyList();
        int c_ruleId = cursor.getColumnIndexOrThrow("a");
        int c_ruleName = cursor.getColumnIndexOrThrow("b");
        int c_rulePackageHash = cursor.getColumnIndexOrThrow("c");
        int c_ruleDirPath = cursor.getColumnIndexOrThrow("d");
        int c_ruleSubPath = cursor.getColumnIndexOrThrow("e");
        int c_ruleAppVersions = cursor.getColumnIndexOrThrow("f");
        int c_ruleApkCount = cursor.getColumnIndexOrThrow("g");
        int c_ruleType = cursor.getColumnIndexOrThrow("h");
        int c_ruleApkSize = cursor.getColumnIndexOrThrow("i");
        int c_ruleRank = cursor.getColumnIndexOrThrow("j");
        int c_ruleEnable = cursor.getColumnIndexOrThrow("k");
        List<TrashRule> ret = new ArrayList(cursor.getCount());
        while (cursor.moveToNext()) {
            TrashRule rule = new TrashRule();
            rule.id = cursor.getInt(c_ruleId);
            rule.name = cursor.getString(c_ruleName);
            rule.packageHash = cursor.getString(c_rulePackageHash);
            rule.dirPath = cursor.getString(c_ruleDirPath);
            rule.subPath = cursor.getString(c_ruleSubPath);
            // Column f fills version, g fills count and i fills sizeValue, read as an int. The
            // columns do not follow field order, since h feeds type and j feeds rank.
            rule.version = cursor.getString(c_ruleAppVersions);
            rule.count = cursor.getInt(c_ruleApkCount);
            rule.type = cursor.getInt(c_ruleType);
            rule.sizeValue = cursor.getInt(c_ruleApkSize);
            rule.rank = cursor.getInt(c_ruleRank);
            rule.enabled = cursor.getInt(c_ruleEnable);
            ret.add(rule);
        }
        return ret;
    }
}

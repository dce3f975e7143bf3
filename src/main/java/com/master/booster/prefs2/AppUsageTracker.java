/*
 * Keeps cleaning and scan records in a private preferences file: the last cleaning time, the
 * packages cleaned then, and the last scan time. Writes use commit(), so each setter returns only
 * after the disk write finishes.
 */
package com.master.booster.prefs2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppUsageTracker {
    private static SharedPreferences prefs;

    public static long getLastCleanedTime(Context context) {
        return getPrefs(context).getLong("mem_trash_last_cleanned_time", 0);
    }

    public static void setLastCleanedTime(Context context, long time) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putLong("mem_trash_last_cleanned_time", time);
        edit.commit();
    }

    /**
     * Joins the names with a trailing comma, so ["a", "b"] is stored as "a,b,".
     */
    public static void setLastCleanedPackages(Context context, List<String> list) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        StringBuilder sb = new StringBuilder();
        for (String str : list) {
            sb.append(str).append(",");
        }
        edit.putString("mem_trash_last_cleanned_pkgs", sb.toString());
        edit.commit();
    }

    public static List<String> getLastCleanedPackages(Context context) {
        String strings = getPrefs(context).getString("mem_trash_last_cleanned_pkgs", null);
        if (strings != null) {
            // split drops trailing empty strings, so "a,b," gives ["a", "b"]; a stored empty
            // string gives a list with one empty entry.
            String[] array = strings.split(",");
            if (array != null) {
                return new ArrayList<>(Arrays.asList(array));
            }
        }
        // null means nothing has been stored yet.
        return null;
    }

    public static void setLastScanTime(Context context, long time) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putLong("last_scan_time", time);
        edit.commit();
    }

    /**
     * The file opened with the first context is cached for the life of the process.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("trash_clean_configs", Context.MODE_PRIVATE);
        }
        return prefs;
    }
}

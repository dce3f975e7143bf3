/*
 * Opens the private preferences file trash_cloud lazily, once, and reads and writes the un_clean
 * count and the already_cloudy_scan flag in it.
 */
package com.master.booster.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.master.booster.BoostApplication;

public class TrashPrefs {

    private static SharedPreferences prefs;
    private static Context context;

    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            context = BoostApplication.getAppContext();
            prefs = context.getSharedPreferences("trash_cloud", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void setUnClean(long unClean) {
        // Each accessor calls getPrefs first because it then uses the static field directly, and
        // that field is null until the first call.
        getPrefs();
        prefs.edit().putLong("un_clean", unClean).apply();
    }

    public static void setAlreadyCloudyScan(boolean value) {
        getPrefs();
        prefs.edit().putBoolean("already_cloudy_scan", value).apply();
    }

    public static long getUnClean() {
        getPrefs();
        // Returns 0 until setUnClean has stored a value.
        return prefs.getLong("un_clean", 0);
    }
}

/*
 * Stores and reads integer settings in a private preferences file, opened once and kept in a
 * static field for every later call.
 */
package com.master.booster.prefs2;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {
    private static SharedPreferences prefs;

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("antivirus_sdk_db_prefs", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void setPreferenceInt(Context context, String key, int preferenceInt) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        getPrefs(context).edit().putInt(key, preferenceInt).apply();
    }

    public static int getPreferenceInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }
}

/*
 * Reads the saved language from the private "settings" preferences, caching the SharedPreferences
 * object in a static field after the first call.
 */
package com.master.booster.apptask;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class LanguagePrefs {
    private static SharedPreferences prefs;

    private static SharedPreferences getPreferences(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static String getLanguage(Context context) {
        // With nothing saved, this returns the default locale's country code, such as "US", rather
        // than a language code.
        return getPreferences(context).getString("key_now_language", Locale.getDefault().getCountry());
    }
}

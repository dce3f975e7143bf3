package com.master.booster.service2;

import android.content.Context;

import com.master.booster.prefs.PreferenceStore;

/**
 * The packages that the user keeps out of the junk scans (saved by WhiteListForJunkCleaner).
 */
public class WhitelistManager {

    private static WhitelistManager instance;

    private final Context context;

    private WhitelistManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized static WhitelistManager getInstance(Context context) {
        if (instance == null) {
            instance = new WhitelistManager(context);
        }
        return instance;
    }

    // read on every call, so a list saved between two scans counts at once
    public boolean isWhitelisted(String packageName) {
        return PreferenceStore.getOrCreate(context).getJunkCleanWhiteList().contains(packageName);
    }
}

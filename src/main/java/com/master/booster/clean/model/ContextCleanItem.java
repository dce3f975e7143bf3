/*
 * Clean item that deletes nothing. Cleaning marks it done and, when dataPath is non-empty, passes
 * dataPath and the stored Context to PackageUtils.killBackgroundProcess.
 */
package com.master.booster.clean.model;

import android.content.Context;
import android.text.TextUtils;

import com.master.booster.apptask.PackageUtils;

public class ContextCleanItem extends BaseCleanItem {
    private Context context;

    public ContextCleanItem(Context ctx) {
        context = ctx;
    }

    @Override
    public void clean() {
        cleaned = true;
        if (!TextUtils.isEmpty(dataPath)) {
            PackageUtils.killBackgroundProcess(context, dataPath);
        }
    }
}

/*
 * Handles the app's own "<package>.action.PERIOD" broadcast by recording the current time in a
 * static field, updated at most once a minute.
 */
package com.master.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;

import com.master.booster.config.DebugFlags;

public class PeriodReceiver extends BroadcastReceiver {
    private static final String TAG = "PeriodReceiver";
    private static long lastTriggerTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (DebugFlags.enabled) {
            Log.i(TAG, "onReceive action:" + intent.getAction());
        }

        // The action name is built from the package name, e.g. "com.example.app.action.PERIOD".
        String periodAction = context.getPackageName() + ".action.PERIOD";

        if (periodAction.equals(action)) {
            long currentTime = System.currentTimeMillis();

            // lastTriggerTime starts at 0 in each process, so the first PERIOD broadcast always
            // updates it.
            if (currentTime - lastTriggerTime > DateUtils.MINUTE_IN_MILLIS) {
                lastTriggerTime = currentTime;
            }
        }
    }
}

/*
 * Registers a repeating wake-up alarm that broadcasts an in-package Notification action, first one
 * minute from now, then every interval.
 */
package com.master.booster.prefs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.master.booster.config.DebugFlags;

public class AlarmScheduler {
  private static final String tag = "a";

    /**
     * Fixed at class load: 60,000 ms if debug is on then, else 600,000 ms.
     */
    public static final int INTERVAL_MS = DebugFlags.enabled
            ? 1 * 60 * 1000 : 10 * 60 * 1000;


  public static void schedule(Context context) {
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent();
    intent.setAction(context.getPackageName()+".Notification");
    intent.setPackage(context.getPackageName());

    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each call replaces the
    // earlier alarm.
    PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
    am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000L, INTERVAL_MS, pi);


  }
}

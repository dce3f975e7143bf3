package com.master.booster.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.master.booster.config.PackageConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class PkgRetainedMonitorReceiver extends BroadcastReceiver {
    private final static String lastReportAction = PackageConstants.appPackageName + ".action.PKG_RETAINED_MONITOR_LAST_REPORT";
    private final static String heartBeatAction = PackageConstants.appPackageName + ".action.PKG_RETAINED_MONITOR_HEART_BEAT";

    private static SharedPreferences prefs;
    private static boolean monitoring;
    private static String monitoredPkg;

    private static Handler handler;
    private static Runnable periodicTask;

    private static Context appContext;

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static int getVersionCode(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return -1;
        }
        try {
            PackageInfo pi = appContext.getPackageManager().getPackageInfo(pkg, 0);
            return pi != null ? pi.versionCode : -1;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static void onPackageAdded(String pkg, boolean replacing) {
        if (!monitoring)
            return;
        if (!monitoredPkg.equals(pkg))
            return;

        int versionCode = getVersionCode(pkg);
        if (versionCode >= 0) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong("key_pkg_add_time", System.currentTimeMillis());
            edit.putInt("key_last_report_index", -2);
            edit.putInt("key_pkg_version", versionCode);
            edit.putInt("key_replacing", replacing ? 1 : 0);
            edit.apply();

            scheduleHourlyReport();
            scheduleHeartBeat(false);
            scheduleLastReport();
        }
    }

    private static void scheduleHeartBeat(boolean update) {
        Intent intent = new Intent(heartBeatAction);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }

        int flags = update ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_NO_CREATE;
        PendingIntent hourlyPendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, flags);
        if (!update && hourlyPendingIntent != null) {
            return;
        }

        long delay = 1 * 30 * 60 * 1000;

        AlarmManager alarm = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        hourlyPendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        long nextTick = delay + System.currentTimeMillis();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarm.setExact(AlarmManager.RTC, nextTick, hourlyPendingIntent);
        } else {
            alarm.set(AlarmManager.RTC, nextTick, hourlyPendingIntent);
        }
    }

    private static void sendReport(boolean verValid, int index, int min, int curVersion) {
        try {
            JSONObject values = new JSONObject();
            values.put("rmp", prefs.getInt("key_replacing", 0));
            values.put("rmi", index);

            values.put("rmf", verValid ? 1 : 0);
            values.put("rmv", curVersion);
            values.put("rmo", min);

            prefs.edit().putInt("key_last_report_index", index).apply();
        } catch (JSONException e) {
        }
    }

    private static boolean scheduleHourlyReport() {

        long elapsed = getElapsedSinceAdded();
        if (elapsed < 0) {
            return false;
        }

        final long tickLeft = elapsed % HOUR;
        final int min = (int)(tickLeft / MINUTE);

        // one report per day index, sent only within the first 10 minutes of an hour
        if (min < 10) {
            int lastReportIndex = prefs.getInt("key_last_report_index", -2);
            int currentIndex = (int)(elapsed / DAY);
            if (currentIndex > lastReportIndex) {
                int curVersion = getVersionCode(monitoredPkg);
                if (curVersion >= 0) {
                    sendReport(true, currentIndex, min, curVersion);
                } else {
                    sendReport(false, currentIndex, min, prefs.getInt("key_pkg_version", -1));
                }
            }
        }
        if (periodicTask == null) {
            periodicTask = new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(this);
                    scheduleHourlyReport();
                }
            };
        }
        long periodicInterval = HOUR - tickLeft;
        handler.postDelayed(periodicTask, periodicInterval);

        return true;
    }

    private static long getElapsedSinceAdded() {
        long addTime = prefs.getLong("key_pkg_add_time", -1L);
        if (addTime > 0) {
            long elapsed = System.currentTimeMillis() - addTime;
            if (elapsed >= 0 && elapsed < DAY + 10 * MINUTE) {
                return elapsed;
            }
        }
        return -1;
    }

    private static void scheduleLastReport() {
        Intent intent = new Intent(lastReportAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }

        PendingIntent lastPendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (lastPendingIntent != null) {
            return;
        }

        long delay = DAY;

        AlarmManager alarm = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

        lastPendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        long addTime = prefs.getLong("key_pkg_add_time", 0);
        long nextTick = addTime + delay;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarm.setExact(AlarmManager.RTC_WAKEUP, nextTick, lastPendingIntent);
        } else {
            alarm.set(AlarmManager.RTC_WAKEUP, nextTick, lastPendingIntent);
        }
    }

    private static void reportLastDay() {

        int lastReportIndex = prefs.getInt("key_last_report_index", -2);
        if (lastReportIndex == -1) {
            return;
        }

        long addTime = prefs.getLong("key_pkg_add_time", -1L);

        int min = (int)((System.currentTimeMillis() - addTime - DAY) / MINUTE);

        int curVersion = getVersionCode(monitoredPkg);
        if (curVersion >= 0) {
            sendReport(true, -1, min, curVersion);
        } else {
            sendReport(false, -1, min, prefs.getInt("key_pkg_version", -1));
        }

    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences("pkg_retained_monitor", Context.MODE_PRIVATE);
        String action = intent.getAction();
        if (lastReportAction.equals(action)) {
            reportLastDay();
        } else if (heartBeatAction.equals(action)) {
            scheduleHeartBeat(true);
        }
    }
}

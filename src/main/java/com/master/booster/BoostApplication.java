/*
 * Application entry point that sets up process-wide state before any activity runs.
 * attachBaseContext runs first: it publishes the static context and installs MultiDex. onCreate
 * then swaps in the application context and initializes threading, preferences, alarms, the task
 * manager and the optional notification, in that order. Finally it records the version code,
 * schedules a repeating wake-up broadcast and registers an activity callback.
 */
package com.master.booster;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.master.booster.apptask.AppTaskManager;
import com.master.booster.config.DebugFlags;
import com.master.booster.util.ThreadUtils;
import com.master.booster.notification.NotificationHelper;
import com.master.booster.prefs.AlarmScheduler;
import com.master.booster.prefs.PreferenceStore;

public class BoostApplication extends Application {

    private static final String TAG = "BoostApplication";
    /**
     * Set in attachBaseContext and replaced in onCreate; getAppContext returns null before
     * attachBaseContext has run.
     */
    private static Context appContext;

    public static Context getAppContext() {
    	return appContext;
    }

    private void registerActivityCallbacks(Application application) {
        // All seven callback bodies are empty.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    private void checkVersionUpgrade() {
        PackageManager pm = getPackageManager();
        try {
            int versionCode = pm.getPackageInfo(getPackageName(), 0).versionCode;
            int oldVersionCode = PreferenceStore.getInstance().getVersionCode();
            // Writes only on an upgrade or on first run. With a stored 12 and an installed 14 it
            // stores 14, while equal codes or a downgrade leave the stored value as it is.
            if (versionCode > oldVersionCode || oldVersionCode == -1) {
                PreferenceStore.getInstance().setVersionCode(versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package; if it fails, the stored version stays
            // unchanged.
            e.printStackTrace();
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        DebugFlags.enabled = false;

        ThreadUtils.init(this);
        // Preferences are initialized before the getOrCreate call below and the getInstance calls
        // in checkVersionUpgrade read them.
        PreferenceStore.initialize(this);
        AlarmScheduler.schedule(this);
        AppTaskManager.getInstance(this);

        if (PreferenceStore.getOrCreate(this).isNotificationShow()) {
            NotificationHelper.showBoostNotification(this);
        }

        checkVersionUpgrade();
        scheduleAlarm();
        setupAnalytics();
        registerActivityCallbacks(this);
        initDebugTools();
    }

    private void setupAnalytics() {
    }

    private void initDebugTools() {
    }

    private void scheduleAlarm() {
        Intent intent = new Intent();
        intent.setAction(getPackageName() + ".action.PERIOD");
        // Limits delivery to receivers inside this package.
        intent.setPackage(getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every start, so
        // setRepeating replaces the earlier alarm instead of adding another.
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        
        // 10秒后首次触发, 之后每12小时一次.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10000L, AlarmManager.INTERVAL_HALF_DAY, pending);
    }
    
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Makes getAppContext non-null before onCreate; onCreate later replaces it with
        // getApplicationContext().
        appContext = this;
        // Installs the secondary dex files here, before onCreate loads classes that may live in
        // them.
        MultiDex.install(base);
    }
    
}

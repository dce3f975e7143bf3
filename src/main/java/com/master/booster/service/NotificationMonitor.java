package com.master.booster.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.master.booster.config.DebugFlags;
import com.master.booster.notification2.NotificationDao;
import com.master.booster.notification.NotificationHelper;
import com.master.booster.prefs.PreferenceStore;

import java.util.Set;

@SuppressLint("OverrideAbstract")
public class NotificationMonitor extends NotificationListenerService {

    private static final String TAG = NotificationMonitor.class.getSimpleName();

    public void dismissNotification(StatusBarNotification statusBarNotification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelNotification(statusBarNotification.getKey());
        } else {
            cancelNotification(statusBarNotification.getPackageName(), statusBarNotification.getTag(), statusBarNotification.getId());
        }
    }


    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification, RankingMap rankingMap) {
        super.onNotificationPosted(statusBarNotification, rankingMap);
        try {
            if (!PreferenceStore.getOrCreate(this).isNotificationCleanEnabled()) {
                return;
            }
            String pkgName = statusBarNotification.getPackageName();
            Set<String> notificationWhiteList = PreferenceStore.getInstance().getNotificationWhiteList();
            for(String name : notificationWhiteList) {
                if (DebugFlags.enabled) {
                    Log.d(TAG, "notification:"+name);
                }
            }
            if (notificationWhiteList.contains(pkgName)) {
                return;
            }
            if (pkgName.equals(getPackageName())) {
                return;
            }

            Notification notification = statusBarNotification.getNotification();
            CharSequence tickerText = notification.tickerText;
            String category = notification.category;
            Bundle extras = notification.extras;
            String title = "";
            if (tickerText != null) {
                title = tickerText.toString();
            }
            if (TextUtils.isEmpty(title)) {
                title = String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE, ""));
            }
            String text = String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT, ""));
            String message = extras.getString(Notification.EXTRA_MESSAGES);

            if (DebugFlags.enabled) {
                Log.d(TAG, "packageName:" + pkgName+",tickerText:"+tickerText
                        +",category:"+category + ",sbn.getTag:" + statusBarNotification.getTag() + ",notification.title:" + title + ",message:" + text + ",notification.id:" + statusBarNotification.getId() + ",notification.key:" + notification.getSortKey()+",message:"+message);
            }
            if (TextUtils.isEmpty(title)) {
                return;
            }
            if (title.equals("Power Clean")) {
                return;
            }
            Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (launchIntent == null) {
                return;
            }

            dismissNotification(statusBarNotification);
            NotificationDao.getInstance(this).insert(pkgName, title, text, statusBarNotification.getPostTime());
            Intent intent = new Intent();
            intent.setAction("NOTIFICATION_POST_ACTION");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            NotificationHelper.showHiddenNotifications(this);
        } catch(Exception e) {
            if (DebugFlags.enabled) {
                Log.d(TAG, "exception:" + e.getMessage());
            }
        }
    }
}

package com.master.booster.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class AppNotificationInfo {
    private String packageName;
    private Drawable icon;
    private String appName;
    private List<NotificationInfo> notifications = new ArrayList<>();

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public List<NotificationInfo> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<NotificationInfo> notifications) {
        this.notifications = notifications;
    }
}

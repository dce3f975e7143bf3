package com.master.booster.model;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

public class AppInfo {
    public String packageName;
    public String label;
    public Drawable icon;
    public ApplicationInfo appInfo;
    public int pid;
    public int uid;
    // memory in KB
    public int memorySize;
    public long installTime;
    public long storageSize;
}

package com.master.booster.apptask;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.master.booster.service2.PackageManagerCompat;
import com.master.booster.service.cache.AppInfoCache;

public class PackageUtils {

    private static final String[] WHITE_LIST = new String[] {
            "cn.opda.a.phonoalbumshoushou",
            "com.luckyshoppingdeal.dxls",
            "com.estrongs.android.pop",
            "cn.jingling.motu.photowonder",
            "com.szipcs.duprivacylock",
            "com.hiclub.global.mimic",
            "com.whosthat.phone",
            "com.trustgo.mobile.security",
            "com.psafe.msuite",
            "com.dulocker.lockscreen",
            "com.google.android.gms"
    };

    /**
     * Read once when the class loads. Later changes to the device default are not seen.
     */
    private static int defaultInstallLocation = PackageManagerCompat.queryInstallLocation();

    public static class AppInfo {
        public String packageName;
        public String appName;
        public int versionCode;
        public Drawable icon;
        public String versionName;
    }

    /**
     * Returns null when the package is not installed.
     */
    public static Drawable getAppIcon(String packageName) {
        Drawable drawable = null;
        try {
            drawable = AppInfoCache.getApp(packageName).getIcon();
            return drawable;
        } catch (PackageManager.NameNotFoundException e) {
            // pass
        }

        return drawable;
    }

    public static AppInfo getPackageInfo(Context context, String archiveFilePath) {
        return getArchivePackageInfo(context, archiveFilePath, true);
    }

    /**
     * Returns null when the archive can't be parsed, including on any exception from the parser.
     * Flags 0 requests no extra sections.
     */
    private static AppInfo getArchivePackageInfo(Context context, String archiveFilePath, boolean loadIcon) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = pm.getPackageArchiveInfo(archiveFilePath, 0);
        } catch (Exception e) {
            // pass
        }

        if (pkgInfo == null) {
            return null;
        }

        ApplicationInfo appInfo = pkgInfo.applicationInfo;
        // Label and icon are resolved from the archive only once sourceDir and publicSourceDir
        // point at it. This is done only on API 8 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            appInfo.sourceDir = archiveFilePath;
            appInfo.publicSourceDir = archiveFilePath;
        }
        AppInfo apkInfo = new AppInfo();
        apkInfo.packageName = pkgInfo.packageName;
        apkInfo.versionName = pkgInfo.versionName;
        apkInfo.versionCode = pkgInfo.versionCode;

        CharSequence label = pm.getApplicationLabel(appInfo);
        // "" when there is no label.
        apkInfo.appName = label != null ? label.toString() : "";

        if (loadIcon) {
            apkInfo.icon = pm.getApplicationIcon(appInfo);
        }

        return apkInfo;
    }

    public static void killBackgroundProcess(ActivityManager activityManager, String packageName) {
        // Needs the KILL_BACKGROUND_PROCESSES permission. Only background processes of the package
        // are affected.
        activityManager.killBackgroundProcesses(packageName);
    }

    /**
     * True when the package prefers external storage or auto, or leaves the location unspecified
     * while the device default prefers external. Null gives false.
     */
    public static boolean isTrustedPackage(PackageInfo pkgInfo) {
        boolean result = false;
        if (pkgInfo == null) {
            return false;
        }

        // install location: 2 prefer external, 0 auto, -1 unspecified
        int location = PackageManagerCompat.getInstallLocation(pkgInfo);
        if (location == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL || location == PackageInfo.INSTALL_LOCATION_AUTO) {
            result = true;
        } else if (location == PackageInfo.INSTALL_LOCATION_UNSPECIFIED && defaultInstallLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL) {
            result = true;
        }

        return result;
    }

    public static void killBackgroundProcess(Context context, String packageName) {
        killBackgroundProcess((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE), packageName);
    }

}

/*
 * Holds a snapshot of one installed or uninstalled package, built from a PackageInfo. At
 * construction, populate copies the identifiers, version, source path, install times, flags and
 * enabled state. The label and icon are fetched lazily from the PackageManager on demand. The
 * label is cached strongly once found, while the icon is only weakly cached; failed lookups fall
 * back to the package name or to AppManager's default icon. AppManager creates these objects,
 * flips installed when external storage goes away, and calls updateEnabledState on package-change
 * broadcasts.
 */
package com.master.booster.j.appmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.master.booster.apptask.PackageUtils;
import com.master.booster.apptask.SizeFormatter;

import java.io.File;
import java.lang.ref.WeakReference;

public class AppInfo {
    String packageName;
    String sharedUserId;
    String versionName;
    int versionCode;
    String sourceDir;
    /**
     * AppManager.indexPackage skips an entry whose uid is still -1.
     */
    int uid = -1;
    /**
     * True only when the source file exists; AppManager.findAppInfo with installed=true rejects
     * entries where this is false.
     */
    boolean installed = false;
    long installTime = 0;
    long updateTime = 0;
    private String label;
    /**
     * Weak so the drawable can be collected; loadIcon reloads it from the PackageManager once the
     * reference is cleared.
     */
    private WeakReference<Drawable> iconRef;
    private Context context;
    private boolean loadFromSystem = true;
    /**
     * 1 means default or enabled, -1 means any other state; isEnabled tests for 1.
     */
    private int enabledState = 0;
    private int flags = 0;

    private boolean launchable = false;

    AppInfo(Context context, PackageInfo info) {
        this.context = context;
        populate(info);
    }

    /**
     * getApplicationEnabledSetting throws IllegalArgumentException for an unknown package;
     * returning DEFAULT makes updateEnabledState count such a package as enabled.
     */
    private int getEnabledSetting(String packageName) {
        try {
            return context.getPackageManager().getApplicationEnabledSetting(packageName);
        } catch (IllegalArgumentException e) {
            return PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        }
    }

    /**
     * Tries the weakly cached drawable first, then a fresh PackageManager load, and on lookup
     * failure uses fallbackIcon without caching it, so the next call tries the system again.
     */
    private Drawable loadIcon(boolean isApk, Drawable defaultIcon) {
        if (!loadFromSystem) {
            return AppManager.getInstance(context).getDefaultIcon();
        }

        Drawable icon = null;
        if (iconRef != null) icon = iconRef.get();
        if (icon == null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                icon = pi.applicationInfo.loadIcon(pm);
                iconRef = new WeakReference<>(icon);
            } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                icon = fallbackIcon(isApk, defaultIcon);
            }
        }
        return icon;
    }

    private void populate(PackageInfo info) {
        packageName = info.packageName;
        uid = info.applicationInfo.uid;
        // An empty shared user ID is stored as null, so callers only need a null check.
        sharedUserId = TextUtils.isEmpty(info.sharedUserId) ? null : info.sharedUserId;
        versionName = info.versionName;
        versionCode = info.versionCode;
        if (info.applicationInfo != null) {
            sourceDir = info.applicationInfo.sourceDir;
        }
        File file = null;
        if (sourceDir != null) {
            file = new File(sourceDir);
            installed = file.exists();
        }
        // PackageInfo install times exist only from Gingerbread on, so older systems use the APK
        // file's modification time for both the install and update time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && installed) {
            installTime = file.lastModified();
            updateTime = installTime;
        } else {
            installTime = info.firstInstallTime;
            updateTime = info.lastUpdateTime;
        }


        updateEnabledState();

        if (info.applicationInfo != null) {
            flags = info.applicationInfo.flags;
        }
        launchable = PackageUtils.isTrustedPackage(info);
    }


    private Drawable fallbackIcon(boolean isApk, Drawable defaultIcon) {
        return isApk ? defaultIcon : AppManager.getInstance(context).getDefaultIcon();
    }

    void updateEnabledState() {
        int state = getEnabledSetting(packageName);
        // Example: DISABLED (2) or DISABLED_USER (3) gives -1; DEFAULT (0) or ENABLED (1) gives 1.
        enabledState = state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                && state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED ? -1 : 1;
    }


    public String getPackageName() {
        return packageName;
    }

    public int getUid() {
        return uid;
    }

    public boolean isEnabled() {
        return enabledState == 1;
    }

    /**
     * Falls back to the package name when the package can't be looked up, and leaves label null so
     * the next call retries.
     */
    public String getLabel() {
        if (!loadFromSystem) return packageName;
        if (label == null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                label = SizeFormatter.format(pi.applicationInfo.loadLabel(pm).toString());
            } catch (PackageManager.NameNotFoundException e) {
                return packageName;
            }
        }
        return label;
    }

    /**
     * isApk is false, so any failure falls back to AppManager's shared default icon rather than a
     * caller-supplied one.
     */
    public Drawable getIcon() {
        return loadIcon(false, null);
    }


    public boolean isSystemApp() {
        // Masks the flags copied in populate; a package without applicationInfo keeps flags 0 and
        // counts as non-system.
        return (flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}

/*
 * Describes one installed package and lazily fills in its label, icon and install time. Its
 * PackageInfo and icon are held only through weak references, so getPackageInfo queries
 * AppInfoCache again once they are collected and refreshes the fields from the result. reset()
 * drops cached data so later accessors reload it through ensureLoaded, and entries whose valid
 * flag is false skip loading and answer from AppInfoCache's label and icon store.
 */
package com.master.booster.service.cache;

import android.annotation.TargetApi;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.master.booster.BoostApplication;

import java.io.File;
import java.lang.ref.WeakReference;

public class AppEntry{

	public String packageName;

	private String label;
	private long cacheSize;
	private long dataSize;

	public int uid = -1;
	private int flags = 0;
	private int enabledState = 0;

	private WeakReference<PackageInfo> packageInfoRef;

	public boolean systemApp;

	private WeakReference<Drawable> iconRef;

	private File apkFile;

	private long installTime;

	private long codeSize;

	private long extraSize;

	private boolean valid;

	/**
	 * -1 marks sizes and install time as not yet known; loadPackageInfo fills in installTime.
	 */
	AppEntry(PackageInfo pkgInfo) {
		cacheSize = -1;
		dataSize = -1;
		installTime = -1;
		codeSize = -1;
		extraSize = 0;
		valid = true;

		packageName = pkgInfo.packageName;

		loadPackageInfo(pkgInfo);
	}

	/**
	 * Copies flags, uid, system status and APK path under the entry's lock, storing only the weak
	 * reference when applicationInfo is null. enabledState becomes 1 for default or enabled
	 * settings and -1 otherwise; 0 is the unloaded state set by reset.
	 */
	private void loadPackageInfo(PackageInfo pkgInfo) {
		synchronized (this) {
			packageInfoRef = new WeakReference<PackageInfo>(pkgInfo);
			if(pkgInfo.applicationInfo == null){
				return;
			}

			flags = pkgInfo.applicationInfo.flags;
			int enabled = AppInfoCache.getEnabledSetting(packageName);
			if (enabled == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || enabled == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
				enabledState = 1;
			} else {
				enabledState = -1;
			}
			uid = pkgInfo.applicationInfo.uid;
			systemApp = (flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;

			String apkPath = pkgInfo.applicationInfo.sourceDir;
			apkFile = (apkPath != null) ? new File(apkPath) : null;
			if (installTime <= 0) {
				installTime = -1;
				getInstallTime();
			}
		}
	}

	/**
	 * Reloads only after reset nulled the reference; a reference cleared by the collector is
	 * handled inside getPackageInfo.
	 */
	private synchronized void ensureLoaded() {
		if (valid && packageInfoRef == null) {
			getPackageInfo();
		}
	}

	private Drawable loadIcon() {
		Drawable icon = AppInfoCache.getIcon(this);
		if (icon != null) {
			iconRef = new WeakReference<Drawable>(icon);
		}
		return icon;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isEnabled() {
		ensureLoaded();
		return enabledState == 1;
	}

	public PackageInfo getPackageInfo() {
		if (!valid){
			return null;
		}

		PackageInfo pkgInfo = (packageInfoRef != null) ? packageInfoRef.get() : null;
		if (pkgInfo != null) {
			return pkgInfo;
		}

		pkgInfo = AppInfoCache.getInstance().queryPackageInfo(packageName);
		if (pkgInfo == null) {
			return null;
		}

		loadPackageInfo(pkgInfo);
		return pkgInfo;
	}

	public Drawable getIcon() {
		if (!valid){
			return AppInfoCache.getIcon(this);
		}

		ensureLoaded();
		Drawable icon = (iconRef != null) ? iconRef.get() : null;
		if (icon != null) {
			return icon;
		}

		if (apkFile != null && apkFile.exists()) {
			icon = loadIcon();
		}

		return icon;
	}

	public String getLabel() {
		if (!valid){
			return AppInfoCache.getAppLabel(this);
		}

		ensureLoaded();

		// Resolved once through the package manager and copied into AppInfoCache, which invalid
		// entries read; the package name is returned when the APK or its info is missing.
		if (label == null) {
			if (apkFile == null || !apkFile.exists()){
				return packageName;
			}

			PackageInfo pkgInfo = getPackageInfo();
			if (pkgInfo == null){
				return packageName;
			}

			PackageManager pm = BoostApplication.getAppContext().getPackageManager();
			label = pkgInfo.applicationInfo.loadLabel(pm).toString();
			AppInfoCache.setLabel(packageName, label);
		}

		return label;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public long getInstallTime() {
		if (!valid){
			return 0;
		}

		if (installTime < 0) {
			// Below Gingerbread, where firstInstallTime is unavailable, the APK's modification
			// time is used; no APK gives 0.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				ensureLoaded();
				installTime = (apkFile == null) ? 0 : apkFile.lastModified();
			} else {
				installTime = getPackageInfo().firstInstallTime;
			}
		}

		return installTime;
	}

	public void reset() {
		packageInfoRef = null;
		iconRef = null;
		label = null;
		cacheSize = -1;
		dataSize = -1;
		apkFile = null;
		enabledState = 0;
	}

}

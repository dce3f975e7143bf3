/*
 * Process-wide cache of installed packages as AppEntry objects, kept in two maps: allApps from a
 * query that includes uninstalled packages, and sizedApps, the subset also reported without that
 * flag. Both maps fill lazily on first use through load() and are guarded by lock; package and
 * external-storage broadcasts then patch them and notify ChangeListeners. A separate per-package
 * label and icon store lets AppEntry reuse loaded results and serves entries that are no longer
 * valid.
 */
package com.master.booster.service.cache;

import static android.content.pm.PackageManager.GET_DISABLED_COMPONENTS;
import static android.content.pm.PackageManager.GET_SIGNATURES;
import static android.content.pm.PackageManager.GET_UNINSTALLED_PACKAGES;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.master.booster.BoostApplication;
import com.master.booster.apptask.DeviceLocale;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@TargetApi(Build.VERSION_CODES.FROYO)
public final class AppInfoCache{

	private static AppInfoCache instance;

	private final HashMap<String, AppEntry> allApps;
	private final HashMap<String, AppEntry> sizedApps;

	private String locale;
	/**
	 * Guards allApps and sizedApps; the listener list is synchronized on itself instead.
	 */
	private Object lock = new Object();
	private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();

	/**
	 * Per-package label and icon; invalidate clears hasIcon so a still valid entry reloads its
	 * icon even while the old drawable is alive.
	 */
	private static final class LabelIconHolder {
		public String label;
		public WeakReference<Drawable> iconRef;
		public boolean hasIcon;
	}

	private HashMap<String, LabelIconHolder> entries;

	/**
	 * Lazy singleton; the first call also registers the broadcast receivers, so the application
	 * context must already exist.
	 */
	public static synchronized AppInfoCache getInstance() {
		if (instance == null) {
			instance = new AppInfoCache();
		}
		return instance;
	}

	private Context context;
	private PackageManager packageManager;

	/**
	 * One receiver is registered for three filters: external-app availability, package events with
	 * the package scheme, and bad media removal with the file scheme.
	 */
	private AppInfoCache() {
		entries = new HashMap<String, LabelIconHolder>();
		context = BoostApplication.getAppContext();
		packageManager = context.getPackageManager();
		allApps = new HashMap<String, AppEntry>();
		sizedApps = new HashMap<String, AppEntry>();
		IntentFilter extPkgFilter = new IntentFilter();
		extPkgFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		extPkgFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
		context.registerReceiver(packageReceiver, extPkgFilter);

		IntentFilter pkgFilter = new IntentFilter();
		pkgFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		pkgFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		pkgFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		pkgFilter.addDataScheme("package");
		context.registerReceiver(packageReceiver, pkgFilter);

		IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BAD_REMOVAL);
		mediaFilter.addDataScheme("file");
		context.registerReceiver(packageReceiver, mediaFilter);
	}

	/**
	 * Returns the stored label, or the package name when none was stored.
	 */
	static String getAppLabel(AppEntry entry) {
		String pkg = entry.packageName;
		LabelIconHolder holder = AppInfoCache.getInstance().findEntry(pkg);
		String label = (holder != null) ? holder.label : null;
		return (label != null) ? label : pkg;
	}

	/**
	 * Any exception or null result from the package manager becomes an empty list, so callers can
	 * iterate without checks.
	 */
	private static List<PackageInfo> queryInstalledPackages(PackageManager pm, int flags) {
		List<PackageInfo> infos = null;
		try {
			infos = pm.getInstalledPackages(flags);
		} catch (Throwable t) {
		}

		if (infos == null) {
			infos = Collections.<PackageInfo> emptyList();
		}

		return infos;
	}

	private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)
				|| Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
				onExternalAppsChanged(context, intent);
			} else if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
				reloadSizedApps();
			} else{
				// Package intents carry package:name data; the scheme-specific part is the bare
				// package name.
				String pkg = URI.create(intent.getDataString()).getSchemeSpecificPart();
				boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
				// Add and remove broadcasts sent during an update are ignored; the REPLACED
				// broadcast covers that case through onPackageChanged.
				if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
					onPackageAdded(pkg);
				} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
					onPackageRemoved(pkg);
				} else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
					|| Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
					onPackageChanged(pkg);
				}
			}
		}
	};

	/**
	 * Handles apps on external storage becoming available or unavailable: loads the cache, resets
	 * each known entry so its data is reread, and adds it to or removes it from sizedApps. Unknown
	 * packages are skipped; listeners get event 0, with the package name only when the list held
	 * exactly one.
	 */
	private void onExternalAppsChanged(Context context, Intent intent) {
		String[] pkgs = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
		if (pkgs == null || pkgs.length == 0){
			return;
		}

		load();

		boolean installed = Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE
			.equals(intent.getAction());

		synchronized (lock) {
			for (String pkg : pkgs) {
				AppEntry entry = findApp(pkg);
				if (entry != null) {
					entry.reset();
					if (installed) {
						sizedApps.put(pkg, entry);
					} else {
						sizedApps.remove(pkg);
					}
				}
			}
		}

		notifyListeners((installed) ? 0 : 0, (pkgs.length == 1) ? pkgs[0] : null);
	}

	public static void setLabel(String pkg, String label) {
		LabelIconHolder holder = AppInfoCache.getInstance().findEntry(pkg);
		updateEntry(holder, pkg, label, null);
	}

	/**
	 * Creates the holder when missing and overwrites only the non-null parts, so setLabel keeps a
	 * stored icon and an icon update keeps the label.
	 */
	private static LabelIconHolder updateEntry(LabelIconHolder holder, String pkg, String label,
														Drawable icon) {
		if (holder == null) {
			holder = AppInfoCache.getInstance().createEntry(pkg);
		}

		if (label != null) {
			holder.label = label;
		}

		if (icon != null) {
			holder.iconRef = new WeakReference<Drawable>(icon);
			holder.hasIcon = true;
		}

		return holder;
	}

	/**
	 * Returns the package manager's enabled setting, or DISABLED if the query throws, for example
	 * for an unknown package.
	 */
	public static int getEnabledSetting(String pkg) {
		try {
			return BoostApplication.getAppContext().getPackageManager()
				.getApplicationEnabledSetting(pkg);
		} catch (Exception e) {
			return PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		}
	}

	/**
	 * Returns the holder's live icon, otherwise loads it from the entry's PackageInfo and stores
	 * it; when nothing can be loaded the platform's default app icon is returned.
	 */
	public static Drawable getIcon(AppEntry entry) {
		String pkg = entry.packageName;

		LabelIconHolder holder = AppInfoCache.getInstance().findEntry(pkg);
		Drawable icon = (holder != null && holder.iconRef != null) ? holder.iconRef.get() : null;

		// A cached icon is reused unless it was invalidated for a still valid entry.
		if (icon == null || (!holder.hasIcon && entry.isValid())) {
			PackageInfo pkgInfo = entry.getPackageInfo();
			if (pkgInfo != null) {
				try {
					icon = pkgInfo.applicationInfo.loadIcon(BoostApplication.getAppContext()
						.getPackageManager());
				} catch (Throwable t) {
				}
				if (icon != null) {
					// holder may still be null here; updateEntry then creates it.
					updateEntry(holder, pkg, null, icon);
				}
			}
		}

		if (icon == null) {
			return BoostApplication.getAppContext().getResources()
				.getDrawable(android.R.drawable.sym_def_app_icon);
		} else {
			return icon;
		}
	}

	public static ArrayList<AppEntry> getSizedAppsList() {
		return AppInfoCache.getInstance().getSizedApps(true);
	}

	public static ArrayList<AppEntry> getAllAppsList() {
		return AppInfoCache.getInstance().getAllApps(true);
	}

	public static AppEntry getApp(String pkg) throws NameNotFoundException {
		AppEntry entry = AppInfoCache.getInstance().findApp(pkg);

		if (entry == null) {
			throw new NameNotFoundException(pkg + " not found!");
		}
		return entry;
	}

	/**
	 * Populates both maps only while allApps is empty, so an empty package list makes the next
	 * call query again.
	 */
	private synchronized void load() {
		if (allApps.size() == 0) {
			locale = DeviceLocale.getLocale(context).toString();
			reloadPackages();
		}
	}

	/**
	 * sizedApps reuses the AppEntry objects built from the first query, so both maps share
	 * instances and packages absent from the first query are skipped. The new maps are built
	 * outside the lock and copied in under it.
	 */
	private void reloadPackages() {
		List<PackageInfo> pkgs = queryInstalledPackages(packageManager, GET_UNINSTALLED_PACKAGES | GET_DISABLED_COMPONENTS);
		HashMap<String, AppEntry> apps = new HashMap<String, AppEntry>();
		for (PackageInfo pkg : pkgs) {
			AppEntry entry = new AppEntry(pkg);
			apps.put(entry.packageName, entry);
		}

		pkgs = queryInstalledPackages(packageManager, GET_DISABLED_COMPONENTS);
		HashMap<String, AppEntry> sizedApps = new HashMap<String, AppEntry>();
		for (PackageInfo pkg : pkgs) {
			AppEntry entry = apps.get(pkg.packageName);
			if (entry != null) {
				sizedApps.put(pkg.packageName, entry);
			}

		}

		synchronized (lock) {
			allApps.clear();
			allApps.putAll(apps);
			this.sizedApps.clear();
			this.sizedApps.putAll(sizedApps);
		}
	}

	/**
	 * Rebuilds sizedApps from the current package list, reusing entries already in allApps, then
	 * sends event 0 with no package.
	 */
	private void reloadSizedApps() {
		List<PackageInfo> pkgs = packageManager.getInstalledPackages(GET_DISABLED_COMPONENTS);
		synchronized (lock) {
			sizedApps.clear();
			for (PackageInfo pkg : pkgs) {
				AppEntry entry = allApps.get(pkg.packageName);
				if (entry != null) {
					sizedApps.put(pkg.packageName, entry);
				}
			}
		}

		notifyListeners(0, null);
	}

	private LabelIconHolder createEntry(String pkg) {
		LabelIconHolder holder = new LabelIconHolder();
		entries.put(pkg, holder);
		return holder;
	}

	private LabelIconHolder findEntry(String pkg) {
		return (pkg == null) ? null : entries.get(pkg);
	}

	/**
	 * Only clears the icon flag; the label and icon reference stay, so getIcon reloads while
	 * getAppLabel still answers.
	 */
	private void invalidate(String pkg) {
		if (pkg == null) {
			return;
		}
		LabelIconHolder holder = entries.get(pkg);
		if (holder != null) {
			holder.hasIcon = false;
		}
	}

	/**
	 * Tries without GET_UNINSTALLED_PACKAGES first, then with it, so packages uninstalled with
	 * their data kept are still found; null when both lookups fail.
	 */
	PackageInfo queryPackageInfo(String pkg) {
		try {
			return packageManager.getPackageInfo(pkg, GET_SIGNATURES
				| GET_DISABLED_COMPONENTS);
		} catch (NameNotFoundException e) {
		}

		try {
			return packageManager.getPackageInfo(pkg, GET_SIGNATURES
				| GET_DISABLED_COMPONENTS | GET_UNINSTALLED_PACKAGES);
		} catch (NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Copies the values under the lock, then filters outside it, since isEnabled may reload
	 * package info for each entry.
	 */
	public ArrayList<AppEntry> getSizedApps(boolean includeDisabled) {
		load();
		ArrayList<AppEntry> list;
		synchronized (lock) {
			list = new ArrayList<AppEntry>(sizedApps.values());
		}

		if (includeDisabled) {
			return list;
		}

		Iterator<AppEntry> iter = list.iterator();
		while (iter.hasNext()) {
			if (!iter.next().isEnabled()) {
				iter.remove();
			}
		}

		return list;
	}

	/**
	 * Listeners are called on a copy, so one may register or unregister during its callback
	 * without breaking this loop.
	 */
	public void notifyListeners(int event, String pkg) {
		ArrayList<ChangeListener> clone;
		synchronized (listeners) {
			clone = new ArrayList<ChangeListener>(listeners);
		}
		for (ChangeListener listener : clone) {
			listener.onChanged(event, pkg);
		}
	}

	/**
	 * Event codes sent here: 0 bulk change, 1 added, 2 removed, 3 changed, and 4 after 3 when the
	 * changed package is a system app.
	 */
	public interface ChangeListener {
		public void onChanged(int type, String pkg);
	}

	public ArrayList<AppEntry> getAllApps(boolean includeDisabled) {
		load();
		ArrayList<AppEntry> list;
		synchronized (lock) {
			list = new ArrayList<AppEntry>(allApps.values());
		}

		if (includeDisabled) {
			return list;
		}

		Iterator<AppEntry> iter = list.iterator();
		while (iter.hasNext()) {
			if (!iter.next().isEnabled()) {
				iter.remove();
			}
		}

		return list;
	}

	public AppEntry findApp(String pkg) {
		if (pkg == null) {
			return null;
		}

		load();
		synchronized (lock) {
			return allApps.get(pkg);
		}
	}

	/**
	 * Adds a fresh entry for a newly installed package, joining sizedApps only when its install
	 * time is positive; a package the manager cannot find is ignored without notifying.
	 */
	public void onPackageAdded(String pkg) {
		load();
		PackageInfo pkgInfo = queryPackageInfo(pkg);
		if (pkgInfo == null) {
			return;
		}

		synchronized (lock) {
			AppEntry entry = new AppEntry(pkgInfo);
			allApps.put(entry.packageName, entry);
			if (entry.getInstallTime() > 0) {
				sizedApps.put(entry.packageName, entry);
			}
		}

		notifyListeners(1, pkg);
	}

	public void onPackageRemoved(String pkg) {
		load();
		synchronized (lock) {
			allApps.remove(pkg);
			sizedApps.remove(pkg);
			invalidate(pkg);
		}

		notifyListeners(2, pkg);
	}

	/**
	 * Drops and rebuilds the entry so cached data is reread; if the package can no longer be found
	 * it stays removed and the early return skips notification.
	 */
	public void onPackageChanged(String pkg) {
		load();
		boolean system = false;
		synchronized (lock) {
			allApps.remove(pkg);
			sizedApps.remove(pkg);
			invalidate(pkg);
			PackageInfo pkgInfo = queryPackageInfo(pkg);
			if (pkgInfo == null) {
				return;
			}

			AppEntry entry = new AppEntry(pkgInfo);
			system = entry.systemApp;

			allApps.put(entry.packageName, entry);
			if (entry.getInstallTime() > 0) {
				sizedApps.put(entry.packageName, entry);
			}

		}

		notifyListeners(3, pkg);
		if (system) {
			notifyListeners(4, pkg);
		}

	}

}

/*
 * Keeps a process-wide cache of AppInfo keyed by package name, plus uid-to-package indexes.
 * ensureLoaded fills the cache on the first query, and a broadcast receiver for package add,
 * remove, replace, change and external-storage availability keeps it current. Each broadcast
 * handler updates the maps while holding the appInfos lock, then posts a typed event to a
 * dedicated HandlerThread. That thread delivers the event to weakly held listeners outside the
 * listeners lock. Event types are 2 added, 3 removed, 4 replaced, 5 changed and 6 external apps.
 * Lookups also take the appInfos lock, so they never see a half-built index.
 */
package com.master.booster.j.appmanager;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import com.master.booster.apptask.Logger;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AppManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private volatile static AppManager instance;
    private Context context;
    private PackageManager packageManager;
    private AtomicBoolean initialized;
    private HashMap<String, AppInfo> appInfos;
    /**
     * Maps a uid to all package names sharing it; several packages can share one uid through a
     * shared user ID.
     */
    private SparseArray<HashSet<String>> uidPackages;
    private HashMap<String, Integer> packageUids;
    /**
     * Uids owning a system package; only the full load in ensureLoaded passes checkSystem=true, so
     * later additions never add to it.
     */
    private HashSet<Integer> systemUids;
    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * Weak holders; dispatchEvent prunes the ones whose listener has been collected.
     */
    private ArrayList<ListenerHolder> listeners;

    private String ownPackage;
    /**
     * Called synchronously while the appInfos lock is held, before the corresponding event is
     * posted.
     */
    private AppChangeListener listener;
    private Drawable defaultIcon;
    private String locale;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPackageBroadcast(context, intent);
        }
    };

    /**
     * Registers two receivers. The external-storage filter has no data scheme because those
     * broadcasts carry package lists in extras and no package: URI, so a scheme filter would never
     * match them.
     */
    private AppManager(Context context) {
        this.context = context;
        packageManager = this.context.getPackageManager();
        ownPackage = this.context.getPackageName();
        initialized = new AtomicBoolean(false);
        appInfos = new HashMap<>();
        uidPackages = new SparseArray<>();
        packageUids = new HashMap<>();
        systemUids = new HashSet<>();
        listeners = new ArrayList<>();
        workerThread = new HandlerThread("AppManagerWorker");
        // The thread must be started before getLooper, which waits for the looper to exist.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        IntentFilter pkgFilter = new IntentFilter();
        pkgFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        pkgFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        pkgFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        pkgFilter.addDataScheme("package");
        this.context.registerReceiver(receiver, pkgFilter);
        IntentFilter extFilter = new IntentFilter();
        extFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        extFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        this.context.registerReceiver(receiver, extFilter);
    }

    public static AppManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    // Stores the application context so the singleton does not keep a short-lived
                    // component alive.
                    instance = new AppManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private void onPackageBroadcast(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)
                || Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            onExternalAppsChanged(context, intent);
            return;
        }
        // For example, "package:com.example.app" gives the scheme-specific part "com.example.app".
        final URI data = URI.create(intent.getDataString());
        final String packageName = data.getSchemeSpecificPart();
        // During an update the system sends REMOVED and ADDED with EXTRA_REPLACING true, followed
        // by REPLACED. Skipping the flagged ones keeps an update from being seen as an uninstall
        // plus an install.
        final boolean isUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        // Stays -1 when the broadcast carries no uid.
        final int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);

        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (!isUpdate) onPackageAdded(packageName, uid); // fresh install, not an update
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            if (!isUpdate) onPackageRemoved(packageName, uid); // the app is uninstalled
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            onPackageReplaced(packageName, uid);
        } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            onPackageChanged(packageName, uid);
        }
    }

    /**
     * Listeners run on the worker thread, not on the thread that received the broadcast.
     */
    private void postEvent(final AppEvent event) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchEvent(event);
            }
        });
    }

    /**
     * Only drops the name from the uid's set; an empty set stays in the array and packageUids is
     * unchanged.
     */
    private void removeUidPackage(String packageName, int uid) {
        HashSet<String> packages = uidPackages.get(uid);
        if (packages != null) packages.remove(packageName);
    }

    /**
     * Example: uid 10050 first seen with package a creates the set {a}; a second package b on the
     * same uid makes it {a, b}, and both names map back to 10050.
     */
    private void indexPackage(String packageName, AppInfo appInfo, boolean checkSystem) {
        int uid = appInfo.getUid();
        if (uid == -1) return;
        HashSet<String> packages = uidPackages.get(uid);
        if (packages == null) {
            packages = new HashSet<>();
            uidPackages.append(uid, packages);
        }
        packages.add(packageName);
        packageUids.put(packageName, uid);
        if (checkSystem && appInfo.isSystemApp()) systemUids.add(uid);
    }

    /**
     * Tries a plain lookup first, then retries with GET_UNINSTALLED_PACKAGES, which also finds
     * packages uninstalled but with their data kept; returns null only when both fail.
     */
    private AppInfo queryPackage(String packageName) {
        AppInfo appInfo;
        try {
            PackageInfo packageInfo = this.packageManager.getPackageInfo(packageName, 0);
            appInfo = new AppInfo(context, packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            try {
                PackageInfo packageInfo = this.packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                appInfo = new AppInfo(context, packageInfo);
            } catch (PackageManager.NameNotFoundException e1) {
                return null;
            }
        }

        return appInfo;
    }

    /**
     * An empty map is the "not loaded" marker, so a map emptied by removals would be rebuilt on
     * the next call; callers must hold the appInfos lock.
     */
    private void ensureLoaded() {
        if (this.appInfos.size() != 0) return;

        if (this.locale == null) {
            this.locale = this.context.getResources().getConfiguration().locale.toString();
        }

        for (PackageInfo info : this.packageManager.getInstalledPackages(0)) {
            AppInfo appInfo = new AppInfo(this.context, info);
            this.appInfos.put(info.packageName, appInfo);
            indexPackage(info.packageName, appInfo, true);
        }

        // The second pass adds only packages that the first pass missed, so it never replaces the
        // first pass's entries.
        for (PackageInfo info : this.packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES)) {
            if (!this.appInfos.containsKey(info.packageName)) {
                AppInfo appInfo = new AppInfo(this.context, info);
                this.appInfos.put(info.packageName, appInfo);
                indexPackage(info.packageName, appInfo, true);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private void onExternalAppsChanged(Context context, Intent intent) {
        final String[] packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
        final int[] uids = intent.getIntArrayExtra(Intent.EXTRA_CHANGED_UID_LIST);
        // Broadcasts missing either list are logged and produce no event.
        if (packages == null || packages.length == 0 || uids == null || uids.length == 0) {
            Logger.warn("AppManager", "external apps changed, but no apps: " + Arrays.toString(packages) + ", uids: " + Arrays.toString(uids));
            return;
        }

        final boolean available = Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(intent.getAction());

        synchronized (this.appInfos) {
            ensureLoaded();
            // When storage returns, each package is re-queried and re-indexed. When it goes away,
            // the entry is kept but marked not installed, and its uid indexes are left as they
            // are.
            for (String name : packages) {
                if (available) {
                    AppInfo appInfo = queryPackage(name);
                    if (appInfo != null) {
                        this.appInfos.put(name, appInfo);
                        indexPackage(name, appInfo, false);
                    }
                } else {
                    AppInfo appInfo = this.appInfos.get(name);
                    if (appInfo != null) appInfo.installed = false;
                }
            }
        }

        // Built after the lock is released; the event holds the intent's arrays directly.
        ExternalAppsEvent event = new ExternalAppsEvent();
        event.type = 6;
        event.available = available;
        event.packageNames = packages;
        event.uids = uids;
        postEvent(event);
    }

    /**
     * Snapshots live holders under the lock and calls them outside it, so a listener can change
     * the list during its callback without breaking this loop.
     */
    private void dispatchEvent(AppEvent event) {
        ArrayList<ListenerHolder> materialized = new ArrayList<>();
        synchronized (this.listeners) {
            // drop holders whose listener has been collected
            for (int i = 0; i < this.listeners.size(); ) {
                ListenerHolder holder = this.listeners.get(i);
                if (holder.listener.get() == null) {
                    this.listeners.remove(i);
                    continue;
                }

                materialized.add(holder);
                // The index advances only when a holder is kept, because remove shifts the
                // following holders down by one.
                ++i;
            }
        }

        for (ListenerHolder holder : materialized) {
            // Read again because the referent can be collected between the snapshot and the call.
            AppEventListener listener = holder.listener.get();
            if (listener != null) listener.onEvent(event);
        }
    }

    private void onPackageAdded(String packageName, int uid) {
        // The PackageManager query runs before taking the lock, so the lock is not held during it.
        AppInfo appInfo = queryPackage(packageName);
        if (appInfo == null) {
            // A failed lookup logs and posts no event.
            Logger.error("AppManager", "Cannot get package info when added: " + packageName);
            return;
        }
        synchronized (this.appInfos) {
            // Loading first matters: putting into an empty map would make it non-empty, and
            // ensureLoaded would then skip the full load.
            ensureLoaded();
            this.appInfos.put(packageName, appInfo);
            indexPackage(packageName, appInfo, false);
        }
        postEvent(PackageEvent.create(2, packageName, uid));
    }

    private void onPackageRemoved(String packageName, int uid) {
        synchronized (this.appInfos) {
            ensureLoaded();
            this.appInfos.remove(packageName);
            removeUidPackage(packageName, uid);
            if (this.listener != null) this.listener.onPackageRemoved(packageName);
        }
        postEvent(PackageEvent.create(3, packageName, uid));
    }

    private void onPackageReplaced(String packageName, int uid) {
        AppInfo appInfo = queryPackage(packageName);
        if (appInfo == null) {
            Logger.error("AppManager", "Cannot get package info when replaced: " + packageName);
            return;
        }
        synchronized (this.appInfos) {
            ensureLoaded();
            this.appInfos.put(packageName, appInfo);
            if (this.listener != null) this.listener.onPackageReplaced(packageName);
        }
        postEvent(PackageEvent.create(4, packageName, uid));
    }

    /**
     * Does not query the package again; it only refreshes the enabled state of the cached entry,
     * outside the lock.
     */
    private void onPackageChanged(String packageName, int uid) {
        AppInfo appInfo;
        synchronized (this.appInfos) {
            ensureLoaded();
            appInfo = this.appInfos.get(packageName);
        }
        if (appInfo == null) {
            Logger.error("AppManager", "Cannot get package info when changed: " + packageName);
            return;
        }
        appInfo.updateEnabledState();
        postEvent(PackageEvent.create(5, packageName, uid));
    }

    public Drawable getDefaultIcon() {
        if (this.defaultIcon == null) {
            this.defaultIcon = this.context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        }
        return this.defaultIcon;
    }

    /**
     * No filtering, so entries marked not installed or disabled are returned too.
     */
    public AppInfo getAppInfo(String packageName) {
        return findAppInfo(packageName, false, false);
    }

    /**
     * Example: after storage becomes unavailable, findAppInfo(name, true, false) returns null for
     * that package, while getAppInfo(name) still returns the entry.
     */
    public AppInfo findAppInfo(String packageName, boolean installed, boolean enabled) {
        synchronized (this.appInfos) {
            ensureLoaded();
            AppInfo appInfo = this.appInfos.get(packageName);
            if (appInfo == null) return null;
            if (installed && !appInfo.installed) return null;
            if (enabled && !appInfo.isEnabled()) return null;
            return appInfo;
        }
    }

    private static class ListenerHolder {
        /**
         * Weak so a registered listener does not keep its owner alive.
         */
        WeakReference<AppEventListener> listener;
        boolean persistent;
    }

    public interface AppEventListener {
        void onEvent(AppEvent event);
    }

    /**
     * Posted with type 6; available is true for ACTION_EXTERNAL_APPLICATIONS_AVAILABLE and false
     * for the unavailable broadcast.
     */
    public static class ExternalAppsEvent extends AppEvent {
        public boolean available;
        public String[] packageNames;
        public int[] uids;

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public static class PackageEvent extends AppEvent {
        public String packageName;
        public int uid;

        /**
         * Types used: 2 added, 3 removed, 4 replaced, 5 changed.
         */
        public static PackageEvent create(int type, String packageName, int uid) {
            PackageEvent event = new PackageEvent();
            event.type = type;
            event.packageName = packageName;
            event.uid = uid;
            return event;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public static class AppEvent {
        public int type;

        @Override
        public String toString() {
            return "type: " + type;
        }
    }
}

/*
 * Gathers app data for the booster screens: running apps with memory figures, launcher-visible
 * installed apps with storage sizes, and stored notifications as a flat list or grouped by
 * package. It also offers helpers for the current launcher, the input method, usage-access and
 * notification-listener checks, and package classification. A singleton built through getInstance
 * loads a package-to-type map from the "apprunning" table and keeps the map and table in step when
 * entries are removed. The list-building methods clear and refill shared static lists and return
 * those same lists, so the next call overwrites what a caller holds. Below Android O,
 * installed-app sizes arrive later through PackageSizeObserver, which tells the AppListListener
 * once every entry has a nonzero size.
 */
package com.master.booster.apptask;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.intelligent.speedy.master.app.R;
import com.master.booster.BoostApplication;
import com.master.booster.config.DebugFlags;
import com.master.booster.config.PackageConstants;
import com.master.booster.model.AppInfo;
import com.master.booster.model.AppNotificationInfo;
import com.master.booster.model.NotificationInfo;
import com.master.booster.model.ProcessInfo;
import com.master.booster.notification2.NotificationDao;
import com.master.booster.service.cache.AppEntry;
import com.master.booster.service.cache.AppInfoCache;
import com.master.booster.service2.AppControlDbHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppTaskManager {

    /**
     * Backing list for getRunningApps. It is cleared and refilled on each call and returned
     * directly, so every caller shares one instance.
     */
    private static List<AppInfo> cachedAppInfos = new ArrayList<>();
    /**
     * Shared result of getNotifications. It is rebuilt from NotificationDao on every call.
     */
    private static  List<NotificationInfo> notifications = new ArrayList<>();
    /**
     * Shared result of getNotificationGroups. It holds one group per package, in the order each
     * package first appears in the store.
     */
    private static  List<AppNotificationInfo> notificationGroups = new ArrayList<>();

    /**
     * Filled by getInstalledApps. Below O, PackageSizeObserver callbacks later write storageSize
     * into these same entries.
     */
    private static List<AppInfo> allApps = new ArrayList<>();

    /**
     * Sorts alphabetically by label, ignoring case. Every label must be non-null, which the
     * builders ensure by substituting "" when loadLabel gives null.
     */
    public static final Comparator<AppInfo> nameComparator = new Comparator<AppInfo>() {
        public int compare(AppInfo left, AppInfo right) {
            if (left == right) {
                return 0;
            }
            return left.label.compareToIgnoreCase(right.label);
        }
    };

    /**
     * Sorts largest memorySize first. Using == and > instead of subtraction keeps large values
     * from overflowing the int result. For example, 300 against 100 returns -1, so 300 comes
     * first.
     */
    public static final Comparator<AppInfo> memoryComparator = new Comparator<AppInfo>() {
        public int compare(AppInfo left, AppInfo right) {
            if (left == right) {
                return 0;
            }
            return left.memorySize == right.memorySize ? 0 : left.memorySize > right.memorySize ? -1 : 1;
        }
    };

    /**
     * Sorts the newest postTime first, so the most recent notification leads.
     */
    public static final Comparator<NotificationInfo> notificationTimeComparator = new Comparator<NotificationInfo>() {
        public int compare(NotificationInfo left, NotificationInfo right) {
            if (left == right) {
                return 0;
            }
            return left.getPostTime() == right.getPostTime() ? 0 : left.getPostTime() > right.getPostTime() ? -1 : 1;
        }
    };

    /**
     * Sorts the most recently installed first, by firstInstallTime.
     */
    public static final Comparator<AppInfo> installTimeComparator = new Comparator<AppInfo>() {
        public int compare(AppInfo left, AppInfo right) {
            if (left == right) {
                return 0;
            }
            return left.installTime == right.installTime ? 0 : left.installTime > right.installTime ? -1 : 1;
        }
    };

    /**
     * Sorts the largest storageSize first. The comparison form is the same as memoryComparator's,
     * so long sizes cannot overflow.
     */
    public static final Comparator<AppInfo> dataSizeComparator = new Comparator<AppInfo>() {
        public int compare(AppInfo left, AppInfo right) {
            if (left == right) {
                return 0;
            }
            return left.storageSize == right.storageSize ? 0 : left.storageSize > right.storageSize ? -1 : 1;
        }
    };

    /**
     * In isSystemPackage, an entry ending in "." matches as a prefix and any other entry must
     * match exactly. For example, "com.android.providers.media" matches the first entry, while
     * "com.android.phone2" matches nothing.
     */
    private static final String[] systemPackages = {
            "com.android.providers.",
            "system",
            "com.android.phone",
            "android",
            "com.android.systemui",
            "com.android.defcontainer",
            "com.google.android.gsf.login",
            "com.google.android.partnersetup",
            "com.google.android.backuptransport"
    };

    private static String[] excludedPackages = new String[0];
    /**
     * Starts empty. While it stays empty, isWhitelisted returns false for every package.
     */
    private static String[] whitelistPackages = new String[0];
    /**
     * Cached result of the input-method lookup. It is refreshed once inputMethodLookupTime is more
     * than 30 seconds old.
     */
    private static String cachedInputMethodPackage = null;
    /**
     * Measured on SystemClock.elapsedRealtime. Starting at 0 means the first call looks the value
     * up, unless the device booted under 30 seconds ago; then it returns the null cache.
     */
    private static long inputMethodLookupTime = 0;
    /**
     * Cached default launcher package. It is refreshed when launcherLookupTime is more than 300
     * seconds old and keeps its previous value if a lookup finds nothing.
     */
    private static String cachedLauncherPackage = null;
    private static long launcherLookupTime = 0;

    /**
     * Called by PackageSizeObserver with allApps once every entry has a nonzero storageSize.
     */
    public interface AppListListener {
        void onAppListLoaded(List<AppInfo> appList);
    }

    /**
     * Receives started and stopped events. dispatchAppStarted and removeAppType call these while
     * holding the listeners lock.
     */
    public interface AppStateListener {
        void onAppStarted(String packageName);
        void onAppStopped(String packageName);
    }

    /**
     * Maps a package to its stored type. getAppType reports 0 for an absent package, and
     * classifyApp produces 1 or -1. Access after construction goes through synchronized(appTypes).
     */
    private final HashMap<String, Integer> appTypes = new HashMap<>();

    /**
     * Guarded by its own monitor. Each dispatch iterates it inside synchronized(listeners), so a
     * callback that changes this list on the same thread would break the iteration.
     */
    private final ArrayList<AppStateListener> listeners = new ArrayList<>();

    /**
     * Single list-loaded listener. setListener replaces any earlier one.
     */
    private AppListListener listener;

    /**
     * Lazily created by getInstance. The static notifyAppStarted does nothing until it exists.
     */
    private static AppTaskManager instance;

    private final AppControlDbHelper database;

    /**
     * Lazily filled home-screen packages. clearHomePackages empties it so that the next
     * getHomePackages call queries the PackageManager again.
     */
    private static ArrayList<String> homePackages = new ArrayList<>();

    /**
     * Loads every (p_name, p_type) row of "apprunning" into appTypes. This runs before the
     * instance is published through getInstance, so it needs no lock. The database opened here is
     * closed before the constructor returns.
     */
    private AppTaskManager(Context context) {
        database = new AppControlDbHelper(context.getApplicationContext());
        SQLiteDatabase db = database.getWritableDatabase();
        Cursor cursor = db.query("apprunning", new String[]{"p_name", "p_type"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            appTypes.put(cursor.getString(0), cursor.getInt(1));
        }
        cursor.close();
        db.close();
    }

    /**
     * A stored type always wins. Otherwise the whitelist, the current launcher and the current
     * input method get 1, and everything else gets -1. For example, an unstored keyboard package
     * that is the active input method gets 1. The result is not written to the database.
     */
    private int classifyApp(AppEntry entry) {
        String pkg = entry.packageName;
        int type = getAppType(pkg);
        if (type == 0) {
            if (isWhitelisted(pkg) || pkg.equals(getLauncherPackage()) ||
                    pkg.equals(getCurrentInputMethodPackage())) {
                type = 1;
            } else {
                type = -1;
            }
        }
        return type;
    }

    /**
     * Adds data, cache and app bytes from StorageStatsManager for the app's uid on its storage
     * volume. StorageStatsManager exists only from Android O, so callers invoke this only on O or
     * later, after hasUsageStatsPermission.
     */
    private long getAppStorageSize(Context context,ApplicationInfo applicationInfo) throws    IOException{

        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);

        StorageStats storageStats = storageStatsManager.queryStatsForUid(applicationInfo.storageUuid,applicationInfo.uid);

        return storageStats.getDataBytes()+storageStats.getCacheBytes()+storageStats.getAppBytes();
    }

    /**
     * A BitmapDrawable hands back its own bitmap. A PictureDrawable is drawn at its intrinsic
     * size. Any other drawable is rendered into a bitmap of at least 1x1, because
     * Bitmap.createBitmap rejects zero or negative sizes, and -1 is what getIntrinsicWidth reports
     * for drawables without a size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof PictureDrawable) {
            PictureDrawable pictureDrawable = (PictureDrawable) drawable;
            bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth() , pictureDrawable.getIntrinsicHeight()
                    , Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPicture(pictureDrawable.getPicture());
            return bitmap;

        } else {
            int width = drawable.getIntrinsicWidth();
            width = width > 0 ? width : 1;
            int height = drawable.getIntrinsicHeight();
            height = height > 0 ? height : 1;
            bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /**
     * Returns processName when it appears in pkgList. Otherwise it returns the last entry in
     * pkgList, or processName when the list is null or empty. For example, process "com.a:remote"
     * with pkgList ["com.a"] yields "com.a".
     */
    public static String getProcessPackageName(ActivityManager.RunningAppProcessInfo processInfo) {
        String processName = processInfo.processName;
        String pkg = null;
        if (processInfo.pkgList != null) {
            for (String name : processInfo.pkgList) {
                pkg = name;
                if (name.equals(processName)) {
                    return processName;
                }
            }
        }
        return pkg != null ? pkg : processName;
    }

    /**
     * From Lollipop on, sets the recents entry to an empty label with the adtopicon resource and
     * color 0. Earlier releases do nothing.
     */
    public static void setTaskIcon(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.setTaskDescription(new ActivityManager.TaskDescription("",
                    BitmapFactory.decodeResource(activity.getResources(), R.drawable.adtopicon),   0));
        }
    }

    /**
     * Static entry point for app-start events. It is silently dropped if getInstance has never
     * run.
     */
    public static void notifyAppStarted(String pkg) {
        if (instance != null) {
            instance.dispatchAppStarted(pkg);
        }
    }

    /**
     * An app counts as a user app only if its uid is at least FIRST_APPLICATION_UID (10000), it is
     * not a systemPackages match and it is not PackageConstants.appPackage. For example, "android"
     * with uid 1000 fails the first test, and "com.example" with uid 10123 passes all three.
     */
    public static boolean isUserApp(String packageName, int uid) {
        if (uid < android.os.Process.FIRST_APPLICATION_UID) {
            return false;
        }
        if (AppTaskManager.isSystemPackage(packageName)) {
            return false;
        }
        if (PackageConstants.appPackage.equals(packageName)) {
            return false;
        }

        return true;
    }

    // the junk scans keep the user apps; a uid below the first application uid (AppMemoryScanner
    // passes Process.SYSTEM_UID) says nothing about the package, so the installed package's uid is taken
    public static boolean isSupported(String packageName, int uid) {
        // Only a uid below 10000 is replaced, with the installed package's real uid. An
        // uninstalled package then yields false.
        if (uid < android.os.Process.FIRST_APPLICATION_UID) {
            try {
                uid = BoostApplication.getAppContext().getPackageManager()
                        .getApplicationInfo(packageName, 0).uid;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return isUserApp(packageName, uid);
    }

    /**
     * Forces the next getHomePackages call to rebuild the list.
     */
    public synchronized static void clearHomePackages(){
        homePackages.clear();
    }

    /**
     * Below O this reports true without checking. On O and later, the app-op mode decides, except
     * that MODE_DEFAULT falls back to whether PACKAGE_USAGE_STATS is granted.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }

        boolean granted = false;
        AppOpsManager appOps = (AppOpsManager) context
                .getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());

        if (mode == AppOpsManager.MODE_DEFAULT) {
            granted = (context.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED);
        } else {
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        }

        return granted;
    }

    /**
     * Queries every activity handling MAIN/HOME once and caches the package names sorted
     * alphabetically. It returns the shared list itself, so a later clearHomePackages empties what
     * callers hold.
     */
    public synchronized static ArrayList<String> getHomePackages() {
        if (homePackages.isEmpty()){
            Context mContext= BoostApplication.getAppContext();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            PackageManager pm =mContext.getPackageManager();
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
            for (int i=0;resolveInfos!=null && i<resolveInfos.size();i++){
                ResolveInfo resolveInfo = resolveInfos.get(i);
                homePackages.add(resolveInfo.activityInfo.packageName);
            }
            Collections.sort(homePackages);
        }
        return homePackages;
    }

    /**
     * Reads the secure setting that lists enabled listeners as colon-separated flattened component
     * names. It matches on package only, so any listener component of this app counts, and entries
     * that fail to unflatten are skipped.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
            String pkgName = context.getPackageName();
            final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            if (!TextUtils.isEmpty(flat)) {
                final String[] names = flat.split(":");
                for (int i = 0; i < names.length; i++) {
                    final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                    if (cn != null) {
                        if (TextUtils.equals(pkgName, cn.getPackageName())) {
                            return true;
                        }
                    }
                }
            }
            return false;
    }

    /**
     * Rebuilds the flat notification list from every NotificationDao row, then sorts it newest
     * first. Missing JSON keys become "" or 0 through optString and optLong.
     */
    public static List<NotificationInfo> getNotifications(Context ctx){
        notifications.clear();
        List<JSONObject> notificationArrays = NotificationDao.getInstance(ctx).queryAll();

        for (JSONObject jsonObject : notificationArrays) {
            NotificationInfo appNotification = new NotificationInfo();

                if(DebugFlags.enabled){
                    Log.d("AppTaskUtils","getNotifications jsonObject:"+jsonObject);
                }
                String packageName = jsonObject.optString("packageName");
                String title = jsonObject.optString("title");
                long postTime = jsonObject.optLong("postTime");
                String message = jsonObject.optString("message");
                ApplicationInfo appInfo;
                PackageManager pm =ctx.getPackageManager();
                Drawable appIcon;
                CharSequence appName;

                try {
                    // GET_UNINSTALLED_PACKAGES also finds packages uninstalled with their data
                    // kept, so those notifications still resolve.
                    appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                    appIcon = pm.getApplicationIcon(appInfo);
                    appName = pm.getApplicationLabel(appInfo);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    NotificationDao.getInstance(ctx).deleteByPackage(packageName);
                    continue;
                }

                appNotification.setIcon(appIcon);
                appNotification.setAppName(appName.toString());
                appNotification.setPostTime(postTime);
                appNotification.setTitle(title);
                appNotification.setPackageName(packageName);
                appNotification.setMessage(message);
                notifications.add(appNotification);
        }
        Collections.sort(notifications, notificationTimeComparator);
        return notifications;
    }

    /**
     * A prefix entry such as "com.android.providers." only matches through startsWith, because
     * equals would need the trailing dot.
     */
    public static boolean isSystemPackage(String packageName) {
        for (String item : systemPackages) {
            if (packageName.equals(item)) {
                return true;
            }
            if (item.endsWith(".") && packageName.startsWith(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recomputed at most every 30 seconds. Between refreshes, a keyboard switch is not seen.
     */
    public static String getCurrentInputMethodPackage() {
        if (inputMethodLookupTime + 30 * 1000 < SystemClock.elapsedRealtime()) {
            cachedInputMethodPackage = MemoryUtils.getCurrentInputMethodPackage(BoostApplication.getAppContext());
            inputMethodLookupTime = SystemClock.elapsedRealtime();
        }
        return cachedInputMethodPackage;
    }

    /**
     * Groups stored notifications by package in first-seen order and keeps each group's list
     * sorted newest first. For example, rows A(t=5), B(t=7), A(t=9) yield [A:[9,5], B:[7]]. An
     * exception stops the loop and returns the groups built so far.
     */
    public static  List<AppNotificationInfo> getNotificationGroups(Context ctx) {
        notificationGroups.clear();
        List<JSONObject> notificationArrays = NotificationDao.getInstance(ctx).queryAll();
        try {


            for (JSONObject jsonObject : notificationArrays) {

                if(DebugFlags.enabled){
                    Log.d("AppTaskUtils","getAppNotifications jsonObject:"+jsonObject.toString());
                }
                NotificationInfo appNotification =new NotificationInfo();


                String packageName =jsonObject.optString("packageName");
                appNotification.setPackageName(packageName);
                appNotification.setTitle(jsonObject.optString("title"));
                appNotification.setPostTime(jsonObject.optLong("postTime"));
                appNotification.setMessage(jsonObject.optString("message"));

                // The group count is taken before this row is added, and 0 selects the branch that
                // starts a first group.
                int size = notificationGroups.size();

                PackageManager pm =ctx.getPackageManager();
                ApplicationInfo applicationInfo;
                try {
                    applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                } catch (PackageManager.NameNotFoundException e) {
                    NotificationDao.getInstance(ctx).deleteByPackage(packageName);
                    continue;
                }
                CharSequence appName =    pm.getApplicationLabel(applicationInfo);
                Drawable  appIcon =    pm.getApplicationIcon(applicationInfo);
                if(size>0){
                    boolean found=false;
                    // Each package has at most one group, so at most one iteration matches. The
                    // loop still scans every group.
                    for(int i=0;i<size;i++) {
                        AppNotificationInfo group = notificationGroups.get(i);
                        if(packageName.equals(group.getPackageName())){
                            List<NotificationInfo> notifications = group.getNotifications();
                            notifications.add(appNotification);
                            // Re-sorting after each insert keeps the group's list newest first,
                            // whatever order the store returns rows in.
                            Collections.sort(notifications, notificationTimeComparator);
                            group.setNotifications(notifications);
                            found=true;

                        }

                    }
                    // No existing group matched, so a new group starts. The icon and name come
                    // from this row's package.
                    if(!found){
                        AppNotificationInfo group =new AppNotificationInfo();
                        group.setPackageName(packageName);
                        List<NotificationInfo> list =new ArrayList<>();
                        list.add(appNotification);
                        Collections.sort(list, notificationTimeComparator);
                        group.setIcon(appIcon);
                        group.setAppName(appName.toString());
                        group.setNotifications(list);
                        notificationGroups.add(group);
                    }
                }else {
                    AppNotificationInfo group =new AppNotificationInfo();
                    group.setPackageName(packageName);
                    List<NotificationInfo> list =new ArrayList<>();
                    list.add(appNotification);
                    Collections.sort(list, notificationTimeComparator);
                    group.setIcon(appIcon);
                    group.setAppName(appName.toString());
                    group.setNotifications(list);
                    group.setNotifications(list);
                    notificationGroups.add(group);
                }





            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return notificationGroups;
    }

    /**
     * Null-safe exact match against whitelistPackages.
     */
    public static boolean isWhitelisted(String packageName) {
        if (packageName == null) {
            return false;
        }
        for (String pkg : whitelistPackages) {
            if (packageName.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The context is used only on the first call, to create the database helper. Later calls
     * ignore it.
     */
    public synchronized static AppTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppTaskManager(context);
        }
        return instance;
    }

    /**
     * Resolves the default MAIN/HOME activity. If that fails or throws SecurityException, it falls
     * back to the sole home package only when exactly one exists, otherwise keeping the old cache.
     * The timestamp updates even when nothing is found, so the next attempt waits 300 seconds.
     */
    public static String getLauncherPackage() {
        if (launcherLookupTime + 300 * 1000 < SystemClock.elapsedRealtime()) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            PackageManager pm = BoostApplication.getAppContext().getPackageManager();
            ResolveInfo info = null;
            try {
                info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            } catch (SecurityException e) {
            }
            if (info != null && info.activityInfo != null) {
                cachedLauncherPackage = info.activityInfo.packageName;
            } else {
                ArrayList<String> homes = getHomePackages();
                if (homes.size() == 1) {
                    cachedLauncherPackage = homes.get(0);
                }
            }
            launcherLookupTime = SystemClock.elapsedRealtime();
        }
        return cachedLauncherPackage;
    }

    /**
     * Callbacks run on the caller's thread while the listeners lock is held.
     */
    private void dispatchAppStarted(String pkg) {
        synchronized (listeners) {
            for (AppStateListener listener : listeners) {
                listener.onAppStarted(pkg);
            }
        }
    }

    /**
     * Builds the running-app list by one of three paths chosen by SDK level. On O and later it
     * uses recent usage stats with storage-derived sizes. On N and N_MR1 it uses running services
     * with summed process memory, and earlier it scans /proc. Every path ends sorted by memorySize
     * descending, in the shared cachedAppInfos.
     */
    public List<AppInfo> getRunningApps(Context context) {
        Context appContext = context.getApplicationContext();
        List<AppInfo> result = new ArrayList<>();
        PackageManager packageManager = appContext.getPackageManager();
        // Accumulates the O-path sizes that serve as the denominator in the scaling after the
        // branches.
        long totalMemorySize =0L;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            long time = System.currentTimeMillis();
            List<UsageStats> usageStatsList = new ArrayList<>();
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) appContext.getSystemService(Context.USAGE_STATS_SERVICE);
            // We get usage stats for the last 10 seconds
            usageStatsList = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - 10000, time);

            for (UsageStats usageStats : usageStatsList) {
                AppInfo appInfo = new AppInfo();
                appInfo.packageName = usageStats.getPackageName();
                // Skips names containing "com.android", "com.google" or this app's package name,
                // and names starting with "android".
                if (appInfo.packageName.contains("com.android")
                        || appInfo.packageName.contains("com.google")
                        || appInfo.packageName.startsWith("android")
                        || appInfo.packageName.contains(appContext.getPackageName())) {
                    continue;
                }

                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appInfo.packageName, 0);
                    appInfo.appInfo=applicationInfo;
                    appInfo.icon = applicationInfo.loadIcon(packageManager);
                    appInfo.label  = (applicationInfo.loadLabel(packageManager) == null ? "" : applicationInfo.loadLabel(packageManager).toString());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if(hasUsageStatsPermission(appContext)){
                            long appSize =    getAppStorageSize(appContext,applicationInfo);
                            // Values above 1024 are divided by 1024 and the others are kept as
                            // they are. For example, 5,242,880 bytes becomes 5120. The value is
                            // cast to int, so it fits memorySize.
                            appInfo.memorySize = Math.abs(appSize)>1024?Math.abs((int)(Math.abs(appSize)/1024)):Math.abs((int)Math.abs(appSize));
                            totalMemorySize = totalMemorySize+appInfo.memorySize;
                        }

                    }
                    if(DebugFlags.enabled){
                        Log.d("AppTaskUtils","====="+"usageStats.get(0).getPackageName()"+appInfo.toString());
                    }

                    result.add(appInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                    if(DebugFlags.enabled){
                        Log.d("AppTaskUtils","exception:"+e.getMessage());
                    }
                }

            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for at most 100 services, so services past that count are not seen.
            List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(100);
            // Maps each package to memory summed across its services. Only the first service of a
            // package adds an AppInfo. For example, two com.x services reading 20000 and 15000
            // leave one entry with 35000.
            Map<String, Integer> tempMapTotal = new HashMap<>();
            for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos) {
                AppInfo appInfo = new AppInfo();
                appInfo.packageName = runningServiceInfo.service.getPackageName();
                appInfo.pid = runningServiceInfo.pid;
                appInfo.uid = runningServiceInfo.uid;
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appInfo.packageName, 0);
                    appInfo.icon = applicationInfo.loadIcon(packageManager);

                    appInfo.label = applicationInfo.loadLabel(packageManager) == null ? "" : applicationInfo.loadLabel(packageManager).toString();
                    appInfo.appInfo =applicationInfo;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();

                }
                // Only app uids, 10000 and up, with a non-null package name pass.
                if ((appInfo.uid >= 1000 && appInfo.uid <= 9999) || appInfo.packageName == null || appInfo.uid < android.os.Process.FIRST_APPLICATION_UID) {
                    continue;
                }
                if (appInfo.packageName.contains("com.google")
                        || appInfo.packageName.contains("com.android")
                        || appInfo.packageName.startsWith("android")
                        || appInfo.packageName.equals(appContext.getPackageName()))
                    continue;

                // Adds the earlier total for this package, so the map always holds the running
                // sum.
                int appMem = MemoryUtils.getProcessPss(appContext,appInfo.pid);
                if (tempMapTotal.containsKey(appInfo.packageName)) {
                    appMem += tempMapTotal.get(appInfo.packageName);
                } else {
                    result.add(appInfo);
                }
                if (appMem == 0) {
                    appMem = (int) (1024.0 *((5 + 10 * Math.random())));
                }
                tempMapTotal.put(appInfo.packageName, appMem);
            }
            // Each entry in result had its package put into the map during the loop, so every
            // lookup here finds a value.
            for (AppInfo appInfo : result) {
                appInfo.memorySize = tempMapTotal.get(appInfo.packageName);
            }

        } else {

            // Each numeric directory under /proc is a pid. Non-numeric names raise
            // NumberFormatException and are skipped.
            File procFile[] = new File("/proc").listFiles();
            ProcessInfo processInfo = null;
            Map<String, Integer> tempMapTotal = new HashMap<>();
            for (File process : procFile) {
                if (process.isDirectory()) {
                    int pid = -1;
                    try {
                        pid = Integer.parseInt(process.getName());
                        try {
                            if(DebugFlags.enabled){
                                Log.d("AppTaskUtils","00000process pid:"+pid);
                            }
                            processInfo = new ProcessInfo(pid);
                            // Skips system uids, secondary processes whose names contain ':', and
                            // packages with no launch intent, keeping launchable user apps.
                            if ((processInfo.uid >= 1000 && processInfo.uid <= 9999) ||
                                    processInfo.processName.contains(":") ||
                                    packageManager.getLaunchIntentForPackage(processInfo.getPackageName()) == null ||
                                    processInfo.uid < android.os.Process.FIRST_APPLICATION_UID)

                            {
                                continue;
                            }
                            if (processInfo.getPackageName().contains("com.google")
                                    || processInfo.getPackageName().contains("com.android")
                                    || processInfo.getPackageName().startsWith("android")
                                    || processInfo.getPackageName().equals(appContext.getPackageName()))
                                continue;

                            AppInfo appInfo = new AppInfo();
                            appInfo.pid = pid;

                            appInfo.packageName = processInfo.getPackageName();
                            appInfo.uid = processInfo.uid;
                            try {
                                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appInfo.packageName, 0);
                                appInfo.icon = applicationInfo.loadIcon(packageManager);

                                appInfo.label = applicationInfo.loadLabel(packageManager) == null ? "" : applicationInfo.loadLabel(packageManager).toString();
                                appInfo.appInfo = applicationInfo ;

                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // Summing per package works as on the N path, and the same map feeds
                            // the memorySize write-back after the loop.
                            int appMem = MemoryUtils.getProcessPss(appContext,processInfo.pid);
                            if (tempMapTotal.containsKey(appInfo.packageName)) {
                                appMem += tempMapTotal.get(appInfo.packageName);
                            } else {
                                result.add(appInfo);
                            }
                            if (appMem == 0) {
                                appMem = (int) (1024.0 *((5 + 10 * Math.random())));
                            }
                            tempMapTotal.put(appInfo.packageName, appMem);
                        } catch (ProcessInfo.ProcessException pe) {
                            continue;
                        }

                    } catch (NumberFormatException e) {
                        continue;
                    } catch (IOException e) {
                        Log.e("AppTaskUtils", String.format("Error reading from /proc/%d.", pid));
                        continue;
                    }
                }
            }

            for (AppInfo appInfo : result) {
                appInfo.memorySize = tempMapTotal.get(appInfo.packageName);
            }
        }
        // On O and later, each size becomes its share of totalMemorySize times memoryInfo[0]. For
        // example, 2000 of a 10000 total with memoryInfo[0] of 3,000,000 gives 600,000.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            for (int i=0;i<result.size();i++){
                AppInfo appInfo = result.get(i);
                int[] memoryInfo = MemoryUtils.getMemoryInfo();
                appInfo.memorySize = (int)(((float)appInfo.memorySize/(float)totalMemorySize)*memoryInfo[0]);

            }
        }


        // The sort happens before copying, so cachedAppInfos always holds the list in descending
        // memory order.
        Collections.sort(result, memoryComparator);
        cachedAppInfos.clear();
        cachedAppInfos.addAll(result);

        return cachedAppInfos;
    }

    /**
     * Lists apps that have a launcher activity, always excluding this app. System-flagged apps are
     * excluded unless getSysPackages is true. Any exception ends the scan and returns the apps
     * gathered so far, unsorted and without size requests.
     */
    public List<AppInfo> getInstalledApps(Context context, PackageManager pm,
                                          boolean getSysPackages) {
        if(DebugFlags.enabled){
            Log.d("AppTaskUtils"," ===========GET ALL APPS");
        }
        allApps.clear();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo resolveInfo : resolveInfos) {
                ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;
                if (!getSysPackages && ((applicationInfo != null
                        && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) || applicationInfo.packageName.equals(context.getPackageName()))) {
                    continue;
                } else if (applicationInfo.packageName.equals(context.getPackageName())) {
                    continue;
                }
                if(DebugFlags.enabled){
                    Log.d("AppTaskUtils","packageName:"+applicationInfo.packageName);
                }
                AppInfo appInfo = new AppInfo();

                appInfo.appInfo = applicationInfo;
                appInfo.icon = applicationInfo.loadIcon(pm);
                appInfo.packageName = applicationInfo.packageName;
                appInfo.label =   applicationInfo.loadLabel(pm) == null ? "" : applicationInfo.loadLabel(pm).toString();
                // getPackageInfo throws NameNotFoundException for a vanished package, which
                // reaches the outer catch and stops the whole scan.
                appInfo.installTime = pm.getPackageInfo(applicationInfo.packageName, 0).firstInstallTime;
                String appFile = applicationInfo.sourceDir;
                File file = new File(appFile);
                // From O on, the size is read synchronously when usage access is granted.
                // Otherwise storageSize stays 0 here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if(hasUsageStatsPermission(context)){
                        appInfo.storageSize =getAppStorageSize(context,applicationInfo);
                    }

                }
                allApps.add(appInfo);
            }
            // Below O, sizes are requested per app and land later in PackageSizeObserver. A
            // request that throws ends the loop through the outer catch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                for (AppInfo appInfo : allApps) {
                    requestPackageSize(context,appInfo.packageName);
                }
            }
            // The sort runs before any asynchronous size arrives. Callbacks update entries in
            // place, so the order stays alphabetical.
            Collections.sort(allApps, nameComparator);

        }catch (Exception e){
            if(DebugFlags.enabled){
                Log.d("AppTaskUtils","exception:"+e.getMessage());
            }
        }
        return allApps;
    }

    /**
     * Classifies only user apps that have no type yet and stores the result in memory only. The
     * apprunning table is not written.
     */
    public void refreshAppTypes() {
        List<AppEntry> appList = AppInfoCache.getAllAppsList();
        for (AppEntry entry : appList) {
            if (!appTypes.containsKey(entry.packageName) && isUserApp(entry.packageName, entry.uid)) {
                int type = classifyApp(entry);
                synchronized (appTypes) {
                    appTypes.put(entry.packageName, type);
                }
            }
        }
    }

    /**
     * Calls PackageManager.getPackageSizeInfo(String, IPackageStatsObserver) through reflection,
     * with results delivered to a new PackageSizeObserver. Lookup or invocation errors are logged
     * and rethrown, and a null package does nothing.
     */
    public void requestPackageSize(Context context,String packageName) throws
            IllegalAccessException,
            NoSuchMethodException,
            InvocationTargetException{
        if(packageName!=null){
            PackageManager packageManager = context.getPackageManager();
            Class packageManagerClass = packageManager.getClass();
            try{
                Method method = packageManagerClass.getMethod("getPackageSizeInfo",String.class,IPackageStatsObserver.class);
                method.invoke(packageManager,packageName,new PackageSizeObserver());
            }catch (Exception  e){
                Log.e("AppTaskUtils","NoSuchMethodException");
                e.printStackTrace();
                throw e;
            }

        }
    }

    /**
     * Receives one size reply per package. It writes cache + data + code into the matching allApps
     * entry and fires the listener once no entry is still 0.
     */
    public class PackageSizeObserver extends IPackageStatsObserver.Stub{

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            long cacheSize =    pStats.cacheSize;
            long dataSize = pStats.dataSize;
            long codeSize = pStats.codeSize;
            // For example, cache 1,000, data 20,000 and code 3,000,000 give a storageSize of
            // 3,021,000.
            long storeSize = cacheSize + dataSize +codeSize;
            for(AppInfo appInfo:allApps){
                if(appInfo.packageName.equals(pStats.packageName)){
                    appInfo.storageSize =   storeSize;
                    if(DebugFlags.enabled){
                        Log.i("AppTaskUtils","cachesize--->"+cacheSize+" datasize---->"+dataSize+" codeSize---->"+codeSize);
                    }
                    break;
                }
            }
            // The listener fires only when every entry is nonzero. An app whose total stays 0
            // keeps done false for every later reply.
            boolean done = true;
            for(AppInfo appInfo:allApps){
                if(appInfo.storageSize==0){
                    done=false;
                    break;
                }

            }
            if(done && AppTaskManager.this.listener != null){
                AppTaskManager.this.listener.onAppListLoaded(allApps);
            }
        }
    }

    /**
     * Holds only one listener. A new call replaces the previous one and passing null disables
     * notification.
     */
    public void setListener(AppListListener listener) {
        this.listener = listener;
    }

    /**
     * Deletes the app's row here. removeAppType then drops the in-memory type, runs the same
     * delete and reports the app as stopped to listeners.
     */
    public void removeRunningApp(Context context, String packageName) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.delete("apprunning", "p_name=?", new String[]{packageName});
        db.close();
        if (instance != null) {
            instance.removeAppType(packageName);
        }
    }

    /**
     * The map removal and the row delete happen together under the appTypes lock, and a database
     * error is printed and ignored. Listeners are told afterwards, outside that lock.
     */
    public void removeAppType(String packageName) {
        synchronized (appTypes) {
            appTypes.remove(packageName);
            SQLiteDatabase db;
            try {
                db = database.getWritableDatabase();
                db.delete("apprunning", "p_name=?", new String[]{packageName});
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        synchronized (listeners) {
            for (AppStateListener listener : listeners) {
                listener.onAppStopped(packageName);
            }
        }
    }

    /**
     * Returns 0 for an unknown package, which classifyApp treats as not yet classified.
     */
    public int getAppType(String packageName) {
        synchronized (appTypes) {
            if (appTypes.containsKey(packageName)) {
                return appTypes.get(packageName);
            } else {
                return 0;
            }
        }
    }

    public boolean isTypeMapEmpty() {
        synchronized (appTypes) {
            return appTypes.isEmpty();
        }
    }

    /**
     * Unlike hasUsageStatsPermission, MODE_DEFAULT counts as not allowed on O and later. Below O
     * it always reports true.
     */
    public boolean isUsageAccessAllowed(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName()) : AppOpsManager.MODE_ALLOWED;
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}

package com.master.booster;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The host's part in the jobs' tests: other apps installed and in use, usage access, their storage figures.
 * Tests that list apps in use name {@link StorageStatsByUid} in their @Config shadows.
 */
public class Host {
    private static int nextUid = 10100;

    /**
     * Answers queryStatsForUid from the stats registered for the uid's package, as Android does.
     */
    @Implements(StorageStatsManager.class)
    public static class StorageStatsByUid extends ShadowStorageStatsManager {
        @Implementation
        protected StorageStats queryStatsForUid(UUID uuid, int uid) throws IOException {
            String[] packages = context().getPackageManager().getPackagesForUid(uid);
            try {
                return queryStatsForPackage(uuid, packages[0], UserHandle.getUserHandleForUid(uid));
            } catch (PackageManager.NameNotFoundException e) {
                throw new IOException(e);
            }
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Installs a user app with a launcher activity.
     */
    public static ApplicationInfo installApp(String packageName, String label) throws PackageManager.NameNotFoundException {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.uid = nextUid++;
        app.nonLocalizedLabel = label;
        app.sourceDir = "/data/app/" + packageName + "/base.apk";
        app.storageUuid = StorageManager.UUID_DEFAULT;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        info.firstInstallTime = System.currentTimeMillis();
        shadowOf(context().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(main, filter);
        // Android answers storage stats for every installed app; it stores nothing yet
        storesBytes(packageName, 0);
        return context().getPackageManager().getApplicationInfo(packageName, 0);
    }

    /**
     * Makes an installed app "in use" (seen by the usage stats of the last seconds), with the bytes it stores.
     * Its stats run on for a minute, as a running app's do, so a slow start of the screen still sees it.
     */
    public static void useApp(String packageName, long bytes) {
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) context().getSystemService(Context.USAGE_STATS_SERVICE);
        ShadowUsageStatsManager shadowUsm = Shadow.extract(usm);
        shadowUsm.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(now - 5000).setLastTimeStamp(now + 60000)
                .setLastTimeUsed(now - 1000).setTotalTimeInForeground(4000).build());
        storesBytes(packageName, bytes);
    }

    private static void storesBytes(String packageName, long bytes) {
        StorageStats stats = ReflectionHelpers.callConstructor(StorageStats.class);
        ReflectionHelpers.setField(stats, "dataBytes", bytes);
        StorageStatsManager ssm = (StorageStatsManager) context().getSystemService(Context.STORAGE_STATS_SERVICE);
        ((ShadowStorageStatsManager) Shadow.extract(ssm)).addStorageStats(StorageManager.UUID_DEFAULT, packageName,
                Process.myUserHandle(), stats);
    }

    public static void usageAccess(boolean allowed) {
        AppOpsManager appOps = (AppOpsManager) context().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /**
     * Records every package whose background processes were killed (the stock shadow keeps only the last);
     * tests name it in @Config(shadows = ...) and clear {@link #killed} first.
     */
    @Implements(ActivityManager.class)
    public static class KilledPackages extends ShadowActivityManager {
        public static final List<String> killed = new ArrayList<>();

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
            super.killBackgroundProcesses(packageName);
        }
    }
}

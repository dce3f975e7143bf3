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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Debug;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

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
     * Installs a user app with a launcher activity (and its storage stats, with nothing stored yet).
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
        storeBytes(packageName, 0); // Android has storage stats for every installed package
        return context().getPackageManager().getApplicationInfo(packageName, 0);
    }

    /**
     * Makes an installed app "in use" (seen by the usage stats of the last seconds), with the bytes it stores.
     * Its use runs a minute on, as the wall clock moves on by seconds while the host starts a screen.
     */
    public static void useApp(String packageName, long bytes) {
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) context().getSystemService(Context.USAGE_STATS_SERVICE);
        ShadowUsageStatsManager shadowUsm = Shadow.extract(usm);
        shadowUsm.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(now - 5000).setLastTimeStamp(now + 60000)
                .setLastTimeUsed(now - 1000).setTotalTimeInForeground(4000).build());
        storeBytes(packageName, bytes);
    }

    private static void storeBytes(String packageName, long bytes) {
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
     * The host's running processes: records every package whose background processes are killed (the stock
     * ActivityManager shadow keeps only the last) and answers their memory figures (PSS in KB by pid). Tests that
     * check a kill or a process's memory name it in their @Config shadows.
     */
    @Implements(ActivityManager.class)
    public static class Processes extends ShadowActivityManager {
        public static final List<String> killed = new ArrayList<>();
        public static final Map<Integer, Integer> pssByPid = new HashMap<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPss = pssByPid.get(pids[i]);
            }
            return infos;
        }

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
            super.killBackgroundProcesses(packageName);
        }

        @Resetter
        public static void reset() {
            killed.clear();
            pssByPid.clear();
            ShadowActivityManager.reset();
        }
    }

    /**
     * The host's part of a list's removal LayoutAnimation: a drawn frame starts it (its start callback runs), and
     * its end is delivered once the rows are out, as Android's frames would (Robolectric's frames never end it).
     */
    public static void endListRemoval(ListView list) {
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.getLayoutAnimationListener().onAnimationEnd(list.getLayoutAnimation().getAnimation());
    }

    /**
     * Moves the clock with real time while background work (a scan, a kill, Lottie's composition loading) runs on
     * real threads, until the screen shows what the user waits for.
     */
    public static void waitFor(BooleanSupplier shown) throws InterruptedException {
        for (int i = 0; i < 3000 && !shown.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        if (!shown.getAsBoolean()) {
            throw new AssertionError("the screen never showed it");
        }
    }
}

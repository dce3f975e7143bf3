package com.master.booster.apptask;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Process;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The cache sizes of the installed apps, and the clearing of all app caches.
 */
public class CacheSizeReader {

    /**
     * Clears the caches of all apps at once: the system is asked to free more storage than there is
     * (PackageManager.freeStorageAndNotify, needs CLEAR_APP_CACHE).
     */
    public static void clearAllCaches(Context context) {
        PackageManager pm = context.getPackageManager();
        for (Method method : pm.getClass().getMethods()) {
            if (!"freeStorageAndNotify".equals(method.getName())) {
                continue;
            }
            try {
                if (method.getParameterTypes().length == 2) {
                    method.invoke(pm, Long.MAX_VALUE, null);
                } else if (method.getParameterTypes().length == 3) {
                    method.invoke(pm, null, Long.MAX_VALUE, null);
                }
            } catch (Exception e) {
            }
            return;
        }
    }

    /**
     * The cache bytes of one package, -1 when they cannot be read. Below Android O the size comes
     * from an observer; with wait the call blocks until it answers.
     */
    public static long readCacheSize(Context context, String packageName, boolean wait) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
                StorageStatsManager statsManager =
                        (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                return statsManager.queryStatsForPackage(info.storageUuid, packageName,
                        Process.myUserHandle()).getCacheBytes();
            } catch (Exception e) {
                return -1;
            }
        }
        final long[] cacheSize = new long[]{-1};
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            PackageManager pm = context.getPackageManager();
            Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class,
                    IPackageStatsObserver.class);
            method.invoke(pm, packageName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                    if (succeeded && stats != null) {
                        cacheSize[0] = stats.cacheSize;
                    }
                    latch.countDown();
                }
            });
            if (wait) {
                latch.await(5, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            return -1;
        }
        return cacheSize[0];
    }
}

/*
 * Measures the cache size of every installed application and stores each nonzero one as an
 * APP_CACHE item. onProgress marks the task running and calls scanCache on the caller's thread.
 * scanCache hands the application list to two workers through ThreadUtils, which share an atomic
 * index, then blocks on a latch until both have finished. Unless the scan was stopped, it then
 * sets stopped and reports the summed size through session.onItemDone. The static prepare is a
 * separate entry point that only forwards to CacheSizeReader.clearAllCaches.
 */
package com.master.booster.clean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.master.booster.apptask.CacheSizeReader;
import com.master.booster.util.ThreadUtils;
import com.master.booster.clean.trash.FileCategory;
import com.master.booster.clean.model.BaseCleanItem;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class AppCacheScanner extends ScanTask {
    public static void prepare(Context context) {
        CacheSizeReader.clearAllCaches(context);
    }

    public AppCacheScanner(Context context, TrashHandler handler) {
        super(context, handler);
    }

    private long scanCache(int progress) {
        // Returns 0 without reporting anything to the session.
        if (stopped) {
            return 0;
        }
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = null;
        // A failure leaves packages null, which makes size 0 below.
        try {
            packages = pm.getInstalledApplications(0);
        } catch (Exception e) {
        }

        final Object lock = new Object();
        // A one-element array lets the anonymous workers add to the total; every update happens
        // under lock.
        final long[] totalSize = new long[]{0};
        final List<ApplicationInfo> applications = packages;
        final int size = packages == null ? 0 : packages.size();
        // With no applications, progress jumps to the full share; the workers still start, their
        // first index 0 is already >= 0, so each exits at once and the latch still releases.
        if (size == 0) {
            session.updateProgress(progress, null);
        }

        // Two workers share one index counter over the installed applications
        final AtomicInteger counter = new AtomicInteger(0);
        final int taskCount = 2;
        // The latch count equals the worker count, so await returns only after every worker has
        // passed its finally block.
        final CountDownLatch latch = new CountDownLatch(taskCount);
        for (int i = 0; i < taskCount; ++i) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!stopped) {
                            // getAndIncrement gives each index to exactly one worker; with 5 apps
                            // the indices 0 to 4 are shared out, then the calls returning 5 and 6
                            // end the two loops.
                            int index = counter.getAndIncrement();
                            if (index >= size) {
                                break;
                            }
                            ApplicationInfo application = applications.get(index);
                            // One fixed package name is skipped without a progress update.
                            if (TextUtils.equals("com.psafe.msuite", application.packageName)) {
                                continue;
                            }
                            int appProgress = proportionalShare(progress, index, size);

                            String label = application.loadLabel(pm).toString();
                            session.updateProgress(appProgress, label);
                            String packageName = application.packageName;
                            // Ignored packages still get a progress update with their label, but
                            // no cache size is read for them.
                            if (isIgnored(packageName, application.uid)) {
                                continue;
                            }
                            long cacheSize = CacheSizeReader.readCacheSize(context, packageName, true);
                            if (stopped) {
                                break;
                            }
                            synchronized (lock) {
                                // Zero or negative sizes produce no item; the lock keeps
                                // store.addItem and the running total consistent across the two
                                // workers.
                                if (cacheSize < 0 || cacheSize == 0) {
                                    continue;
                                }
                                BaseCleanItem item = new BaseCleanItem();
                                item.category = FileCategory.APP_CACHE;
                                item.dataPath = application.packageName;
                                item.cachePath = label;
                                item.filePath = application.sourceDir;
                                item.fileSize = cacheSize;
                                store.addItem(FileCategory.APP_CACHE, item);
                                totalSize[0] += cacheSize;
                            }
                        }
                    } finally {
                        // Counting down in finally means an exception in a worker cannot leave
                        // latch.await blocked forever.
                        latch.countDown();
                    }
                }
            });
        }

        try {
            // An interrupt is swallowed, and the method carries on with whatever total has been
            // gathered.
            latch.await();
        } catch (InterruptedException e){}

        // A stopped scan returns its partial total without calling onItemDone.
        if (stopped) {
            return totalSize[0];
        }

        stopped = true;
        session.onItemDone(FileCategory.APP_CACHE, totalSize[0]);

        return totalSize[0];
    }

    @Override
    public void onProgress(int progress) {
        running = true;
        scanCache(progress);
        running = false;
    }
}

/*
 * Runs the quick junk scan over cache, memory, leftover and APK categories, and cleans the items
 * chosen from its result. addListener starts runTasks on a new thread; runTasks notifies start,
 * calls buildTasks to create one task per category, with both leftover categories sharing one, and
 * to split a 100-point progress budget among them, then launches the tasks on threads chosen by
 * PackageConstants.sequence. Each task receives its share through onProgress, and the base class
 * counts finished categories against taskCount. cancel and isScanning read the same task list, and
 * clean does nothing while any task is running.
 */
package com.master.booster.clean;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.master.booster.prefs2.AppUsageTracker;
import com.master.booster.clean.trash.FileCategory;
import com.master.booster.clean.trash.TrashStore;
import com.master.booster.clean.model.BaseCleanItem;
import com.master.booster.net.FileCleaner;
import com.master.booster.config.PackageConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuickTrashHandler extends TrashHandler {

    private TrashStore result;

    private List<ScanTask> tasks;

    /**
     * Holds the number of categories, not tasks, since buildTasks returns cateCount; the base
     * class waits for that many onItemDone calls.
     */
    private int taskCount;

    private boolean running = false;

    /**
     * Weight per task: 1, or 2 for the leftover task when both leftover categories are requested.
     */
    private HashMap<ScanTask, Integer> weights = new HashMap<ScanTask, Integer>();

    /**
     * Progress points given to each task; whenever a task exists they sum to 100.
     */
    private HashMap<ScanTask, Integer> progresses = new HashMap<ScanTask, Integer>();

    private List<ScanCallback> listeners = new ArrayList<ScanCallback>();

    private boolean deepScan = false;

    /**
     * Empty types only log an error; buildTasks then yields no categories.
     */
    public QuickTrashHandler(Context context, FileCategory[] types, boolean deepScan) {
        super(context, types);
        if (types == null || types.length == 0) {
            Log.e("TrashQuickHandler", "TrashHandler parameter types is error!!!");
        }
        this.deepScan = deepScan;
    }

    /**
     * Runs on the TrashClean thread; every item outside APP_CACHE is cleaned through its own clean
     * method, in list order.
     */
    private void cleanItems(ScanCancelable cancelable, List<BaseCleanItem> items) {
        boolean isAppCachePrepared = false;
        for (BaseCleanItem item : items) {
            // app caches are cleared all at once, the first time one is met
            if (item.category == FileCategory.APP_CACHE) {
                if (!isAppCachePrepared) {
                    isAppCachePrepared = true;
                    AppCacheScanner.prepare(context);
                }
            } else {
                item.clean();
            }
        }
    }

    @Override
    public int getTaskCount() {
        return taskCount;
    }

    /**
     * Otherwise it removes the items from the result store and, when memory items are present,
     * records the clean time and their data paths, all on the caller's thread; only the file work
     * in cleanItems moves to a new thread.
     */
    public void clean(final ScanCancelable cancelable,
                      final List<BaseCleanItem> items) {
        if (isScanning()) {
            return;
        }

        if (cancelable != null) {
            cancelable.cancel();
        }
        running = true;

        List<String> pkgs = new ArrayList<String>();
        for (BaseCleanItem item : items) {
            result.removeItem(item);
            if (item.category == FileCategory.APP_MEM) {
                pkgs.add(item.dataPath);
            }
        }
        if (!pkgs.isEmpty()) {
            AppUsageTracker.setLastCleanedTime(context, System.currentTimeMillis());
            AppUsageTracker.setLastCleanedPackages(context, pkgs);
        }
        running = false;

        new Thread(new Runnable() {
            @Override
            public void run()
            {
                cleanItems(cancelable, items);
            }
        },"TrashClean").start();
    }

    /**
     * Tasks follow the order of types. With all five full-scan types and files present, APK,
     * cache, memory and one leftover task of weight 2 give cateCount 5 and share 20, so the first
     * three get 20 each and the leftover task, last in the list, gets 100 - 60 = 40.
     */
    private int buildTasks() {
        
        // When no storage path holds files, the leftover and APK categories are skipped and do not
        // count toward cateCount.
        boolean hasTargets = FileCleaner.hasAnyFiles(getPaths());

        tasks = new ArrayList<ScanTask>();
        int cateCount = 0;
        AbstractScanTask leftoverTask = null;
        ScanTask curTask;
        for (FileCategory cate : types) {
            if (cate == FileCategory.APP_CACHE) {
                curTask = new AppCacheScanner(context, this);
                tasks.add(curTask);
                weights.put(curTask, 1);
            } else if (cate == FileCategory.APP_MEM) {
                curTask = new AppMemoryScanner(context, this);
                tasks.add(curTask);
                weights.put(curTask, 1);
            } else if (cate == FileCategory.UNINSTALLED_APP
                    || cate == FileCategory.APP_TRASH_FILE) {
                if (!hasTargets) {
                    continue;
                }
                // both categories share one task, which then weighs double
                if (leftoverTask == null) {
                    // Deep scan uses TrashScanTask for the leftover categories, otherwise
                    // LeftoverScanner.
                    if (deepScan) {
                        leftoverTask = new TrashScanTask(context, this, 1);
                    } else {
                        leftoverTask = new LeftoverScanner(context, this);
                    }
                    tasks.add(leftoverTask);
                    weights.put(leftoverTask, 1);
                } else {
                    weights.put(leftoverTask, weights.get(leftoverTask) + 1);
                }
            } else if (cate == FileCategory.APK_FILE) {
                if (!hasTargets) {
                    continue;
                }
                // Before Honeycomb, APK files are found by the junk file scanner limited to
                // APK_FILE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    curTask = new ApkFileScanner(context, this);
                } else {
                    curTask = new JunkFileScanner(context, this,
                            new FileCategory[] { FileCategory.APK_FILE });
                }
                tasks.add(curTask);
                weights.put(curTask, 1);
            } else {
                continue;
            }
            cateCount++;
        }

        // each task gets a share of 100 by its weight; the last one takes the remainder
        final int share = cateCount == 0 ? 0 : 100 / cateCount;
        final int count = tasks.size();
        ScanTask task;
        int totalProgress = 0;
        for (int i = 0; i < count; ++i) {
            task = tasks.get(i);
            if (i < count - 1) {
                int progress = weights.get(task) * share;
                progresses.put(task, progress);
                totalProgress += progress;
            } else {
                // The remainder absorbs rounding: with 3 categories the share is 33, so the first
                // two get 33 each and the last 34.
                progresses.put(task, 100 - totalProgress);
            }
        }

        return cateCount;
    }

    private void runTasks() {
        notifyStart();

        taskCount = buildTasks();

        // With no categories it stops after notifyStart and launches no task.
        if (taskCount <= 0) {
            return;
        }

        final int count = tasks.size();

        final List<ScanTask> basicTasks = new ArrayList<ScanTask>();
        final List<ScanTask> specialTasks = new ArrayList<ScanTask>();
        for (int i = 0; i < count; ++i) {
            final ScanTask task = tasks.get(i);

            // in sequence mode the tasks run on two threads, otherwise each on its own
            if (PackageConstants.sequence != 1) {
                // The last task runs on the thread already executing runTasks, after the others
                // have been launched.
                if (i < count - 1) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            task.onProgress(progresses.get(task));
                        }
                    }).start();
                } else {
                    task.onProgress(progresses.get(task));
                }
            } else {
                // Sequence mode splits by type: AbstractScanTask subclasses and AppMemoryScanner
                // run in order on one thread, all other tasks in order on another.
                if (task instanceof AbstractScanTask || task instanceof AppMemoryScanner) {
                    specialTasks.add(task);
                } else {
                    basicTasks.add(task);
                }
            }
        }

        if (PackageConstants.sequence == 1) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    for (ScanTask t : basicTasks) {
                        t.onProgress(progresses.get(t));
                    }
                }
            }).start();

            new Thread(new Runnable() {

                @Override
                public void run() {
                    for (ScanTask t : specialTasks) {
                        t.onProgress(progresses.get(t));
                    }
                }
            }).start();
        }
    }

    @Override
    public void addListener(ScanCallback cb) {
        stopRequested = false;
        if (listeners.contains(cb)) {
            return;
        }
        listeners.add(cb);
        // runTasks goes to a new thread so the file check and task setup do not block the caller.
        new Thread(new Runnable() {

            @Override
            public void run() {
                runTasks();
            }
        }).start();
    }

    /**
     * Ignored when nothing runs. It sets stopRequested so later progress and done reports are
     * dropped, and stops every task; only an explicit cancel also sends onCancel and drops the
     * listeners.
     */
    public void cancel(boolean explicit) {
        if (!isScanning()) {
            return;
        }
        stopRequested = true;
        if (tasks != null) {
            for (ScanTask t : tasks) {
                t.stop();
            }
        }

        if (explicit) {
            stop();
        }
    }

    @Override
    public TrashStore getResult() {
        if (result == null) {
            result = new TrashStore();
        }
        return result;
    }

    @Override
    protected List<ScanCallback> getListeners() {
        return listeners;
    }

    /**
     * False as soon as a stop is requested and before any task list exists; otherwise true while
     * at least one task reports running.
     */
    public boolean isScanning() {
        if (stopRequested) {
            return false;
        }
        boolean result = false;
        if (tasks != null) {
            for (ScanTask t : tasks) {
                if (t.isRunning()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }
}

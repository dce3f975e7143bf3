/*
 * Provides the base for stoppable scan tasks that share a TrashHandler session and the TrashStore
 * it returns, with subclasses reporting progress through onProgress. Static helpers split an
 * integer progress budget across groups or paths so the parts add up exactly to the whole.
 * isIgnored decides whether a package is skipped. stop sets the volatile stopped flag and clears
 * running.
 */
package com.master.booster.clean;

import android.content.Context;

import com.master.booster.apptask.AppTaskManager;
import com.master.booster.clean.trash.TrashStore;
import com.master.booster.service2.WhitelistManager;

import java.io.File;

public abstract class ScanTask {
    protected Context context;
    /**
     * Volatile, so a stop() made on another thread becomes visible to the thread doing the scan.
     */
    protected volatile boolean stopped = false;
    protected TrashStore store;
    protected TrashHandler session;

    protected boolean running = false;

    public ScanTask(Context context, TrashHandler session) {
        this.context = context;
        this.session = session;
        // The store reference is read from the session once, at construction.
        this.store = session.getResult();
    }

    public abstract void onProgress(int progress);

    public void stop() {
        stopped = true;
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 根据公式计算每组的权重值。公式为：
     * <p>
     * weight = 总权重 * 当前分组在所有分组的比例
     *
     * @param totalWeight 总权重
     * @param g           组索引
     * @param gMax        组总数
     * @return 权重
     */
    public static int proportionalShare(final int totalWeight, final int g, final int gMax) {
        // Yields 0 for a non-positive total, no groups, or an index at or past gMax.
        if (totalWeight <= 0 || gMax <= 0 || g >= gMax) {
            return 0;
        }
        if (g < (gMax - 1)) {
            // Taking differences of floored cumulative boundaries makes the shares sum exactly;
            // totalWeight 10, gMax 3 gives 3 and 3 (6-3).
            return ((g + 1) * totalWeight / gMax) - (g * totalWeight / gMax);
        } else {
            // The last group takes the rest, here 10-6=4.
            return totalWeight - ((gMax - 1) * totalWeight / gMax);
        }
    }

    /**
     * 按各路径下的文件数把 p 按比例分配给各路径，最后一项取余数。
     */
    public static int[] distributeByFileCount(String baseDir, String[] paths, int p) {
        // Null is returned when there are no paths or when p is zero.
        if (paths == null || paths.length < 1 || p == 0) {
            return null;
        }
        int[] shares = new int[paths.length];
        int totalCount;
        if (paths.length == 1) {
            shares[0] = p;
        } else {
            totalCount = 0;
            for (int i = 0; i < paths.length; i++) {
                File f;
                if (baseDir == null) {
                    f = new File(paths[i]);
                } else {
                    f = new File(baseDir, paths[i]);
                }
                // Weight is the entry count for a non-empty directory, 1 for a file or an empty
                // directory, and 0 if the path is missing.
                if (f.exists()) {
                    if (f.isDirectory()) {
                        String[] names = f.list();
                        if (names != null && names.length > 0) {
                            shares[i] = names.length;
                            totalCount += shares[i];
                            continue;
                        } else {
                            shares[i] = 1;
                        }
                    } else {
                        shares[i] = 1;
                    }
                    totalCount += 1;
                } else {
                    shares[i] = 0;
                }
            }
            int assigned = 0;
            for (int j = 0; j < paths.length - 1; j++) {
                // Floored share, or 0 when nothing exists; with p=100 and weights 2 and 1, the
                // first gets 66.
                shares[j] = totalCount == 0 ? 0 : p * shares[j] / totalCount;
                assigned += shares[j];
            }
            // The last path absorbs the rounding remainder, 34 in that example.
            shares[paths.length - 1] = p - assigned;
        }
        return shares;
    }

    public boolean isIgnored(String packageName, int uid) {
        AppTaskManager mgr = AppTaskManager.getInstance(context);
        // App types are loaded lazily, before the first type lookup.
        if (mgr.isTypeMapEmpty()) {
            mgr.refreshAppTypes();
        }

        if (!AppTaskManager.isSupported(packageName, uid))
            return true;

        if (WhitelistManager.getInstance(context).isWhitelisted(packageName))
            return true;

        // Packages whose app type is 1 are skipped too.
        if (mgr.getAppType(packageName) == 1)
            return true;

        return false;
    }

}

package com.master.booster.clean;

import android.content.Context;

import com.master.booster.apptask.AppTaskManager;
import com.master.booster.clean.trash.TrashStore;
import com.master.booster.service2.WhitelistManager;

import java.io.File;

public abstract class ScanTask {
    protected Context context;
    protected volatile boolean stopped = false;
    protected TrashStore store;
    protected TrashHandler session;

    protected boolean running = false;

    public ScanTask(Context context, TrashHandler session) {
        this.context = context;
        this.session = session;
        this.store = session.getResult();
    }

    public abstract void onProgress(int p);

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
        if (totalWeight <= 0 || gMax <= 0 || g >= gMax) {
            return 0;
        }
        if (g < (gMax - 1)) {
            return ((g + 1) * totalWeight / gMax) - (g * totalWeight / gMax);
        } else {
            return totalWeight - ((gMax - 1) * totalWeight / gMax);
        }
    }

    /**
     * 按各路径下的文件数把 p 按比例分配给各路径，最后一项取余数。
     */
    public static int[] distributeByFileCount(String s, String[] pathA, int p) {
        if (pathA == null || pathA.length < 1 || p == 0) {
            return null;
        }
        int[] pA = new int[pathA.length];
        int d;
        if (pathA.length == 1) {
            pA[0] = p;
        } else {
            d = 0;
            for (int i = 0; i < pathA.length; i++) {
                File f;
                if (s == null) {
                    f = new File(pathA[i]);
                } else {
                    f = new File(s, pathA[i]);
                }
                if (f.exists()) {
                    if (f.isDirectory()) {
                        String[] fileA = f.list();
                        if (fileA != null && fileA.length > 0) {
                            pA[i] = fileA.length;
                            d += pA[i];
                            continue;
                        } else {
                            pA[i] = 1;
                        }
                    } else {
                        pA[i] = 1;
                    }
                    d += 1;
                } else {
                    pA[i] = 0;
                }
            }
            int s2 = 0;
            for (int j = 0; j < pathA.length - 1; j++) {
                pA[j] = d == 0 ? 0 : p * pA[j] / d;
                s2 += pA[j];
            }
            pA[pathA.length - 1] = p - s2;
        }
        return pA;
    }

    public boolean isIgnored(String packageName, int apkType) {
        AppTaskManager mgr = AppTaskManager.getInstance(context);
        if (mgr.isTypeMapEmpty()) {
            mgr.refreshAppTypes();
        }

        if (!AppTaskManager.isSupported(packageName, apkType))
            return true;

        if (WhitelistManager.getInstance(context).isWhitelisted(packageName))
            return true;

        if (mgr.getAppType(packageName) == 1)
            return true;

        return false;
    }

}

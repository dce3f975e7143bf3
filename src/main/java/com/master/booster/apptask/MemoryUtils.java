package com.master.booster.apptask;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.master.booster.config.DebugFlags;
import com.master.booster.util.ThreadUtils;
import com.master.booster.util.MemInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

public class MemoryUtils {
    private static final boolean DEBUG = DebugFlags.enabled;

    /**
     * Returns {available, total} as parsed by SizeFormatter.parseKb, where available is MemFree
     * plus lines containing "Cached". Both are 0 when the file can't be read or either value is 0.
     */
    public static int[] getMemoryInfo() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            int count = 0;
            int total = 0;
            int availed = 0;
            while ((line = reader.readLine()) != null) {
                if (line.contains("MemTotal")) {
                    count++;
                    total = SizeFormatter.parseKb(line, 0);
                } else if (line.contains("MemFree") || line.contains("Cached")) {
                    count++;
                    availed += SizeFormatter.parseKb(line, 0);
                }
                // Stops after the first three matching lines. contains() also matches names like
                // "SwapCached", so whichever three lines come first are the ones counted.
                if (count == 3) {
                    break;
                }
            }

            if (availed > 0 && total > 0) {
                return new int[] {availed, total};
            }
        } catch (Exception e) {
            // pass
        } finally {
            MemInfo.closeQuietly(reader);
        }
        return new int[] {0, 0};
    }

    public static int getProcessPss(ActivityManager activityManager, int pid) {
        // Total PSS of the single process, in kB as reported by Debug.MemoryInfo.
        return activityManager.getProcessMemoryInfo(new int[]{pid})[0].getTotalPss();
    }

    public static int getProcessPss(Context context, int pid) {
        return getProcessPss((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE), pid);
    }

    /**
     * Results follow the order of pids.
     */
    public static int[] getProcessPss(ActivityManager activityManager, int[] pids) {
        Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pids);
        int[] pss = new int[memoryInfos.length];
        for (int i = 0; i < memoryInfos.length; i++) {
          pss[i] = memoryInfos[i].getTotalPss();
        }

        return pss;
    }

    public static int[] getProcessPss(Context context, int[] pids) {
        return getProcessPss((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE), pids);
    }

    /**
     * Matches the default IME id from secure settings against the enabled IMEs. Returns "" when
     * none matches, including when the setting is null.
     */
    public static String getCurrentInputMethodPackage(Context context) {
        String inputMethodId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputMethodInfoList = inputMethodManager.getEnabledInputMethodList();
        int count = inputMethodInfoList.size();
        for (int i = 0; i < count; i++) {
            InputMethodInfo inputMethodInfo = inputMethodInfoList.get(i);
            if (inputMethodInfo.getId().equals(inputMethodId)) {
                return inputMethodInfo.getPackageName();
            }
        }
        return "";
    }

    public static int getMemoryUsagePercent() {
        int[] memInfos = getMemoryInfo();
        // Used share in percent, e.g. available 500000 of total 2000000 gives 75. When meminfo is
        // unreadable both values are 0, the float division yields NaN, and the cast gives 0.
        return (int) ((memInfos[1] - memInfos[0]) * 1.0f / memInfos[1] * 100);
    }

    public static void boost(Context context, List<String> workingPackages) {
        final Context appContext = context.getApplicationContext();
        // Measured on the caller thread before the kill work is handed off.
        final int usageBefore = getMemoryUsagePercent();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (workingPackages != null && workingPackages.size() > 0) {
                    killProcesses(appContext, workingPackages);
                }
                int usageAfter = getMemoryUsagePercent();
                // Clamped so the reported gain is never negative.
                if (usageAfter > usageBefore) {
                    usageAfter = usageBefore;
                }

                // Relative drop, e.g. 80 before and 60 after gives 25. The result is only logged.
                int boostedPercentage = (int) ((usageBefore - usageAfter) * 1.0f / usageBefore * 100);
                if (DEBUG) {
                    Log.e("MemoryUtils", "H:" + usageBefore + "    A:" + usageAfter + "     boost:" + boostedPercentage);
                }
            }
        });
    }

    /**
     * Blocks the calling thread. Null or empty names are skipped.
     */
    public static void killProcesses(Context context, List<String> packages) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (String pkg : packages) {
            if (TextUtils.isEmpty(pkg)) {
                continue;
            }
            PackageUtils.killBackgroundProcess(activityManager, pkg);
        }

        // GC, finalization, a second GC and a 500 ms pause let freed memory show up in the next
        // /proc/meminfo reading.
        System.gc();
        System.runFinalization();
        System.gc();
        SystemClock.sleep(500);
    }

}

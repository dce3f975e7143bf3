package com.master.booster.clean;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.master.booster.BoostApplication;
import com.master.booster.apptask.AppTaskManager;
import com.master.booster.apptask.MemoryUtils;
import com.master.booster.prefs2.AppUsageTracker;
import com.master.booster.j.appmanager.AppInfo;
import com.master.booster.j.appmanager.AppManager;
import com.master.booster.clean.trash.FileCategory;
import com.master.booster.clean.model.BaseCleanItem;
import com.master.booster.clean.model.ContextCleanItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sums the proportional set size of running user-app processes per package and reports each
 * package as an APP_MEM item.
 */
public class AppMemoryScanner extends ScanTask {
    private final ActivityManager activityManager;

    public AppMemoryScanner(Context context, TrashHandler handler) {
        super(context, handler);
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Returns package name mapped to summed PSS, or an empty map when no user-app pid is found. A
     * pid listed both as a process and as a service keeps the package from the service entry,
     * because that entry is put later.
     */
    private Map<String, Long> collectMemoryByPackage() {
        Map<String, Long> memoryByPackage = new HashMap<>();
        Map<Integer, String> userProcesses = new HashMap<>();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : appProcesses) {
                String packageName = AppTaskManager.getProcessPackageName(processInfo);
                if (!AppTaskManager.isUserApp(packageName, processInfo.uid)) {
                    continue;
                }
                userProcesses.put(processInfo.pid, packageName);
            }
        }

        // At most 100 services are returned.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(100);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo serviceInfo : services) {
                // Services that are not started, or are waiting to restart, add no pid.
                if (!serviceInfo.started || serviceInfo.restarting > 0) {
                    continue;
                }
                String packageName = serviceInfo.service.getPackageName();
                if (!AppTaskManager.isUserApp(packageName, serviceInfo.uid)) {
                    continue;
                }
                userProcesses.put(serviceInfo.pid, packageName);
            }
        }

        Set<Integer> pids = userProcesses.keySet();
        if (pids.isEmpty()) {
            return memoryByPackage;
        }

        // pssMemory[i] is read as the value for pidArray[i], so this array's order ties each
        // result to its package.
        int[] pidArray = new int[pids.size()];
        int index = 0;
        for (Integer pid : pids) {
            pidArray[index++] = pid;
        }

        int[] pssMemory = MemoryUtils.getProcessPss(BoostApplication.getAppContext(), pidArray);
        for (int i = 0; i < pssMemory.length; i++) {
            long memory = pssMemory[i];
            int pid = pidArray[i];
            String packageName = userProcesses.get(pid);
            // Several processes of one package add up. For example, 20000 and 5000 give 25000.
            if (memoryByPackage.containsKey(packageName)) {
                memory += memoryByPackage.get(packageName);
            }
            memoryByPackage.put(packageName, memory);
        }

        return memoryByPackage;
    }

    private void scanMemory(int progress) {
        if (stopped) {
            return;
        }
        Map<String, Long> memoryMap = collectMemoryByPackage();
        if (stopped) {
            return;
        }
        long totalSize = 0;

        // Packages recorded by a clean within the last five minutes are skipped
        long lastCleanedTime = AppUsageTracker.getLastCleanedTime(context);
        List<String> recentPackages = null;
        if (System.currentTimeMillis() - lastCleanedTime < 300000) {
            recentPackages = AppUsageTracker.getLastCleanedPackages(context);
        }

        Set<String> packages = memoryMap.keySet();
        int total = packages.size();
        int index = 0;

        for (String packageName : packages) {
            if (stopped) {
                return;
            }
            int itemProgress = proportionalShare(progress, index, total);
            index++;

            boolean recent = recentPackages != null && recentPackages.contains(packageName);
            // Ignore rules are checked with SYSTEM_UID, not the app's own uid.
            if (recent || isIgnored(packageName, Process.SYSTEM_UID)) {
                session.updateProgress(itemProgress, null);
                continue;
            }
            AppInfo appInfo = AppManager.getInstance(context).getAppInfo(packageName);
            if (appInfo == null) {
                session.updateProgress(itemProgress, null);
                continue;
            }
            session.updateProgress(itemProgress, appInfo.getLabel());
            BaseCleanItem item = new ContextCleanItem(context);
            item.category = FileCategory.APP_MEM;
            item.dataPath = packageName;
            item.cachePath = appInfo.getLabel();
            // PSS is taken as KiB and stored in bytes. For example, 25000 becomes 25,600,000. Long
            // arithmetic prevents int overflow.
            item.fileSize = memoryMap.get(packageName) * 1024;
            totalSize += item.fileSize;

            if (!stopped) {
                store.addItem(FileCategory.APP_MEM, item);
            }
        }

        // Not sent when a stop returned early above.
        session.onItemDone(FileCategory.APP_MEM, totalSize);
    }

    @Override
    public void onProgress(int progress) {
        running = true;
        scanMemory(progress);
        running = false;
    }
}

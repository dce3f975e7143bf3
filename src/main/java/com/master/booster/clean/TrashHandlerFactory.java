/*
 * Builds the scan handler a caller asks for and starts it at once by registering the caller's
 * callback. The factory is a process-wide singleton tied to the application context; each
 * createHandler call builds a fresh handler and keeps a reference to the latest quick or media
 * one.
 */
package com.master.booster.clean;

import android.content.Context;

import com.master.booster.BoostApplication;
import com.master.booster.apptask.PermissionUtils;
import com.master.booster.prefs2.AppUsageTracker;
import com.master.booster.clean.trash.FileCategory;

public class TrashHandlerFactory {

    private volatile static TrashHandlerFactory instance;

    private Context appContext;

    private TrashHandler quickHandler;

    private TrashHandler mediaHandler;

    /**
     * The full quick-scan set, used when external storage write permission is granted.
     */
    private FileCategory[] allTypes = new FileCategory[]{
            FileCategory.APK_FILE,
            FileCategory.APP_CACHE,
            FileCategory.APP_MEM,
            FileCategory.UNINSTALLED_APP,
            FileCategory.APP_TRASH_FILE,
    };

    private FileCategory[] cacheTypes = new FileCategory[]{
            FileCategory.APP_CACHE,
            FileCategory.APP_MEM,
    };

    private FileCategory[] mediaTypes = new FileCategory[]{
            FileCategory.IMAGE_FILE,
            FileCategory.VIDEO_FILE,
            FileCategory.LARGE_FILE,
    };

    private TrashHandlerFactory(Context context) {
        appContext = context.getApplicationContext();
    }

    public static TrashHandlerFactory getInstance() {
        synchronized (TrashHandlerFactory.class) {
            if (instance == null) {
                instance = new TrashHandlerFactory(BoostApplication.getAppContext());
            }
        }
        return instance;
    }

    /**
     * Media scans use the image, video and large-file types and leave the scan time alone; quick
     * scans store the current time as the last scan time first. addListener is what launches the
     * scan, so the returned handler is already running.
     */
    public TrashHandler createHandler(ScanCallback listener,
                                      boolean isScanMedia, boolean deepScan) {
        TrashHandler handler;
        if (isScanMedia) {
            handler = new MediaTrashHandler(appContext, mediaTypes);
            mediaHandler = handler;
        } else {
            // without storage access only cache and memory can be scanned
            if (PermissionUtils.hasPermission(appContext,
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                handler = new QuickTrashHandler(appContext, allTypes, deepScan);
            } else {
                handler = new QuickTrashHandler(appContext, cacheTypes, deepScan);
            }
            quickHandler = handler;
            AppUsageTracker.setLastScanTime(
                    BoostApplication.getAppContext(), System.currentTimeMillis());
        }
        handler.addListener(listener);
        return handler;
    }
}

/*
 * Finds APK files through the media store rather than by walking storage, then filters them and
 * records the rest. scanApks queries the external files table for paths ending in ".apk" and
 * reports progress for each row. It skips rows whose file is gone or that lie under an excluded
 * directory beneath any storage root, and adds the remaining files to the store under APK_FILE
 * while summing their sizes into the inherited totalSize. PathScanner.onProgress calls scan and
 * then reports that total.
 */
package com.master.booster.clean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.master.booster.BoostApplication;
import com.master.booster.clean.trash.FileCategory;
import com.master.booster.clean.model.BaseCleanItem;
import com.master.booster.j.fileinfo.FileInfo;
import com.master.booster.j.fileinfo.FileInfoCache;

import java.io.File;

public class ApkFileScanner extends PathScanner {

    /**
     * Each name is joined to every storage root, and an APK is skipped when its path starts with
     * the resulting absolute path; File normalizes away the trailing slash on the last entry, and
     * the test is a plain string prefix match.
     */
    private static final String[] excludedDirs = {

            ".android_secure",
            "OpenRecovery",
            "TitaniumBackup",
            "TitaniumBackup",
            "AndroidOptimizer/systembackup/",
    };

    public ApkFileScanner(Context context, TrashHandler handler) {
        super(context, handler);
    }

    /**
     * Returns null and records nothing when the cache has no info for the path or the info yields
     * no item; otherwise the size is added to totalSize even after a stop, but the item itself is
     * stored only while not stopped.
     */
    private BaseCleanItem addApkItem(File apkFile, String path) {
        FileInfo fileInfo = FileInfoCache.getInstance().getInfo(path);
        BaseCleanItem item = fileInfo == null ? null : fileInfo.toScanItem();
        if (item == null) {
            return null;
        }
        totalSize += item.fileSize;
        if (!stopped) {
            store.addItem(FileCategory.APK_FILE, item);
        }
        return item;
    }

    @SuppressLint("NewApi")
    private void scanApks(int progress) {
        Cursor cursor = null;
        try {
            // The selection binds ".apk" after the "%" concatenation, giving the pattern "%.apk",
            // so only paths ending in .apk match; only the DATA column is projected, which is why
            // the loop reads index 0.
            cursor = BoostApplication.getAppContext().getContentResolver().query(
                    MediaStore.Files.getContentUri("external"),
                    new String[]{MediaStore.Files.FileColumns.DATA},
                    MediaStore.Files.FileColumns.DATA + " like \"%\" || ?",
                    new String[]{".apk"}, null
            );
            // A null cursor ends the scan without any progress update.
            if (cursor == null) {
                return;
            }
            int totalCount = cursor.getCount();
            // An empty result still advances progress to this scanner's full share, so the overall
            // bar does not stall.
            if (totalCount == 0) {
                session.updateProgress(progress, null);
                return;
            }
            int index = 0;
            while (cursor.moveToNext()) {
                if (stopped) {
                    break;
                }
                String apkPath = cursor.getString(0);
                // The share is computed from the row index before it is incremented, and the path
                // is shown even if the file is skipped just after.
                int entryProgress = proportionalShare(progress, index, totalCount);
                session.updateProgress(entryProgress, apkPath);
                index++;
                File apkFile = new File(apkPath);
                // Media store rows can outlive the files they describe, so missing files are
                // dropped here.
                if (!apkFile.exists()) {
                    continue;
                }
                // APKs inside backup folders under any storage root are not reported
                int pathCount = paths.length;
                int pathIndex = 0;
                boolean skip = false;
                while (pathIndex < pathCount) {
                    String root = paths[pathIndex];
                    int dirCount = excludedDirs.length;
                    int dirIndex = 0;
                    while (dirIndex < dirCount) {
                        String dirName = excludedDirs[dirIndex];
                        File excludedDir = new File(root, dirName);
                        if (apkPath.startsWith(excludedDir.getAbsolutePath())) {
                            skip = true;
                            break;
                        }
                        dirIndex++;
                    }
                    if (skip) {
                        break;
                    } else {
                        pathIndex++;
                    }
                }
                if (!skip) {
                    addApkItem(apkFile, apkPath);
                }
            }
        } catch (Exception ignored) {
        } finally {
            // Closing happens in finally, so the cursor is released both on early return and when
            // the catch above swallows an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected FileCategory getType() {
        return FileCategory.APK_FILE;
    }

    @Override
    protected void scan(int progressStop) {
        scanApks(progressStop);
    }
}

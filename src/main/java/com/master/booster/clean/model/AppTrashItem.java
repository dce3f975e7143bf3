/*
 * Trash entry for one app. Depending on fileListMode, it cleans either a list of paths or, as its
 * base class does, the single filePath.
 */
package com.master.booster.clean.model;

import android.os.Build;
import android.text.TextUtils;

import com.master.booster.apptask.Logger;
import com.master.booster.apptask.MediaStoreFile;
import com.master.booster.net.FileCleaner;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class AppTrashItem extends BaseCleanItem implements Serializable {
    public String packageName;
    public String label;
    public String dataDir;
    public ArrayList<String> trashPaths;
    public int versionCode;

    public boolean fileListMode;

    public boolean directory;

    public int sourceType;

    public String title;
    public String detail;
    public String note;

    @Override
    public void clean() {
        // There are three cases. List mode with paths deletes each path. List mode with a null
        // list only logs and leaves cleaned false. Otherwise the base class deletes filePath.
        if (!fileListMode || (trashPaths == null)) {
            if (fileListMode) {
                Logger.log("AppTrashItem", "AppTrashItem clean regular is error !");
            } else {
                super.clean();
            }
        } else {
            for (String path : trashPaths) {
                // Null or empty entries are skipped, so no File is built from them.
                if (TextUtils.isEmpty(path)) {
                    continue;
                }

                // This is the same choice as the base clean: the accelerate service, unless it is
                // off or the device runs KitKat, in which case deletion is recursive through
                // MediaStoreFile.
                if (FileCleaner.isAccelerateEnabled() && Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
                    FileCleaner.deleteFileFor(new File(path), null);
                } else {
                    FileCleaner.deleteRecursively(new MediaStoreFile(path));
                }
            }
            // Set after the loop, whatever each deletion returned.
            cleaned = true;
        }
    }
}

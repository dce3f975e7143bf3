/*
 * Base record for anything the cleaner can delete, carrying paths, category, size and UI flags.
 * clean removes filePath and marks the item cleaned, and subclasses override it.
 */
package com.master.booster.clean.model;

import android.os.Build;

import com.master.booster.apptask.MediaStoreFile;
import com.master.booster.clean.trash.FileCategory;
import com.master.booster.net.FileCleaner;

import java.io.File;
import java.io.Serializable;

public class BaseCleanItem implements Serializable {

    public String dataPath;
    public String cachePath;
    public FileCategory category;
    public String filePath;
    public long fileSize;
    public int fileCount;
    public long updateTime;
    public boolean marked;
    /**
     * New items start checked and enabled. Some subclasses clear checked in their constructors.
     */
    public boolean checked = true;
    public boolean enabled = true;

    protected boolean cleaned;
    
    public BaseCleanItem() {
    }

    public void clean() {
        // The accelerate service is bypassed on KitKat, where deletion goes through MediaStoreFile
        // instead.
        if (FileCleaner.isAccelerateEnabled() && Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
            FileCleaner.deleteFileFor(new File(filePath), null);
        } else {
            try {
                FileCleaner.deleteRecursively(new MediaStoreFile(filePath));
            } catch (OutOfMemoryError e) {
            }
        }
        // Set even when the deletion failed or ran out of memory.
        cleaned = true;
    }

    public String resolvePath() {
        // App-cache items are located by cachePath, all others by filePath.
        return category == FileCategory.APP_CACHE ? cachePath : filePath;
    }
}

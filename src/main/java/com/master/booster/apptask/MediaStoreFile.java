package com.master.booster.apptask;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.master.booster.BoostApplication;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * File whose children, parent and listings stay MediaStoreFile, so delete() on any of them takes
 * the API 19 path below.
 */
public class MediaStoreFile extends File {
    public MediaStoreFile(File parent, String child) {
        super(parent, child);
    }

    public MediaStoreFile(String pathname) {
        super(pathname);
    }

    /**
     * Returns null when the listing is null, as for a non-directory. Children resolve against this
     * file.
     */
    private File[] wrapFiles(String[] childPaths) {
        if (childPaths == null) {
            return null;
        }

        int length = childPaths.length;
        File[] wrappedFiles = new MediaStoreFile[length];
        for (int i = 0; i < length; ++i) {
            wrappedFiles[i] = new MediaStoreFile(this, childPaths[i]);
        }

        return wrappedFiles;
    }

    @SuppressLint("NewApi")
    public boolean deleteFromMediaStore() {
        // A plain delete is tried first. MediaStore is used only when that fails or the file still
        // exists.
        if (super.delete() && !exists()) {
            return true;
        }

        // A non-empty directory returns false before any MediaStore row is touched.
        if (isDirectory()) {
            String[] childPaths = list();
            if (childPaths != null && childPaths.length > 0) {
               return false;
            }
        }

        String[] args = {getAbsolutePath()};
        ContentValues values = new ContentValues();
        Uri uri = MediaStore.Files.getContentUri("external");
        ContentResolver resolver = BoostApplication.getAppContext().getContentResolver();
        values.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_PLAYLIST);
        int count;
        // A failing update returns false. Exceptions from the insert and delete below are not
        // caught.
        try {
            count = resolver.update(uri, values, "_data = ?", args);
        } catch (Exception e) {
            return false;
        }
        // No row matches the path, so one is inserted and then deleted through its own URI.
        if (count == 0) {
            ContentValues insertValues = new ContentValues();
            insertValues.put("_data", getAbsolutePath());
            insertValues.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_PLAYLIST);
            Uri newUri = resolver.insert(uri, insertValues);
            if (newUri != null) {
                values.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_PLAYLIST);
                resolver.update(newUri, values, null, null);
                resolver.delete(newUri, null, null);
            }
        } else {
            resolver.delete(uri, "_data = ?", args);
        }

        // Success is judged only by the file being gone afterward, not by the row counts.
        if (!exists()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean delete() {
        // Only API 19 uses the MediaStore route. Every other level uses the plain delete.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            return deleteFromMediaStore();
        } else {
            return super.delete();
        }
    }

    @Override
    public File getParentFile() {
        String parent = getParent();
        if (parent == null) {
            return null;
        }

        // Null for a path with no parent component, as with File.
        return new MediaStoreFile(parent);
    }

    @Override
    public File[] listFiles() {
        String[] childPaths = list();
        if (childPaths == null) {
            return null;
        }

        int length = childPaths.length;
        File[] wrappedFiles = new MediaStoreFile[length];
        for (int i = 0; i < length; ++i) {
            wrappedFiles[i] = new MediaStoreFile(this, childPaths[i]);
        }

        return wrappedFiles;
    }

    @Override
    public File[] listFiles(FileFilter filter) {
        File[] files = listFiles();
        // A null filter returns the full wrapped listing. The filter always sees MediaStoreFile
        // instances.
        if (filter == null || files == null) {
            return files;
        }

        List<File> result = new ArrayList<File>(files.length);
        for (File file : files) {
            if (filter.accept(file)) {
                result.add(file);
            }
        }

        return result.toArray(new MediaStoreFile[result.size()]);
    }

    @Override
    public File[] listFiles(FilenameFilter filenameFilter) {
        return wrapFiles(list(filenameFilter));
    }

}

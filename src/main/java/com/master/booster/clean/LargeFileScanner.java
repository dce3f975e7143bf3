/*
 * Finds large non-media files from the MediaStore files table and reports them as LARGE_FILE
 * items. Rows of at least 10 MiB are read, and paths that are empty, have no known MIME type, are
 * video or image, or no longer exist are skipped. Each kept row becomes an unchecked, disabled
 * item, and the stored list is then sorted largest first. The finally block always reports this
 * task's whole progress share and the summed size and closes the cursor, including on early
 * return, stop or exception.
 */
package com.master.booster.clean;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.master.booster.apptask.FileTypeUtils;
import com.master.booster.apptask.MimeUtils;
import com.master.booster.clean.model.BaseCleanItem;
import com.master.booster.clean.trash.FileCategory;
import com.master.booster.clean.model.StatsCleanItem;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;

public class LargeFileScanner extends ScanTask {
    private Context context;

    public LargeFileScanner(Context context, TrashHandler handler) {
        super(context, handler);
        this.context = context;
    }

    /**
     * 记录大文件。
     */
    private void addLargeFile(File file, String filePath, long fileSize, long mediaId) {
        StatsCleanItem item = new StatsCleanItem();
        // The MediaStore row id is kept in the item's size field, and the byte count goes in
        // fileSize.
        item.size = mediaId;
        item.category = FileCategory.LARGE_FILE;
        item.label = file.getName();
        item.time = file.lastModified();
        item.state = FileTypeUtils.getFileType(item.label);
        item.filePath = filePath;
        item.fileCount = 1;
        item.fileSize = fileSize;
        item.checked = false;
        item.enabled = false;
        // If the scan was stopped meanwhile, the item is built but never stored.
        if (!stopped)
            store.addItem(FileCategory.LARGE_FILE, item);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void queryLargeFiles(int size) {
        // 10 * 1024 * 1024 = 10,485,760 bytes, which fits in an int before it widens to long.
        final long THRESHOLD = 10 * 1024 * 1024;
        long totalSize = 0;
        Cursor cursor = null;
        try {
            // The projection order DATA, SIZE, _ID is what the column indexes 0, 1 and 2 read
            // below rely on.
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[] { MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns._ID }, MediaStore.MediaColumns.SIZE + " >= " + THRESHOLD,
                    null, null);

            if (cursor == null) {
                return;
            }

            // An empty result returns at once, and finally still reports a total of 0.
            if (cursor.getCount() == 0) {
                return;
            }
            while (cursor.moveToNext()) {
                // Stopping returns without sorting, but finally still reports the total summed so
                // far.
                if (stopped) {
                    return;
                }

                String filePath = cursor.getString(0);
                if (TextUtils.isEmpty(filePath))
                    continue;

                String mimeType = MimeUtils.getMimeType(filePath);
                if (TextUtils.isEmpty(mimeType))
                    continue;

                // 视频和图片过滤掉
                if (mimeType.startsWith("video") || mimeType.startsWith("image"))
                    continue;

                long fileSize = cursor.getLong(1);
                long id = cursor.getLong(2);
                // 过滤一些没数据的文件
                File file = new File(filePath);
                if (!new File(filePath).exists()) {
                    continue;
                }
                // The total adds the size recorded in MediaStore, not the file's length on disk.
                totalSize += fileSize;
                addLargeFile(file, filePath, fileSize, id);
            }

            // The comparator puts larger fileSize first, so a 50 MB item sorts before a 12 MB one.
            Collections.sort(store.getItems(FileCategory.LARGE_FILE), new Comparator<BaseCleanItem>() {
                @Override
                public int compare(BaseCleanItem arg0, BaseCleanItem arg1) {
                    if (arg0.fileSize < arg1.fileSize)
                        return 1;
                    else if (arg0.fileSize > arg1.fileSize)
                        return -1;
                    return 0;
                }
            });
        } catch (Exception e) {
        } finally {
            session.updateProgress(size, null);
            session.onItemDone(FileCategory.LARGE_FILE, totalSize);
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public void onProgress(int size) {
        // The running flag prevents re-entry, so a call during an active query does nothing.
        if (!running) {
            running = true;
            queryLargeFiles(size);
            running = false;
        }
    }
}

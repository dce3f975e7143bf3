/*
 * Lists the device images that MediaStore reports and whose files still exist, grouped by bucket.
 * startScan runs scanImages, which first fills thumbnailPaths from the thumbnails table, then
 * walks the images table newest first, building one GroupCleanItem per bucket id in groupsById and
 * one SizeComparableItem per image. When the walk ends without a stop, sortAndDeliver orders the
 * groups and hands them to the callback, followed by the total byte size. The one shared instance
 * keeps its maps between scans and clears them at the start of each.
 */
package com.master.booster.clean;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.master.booster.clean.trash.FileCategory;
import com.master.booster.clean.model.GroupCleanItem;
import com.master.booster.clean.model.SizeComparableItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaImageScanner {

    /**
     * Static, so every getInstance call replaces the resolver that the single shared instance
     * queries with.
     */
    static ContentResolver resolver;

    private static MediaImageScanner instance;

    /**
     * Creates the instance lazily under the class lock; the resolver passed in overwrites the
     * previous one even when the instance already exists.
     */
    public synchronized static MediaImageScanner getInstance(ContentResolver resolver) {
        if (instance == null) {
            instance = new MediaImageScanner();
        }

        MediaImageScanner.resolver = resolver;
        return instance;
    }

    /**
     * Maps an image id, as a string, to its thumbnail file path; filled by readThumbnails and
     * looked up once per image in scanImages.
     */
    HashMap<String, String> thumbnailPaths = new HashMap<String, String>();

    List<HashMap<String, String>> groups = new ArrayList<HashMap<String, String>>();

    /**
     * Groups keyed by MediaStore bucket id; cleared at the start of every scan and turned into the
     * delivered list by sortAndDeliver.
     */
    HashMap<String, GroupCleanItem> groupsById = new HashMap<String, GroupCleanItem>();

    /**
     * Set only after a non-empty cursor has been walked to its end; stays false if the query
     * fails, no rows come back or the task stops mid-walk.
     */
    boolean scanned = false;

    private MediaImageScanner() {
    }

    /**
     * Fills thumbnailPaths from the external thumbnails table; the finally block closes the cursor
     * whether reading succeeds or throws.
     */
    private void loadThumbnails() {
        Cursor cursor = null;
        try {
            String[] projection = new String[]{
                    MediaStore.Images.Thumbnails._ID,
                    MediaStore.Images.Thumbnails.IMAGE_ID,
                    MediaStore.Images.Thumbnails.DATA
            };
            cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
            readThumbnails(cursor);
        } catch (Exception e) {
            // thumbnails are optional; images are still listed without them
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Expects a cursor before its first row; an empty cursor leaves thumbnailPaths untouched, and
     * when two rows name the same image id the later one overwrites the earlier.
     */
    private void readThumbnails(Cursor cursor) {
        if (cursor.moveToFirst()) {
            int thumbIdColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID);
            int imageIdColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int thumbDataColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

            do {
                // The thumbnail's own id is read but not kept.
                cursor.getInt(thumbIdColumn);
                int imageId = cursor.getInt(imageIdColumn);
                String thumbFilePath = cursor.getString(thumbDataColumn);

                //add the thumbnail source path to list of thumbnails
                thumbnailPaths.put("" + imageId, thumbFilePath);
            }
            while (cursor.moveToNext());
        }
    }

    /**
     * Copies the groups into a list, sorts each group's items by their own natural order, then
     * sorts the groups with sizeComparator before the camera group is moved.
     */
    private void sortAndDeliver(MediaScanCallback listener) {
        List<GroupCleanItem> list = new ArrayList<GroupCleanItem>();
        for (Map.Entry<String, GroupCleanItem> entry : groupsById.entrySet()) {
            list.add(entry.getValue());
        }

        // With no groups the callback still gets onItems, with an empty list.
        if (list.size() > 0) {
            GroupCleanItem deCIM = null;
            for (GroupCleanItem item : list) {
                if (item == null) {
                    continue;
                }

                // Matching is by exact, case-sensitive bucket name; with several such buckets the
                // last one iterated is the one moved.
                if ("Camera".equals(item.groupName)) {
                    deCIM = item;
                }
                Collections.sort(item.items);
            }
            Collections.sort(list, sizeComparator);
            // the camera folder is always shown first
            if (deCIM != null) {
                list.remove(deCIM);
                list.add(0, deCIM);
            }
        }
        listener.onItems(list);
    }

    /**
     * Orders groups by descending item count: 5 items against 3 gives -1, so the 5-item group
     * comes first, and equal counts give 0. When the left group's items list is null it is placed
     * after the right one; null groups compare as equal.
     */
    public static final Comparator<GroupCleanItem> sizeComparator = new Comparator<GroupCleanItem>() {
        @Override
        public int compare(GroupCleanItem lhs, GroupCleanItem rhs) {
            if (lhs != null && rhs != null) {
                if (lhs.items == null) {
                    return 1;
                }

                if (rhs.items == null) {
                    return 0;
                }

                if (lhs.items.size() == rhs.items.size()) {
                    return 0;
                } else if (lhs.items.size() < rhs.items.size()) {
                    return 1;
                } else {
                    return -1;
                }
            }
            return 0;
        }
    };

    /**
     * The callback hears one of three outcomes: a query failure, a null or empty cursor, or an
     * exception while reading gives onScanStart alone; a stop request returns with no callback; a
     * full walk gives onProgress per existing file, then onItems and onTotalSize.
     */
    void scanImages(ScanTask task, MediaScanCallback listener) {
        // Both maps are reset so groups from a previous scan do not carry into this one;
        // thumbnails load before the image query so each image can find its thumbnail path.
        if (groupsById != null) {
            groupsById.clear();
        }
        if (thumbnailPaths != null) {
            thumbnailPaths.clear();
        }

        loadThumbnails();
        Cursor cur = null;

        try {
            String[] projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.PICASA_ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.TITLE,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_MODIFIED,
            };

            // Rows come newest modification first, so items enter each group in that order before
            // sortAndDeliver sorts them.
            cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        } catch (Exception e) {
            listener.onScanStart();
            return;
        }

        if (cur != null)
            try {
                long totalSize = 0;
                long size = 0;
                // count includes rows whose file is gone, so idx can end below it: 10 rows with 2
                // missing files give onProgress with idx 0 to 7 against 10.
                int count = cur.getCount();
                if (count != 0) {

                    if (cur.moveToFirst()) {
                        String idstr;

                        int idx = 0;

                        long date_modify = 0;

                        int idColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                        int pathColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        int displayNameColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                        int titleColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
                        int sizeColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                        int bucketColumn = cur
                                .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                        int folderColumn = cur
                                .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                        int picasaIdColumn = cur
                                .getColumnIndexOrThrow(MediaStore.Images.Media.PICASA_ID);
                        int dateColumn = cur
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);

                        do {
                            // Checked on every row; returning here skips delivery, and the finally
                            // block still closes the cursor.
                            if (task.stopped) {
                                return;
                            }

                            idstr = cur.getString(idColumn);
                            // Display name, title and Picasa id are read and discarded.
                            cur.getString(displayNameColumn);
                            String path = cur.getString(pathColumn);
                            cur.getString(titleColumn);
                            size = cur.getLong(sizeColumn);
                            String bucketName = cur.getString(bucketColumn);
                            String folderId = cur.getString(folderColumn);
                            cur.getString(picasaIdColumn);

                            date_modify = cur.getLong(dateColumn);
                            File file = new File(path);
                            // entries whose file no longer exists are skipped
                            if (file.exists()) {
                                // Only existing files add to the total size and the groups.
                                totalSize += size;

                                if (TextUtils.isEmpty(bucketName)) {
                                    bucketName = "";
                                }

                                // Groups are keyed by bucket id, not name, so two folders sharing
                                // a display name stay separate; the group name comes from the
                                // first image seen in that bucket.
                                String curGID = folderId;
                                GroupCleanItem groupItem = groupsById.get(curGID);
                                if (groupItem == null) {
                                    groupItem = new GroupCleanItem();
                                    groupItem.groupPath = curGID;
                                    groupsById.put(curGID, groupItem);
                                    groupItem.category = FileCategory.IMAGE_FILE;
                                    groupItem.items = new ArrayList<SizeComparableItem>();
                                    groupItem.groupName = bucketName;
                                }
                                groupItem.itemCount += 1;
                                groupItem.fileSize += size;

                                // Groups and items are always created unchecked and disabled.
                                groupItem.checked = false;
                                groupItem.enabled = false;

                                // In each item, name holds the media id, packageName the file
                                // path, path the thumbnail path or null when none was loaded, and
                                // size the modification time rather than a byte count.
                                SizeComparableItem ci = new SizeComparableItem();
                                ci.fileSize = size;
                                ci.name = idstr;
                                ci.packageName = path;
                                ci.checked = false;
                                ci.enabled = false;
                                ci.path = thumbnailPaths.get(idstr);
                                ci.size = date_modify;

                                groupItem.items.add(ci);
                                listener.onProgress(idx, count, path);
                                idx++;
                            }
                        } while (cur.moveToNext());
                    }
                    // Set before the stop check, so a stop after the last row leaves scanned true
                    // yet delivers nothing.
                    scanned = true;
                    if (task.stopped) {
                        return;
                    }
                    sortAndDeliver(listener);
                    // The total size arrives after the grouped list.
                    listener.onTotalSize(totalSize);
                    return;
                }
                // no images found
                listener.onScanStart();
            } catch (Exception e) {
                listener.onScanStart();
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        else
            listener.onScanStart();
    }

    /**
     * Runs the whole scan on the caller's thread, and the callbacks fire on that thread too.
     */
    public void startScan(ScanTask task, MediaScanCallback listener) {
        scanImages(task, listener);
    }
}

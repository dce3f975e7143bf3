/*
 * Scans the external media store for video entries, keeps those whose files still exist as
 * unchecked, disabled clean items in the shared store, and reports per-row progress plus the final
 * byte total to the session. onProgress runs queryVideos under the running flag; queryVideos walks
 * the cursor and passes each found file to addVideoItem, which uses formatDuration for the item
 * title.
 */
package com.master.booster.clean;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.master.booster.clean.trash.FileCategory;
import com.master.booster.clean.model.MediaCleanItem;

import java.io.File;

/**
 * 
 * An extension task to scan video file.
 *
 */
public class VideoTrashScanner extends ScanTask {

	private Context context;

	public VideoTrashScanner(Context context, TrashHandler trashHandler) {
		super(context, trashHandler);
		this.context = context;
	}

	/**
	 * A call made while a query is still marked running is dropped, not queued.
	 */
	@Override
	public void onProgress(int offset) {
		if (!this.running) {
			this.running = true;
			this.queryVideos(offset);
			this.running = false;
		}
	}

	private void queryVideos(int targetProgress) {
		Cursor videoCursor = null;
		long allVideoSize = 0;
		try {

			// Column order here fixes the read order in the loop below: path, title, duration,
			// size, then ID.
			final String[] projection = { MediaStore.Video.Media.DATA,
					MediaStore.Video.Media.TITLE,
					MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE,
					MediaStore.Video.Media._ID };

			videoCursor = this.context.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
					null, null, null);

			// Null and empty results both report VIDEO_FILE as done with zero bytes; only the
			// empty case also sets progress to the target.
			if (videoCursor == null) {
				this.session.onItemDone(FileCategory.VIDEO_FILE, 0L);
				return;
			}
			// 视频数量
			int total = videoCursor.getCount();
			if (total == 0) {
				this.session.updateProgress(targetProgress, null);
				this.session.onItemDone(FileCategory.VIDEO_FILE, 0L);
				return;
			}
			int current = 0;
			// 遍历视频文件
			while (videoCursor.moveToNext()) {
				// A stop returns at once without progress or onItemDone; the finally block still
				// closes the cursor.
				if (this.stopped) {
					return;
				}

				int index = 0;
				String filePath = videoCursor.getString(index++);
				String videoName = videoCursor.getString(index++);
				int duration = videoCursor.getInt(index++);
				long fileSize = videoCursor.getLong(index++);
				long videoId = videoCursor.getLong(index++);
				final File f = new File(filePath);
				// Files gone from disk add no item and no bytes, but they still advance progress.
				if (f.exists()) {
					this.addVideoItem(f, filePath, videoName, duration,
							fileSize, videoId);
					allVideoSize += fileSize;
				}
				int progress = ScanTask.proportionalShare(targetProgress, current++, total);

				this.session.updateProgress(progress, filePath);
			}
			this.session.onItemDone(FileCategory.VIDEO_FILE, allVideoSize);
		} catch (Exception e) {
			this.session.updateProgress(targetProgress, null);
			this.session.onItemDone(FileCategory.VIDEO_FILE, allVideoSize);
		} finally {
			if (videoCursor != null) {
				videoCursor.close();
			}
		}

	}

	/**
	 * 
	 * 添加视频垃圾文件
	 * 
	 */
	private void addVideoItem(File f, String filePath, String videoName,
			int duration, long fileSize, long videoId) {
		// TrashStore.addItem ignores items sized zero or less, so such videos never reach the
		// list.
		MediaCleanItem item = new MediaCleanItem();
	       item.category = FileCategory.VIDEO_FILE;
	      	item.filePath = filePath;
	 	item.name = f.getName();
	     	item.filePath = filePath;
	      	item.fileCount = 1;
	      	item.fileSize = fileSize;
	      	item.title = formatDuration(duration);
	    	item.subtitle = videoName;
	        item.timestamp = videoId;
	     	item.checked = false;
	      	item.enabled = false;
		store.addItem(FileCategory.VIDEO_FILE, item);
	}

	/**
	 * Example: 3,725,000 ms gives hour 1, minute 125,000 / 60,000 = 2 and seconds 5,000 / 1,000 =
	 * 5, so "01:02:05"; each part is zero-padded to two digits.
	 */
	private String formatDuration(int duration) {
		int hour = duration / (1000 * 60 * 60);
		int minute = (duration - hour * 60 * 60 * 1000) / (1000 * 60);
		int seconds = (duration - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;
		if (seconds >= 60) {
			seconds = seconds % 60;
			minute += seconds / 60;
		}
		if (minute >= 60) {
			minute = minute % 60;
			hour += minute / 60;
		}
		String h, m, s;
		if (hour < 10) {
			h = "0" + hour;
		} else {
			h = String.valueOf(hour);
		}
		if (minute < 10) {
			m = "0" + minute;
		} else {
			m = String.valueOf(minute);
		}
		if (seconds < 10) {
			s = "0" + seconds;
		} else {
			s = String.valueOf(seconds);
		}
		return h + ":" + m + ":" + s;
	}
}

/*
 * Scans media categories by building one scan task per requested image, video or large-file
 * category and starting them when a listener registers. addListener triggers startTasks, which
 * notifies start, rebuilds the task list and, on one background thread from ThreadUtils, calls
 * each task's onProgress with a zero share in list order. TrashHandler judges completion by
 * counting done reports against taskCount.
 */
package com.master.booster.clean;

import android.content.Context;
import android.os.Build;

import com.master.booster.clean.trash.FileCategory;
import com.master.booster.clean.trash.TrashStore;
import com.master.booster.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaTrashHandler extends TrashHandler {

    private TrashStore result;

    private Context context;

    private List<ScanCallback> listeners = new ArrayList<ScanCallback>();

    private List<ScanTask> tasks = new ArrayList<ScanTask>();

    private int taskCount;

    public MediaTrashHandler(Context context, FileCategory[] types) {
        super(context, types);
        this.context = context;
    }

    private void startTasks() {
        notifyStart();
        createTasks();
        ThreadUtils.execute(new Runnable() {

            @Override
            public void run() {
                for (ScanTask task : tasks) {
                    task.onProgress(0);
                }
            }
        });
    }

    /**
     * Categories other than image, video and large file are skipped, and large files only on
     * Honeycomb or later, so taskCount equals the tasks really built: 2 on an older device given
     * all three media types.
     */
    private void createTasks() {
        tasks = new ArrayList<ScanTask>();
        for (FileCategory cate : types) {
            ScanTask task = null;
            if (cate == FileCategory.IMAGE_FILE) {
                task = new ImageScanner(context, this);
            } else if (cate == FileCategory.VIDEO_FILE) {
                task = new VideoTrashScanner(context,
                        this);
            } else if (cate == FileCategory.LARGE_FILE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task = new LargeFileScanner(context, this);
                }
            } else {
                continue;
            }

            if (task == null) {
                continue;
            }
            tasks.add(task);
        }

        taskCount = tasks.size();
    }

    @Override
    protected int getTaskCount() {
        return taskCount;
    }

    @Override
    protected void addListener(ScanCallback cb) {
        // A callback already registered is ignored without restarting; each new one rebuilds and
        // reruns every task.
        stopRequested = false;
        if (listeners.contains(cb)) {
            return;
        }
        listeners.add(cb);
        startTasks();
    }

    @Override
    public TrashStore getResult() {
        if (result == null) {
            result = new TrashStore();
        }
        return result;
    }

    @Override
    protected List<ScanCallback> getListeners() {
        return listeners;
    }
}

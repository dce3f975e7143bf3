/*
 * Shared base for scan handlers: it holds the requested categories, turns task reports into a
 * smoothed percentage and passes scan events to the subclass's listeners. Tasks call
 * updateProgress while working and onItemDone when a category finishes; once done reports reach
 * getTaskCount, listeners get onFinish and are dropped. notifyStart resets every counter, so it
 * has to run before tasks begin reporting.
 */
package com.master.booster.clean;

import android.content.Context;
import android.util.Log;

import com.master.booster.clean.trash.FileCategory;
import com.master.booster.clean.trash.TrashStore;
import com.master.booster.net.FileCleaner;
import com.master.booster.config.DebugFlags;

import java.util.List;

public abstract class TrashHandler {

    protected Context context;

    /**
     * Real progress summed from task reports, capped at 100.
     */
    private int progress = 0;

    /**
     * The value sent to listeners; it only rises.
     */
    private int shownProgress = 0;

    /**
     * Number of zero-value reports in a row.
     */
    private int stallCount = 0;

    private int stallLimit;

    private int doneCount = 0;

    protected boolean stopRequested = false;

    private String[] paths;

    protected FileCategory[] types;

    public TrashHandler(Context context, FileCategory[] types) {
        this.context = context;
        this.types = types;
    }

    private void resetProgress() {
        progress = 0;
        shownProgress = 0;
        stallCount = 0;
        doneCount = 0;
        stopRequested = false;
    }

    protected abstract int getTaskCount();

    /**
     * Example: with the shown value at 50 and no real progress, 1001 zero-value reports in a row
     * lift it to 51; below 70 the limit is 1000, from 70 to 84 it is 2000, and from 85 the last
     * limit stays. A nonzero report resets the stall count, and the shown value jumps to the real
     * total whenever that is higher.
     */
    protected void updateProgress(int value, String path) {

        if (DebugFlags.enabled) {
            Log.d("TrashHandler", "updateProgress mStopRequested:" + stopRequested
                    + ",mCurShowProgress:" + shownProgress);
        }
        if (stopRequested) {
            return;
        }

        progress += value;
        if (progress > 100) {
            progress = 100;
        }

        if (value == 0) {
            stallCount++;
        } else {
            stallCount = 0;
        }

        if (shownProgress < 70) {
            stallLimit = 1000;
        } else if (shownProgress < 85) {
            stallLimit = 2000;
        }

        // while no real progress arrives, the shown value creeps up slowly, capped at 92
        if (stallCount > stallLimit && shownProgress < 92) {
            stallCount = 0;
            shownProgress += 1;
        } else if (shownProgress < progress) {
            shownProgress = progress;
        }
        if (shownProgress > 100) {
            shownProgress = 100;
        }
        if (DebugFlags.enabled) {
            Log.d("TrashHandler", "scanlisteners:" + getListeners());
        }
        if (getListeners() != null) {
            for (ScanCallback l : getListeners()) {
                if (l != null) {
                    l.onFileFound(path, shownProgress, getResult().getTotalSize());
                }
            }
        }
    }

    protected abstract void addListener(ScanCallback listener);

    /**
     * Synchronized so concurrent tasks each count once; reports after a stop are dropped and do
     * not count.
     */
    protected synchronized void onItemDone(FileCategory category, long size) {
        if (stopRequested) {
            return;
        }
        doneCount++;
        if (getListeners() != null) {
            for (ScanCallback l : getListeners()) {
                if (l != null) {
                    l.onTypeSize(category, size);
                }
            }

            if (doneCount == getTaskCount()) {
                notifyComplete();
            }
        }
    }

    public abstract TrashStore getResult();

    protected abstract List<ScanCallback> getListeners();

    /**
     * Storage paths are fetched once and cached for the handler's lifetime.
     */
    protected String[] getPaths() {
        if (paths == null) {
            paths = FileCleaner.getStoragePaths(context);
        }
        return paths;
    }

    protected void notifyStart() {
        if (getListeners() != null) {
            for (ScanCallback l : getListeners()) {
                if (l != null) {
                    l.onScanStart();
                }
            }
        }
        // Runs after the start callbacks and also clears stopRequested, so a stopped handler can
        // scan again.
        resetProgress();
    }

    protected void notifyComplete() {
        if (getListeners() != null) {
            for (ScanCallback l : getListeners()) {
                if (l != null) {
                    l.onFinish();
                }
            }
            // Clearing the list lets a later addListener with the same callback start a new scan.
            getListeners().clear();
        }
    }

    protected void stop() {
        stopRequested = true;
        if (getListeners() != null) {
            for (ScanCallback l : getListeners()) {
                if (l != null) {
                    l.onCancel();
                }
            }
            getListeners().clear();
        }
    }
}

package com.master.booster.clean;

import com.master.booster.clean.trash.FileCategory;

/**
 * The interface is executed when the
 * a single file is found during the
 * scan process.
 */
public interface ScanCallback {
    /**
     * The current scan has started.
     */
    public void onScanStart();

    /**
     * Called when a file are found
     */
    public void onFileFound(String path, int progress, long bytes);

    /**
     * This class should be used when
     * this task is about ready to finish
     */
    public void onFinish();

    /**
     * This method is called when we
     * are about to cancelation the task
     */
    public void onCancel();

    /**
     * Total size for the given type of files.
     *
     * @param type The type for the given files
     * @param size TOTAL size for the given type
     */
    public void onTypeSize(FileCategory type, long size);
}

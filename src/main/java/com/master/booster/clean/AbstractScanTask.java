/*
 * Adds nothing to ScanTask; QuickTrashHandler's sequence mode runs these subclasses on its
 * special-task thread.
 */
package com.master.booster.clean;

import android.content.Context;

public abstract class AbstractScanTask extends ScanTask {

    public AbstractScanTask(Context context, TrashHandler handler) {
        super(context, handler);
    }
}

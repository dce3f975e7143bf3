/*
 * Base for scanners that work over the handler's storage roots. It reads the roots once when
 * constructed, and onProgress runs the subclass scan synchronously, then reports the accumulated
 * totalSize under the subclass's category.
 */
package com.master.booster.clean;

import android.content.Context;

import com.master.booster.clean.trash.FileCategory;

public abstract class PathScanner extends ScanTask {
    protected final String[] paths;
    protected long totalSize = 0;

    public PathScanner(Context context, TrashHandler handler) {
        super(context, handler);
        paths = handler.getPaths();
        // Construction fails with IllegalArgumentException when the handler gives no roots, so
        // subclasses can rely on at least one path.
        if ((paths == null || paths.length == 0)) {
            throw new IllegalArgumentException("没SD卡，不扫了");
        }
    }

    protected abstract FileCategory getType();

    protected abstract void scan(int progressStop);

    @Override
    public void onProgress(int progress) {
        running = true;
        scan(progress);
        running = false;
        // The total is reported even when the scan was stopped, in which case it is partial.
        session.onItemDone(getType(), totalSize);
    }
}

/*
 * Receives media scan events: start, progress out of a maximum with a description, total size, and
 * batches of grouped items.
 */
package com.master.booster.clean;

import com.master.booster.clean.model.GroupCleanItem;

import java.util.List;

public interface MediaScanCallback {

    void onScanStart();

    void onProgress(int progress,int max,String description);

    void onTotalSize(long size);

    void onItems(List<GroupCleanItem> items);
}

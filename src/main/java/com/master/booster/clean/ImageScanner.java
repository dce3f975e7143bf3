/*
 * Runs an image scan through the shared MediaImageScanner for the content resolver, passing this
 * task and a callback. The callback scales reported progress into the share of the session
 * progress given to this task, reports the total image size, and adds each grouped item to the
 * store under IMAGE_FILE. The share must be stored before the scan starts because the callback
 * reads it.
 */
package com.master.booster.clean;

import android.content.Context;

import com.master.booster.clean.trash.FileCategory;
import com.master.booster.clean.model.GroupCleanItem;

import java.util.List;

public class ImageScanner extends ScanTask{
    private Context context;
    private int progressShare;

    MediaScanCallback listener=new MediaScanCallback(){

        @Override
        public void onScanStart() {
            session.updateProgress(progressShare,null);
            session.onItemDone(FileCategory.IMAGE_FILE,0L);
        }

        @Override
        public void onProgress(int progress, int max,String description) {
            int size= proportionalShare(progressShare,progress,max);
            session.updateProgress(size,description);
        }

        @Override
        public void onTotalSize(long size) {
            session.onItemDone(FileCategory.IMAGE_FILE,size);
        }

        @Override
        public void onItems(List<GroupCleanItem> items) {
            for(GroupCleanItem groupCleanItem:items){
                store.addItem(FileCategory.IMAGE_FILE, groupCleanItem);
            }
        }

    };

    public ImageScanner(Context context, TrashHandler handler) {
        super(context,handler);
        this.context=context;
    }

    @Override
    public void onProgress(int size) {
        // A call made while the running flag is set does nothing, so the same task does not start
        // a second scan while one is in progress.
        if(!running){
            running=true;
            queryImages(size);
            running=false;
        }
    }

    private void queryImages(int size){
        // The share is saved before startScan because the listener's progress callbacks read it.
        this.progressShare=size;
        MediaImageScanner mediaImageScanner=MediaImageScanner.getInstance(context.getContentResolver());
        mediaImageScanner.startScan(this, listener);
    }
}

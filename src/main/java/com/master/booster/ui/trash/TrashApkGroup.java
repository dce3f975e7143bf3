/*
 * Builds the top-level group of APK files. collect takes the APK_FILE list from the scan result
 * map and wraps each entry in an ApkItem leaf. It then derives the group's checked and partial
 * state from the leaves and sorts them largest first. The group has no parent. Each ApkItem
 * requires a FlaggedCleanItem and picks its title from a flag.
 */
package com.master.booster.ui.trash;

import android.graphics.drawable.Drawable;

import com.intelligent.speedy.master.app.R;
import com.master.booster.clean.trash.FileCategory;
import com.master.booster.clean.model.BaseCleanItem;
import com.master.booster.clean.model.FlaggedCleanItem;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TrashApkGroup extends TrashGroup {

    public TrashApkGroup() {
        super(null);
        selectable = false;
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.icon_trash_clean_useless_apks);
    }

    @Override
    public void collect(Map<FileCategory, List<BaseCleanItem>> sortedFile) {
        List<BaseCleanItem> list = sortedFile.get(FileCategory.APK_FILE);

        // A missing or empty APK list leaves the group with no children and a size of 0.
        if (null == list || list.isEmpty()) {
            return;
        }

        for (BaseCleanItem item : list) {
            // Collection stops at the first null entry, so no item after it is added.
            if(item == null){
                break;
            }
            addChild(new ApkItem(item));
        }

        // The state is derived before sorting. The sort uses TrashFileItem.compareBySize, so a 5
        // MB apk comes before a 2 MB one.
        updateState();
        Collections.sort(children);
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.useless_apk_trash_item);
    }

    public class ApkItem extends TrashFileItem {

        public FlaggedCleanItem apkFile;
        private final String dateText;

        ApkItem(BaseCleanItem file) {
            super(file, TrashApkGroup.this);
            // The superclass constructor has already run, so a wrong item type is rejected only
            // after the leaf is bound to this group.
            if (!(file instanceof FlaggedCleanItem)) {
                throw new IllegalArgumentException("Not ApkFileItem found in TrashApkGroup");
            }
            apkFile = (FlaggedCleanItem)file;
            dateText = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date(apkFile.size));
        }

        @Override
        public Drawable getIcon() {
            return context.getResources().getDrawable(R.drawable.transhcleaning_apktrash);
        }

        @Override
        public String getTitle() {
            // flag 1 marks an apk shown as broken
            if (apkFile.hasFlag(1)) {
                return context.getResources().getString(R.string.trash_clean_broken_apk);
            }

            // An apk without flag 1 is titled by its cachePath.
            return apkFile.cachePath;
        }

        @Override
        public String getSubtitle() {
            return apkFile.dataPath;
        }
    }
}

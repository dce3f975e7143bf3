/*
 * Builds the system cache group from the APP_CACHE list. It adds one AppInfoItem per item, with
 * app info looked up by dataPath, then derives its state and sorts its leaves largest first.
 */
package com.master.booster.ui.trash;

import android.graphics.drawable.Drawable;

import com.intelligent.speedy.master.app.R;
import com.master.booster.j.appmanager.AppManager;
import com.master.booster.clean.trash.FileCategory;
import com.master.booster.clean.model.BaseCleanItem;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TrashSystemCacheGroup extends TrashGroup {
    private final AppManager appInfoProvider;

    public TrashSystemCacheGroup() {
        super(null);
        appInfoProvider = AppManager.getInstance(context);
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.icon_trash_clean_system_cache);
    }

    @Override
    public void collect(Map<FileCategory, List<BaseCleanItem>> sortedFile) {
        List<BaseCleanItem> list = sortedFile.get(FileCategory.APP_CACHE);
        // A missing or empty APP_CACHE list leaves the group without children.
        if (null == list || list.isEmpty()) {
            return;
        }

        for (BaseCleanItem file : list) {
            // Collection stops at the first null item, and the items after it are dropped.
            if(file == null){
                break;
            }
            // dataPath is used as the package name for the lookup. A null result makes AppInfoItem
            // show a default icon and label.
            addChild(new AppInfoItem(file, appInfoProvider.getAppInfo(file.dataPath), this));
        }

        updateState();
        Collections.sort(children);
    }

    /**
     * Returns -1 whatever the other node is, so this group always reports itself as ordering first
     * and its own size never takes part in the comparison.
     */
    @Override
    public int compareBySize(TrashNode another) {
        return -1;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.trash_clean_cache_sys_title);
    }
}

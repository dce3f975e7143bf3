/*
 * Builds the group for APP_MEM entries. collect resolves each item's dataPath to app info through
 * AppManager and wraps the item in an AppInfoItem. It then derives the group's checked state from
 * its children and sorts them largest first.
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

public class TrashMemoryGroup extends TrashGroup {
    private final AppManager appInfoProvider;


    public TrashMemoryGroup() {
        super(null);

        appInfoProvider = AppManager.getInstance(context);
    }

    @Override
    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.icon_trash_clean_memory);
    }

    @Override
    public void collect(Map<FileCategory, List<BaseCleanItem>> sortedFile) {
        List<BaseCleanItem> files = sortedFile.get(FileCategory.APP_MEM);
        // A missing or empty APP_MEM list leaves the group without children and with a size of 0.
        if (null == files || files.isEmpty()) {
            return;
        }

        for (BaseCleanItem file : files) {
            if (file == null) {
                // Collection stops at the first null item, so the items after it are not shown.
                break;
            }
            // A null AppInfo from the lookup is allowed; AppInfoItem falls back to a default icon
            // and label.
            addChild(new AppInfoItem(file, appInfoProvider.getAppInfo(file.dataPath), this));
        }

        updateState();
        Collections.sort(children);
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.memory_trash_item);
    }
}

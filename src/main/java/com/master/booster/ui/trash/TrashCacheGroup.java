/*
 * Builds the app cache group. collect merges the APP_TRASH_FILE and UNINSTALLED_APP lists, buckets
 * the items by their dataPath, and adds one PackageCacheGroup per bucket, with app info looked up
 * through AppManager. Each PackageCacheGroup wraps its files in TrashFileItem leaves titled by
 * their dataDir and sorts them by size. The outer group then derives its own checked or partial
 * state from those sub-groups and sorts them by total size.
 */
package com.master.booster.ui.trash;

import android.graphics.drawable.Drawable;

import com.intelligent.speedy.master.app.R;
import com.master.booster.j.appmanager.AppInfo;
import com.master.booster.j.appmanager.AppManager;
import com.master.booster.clean.trash.FileCategory;
import com.master.booster.clean.model.AppTrashItem;
import com.master.booster.clean.model.BaseCleanItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrashCacheGroup extends TrashGroup {
    /**
     * Resolves a dataPath, used here as a package name, to its AppInfo.
     */
    private final AppManager appInfoProvider;

    public TrashCacheGroup() {
        super(null);
        appInfoProvider = AppManager.getInstance(context);
    }

    public Drawable getIcon() {
        return context.getResources().getDrawable(R.drawable.icon_trash_clean_cache);
    }

    @Override
    public void collect(Map<FileCategory, List<BaseCleanItem>> sortedFile) {
        List<BaseCleanItem> cacheTrash = new ArrayList<>();
        // leftovers of uninstalled apps are listed with the app trash
        for (FileCategory category : new FileCategory[]{FileCategory.APP_TRASH_FILE, FileCategory.UNINSTALLED_APP}) {
            // A category missing from the map is skipped, so either list may be absent.
            if (sortedFile.get(category) != null) {
                cacheTrash.addAll(sortedFile.get(category));
            }
        }

        // cacheTrash is never null at this point; an empty list leaves the group without children.
        if (cacheTrash == null || cacheTrash.isEmpty()) {
            return;
        }

        // Buckets items by dataPath. For example, three items with dataPath "a" and one with "b"
        // give two sub-groups, holding 3 and 1 files.
        Map<String, ArrayList<BaseCleanItem>> appList = new HashMap<>();
        for (BaseCleanItem file : cacheTrash) {
            if(file == null){
                // Bucketing stops at the first null item, and the items after it are dropped.
                break;
            }
            String pkg = file.dataPath;
            ArrayList<BaseCleanItem> files;
            if (!appList.containsKey(pkg)) {
                files = new ArrayList<>();
                appList.put(pkg, files);
            } else {
                files = appList.get(pkg);
            }
            files.add(file);
        }

        // HashMap iteration order is arbitrary, so the sort at the end fixes the display order.
        for (String pkg : appList.keySet()) {
            // The looked-up AppInfo may be null. PackageCacheGroup checks for that in its icon,
            // title and subtitle.
            addChild(new PackageCacheGroup(pkg, this, appInfoProvider.getAppInfo(pkg), appList
                    .get(pkg)));
        }

        updateState();
        // TrashGroup.compareBySize puts larger sub-groups first, for example 8 MB before 3 MB.
        Collections.sort(children);
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.cache_trash_item);
    }

    /**
     * Sub-group for one package's files. Its children are built in the constructor, not by
     * collect.
     */
    public static class PackageCacheGroup extends BaseTrashGroup {
        private final AppInfo appInfo;

        PackageCacheGroup(String packageName, TrashGroup parent, AppInfo appInfo, ArrayList<BaseCleanItem>
                          files) {
            super(parent);
            this.appInfo = appInfo;
            this.selectable = true;

            // set the group checked by default
            this.checked = true;

            // Each file becomes an anonymous leaf. addChild drops a file whose dataDir title and
            // size both match an existing child.
            for (BaseCleanItem file : files) {
                addChild((new TrashFileItem(file, this) {
                    @Override
                    public Drawable getIcon() {
                        return context.getResources().getDrawable(R.drawable.icon_trash_threemenu);
                    }

                    @Override
                    public String getTitle() {
                        // addChild reads this title, so a bucket entry that is not an AppTrashItem
                        // throws ClassCastException while the group is being built.
                        return ((AppTrashItem)file).dataDir;
                    }

                }));
            }
            // Recomputes checked and partial from the files' own checked flags, which replaces the
            // value set just above.
            updateState();
            Collections.sort(children);

        }

        @Override
        public Drawable getIcon() {
            return null == appInfo ? null : appInfo.getIcon();
        }

        @Override
        public void collect(Map<FileCategory, List<BaseCleanItem>> sortedFile) {
        }

        @Override
        public String getTitle() {
            // Every bucket holds at least one file and the first one is always added, so
            // children.get(0) exists when there is no app info.
            return null == appInfo ? ((TrashFileItem) children.get(0)).file.cachePath : appInfo.getLabel();
        }

        @Override
        public String getSubtitle() {
            return null == appInfo ? null : appInfo.getPackageName();
        }
    }

}

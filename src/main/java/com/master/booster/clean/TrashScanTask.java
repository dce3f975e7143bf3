/*
 * Finds app-related junk and leftovers of uninstalled apps on each storage root and adds them to
 * the shared result store, reporting progress and size totals through the session. onProgress is
 * the entry point. It hashes the fetched directory list and installed package names, then queries
 * rule bundles, regex path rules and whitelists. scanAllLocations walks each bundle directory
 * through scanPath, matchPathEntries and scanChildDirs, which add matches and leave unmatched leaf
 * directories in pendingList. scanResidual runs the regex rules through cleanApplicationTrashFile
 * and moves pending directories that no rule covered into cloudPaths for cloudDataScan, whose
 * query results arrive in onAppResult. The running and finished flags mark when the whole pass,
 * including the cloud stage, is over.
 */
package com.master.booster.clean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.master.booster.apptask.CloudUpdateData;
import com.master.booster.apptask.MediaStoreFile;
import com.master.booster.apptask.PathUtils;
import com.master.booster.clean.trash.FileCategory;
import com.master.booster.clean.trash.cloud.PathRegistry;
import com.master.booster.clean.trash.cloud.UnknownPathQuery;
import com.master.booster.database.AppTrashItem;
import com.master.booster.database.BoostDatabase;
import com.master.booster.database.Filter;
import com.master.booster.database.StringHasher;
import com.master.booster.database.TrashBundle;
import com.master.booster.database.TrashItem;
import com.master.booster.database.TrashPrefs;
import com.master.booster.database.TrashRule;
import com.master.booster.database.WhitelistFilter;
import com.master.booster.clean.model.AppInstallInfo;
import com.master.booster.clean.model.FilePathBean;
import com.master.booster.clean.model.PathNode;
import com.master.booster.net.FileCleaner;
import com.master.booster.service.cache.AppEntry;
import com.master.booster.service.cache.AppInfoCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class TrashScanTask extends AbstractScanTask {
    /**
     * Set to true by finishScan, by the empty branch of cloudDataScan, or by the query's onFinish
     * callback. onProgress clears running only if this is already true when scanAllLocations
     * returns.
     */
    private boolean finished = false;
    /**
     * Lowercased root-relative directories where recursion ended without a bundle match. The regex
     * stage consumes them and scanResidual clears the list.
     */
    private List<String> pendingList;
    /**
     * Pending directories that no regex rule match covered. These are handed to cloudDataScan as
     * unknown paths.
     */
    private final List<String> cloudPaths = new ArrayList<String>();
    /**
     * Maps the hash of each lowercased installed package name back to the original name. It is
     * filled by mapPackageNames and used to turn an item's packageHash into a package name.
     */
    private Map<String, String> packageNames;
    /**
     * Running byte totals of installed-app junk and uninstalled-app leftovers. They are reported
     * through session.onItemDone when the scan ends.
     */
    private long installSize, uninstallSize;
    /**
     * Built in queryBundles from the hashed installed-package list. Uninstalled-app items it
     * accepts are dropped in buildUninstalledItem, so it must exist before any such item is added.
     */
    private Filter<AppTrashItem> installedFilter;
    /**
     * Hash of each cleaned directory path mapped back to that path. Filled by queryBundles and
     * passed to the database when building the bundle map.
     */
    private HashMap<String, String> hashNames;
    private Map<File, List<PathNode>> dirNodes;
    private List<AppTrashItem> uninstallList;
    private List<TrashItem> trashItemList;
    /**
     * Passed only to the database queries. scanPath is always started with a literal depth limit
     * of 3.
     */
    private final int maxRecursiveDepth;
    /**
     * Regex path rules for the installed packages. This stays null until queryBundles runs, and
     * cleanApplicationTrashFile then finds nothing.
     */
    private List<TrashRule> rules;
    /**
     * Storage roots taken from the handler once, at construction. Relative paths are joined to
     * them by plain string concatenation in most places.
     */
    private String[] paths;

    /**
     * Both whitelist lists are loaded lazily by initWhiteLists. While null they exclude nothing.
     */
    private List<FilePathBean> excludeDirs;
    private List<FilePathBean> excludeKeyWords;

    public TrashScanTask(Context context, TrashHandler handler, int maxRecursiveDepth) {
        super(context, handler);
        pendingList = new ArrayList<String>();
        packageNames = new HashMap<String, String>();
        dirNodes = new HashMap<File, List<PathNode>>();
        uninstallList = new ArrayList<AppTrashItem>();
        trashItemList = new ArrayList<TrashItem>();
        paths = handler.getPaths();
        this.maxRecursiveDepth = maxRecursiveDepth;
    }

    private List<String> fetchPaths() {
        return new CloudUpdateData().fetchPaths(context);
    }

    /**
     * 清理App缓存文件
     * @param base 起始目录
     * @param masks 收集已匹配的路径
     */
    private long cleanApplicationTrashFile(String base, Set<String> masks) {
        // Groups rules by the directory they name under base, skipping directories that don't
        // exist. Rules that share a dirPath share one list, so a single walk of that directory
        // serves all of them.
        Map<File, List<PathNode>> dirs = new HashMap<File, List<PathNode>>();
        if (rules != null) {
            for (TrashRule rule : rules) {
                if (stopped) {
                    // Stopping during grouping returns 0, so nothing from this root is counted.
                    return 0l;
                }
                File packageDir = new File(base, rule.dirPath);
                if (packageDir.exists()) {
                    List<PathNode> nodes = dirs.get(packageDir);
                    if (nodes == null) {
                        nodes = new ArrayList<PathNode>();
                        nodes.add(new PathNode(rule));
                        dirs.put(packageDir, nodes);
                    } else {
                        nodes.add(new PathNode(rule));
                    }
                }
            }
        }
        long dirSize = 0;
        for (Map.Entry<File, List<PathNode>> entry : dirs.entrySet()) {
            if (stopped) {
                return dirSize;
            }
            File packageDir = entry.getKey();
            List<PathNode> nodes = entry.getValue();
            // Fills each node's matchedPaths, size and fileCount by walking the directory against
            // the node's sub-path segments.
            matchItemsToFiles(packageDir, nodes, 0);
            for (PathNode node : nodes) {
                if (stopped) {
                    return dirSize;
                }
                for (String name : node.matchedPaths) {
                    // Stores each match relative to base and lowercased, so scanResidual can
                    // compare it with the lowercased pendingList entries. For example, base
                    // "/sdcard" with match "/sdcard/Foo/cache" gives "/foo/cache". Masks are
                    // recorded even for nodes that add no item below.
                    masks.add(name.substring(base.toString().length()).toLowerCase());

                }
                // A node whose matched directories hold no files or no bytes adds no result item.
                // Its paths still count as covered through masks.
                if (node.size == 0 || node.fileCount == 0) {
                    continue;
                }
                // addFileTrash adds the item to the store and returns node.size, which is summed
                // into the total for this root.
                dirSize += addFileTrash(packageDir, node);
            }
        }
        return dirSize;
    }

    /**
     * Sorts a matched record by type into the store. caching is true only during the local walk.
     * It records the item in trashItemList or uninstallList so that onAppResult can skip cloud
     * records with the same path, and cloud results pass false.
     */
    private void addResult(Object obj, File target, boolean caching) {
        if (obj instanceof TrashItem) {
            TrashItem item = (TrashItem) obj;
            if (caching) {
                trashItemList.add(item);
            }
            // A record whose package hash maps to no installed package is cached but never shown.
            String packageName = packageNames.get(item.packageHash);
            if (packageName == null) {
                return;
            }
            AppEntry entry = null;
            try {
                // A failed lookup leaves entry null, and the item's name then falls back to "".
                entry = AppInfoCache.getApp(packageNames.get(item.packageHash));
            } catch (Exception e) {
            }
            com.master.booster.clean.model.AppTrashItem trash = buildTrashItem(item, target, entry, caching);
            if (trash == null) {
                return;
            }
            store.addItem(FileCategory.APP_TRASH_FILE, trash);
        } else if (obj instanceof AppTrashItem) {
            AppTrashItem trash = (AppTrashItem) obj;
            if (caching) {
                uninstallList.add(trash);
            }
            com.master.booster.clean.model.AppTrashItem trashFile = buildUninstalledItem(trash, target, caching);
            if (trashFile == null) {
                return;
            }
            store.addItem(FileCategory.UNINSTALLED_APP, trashFile);
        }
    }

    /**
     * Builds a display item for installed-app junk. stats[0] becomes the file count and stats[1]
     * the byte size, and that size is added to installSize before returning.
     */
    private com.master.booster.clean.model.AppTrashItem buildTrashItem(TrashItem trash, File path, AppEntry entry, boolean caching) {
        com.master.booster.clean.model.AppTrashItem file = new com.master.booster.clean.model.AppTrashItem();
        file.cachePath = entry == null ? "" : entry.getLabel();// 应用名称
        file.category = FileCategory.APP_TRASH_FILE;
        file.filePath = path.getAbsolutePath();
        file.dataPath = packageNames.get(trash.packageHash);
        file.versionCode = trash.flag;
        // Only a flag of exactly 1 makes the item preselected. enabled copies checked, so any
        // other flag leaves it unchecked and disabled.
        file.checked = file.versionCode == 1;
        file.enabled = file.checked;

        file.title = trash.packageHash;
        file.label = trash.description;
        file.detail = trash.detail;
        file.note = trash.note;

        file.directory = path.isDirectory();
        file.updateTime = trash.id;
        long[] stats = FileCleaner.getDirStats(path, 20);
        file.fileCount = (int) stats[0];
        file.fileSize = stats[1];

        installSize += file.fileSize;
        return file;
    }

    private com.master.booster.clean.model.AppTrashItem buildUninstalledItem(AppTrashItem app, File path, boolean caching) {
        // Returns null for leftovers that installedFilter accepts, so addResult adds nothing and
        // uninstallSize is unchanged.
        if (installedFilter.test(app)) {
            return null;
        }
        com.master.booster.clean.model.AppTrashItem file = new com.master.booster.clean.model.AppTrashItem();
        file.dataPath = app.pkg;
        file.category = FileCategory.UNINSTALLED_APP;
        file.filePath = path.getAbsolutePath();
        file.versionCode = app.type;
        file.checked = file.versionCode == 1;
        file.enabled = file.checked;
        file.title = "";
        file.label = app.label;
        file.directory = path.isDirectory();
        file.cachePath = app.name;
        file.updateTime = app.id;

        long[] stats = FileCleaner.getDirStats(path, 20);
        file.fileCount = (int) stats[0];
        file.fileSize = stats[1];
        // Only leftovers that get past the filter add to the uninstalled total.
        uninstallSize += file.fileSize;

        return file;
    }

    private void scanPath(int offset, int maxDepth, String pack, TrashBundle bundle,
                          String path) {
        // offset is raised before the depth check. A top-level call with 0 runs at depth 1, so
        // with maxDepth 3 the recursion ends on the third level.
        offset++;
        // Android/data 目录多递归一层
        if (PathUtils.formatPath("/android/data/").equalsIgnoreCase(pack)) {
            maxDepth++;
        }
        // Empty means getCleanableDirs returned null or no entries for this directory.
        boolean isEmptyDir = isEmptyDir(new File(path + pack));
        // An empty protected directory is dropped entirely, not even recorded as pending.
        if (isEmptyDir && isProtectedDir(pack)) {
            return;
        }
        // Exact whitelist entries are compared as stored, while keyword entries are formatted
        // first. Either kind of match skips the directory and everything under it.
        if (isWhiteListed(pack) || isWhiteListedDir(pack)) {
            return;
        }
        // Recursion stops at the depth limit, or earlier when the directory has no cleanable
        // subdirectories.
        boolean endOfRecersion = offset >= maxDepth || isEmptyDir;
        matchPathEntries(endOfRecersion, maxDepth, pack, bundle, path, offset);
    }

    private void matchPathEntries(boolean endOfRecusion, int maxDepth, String pack, TrashBundle bundle,
                                  String path, int offset) {
        // At the end of recursion, every record whose path starts with pack counts as handled,
        // even if its file is missing, and only existing ones are added. Before the end, only the
        // first record whose formatted path equals pack is taken.
        if (bundle != null) {
            boolean handled = false;
            for (TrashItem trash : bundle.items) {
                if (endOfRecusion) {
                    if (trash.path.startsWith(pack)) {
                        if (new File(path + trash.path).exists()) {
                            addResult(trash, new File(path + trash.path), true);
                        }
                        handled = true;
                    }
                } else {
                    String matchPack = PathUtils.formatPath(trash.path);
                    if (matchPack.equalsIgnoreCase(pack)) {
                        addResult(trash, new File(path + pack), true);
                        handled = true;
                        break;
                    }
                }
            }
            // The break above leaves only the items loop, so the groups are checked even after an
            // item matched.
            for (AppTrashItem trash : bundle.groups) {
                if (endOfRecusion) {
                    if (trash.path.startsWith(pack)) {
                        if (new File(path + trash.path).exists()) {
                            addResult(trash, new File(path + trash.path), true);
                        }
                        handled = true;
                    }
                } else {
                    String matchPack = PathUtils.formatPath(trash.path);
                    if (matchPack.equalsIgnoreCase(pack)) {
                        addResult(trash, new File(path + pack), true);
                        handled = true;
                        break;
                    }
                }
            }
            // A handled directory is not descended into and is not recorded as pending.
            if (handled) {
                return;
            }
        }
        scanChildDirs(endOfRecusion, maxDepth, pack, bundle, path, offset);
    }

    /**
     * 没有匹配到的目录：递归结束时记录下来，否则继续检测其子目录
     *
     * @param offset        递归深度
     */
    private void scanChildDirs(boolean endOfRecusion, int maxDepth, String pack, TrashBundle bundle,
                               String path, int offset) {
        if (endOfRecusion) {
            // An unmatched directory at the end of recursion is kept, lowercased, for the regex
            // stage and then the cloud stage.
            pendingList.add(pack.toLowerCase());
        } else {
            MediaStoreFile parent = new MediaStoreFile(path + pack);
            File[] children = null;
            // A listing failure is ignored and the directory is treated as having no children.
            try {
                children = parent.listFiles();
            } catch (Throwable e) {
            }
            if (children != null && children.length > 0) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        // Only subdirectories are followed. Each child is passed as a lowercased
                        // path relative to the root, with the same bundle and the current depth.
                        scanPath(offset, maxDepth, child.getAbsolutePath().substring(path.length()).toLowerCase(),
                                bundle, path);
                    }
                }
            }
        }
    }

    private boolean isWhiteListed(String pack) {
        if (excludeDirs != null) {
            if (pack != null) {
                for (FilePathBean f : excludeDirs) {
                    if (f.path.equalsIgnoreCase(pack)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isWhiteListedDir(String pack) {
        if (excludeKeyWords != null) {
            if (pack != null) {
                for (FilePathBean f : excludeKeyWords) {
                    String dir = PathUtils.formatPath(f.path);
                    if (dir.equalsIgnoreCase(pack)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A directory counts as empty when it has no cleanable subdirectories, even if it contains
     * files.
     */
    private boolean isEmptyDir(File dir) {
        String[] dirs = FileCleaner.getCleanableDirs(dir);
        if (dirs == null || dirs.length == 0) {
            return true;
        }
        return false;
    }

    private boolean isProtectedDir(String pack) {
        String[] protectedDirs = BoostDatabase.getExcludedDirs();
        for (String dir : protectedDirs) {
            if (dir.equalsIgnoreCase(pack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回正则键与名称匹配的所有节点
     */
    private List<PathNode> matchName(String path, Map<String, List<PathNode>> maps) {
        // Each key is used as a full regex that must match the whole name. For example, "cache.*"
        // matches "cache_v2" but not "mycache". The lists of all matching keys are merged, and an
        // invalid key throws from matchesRegex.
        List<PathNode> list = new ArrayList<PathNode>();
        for (Map.Entry<String, List<PathNode>> entry : maps.entrySet()) {
            String key = entry.getKey();
            List<PathNode> value = entry.getValue();
            if (matchesRegex(path, key)) {
                list.addAll(value);
            }
        }
        return list;
    }

    private void cloudDataScan(List<String> unknownPaths, int total) {
        // With no unknown paths the scan ends here. The full remaining progress and both size
        // totals are reported, and the task is marked finished.
        if (unknownPaths == null || unknownPaths.size() == 0) {
            session.updateProgress(total, null);
            session.onItemDone(FileCategory.APP_TRASH_FILE, installSize);
            session.onItemDone(FileCategory.UNINSTALLED_APP, uninstallSize);

            finished = true;
            running = false;
            TrashPrefs.setAlreadyCloudyScan(true);
            return;
        }
        // The unknown paths are registered before the query is issued.
        registAppPath(unknownPaths);
        long start = System.currentTimeMillis();
        UnknownPathQuery.QueryCallback callback = new UnknownPathQuery.QueryCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int errorCode) {
            }

            /**
             * 缓存数据获取完毕回调
             */
            @Override
            public void onFinish() {
                // Reports the totals accumulated so far, including sizes from any onResult calls
                // that arrived before this callback.
                session.onItemDone(FileCategory.APP_TRASH_FILE, installSize);
                session.onItemDone(FileCategory.UNINSTALLED_APP, uninstallSize);

                finished = true;
                running = false;
                TrashPrefs.setAlreadyCloudyScan(true);
                logTiming("云端全部", start);
            }

            @Override
            public void onResult(List<String> matchedData, List<AppInstallInfo> appInstallInfo) {
                // Cloud records are handed to onAppResult together with the progress share this
                // stage received.
                onAppResult(appInstallInfo, total);
            }
        };
        UnknownPathQuery.getInstance().query(callback);
    }

    /**
     * 获取云端数据后，判断其中目录是否存在，存在则加入到结果集中
     */
    private void onAppResult(List<AppInstallInfo> appInstallInfo, int remaining) {
        // Turns cloud records into items. Each record needs at least one package, a path that
        // exists under some root and a numeric id. When the result is empty it calls onProgress,
        // which returns at once while running is set.
        if (appInstallInfo != null && !appInstallInfo.isEmpty()) {
            List<AppTrashItem> trash = new ArrayList<AppTrashItem>();
            List<TrashItem> install = new ArrayList<TrashItem>();
            for (AppInstallInfo info : appInstallInfo) {
                List<AppInstallInfo.PkgInfo> pkgs = info.packages;
                if (pkgs == null || pkgs.isEmpty()) {
                    continue;
                }
                if (hasMissingFile(info)) {
                    continue;
                }
                long id;
                try {
                    // Records with a non-numeric id are skipped. The parsed value is later cast to
                    // int.
                    id = Long.valueOf(info.id);
                } catch (NumberFormatException e) {
                    continue;
                }
                for (AppInstallInfo.PkgInfo pkg : pkgs) {
                    String packageHash = StringHasher.hashString(pkg.packageName);
                    // An install suggestion other than -1 or 0 yields one record per package,
                    // unless the local walk already found the same path. Two packages on one
                    // record therefore give two items with the same path.
                    if (info.installSuggestion != -1 && info.installSuggestion != 0) {
                        boolean duplicate = false;
                        for (TrashItem existing : trashItemList) {
                            if (existing.path.equalsIgnoreCase(info.path)) {
                                duplicate = true;
                                break;
                            }
                        }
                        if (!duplicate) {
                            TrashItem item = new TrashItem();
                            item.id = (int) id;
                            item.description = info.installDescription;
                            item.packageHash = packageHash;
                            item.flag = info.installSuggestion;
                            item.note = info.description;
                            item.path = info.path;
                            item.extra = info.extra;
                            install.add(item);
                        }
                    }
                    // Same-id uninstall records in this batch are merged into the first one by
                    // appending "+" and the new package hash. For example, packages with hashes hA
                    // and hB under id 7 give pkg "hA+hB".
                    if (info.uninstallSuggestion != -1) {
                        boolean duplicate = false;
                        for (AppTrashItem existing : uninstallList) {
                            if (existing.path.equalsIgnoreCase(info.path)) {
                                duplicate = true;
                                continue;
                            }
                        }
                        if (!duplicate) {
                            boolean exsit = false;
                            for (AppTrashItem trashItem : trash) {
                                if (trashItem.id != id) {
                                    continue;
                                }
                                if (!TextUtils.isEmpty(trashItem.pkg)) {
                                    trashItem.pkg = trashItem.pkg + "+" + packageHash;
                                }
                                exsit = true;
                                break;
                            }
                            // No new leftover is created when the id was merged above, or when the
                            // install suggestion is 0.
                            if (exsit || info.installSuggestion == 0) {// 关联多个包
                                continue;
                            }
                            AppTrashItem item = new AppTrashItem();
                            item.id = (int) id;
                            item.label = info.uninstallDescription;
                            item.pkg = packageHash; // 关联
                            item.type = info.uninstallSuggestion;
                            item.name = pkg.name;
                            item.path = info.path;
                            item.extraInfo = info.extra;
                            trash.add(item);
                        }
                    }
                }
            }
            for (TrashItem trashItem : install) {
                // An item is added once for each root on which its path exists. caching is false,
                // so the duplicate lists are not extended.
                for (String basePath : paths) {
                    File file = new File(basePath + trashItem.path);
                    if (file.exists()) {
                        addResult(trashItem, file, false);
                    }
                }
            }
            for (AppTrashItem trashFile : trash) {
                for (String basePath : paths) {
                    File file = new File(basePath + trashFile.path);
                    if (file.exists()) {
                        addResult(trashFile, file, false);
                    }
                }
            }
        } else {
            onProgress(remaining);
        }
    }

    private boolean hasMissingFile(AppInstallInfo info) {
        // Returns true only when the path exists under none of the roots, which is also the result
        // when there are no roots.
        boolean missingFile = true;
        for (String path : paths) {
            File file = new File(path + info.path);
            if (file.exists()) {
                missingFile = false;
                break;
            }
        }
        return missingFile;
    }

    /**
     * 磁盘文件数据匹配
     */
    private void matchItemsToFiles(File path, List<PathNode> nodes, int deep) {
        // Matches directories segment by segment. Each node's subPath is split once, without a
        // leading "/", and the result is cached in pathSegments. For example, "/cache/img.*" gives
        // ["cache","img.*"]. At depth 0 the node waits under key "cache". A child named "cache"
        // takes it to depth 1, and a child "img_01" matching "img.*" takes it to depth 2, where
        // its segments are used up and that directory is recorded.
        if (stopped) {
            return;
        }
        Map<String, List<PathNode>> subNames = new HashMap<String, List<PathNode>>();
        for (PathNode node : nodes) {
            if (node.pathSegments == null) {
                String exPath = node.source.subPath;
                if (exPath.startsWith("/")) {
                    exPath = exPath.substring(1);
                }
                node.pathSegments = exPath.split("/");
            }
            String[] names = node.pathSegments;
            // A node whose segments are used up matches this directory, and its size and count are
            // added. A node can match several sibling directories and collect all of them.
            if (names.length <= deep) {
                node.matchedPaths.add(path.getAbsolutePath());
                accumulateSize(path, node);
            } else {
                String dirName = names[deep];
                List<PathNode> group = null;
                group = subNames.get(dirName);
                if (group == null) {
                    group = new ArrayList<PathNode>();
                    subNames.put(dirName, group);
                }
                group.add(node);
            }
        }
        // Only subdirectories reported by getCleanableDirs are tried against the next segment.
        String[] dirNames = FileCleaner.getCleanableDirs(path);
        if (dirNames == null || dirNames.length == 0) {
            return;
        }
        for (int i = 0; i < dirNames.length; i++) {
            String name = dirNames[i]; // 文件夹名称
            List<PathNode> matched = matchName(name, subNames);
            if (!matched.isEmpty()) {
                matchItemsToFiles(new File(path, name), matched, deep + 1);
            }
        }
    }

    private long addFileTrash(File path, PathNode node) {
        // Builds one list-mode item from a node's combined results, with trashPaths holding every
        // matched directory. The size is returned even when stopped and the item was not added, so
        // it still reaches installSize.
        String pkgName = packageNames.get(node.source.packageHash);
        AppEntry app = null;
        try {
            app = AppInfoCache.getApp(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String name = app == null ? "" : app.getLabel();
        com.master.booster.clean.model.AppTrashItem file = new com.master.booster.clean.model.AppTrashItem();
        file.cachePath = name;
        file.category = FileCategory.APP_TRASH_FILE;
        file.filePath = path.getAbsolutePath();
        file.dataPath = pkgName;

        file.updateTime = node.source.id;
        file.versionCode = node.source.type;
        file.checked = file.versionCode == 1;
        file.enabled = file.checked;
        file.label = node.source.version;
        file.detail = node.source.detail;
        file.note = node.source.note;
        file.directory = true;
        file.fileSize = node.size;
        file.fileCount = (int) node.fileCount;
        file.fileListMode = true;
        file.trashPaths = node.matchedPaths;
        if (!stopped) {
            store.addItem(FileCategory.APP_TRASH_FILE, file);
        }
        return file.fileSize;
    }

    private void accumulateSize(File dir, PathNode pathNode) {
        // Sizes are added to the node rather than replacing it, because one node can match several
        // directories.
        long[] stats = FileCleaner.getDirStats(dir, 3);
        pathNode.fileCount += stats[0];
        pathNode.size += stats[1];
    }

    /**
     * The pattern is compiled again on every call and must match the whole value. A syntax error
     * is turned into an IllegalArgumentException that stops the scan.
     */
    private boolean matchesRegex(String value, String regex) {
        Pattern pattern = null;
        try {
            pattern = Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
        }
        if (pattern == null) {
            throw new IllegalArgumentException("z.m:" + "\"" + regex + "\".");
        }
        Matcher matcher = pattern.matcher(value);
        return matcher != null && matcher.matches();
    }

    private void logTiming(String type, long start) {
    }

    private Map<String, TrashBundle> queryBundles(List<String> dirs) {
        // The whitelists must be loaded before scanPath consults them.
        initWhiteLists();
        hashNames = new HashMap<String, String>(dirs.size());
        String dir;
        for (int i = 0; i < dirs.size(); i++) {
            // Each entry of the caller's list is replaced in place by the hash of its cleaned
            // path. hashNames keeps the way back from hash to path.
            dir = PathUtils.cleanPath(dirs.get(i));
            String hash = StringHasher.hashString(dir);
            dirs.set(i, hash);
            hashNames.put(hash, dir);
        }
        BoostDatabase db = BoostDatabase.getInstance();
        List<String> pkgNames = FileCleaner.getAppPackageNames();
        // This hashes pkgNames in place, so the filter and the rule query below both receive
        // hashes rather than names.
        mapPackageNames(pkgNames);
        installedFilter = new WhitelistFilter(pkgNames);
        rules = db.queryPathRows(pkgNames, maxRecursiveDepth);
        return db.buildResultMap(dirs, maxRecursiveDepth, hashNames);
    }

    /**
     * Names are lowercased before hashing, while the map value keeps the original case for display
     * and app lookup.
     */
    private void mapPackageNames(List<String> packages) {
        if (packages == null || packages.size() == 0) {
            return;
        }
        int size = packages.size();
        for (int i = 0; i < size; i++) {
            String packageName = packages.get(i);
            String hash = StringHasher.hashString(packageName.toLowerCase());
            packages.set(i, hash);
            packageNames.put(hash, packageName);
        }
    }

    private static void registAppPath(List<String> unknownPaths) {
        // Splits each unknown path for the registry. Under "/android/data/" the rest gives at
        // least two segments, padded with nulls: for example, "/android/data/com.x" gives
        // ["com.x", null]. Any other path is cleaned and split into at least three segments,
        // padded the same way.
        for (String cloudItem : unknownPaths) {
            if (TextUtils.isEmpty(cloudItem)) {
                continue;
            }
            String[] segments = null;
            if (cloudItem.startsWith("/android/data/")) {
                segments = (cloudItem.substring("/android/data/".length())).split(File.separator);
                if (segments.length < 2) {
                    String[] padded = new String[2];
                    for (int i = 0; i < segments.length; i++) {
                        padded[i] = segments[i];
                    }
                    segments = padded;
                }
                PathRegistry.getInstance().addPath(segments[0], segments[1]);
            } else {
                segments = PathUtils.cleanPath(cloudItem).split(File.separator);
                if (segments.length < 3) {
                    String[] padded = new String[3];
                    for (int i = 0; i < segments.length; i++) {
                        padded[i] = segments[i];
                    }
                    segments = padded;
                }
                PathRegistry.getInstance().addPath(segments[0], segments[1], segments[2]);
            }
        }
    }

    @Override
    public void onProgress(int total) {
        // running blocks re-entry while a scan is in progress.
        if (running) {
            return;
        }
        running = true;
        if (stopped) {
            return;
        }
        long now = System.currentTimeMillis();
        long last = TrashPrefs.getUnClean();
        // About every seven days, measured from the stored timestamp, the stamp is renewed and a
        // database table is reset before scanning.
        if (now - last >= TimeUnit.DAYS.toMillis(7)) {
            TrashPrefs.setUnClean(now);
            BoostDatabase.getInstance().resetTable();
        }
        List<String> dirPaths = fetchPaths();
        // 获取数据
        long start;
        start = System.currentTimeMillis();
        Map<String, TrashBundle> bundles = queryBundles(dirPaths);
        logTiming("DB", start);
        int remaining = total;
        // One eighth of the total goes to the database stage. For a total of 800 that is 100,
        // leaving 700.
        int offset = remaining / 8;
        session.updateProgress(offset, null);
        remaining -= offset;
        if (stopped) {
            return;
        }
        scanAllLocations(bundles, remaining);
        // If the cloud stage has not finished, running stays set until the query's onFinish clears
        // it.
        if (finished) {
            running = false;
        }
    }

    private void scanAllLocations(Map<String, TrashBundle> bundles, int remaining) {
        // With no bundles the whole remaining share is reported and the scan ends.
        if (bundles == null) {
            finishScan(remaining);
            return;
        }
        long start;
        start = System.currentTimeMillis();
        // A quarter of what is left goes to the local walk and another quarter to the regex stage.
        // With 700 that is 175 each, and the remaining 350 goes to the cloud stage.
        int offset = remaining / 4;
        session.updateProgress(offset, null);
        for (Map.Entry<String, TrashBundle> entry : bundles.entrySet()) {
            // Each bundle directory is scanned only under the first root where it exists.
            for (String path : paths) {
                File dir = new File(path, entry.getKey());
                if (dir.exists()) {
                    scanPath(0, 3, entry.getKey(), entry.getValue(), path);
                    break;
                }
            }
        }
        logTiming("sd卡递归", start);
        start = System.currentTimeMillis();
        scanResidual(offset);
        logTiming("正则递归", start);
        remaining -= offset;
        remaining -= offset;
        offset = remaining;
        // The cloud share is reported after the call as well. When there are no unknown paths,
        // that share is also reported inside the call.
        cloudDataScan(cloudPaths, offset);
        session.updateProgress(offset, null);
    }

    private void finishScan(int remaining) {
        session.updateProgress(remaining, null);
        session.onItemDone(FileCategory.APP_TRASH_FILE, 0);
        session.onItemDone(FileCategory.UNINSTALLED_APP, 0);

        finished = true;
        running = false;
        TrashPrefs.setAlreadyCloudyScan(true);
    }

    /**
     * 初始化白名单信息
     */
    private void initWhiteLists() {
        // Each list is loaded at most once for the life of this task.
        BoostDatabase db = BoostDatabase.getInstance();
        if (excludeDirs == null) {
            excludeDirs = db.queryExcludedDirs();
        }
        if (excludeKeyWords == null) {
            excludeKeyWords = db.queryKeywords();
        }
    }

    private void scanResidual(int offset) {
        if (pendingList == null) {
            finishScan(offset);
            return;
        }
        HashSet<String> checked = new HashSet<String>();
        // Runs the regex rules on every root and collects the lowercased relative paths they
        // covered.
        for (String basePath : paths) {
            installSize += cleanApplicationTrashFile(basePath, checked);
        }
        // 正则
        for (String pathTitle : pendingList) {
            // 判断checked列表中是否有pathTitle相关数据
            boolean matched = false;
            for (String pathResult : checked) {
                // A pending directory counts as covered when any covered path starts with it. For
                // example, pending "/foo" is covered by "/foo/cache". Uncovered directories go on
                // to the cloud stage.
                if (pathResult.startsWith(pathTitle)) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                cloudPaths.add(pathTitle);
            }
        }
        // pendingList is cleared, so its entries are not carried into a later pass.
        pendingList.clear();
        session.updateProgress(offset, null);
        dirNodes.clear();
    }
}

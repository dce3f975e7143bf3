/*
 * Finds files left behind by applications in the storage roots, matched against rules from
 * BoostDatabase. buildScanResult lists installed packages and the top-level directory names under
 * every root, hashes both, and fetches three rule sets: remnant groups for uninstalled apps,
 * per-file rules, and path rules, keeping maps from hash back to name. runScans then runs
 * scanRules, which matches directory trees against the path rules, either inline or on a new
 * thread, and runs scanResidue on the caller's thread to check each file rule under each root.
 * Both scans add their APP_TRASH_FILE sizes to trashTotal under lock and set a done flag, and
 * finishIfDone reports that total once both flags are set. The UNINSTALLED_APP total is reported
 * by scanResidue alone.
 */
package com.master.booster.clean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.master.booster.config.PackageConstants;
import com.master.booster.j.appmanager.AppInfo;
import com.master.booster.j.appmanager.AppManager;
import com.master.booster.clean.trash.FileCategory;
import com.master.booster.database.BoostDatabase;
import com.master.booster.database.StringHasher;
import com.master.booster.database.TrashBundle;
import com.master.booster.database.TrashItem;
import com.master.booster.database.TrashRule;
import com.master.booster.clean.model.AppTrashItem;
import com.master.booster.clean.model.PathNode;
import com.master.booster.clean.model.PathTreeScanner;
import com.master.booster.net.FileCleaner;
import com.master.booster.service.cache.AppEntry;
import com.master.booster.service.cache.AppInfoCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeftoverScanner extends AbstractScanTask {
    private AppManager labelProvider = null;
    /**
     * Loaded from the database on the first scan only, then tested as prefixes against the
     * relative rule paths, not against absolute paths.
     */
    private String[] excludedPaths;
    private String[] scanPaths;

    private List<TrashRule> trashRules;
    /**
     * Maps each hashed, lower-cased package name back to the installed package name; rules refer
     * to packages only by hash.
     */
    private Map<String, String> packageNames;

    /**
     * Each flag is set by one of the two scans, which may run on different threads; finishIfDone
     * reads both under lock.
     */
    private boolean uninstalledDone = false;
    private boolean rulesDone = false;
    private Object lock = new Object();
    /**
     * Sum of APP_TRASH_FILE sizes from both scans, updated only under lock.
     */
    private long trashTotal = 0;

    /**
     * Maps each hashed top-level directory name back to the directory name.
     */
    private HashMap<String, String> dirNames;
    private TrashBundle scanResult;

    public LeftoverScanner(Context context, TrashHandler handler) {
        super(context, handler);
        labelProvider = AppManager.getInstance(context);
        scanPaths = handler.getPaths();
    }

    /**
     * Builds an item from a path-rule node whose tree matched; a package missing from the cache
     * leaves the label empty. The size is returned even after a stop, when the item is not stored.
     */
    private long addTrashItem(File file, PathNode node) {
        String packageName = packageNames.get(node.source.packageHash);
        AppEntry groupApp = null;

        try {
            groupApp = AppInfoCache.getApp(packageName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        String appName = groupApp == null ? "" : groupApp.getLabel();
        AppTrashItem entry = new AppTrashItem();
        entry.cachePath = appName;
        entry.category = FileCategory.APP_TRASH_FILE;
        entry.filePath = file.getAbsolutePath();
        entry.dataPath = packageName;
        entry.updateTime = node.source.id;
        entry.versionCode = node.source.count;
        // An entry is pre-selected and enabled only when the node's source count is 1; any other
        // value leaves it unchecked and disabled.
        entry.checked = entry.enabled = entry.versionCode == 1;
        entry.label = node.source.version;
        entry.sourceType = node.source.type;
        entry.dataDir = node.source.name;
        entry.directory = true;
        entry.fileSize = node.size;
        entry.fileCount = (int) node.fileCount;
        entry.fileListMode = true;
        entry.trashPaths = node.matchedPaths;

        if (!stopped) {
            store.addItem(FileCategory.APP_TRASH_FILE, entry);
        }
        return entry.fileSize;
    }

    /**
     * Returns null when the rule's package is not installed, and the caller then adds nothing.
     * Count and size come from FileCleaner.getDirStats, with index 0 as the count and index 1 as
     * the size.
     */
    private AppTrashItem buildFileItem(TrashItem rule, File trashFile, AppInfo app) {
        if (app == null) {
            return null;
        }
        AppTrashItem entry = new AppTrashItem();
        String appName = app == null ? "" : app.getLabel();

        entry.cachePath = appName;
        entry.category = FileCategory.APP_TRASH_FILE;
        entry.filePath = trashFile.getAbsolutePath();
        entry.dataPath = packageNames.get(rule.packageHash);
        entry.versionCode = rule.flag;
        entry.checked = entry.enabled = entry.versionCode == 1;
        entry.packageName = rule.packageName;
        entry.label = rule.description;
        entry.sourceType = rule.sourceType;
        entry.dataDir = rule.dirName;
        entry.directory = trashFile.isDirectory();

        long[] stats = FileCleaner.getDirStats(trashFile, 20);
        entry.fileCount = (int) stats[0];
        entry.fileSize = stats[1];
        return entry;
    }

    /**
     * Remnants belong to apps that are not installed, so packageName is left empty and the
     * remnant's name is stored in cachePath for display.
     */
    private AppTrashItem buildUninstalledItem(com.master.booster.database.AppTrashItem remnant, File trashFile) {
        AppTrashItem entry = new AppTrashItem();

        entry.dataPath = remnant.pkg;
        entry.category = FileCategory.UNINSTALLED_APP;
        entry.filePath = trashFile.getAbsolutePath();
        entry.versionCode = remnant.flag;
        entry.checked = entry.enabled = entry.versionCode == 1;
        entry.packageName = "";
        entry.label = remnant.label;
        entry.directory = trashFile.isDirectory();
        entry.cachePath = remnant.name;

        long[] stats = FileCleaner.getDirStats(trashFile, 20);
        entry.fileCount = (int) stats[0];
        entry.fileSize = stats[1];
        return entry;
    }

    // Reports the combined app trash size once both scans have finished
    private void finishIfDone() {
        synchronized (lock) {
            // The running check makes the report happen once: whichever of scanRules and
            // scanResidue finishes second triggers it and clears running.
            if (running && uninstalledDone && rulesDone) {
                session.onItemDone(FileCategory.APP_TRASH_FILE, trashTotal);
                running = false;
            }
        }
    }

    @Override
    public void onProgress(int progress) {
        running = true;
        runScans(progress);
        // When the rules scan is still running on its own thread, running stays true so that
        // thread's finishIfDone can still report.
        if (uninstalledDone && rulesDone) {
            running = false;
        }
    }

    private void runScans(int progress) {
        if (stopped)
            return;
        // Must come first, because it fills the hash maps, trashRules and excludedPaths that both
        // scans read.
        scanResult = buildScanResult();

        // Progress is split as one eighth reported now, one quarter for the rules scan, and the
        // rest for the residue scan; with progress 80 that is 10, then 20, then 80 - 10 - 20 = 50.
        int residueProgress = progress / 8;
        session.updateProgress(residueProgress, null);

        if (stopped)
            return;

        final int ruleProgress = progress / 4;
        // A sequence value of 1 runs the rules scan to completion before the residue scan; any
        // other value runs the two scans concurrently.
        if (PackageConstants.sequence == 1) {
            scanRules(ruleProgress);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    scanRules(ruleProgress);
                }
            }).start();
        }

        scanResidue(progress - residueProgress - ruleProgress);
    }

    private boolean isExcluded(String path) {
        // A null list or null path counts as not excluded.
        if (this.excludedPaths == null || path == null) {
            return false;
        }
        for (String prefix : this.excludedPaths) {
            if (path.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private void scanResidue(int progress) {
        // A null result means no top-level directories were found; the uninstalled total is
        // reported as 0 and the rules scan's flag still decides the final report.
        if (this.scanResult == null) {
            session.updateProgress(progress, null);
            session.onItemDone(FileCategory.UNINSTALLED_APP, 0);
            this.uninstalledDone = true;
        } else {
            long uninstalledTotal = 0;
            List<com.master.booster.database.AppTrashItem> uninstalled = this.scanResult.groups;
            List<TrashItem> rules = this.scanResult.items;
            int residueCount = 0;
            int remnantCount = uninstalled == null ? 0 : uninstalled.size();
            int ruleCount = rules == null ? 0 : rules.size();
            int pathCount = this.scanPaths.length;
            // One progress step per root and rule pair, with the counter continuing from the
            // remnant loop into the rule loop; 2 roots, 3 remnants and 5 rules give 16 steps,
            // remnants using 0 to 5 and rules 6 to 15.
            int totalCount = pathCount * (remnantCount + ruleCount);
            if (totalCount == 0) {
                session.updateProgress(progress, null);
            }

            if (uninstalled != null) {
                for (String basePath : scanPaths) {
                    for (com.master.booster.database.AppTrashItem remnant : uninstalled) {
                        File trashFile = new File(basePath, remnant.path);
                        int itemProgress = proportionalShare(progress, residueCount, totalCount);
                        residueCount++;
                        // Missing or excluded paths still advance progress, with no label.
                        if (!trashFile.exists() || isExcluded(remnant.path)) {
                            session.updateProgress(itemProgress, null);
                            continue;
                        }
                        session.updateProgress(itemProgress, remnant.name);
                        AppTrashItem item = buildUninstalledItem(remnant, trashFile);
                        // After a stop the item is built but neither stored nor counted.
                        if (!stopped) {
                            store.addItem(FileCategory.UNINSTALLED_APP, item);
                            uninstalledTotal += item.fileSize;
                        }
                    }
                }
            }

            long trashFileTotal = 0;

            if (rules != null) {
                for (String basePath : scanPaths) {
                    for (TrashItem rule : rules) {
                        File trashFile = new File(basePath, rule.path);
                        int itemProgress = proportionalShare(progress, residueCount, totalCount);
                        residueCount++;
                        if (!trashFile.exists() || isExcluded(rule.path)) {
                            session.updateProgress(itemProgress, null);
                            continue;
                        }
                        // When the package is not installed, app is null, the label is null and
                        // buildFileItem returns null, so nothing is added.
                        AppInfo app = labelProvider.getAppInfo(packageNames.get(rule.packageHash));
                        String appLabel = app == null ? null : app.getLabel();
                        session.updateProgress(itemProgress, appLabel);
                        AppTrashItem item = buildFileItem(rule, trashFile, app);
                        if (!stopped && item != null) {
                            store.addItem(FileCategory.APP_TRASH_FILE, item);
                            trashFileTotal += item.fileSize;
                        }
                    }
                }
            }
            // The uninstalled total is reported directly, while the file-rule total joins the
            // shared trashTotal and is reported by finishIfDone.
            session.onItemDone(FileCategory.UNINSTALLED_APP, uninstalledTotal);
            synchronized (lock) {
                trashTotal += trashFileTotal;
            }
            uninstalledDone = true;
        }
        finishIfDone();
    }

    /**
     * Groups the path rules by root directory (base path plus rule.dirPath), so each directory
     * tree is walked once by PathTreeScanner.scanTree for all of its rules. It then adds the sizes
     * of each node's matched paths and reports the non-empty nodes. A stop returns the partial
     * total.
     */
    private long scanDirectory(String basePath) {
        long totalSize = 0;
        HashMap<File, List<PathNode>> pathNodeMap = new HashMap<>();
        if (trashRules != null) {
            for (TrashRule rule : trashRules) {
                if (stopped) {
                    return totalSize;
                }
                File rootDir = new File(basePath, rule.dirPath);
                if (!rootDir.exists()) {
                    continue;
                }
                // File equality compares path strings, so rules with the same dirPath under one
                // base share a single node list.
                List<PathNode> nodes = pathNodeMap.get(rootDir);
                if (nodes == null) {
                    nodes = new ArrayList<>();
                    nodes.add(new PathNode(rule));
                    pathNodeMap.put(rootDir, nodes);
                } else {
                    nodes.add(new PathNode(rule));
                }
            }
        }

        for (Map.Entry<File, List<PathNode>> entry : pathNodeMap.entrySet()) {
            if (stopped) {
                return totalSize;
            }
            File dir = entry.getKey();
            List<PathNode> nodes = entry.getValue();
            PathTreeScanner.scanTree(dir, nodes, 0);
            for (PathNode node : nodes) {
                if (stopped) {
                    return totalSize;
                }
                for (String matchedPath : node.matchedPaths) {
                    PathTreeScanner.addSizes(new File(matchedPath), node);
                }
                // A node is reported only when both its size and its file count are nonzero.
                if (node.size != 0 && node.fileCount != 0) {
                    totalSize += addTrashItem(dir, node);
                }
            }
        }
        return totalSize;
    }

    /**
     * Scans every root, then adds the sum to trashTotal under lock and reports the whole progress
     * share once at the end. rulesDone is set even when stopped, so finishIfDone can still run.
     */
    private long scanRules(int progress) {
        long totalSize = 0;
        if (!stopped) {
            for (String basePath : scanPaths) {
                totalSize += scanDirectory(basePath);
            }
            synchronized (lock) {
                trashTotal += totalSize;
            }
            session.updateProgress(progress, null);
        }
        rulesDone = true;
        finishIfDone();
        return totalSize;
    }

    /**
     * Returns null without querying the database when no root contains a directory; in that case
     * trashRules and excludedPaths are not loaded on this call. Directory names shared by several
     * roots are kept once. Package names are lower-cased before hashing but directory names are
     * not, so "com.Foo" is hashed as "com.foo" and maps back to "com.Foo".
     */
    private TrashBundle buildScanResult() {
        List<String> allPackages = new ArrayList<>();
        PackageManager pm = context.getPackageManager();

        List<ApplicationInfo> applications;
        try {
            // A failure is treated as no installed apps, and the directory listing still goes
            // ahead.
            applications = pm.getInstalledApplications(0);
        } catch (Exception e) {
            applications = Collections.emptyList();
        }

        for (ApplicationInfo app : applications) {
            allPackages.add(app.packageName);
        }

        List<String> allNames = new ArrayList<>();
        for (String basePath : scanPaths) {
            File baseDir = new File(basePath);
            String[] names = baseDir.list();
            if (names == null) {
                continue;
            }
            for (String name : names) {
                File child = new File(baseDir, name);
                if (child.isDirectory()) {
                    if (allNames.contains(name)) {
                        continue;
                    }
                    allNames.add(name);
                }
            }
        }
        if (allNames.isEmpty()) {
            return null;
        }

        // Directory names and package names are replaced by their hashes for the database lookup
        dirNames = new HashMap<>(allNames.size());
        for (int index = 0, total = allNames.size(); index < total; index++) {
            String dirName = allNames.get(index);
            // Each name is replaced in place by its hash, so allNames becomes the hash list passed
            // to the database.
            allNames.set(index, StringHasher.hashString(dirName));
            this.dirNames.put(allNames.get(index), dirName);
        }

        packageNames = new HashMap<>(allPackages.size());
        for (int index = 0, total = allPackages.size(); index < total; index++) {
            String packageName = allPackages.get(index);
            allPackages.set(index, StringHasher.hashString(packageName.toLowerCase()));
            this.packageNames.put(allPackages.get(index), packageName);
        }

        BoostDatabase database = BoostDatabase.getInstance();
        TrashBundle bundle = database.queryResults(allNames, allPackages, 1);
        trashRules = database.queryPathRows(allPackages, 1);

        if (excludedPaths == null) {
            excludedPaths = database.getExcludedDirNames();
        }
        return bundle;
    }
}

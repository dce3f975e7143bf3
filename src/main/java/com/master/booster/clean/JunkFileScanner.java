package com.master.booster.clean;

import android.content.Context;

import com.master.booster.clean.trash.FileCategory;
import com.master.booster.j.fileinfo.FileInfo;
import com.master.booster.j.fileinfo.FileInfoCache;
import com.master.booster.clean.model.BaseCleanItem;
import com.master.booster.net.FileCleaner;
import com.master.booster.apptask.MediaStoreFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Scans fixed locations under every sd root and records apk files there, reporting progress so
 * that each root's share is used up.
 */
public class JunkFileScanner extends ScanTask {
    /**
     * Some well-known directory names that might host important data.
     * Apk files under these directories will be skipped.
     */
    public static final String[] SKIP_DIRS = {
            ".android_secure",
            "openrecovery",
            "titaniumbackup",
            "titaniumbackup",
            "androidOptimizer/systembackup/"
    };

    /**
     * Clean-able types.
     */
    private final ArrayList<FileCategory> fileTypes = new ArrayList<FileCategory>();

    /**
     * Total size for individual type
     */
    private final Map<FileCategory, Long> sizeByType = new HashMap<FileCategory, Long>();

    /**
     * All matchers associated with current scan task.
     */
    private ArrayList<FileMatcher> matchers = new ArrayList<FileMatcher>();

    /**
     * The matcher that matched most recently.
     */
    private FileMatcher lastMatcher = null;

    /**
     * How many directories have been visited so far
     */
    private long visitedDirs = 0L;

    /**
     * Paths relative to an sd root. Those that exist are not scanned by the catch-all root group
     * built in scanRoot.
     */
    private String[] excludedDirs = new String[] {
            "/dcim",
            "/android/data",
            "/tencent",

            //针对所有手机/download/
            "/download",
            //针对所有手机/bluetooth/
            "/bluetooth",
            //针对所有手机/games/com.mojang/minecraftworlds/
            "/games/com.mojang/minecraftworlds",

            "/cloudagent/cache/dropbox",
            "/tapatalk4/cache/longterm",
            "/cloudagent/cache/root",
            "/.thumbnails",
    };

    /**
     * Names are relative to an sd root. scanRoot prefixes each with every root and scans only
     * those that exist.
     */
    private CleanGroup[] rules = new CleanGroup[] {
            new CleanGroup("/.android_msg/update/msg/apk", 1),
            new CleanGroup("/android/data", 2, Integer.MAX_VALUE, Integer.MAX_VALUE),

            new CleanGroup("/binco/download/dn-android.qbox.me/android/soft", 1),

            //支付宝
            new CleanGroup("/center.com.eg.android.AlipayGphone/cmd/download", 1),
            new CleanGroup("/download", 3, Integer.MAX_VALUE, Integer.MAX_VALUE),
            new CleanGroup("/bluetooth", 3, Integer.MAX_VALUE, Integer.MAX_VALUE),

            //HTC
            new CleanGroup("/htcmarket/app/data/apk", 3),
            new CleanGroup("/htcmarket/app/data/apk/003/002/001", 1),

            //联想
            new CleanGroup("/lesyncDownload/data/com.lenovo.leos.cloud.sync/apps/SUSDownload", 1),

            new CleanGroup("/PandaHome2/myphone/mybackup/app"),

            //微博
            new CleanGroup("/sina/weibo/SinaAppMarket/apk", 1),
            new CleanGroup("/system/apk/common/apk", 1),
            new CleanGroup("/system/apk/ru/apk", 1),

            //腾讯
            new CleanGroup("/tencent", 3),
            new CleanGroup("/tencent/opensdk/logs", 10),
            new CleanGroup("/games/com.mojang/minecraftworlds", 10),
            new CleanGroup("/tencent/cloudsdk/logs", 10),
            new CleanGroup("/tencent/wns/logs", 10),
            new CleanGroup("/tencent/tmassistantsdk/download", 2),
            new CleanGroup("/tencent/qqhd/plugin/market/apk", 1),
            new CleanGroup("/tencent/msflogs/com/tencent/mobileqq", 1),

            new CleanGroup("/android/data/com.linecorp.lgrgs/cache", 6),
            new CleanGroup("/android/data/com.linecorp.lgstage/cache", 6),

            //WPS
            new CleanGroup("/android/data/cn.wps.moffice_eng/.cache", 6),

            //百度阅读缓存
            new CleanGroup("/baidu/searchbox/books", 10),
            new CleanGroup("/baidu/flyflow/novel", 10),

            //dropbox
            new CleanGroup("/cloudagent/cache/dropbox", 10),
            //论坛
            new CleanGroup("/tapatalk4/cache/longterm", 10),
            //cache
            new CleanGroup("/cloudagent/cache/root", 10),

            //百度助手 软件下载检测
            new CleanGroup("/baidu/appSearch/downloads", 1),
    };

    private String currentRoot;

    /**
     * All sdcard root directories. For multiple sdcard devices
     */
    private final String[] sdRoots;


    /**
     * Recursively scan all the files under this clean group
     *
     * @param cleanGroup Clean-group to be scanned for trash specified of type
     * @param file       Current directory(file)
     * @param depth      The current scanning depth
     * @param size       The progress share assigned to the current file
     * @param isRoot     Whether the kept paths of the group still need to be checked
     * @return true if the directory is empty
     */
    private boolean scanDirectory(CleanGroup cleanGroup, File file, int depth, int size, boolean isRoot) {
        // Used only for the comparison with the group's kept paths below.
        String path = FileCleaner.normalizeName(file.getAbsolutePath(), sdRoots);

        // the signal is set to stop
        if (stopped) {
            // Still reports this node's share, so the progress total is reached after a stop.
            session.updateProgress(size, file.getAbsolutePath());
            return false;
        }
        if (!file.isDirectory()) {
            // A plain file is matched directly. It never counts as an empty directory.
            applyMatchers(file);
            session.updateProgress(size, file.getAbsolutePath());
            return false;
        }

        // over MAX depth
        if (depth > cleanGroup.type) {
            // The group root is depth 1, so type 1 lists only the root's own entries and cuts off
            // its subdirectories (depth 2).
            session.updateProgress(size, file.getAbsolutePath());
            return false;
        }
        // not to scan
        if (isRoot) {
            // An exact match with a kept path skips the whole directory. A kept path below this
            // one means children must be checked too. Otherwise no child needs the check.
            isRoot = false;
            for (String excludedPath : cleanGroup.paths) {
                if (excludedPath.startsWith(path)) {
                    if (excludedPath.equals(path)) {
                        // 主目录，整个目录不进行扫描
                        session.updateProgress(size, file.getAbsolutePath());
                        return false;
                    } else {
                        isRoot = true;
                        break;
                    }
                }
            }
        }
        ++visitedDirs;

        File[] files = file.listFiles();
        int maxCount = cleanGroup.maxCount;
        // For a checked group, every file directly under the group root is matched.
        if (cleanGroup.checked && depth == 1) {
            maxCount = Integer.MAX_VALUE;
        }
        // An empty or unlistable directory returns true, which the parent counts in checkedCount.
        if (files == null || files.length <= 0) {
            session.updateProgress(size, file.getAbsolutePath());
            return true;
        }

        int fileCount = 0;
        final int count = files.length;

        // distributes size to our children
        int totalChildSize = size;

        int checkedCount = 0;
        for (int i = 0; i < count; ++i) {
            if (stopped)
                return false;

            // split the size into parts, using
            // |s1 + s2 + .. + sn = s0| (S = sn)
            int childSize = proportionalShare(size, i, count);
            // Files past the cap are not matched, and their share stays in totalChildSize.
            if (files[i].isFile() && fileCount < maxCount) {
                // once a matcher recognizes a file, all files of this directory are scanned
                if (applyMatchers(files[i])) {
                    // One match lifts the cap for the remaining siblings in this directory.
                    maxCount = Integer.MAX_VALUE;
                }
                session.updateProgress(childSize, files[i].getAbsolutePath());
                ++fileCount;
                totalChildSize -= childSize;
            } else if (files[i].isDirectory()) {
                // Subdirectories are entered until minCount of them have turned out empty. For a
                // checked group at depth 1 all of them are entered.
                if (checkedCount < cleanGroup.minCount || (cleanGroup.checked && depth == 1)) {
                    if (scanDirectory(cleanGroup, files[i], depth + 1, childSize, isRoot)) {
                        ++checkedCount;
                    }
                    // Skipped directories keep their share in totalChildSize, which is reported
                    // after the loop.
                    totalChildSize -= childSize;
                }
            }
        }

        // reports the share that was not handed to any child
        if (totalChildSize > 0)
            session.updateProgress(totalChildSize, files[count - 1].getAbsolutePath());
        // A directory with entries always reports false, even if nothing in it matched.
        return false;
    }

    /**
     * Applies all matchers over the given file
     *
     * @return true if some file matcher(s) recognized the given file
     */
    private boolean applyMatchers(File file) {
        String path = FileCleaner.normalizeName(file.getAbsolutePath(), sdRoots);
        file = new File(path);
        boolean found = false;
        // The most recent matcher is tried first. The loop below skips it, so no matcher runs
        // twice on one file.
        if (lastMatcher != null) {
            boolean result = lastMatcher.matches(file);
            found = found || result;
            if (result)
                return true;
        }

        for (int i = 0; i < matchers.size(); ++i) {
            FileMatcher matcher = matchers.get(i);
            if (matcher == lastMatcher)
                continue;

            if ((found = matcher.matches(file))) {
                // The first matcher that hits becomes lastMatcher for the next file.
                lastMatcher = matcher;
                break;
            }
        }
        return found;
    }

    /**
     * Recorded the given apk file.
     *
     * @param path The apk file path
     * @return True if this file is apk and we have recorded successfully.
     */
    private boolean recordApk(String path) {
        if (stopped) {
            return false;
        }

        BaseCleanItem item = null;
        // No cached info or no item means the file is not recorded and false is returned.
        FileInfo info = FileInfoCache.getInstance().getInfo(path);
        if (info != null) {
            item = info.toScanItem();
        }

        if (item == null) {
            return false;
        }

        // Stop is checked again after the lookup, so nothing is added once stopped is set.
        if (!stopped) {
            final FileCategory category = FileCategory.APK_FILE;
            // Cannot unbox null: ApkMatcher exists only when APK_FILE was passed in, and the
            // constructor seeds its total with 0L.
            long typeSize = sizeByType.get(category);
            sizeByType.put(category, typeSize + item.fileSize);

            store.addItem(category, item);
        }
        return true;
    }

    /**
     * Scans all the storage(s) specified by this JunkFileScanner.
     */
    private void scanAll(int size) {
        if (stopped)
            return;

        // OK. No sdcard was avaliable now.
        if (!FileCleaner.hasAnyFiles(sdRoots)) {
            // With no files on any root, the totals for every requested type are reported and the
            // whole share is used up.
            for (FileCategory type : fileTypes)
                session.onItemDone(type, sizeByType.get(type));
            session.updateProgress(size, null);
            return;
        }

        // all the matchers are unavaliable
        if (matchers.size() == 0) {
            // matchers is empty unless APK_FILE was requested.
            session.updateProgress(size, null);
            for (FileCategory type : fileTypes) {
                if (type == FileCategory.APK_FILE ||
                        type == FileCategory.LOG_FILE ||
                        type == FileCategory.LARGE_FILE ||
                        type == FileCategory.TEMP_FILE)
                    session.onItemDone(type, 0L);
            }
            return;
        }

        final int rootCount = sdRoots.length;
        if (rootCount == 0)
            session.updateProgress(size, null);
        // now gives out the PROGRESS to all sdcard(s)
        final int[] sizes = distributeByFileCount(null, sdRoots, size);
        for (int i = 0; i < rootCount; ++i)
            scanRoot(sdRoots[i], sizes[i]);
    }

    /**
     * Scans all the predefined locations in the storage
     *
     * @param root the sdcard root directory
     * @param size the alloted size for the root(to its descendants)
     */
    private void scanRoot(String root, int size) {
        // ApkMatcher resolves SKIP_DIRS against this root.
        this.currentRoot = root;
        final int MAX_DEPTH = 4;
        final int MAX_FILE_COUNT = 30;
        final int MAX_DIR_COUNT = 15;

        ArrayList<CleanGroup> toScans = new ArrayList<CleanGroup>();
        // Catch-all group over the whole root: depth 4, capped at 30 files and 15 subdirectories.
        // Being checked, its first level is not capped.
        CleanGroup exGroup = new CleanGroup(root, MAX_DEPTH, MAX_FILE_COUNT, MAX_DIR_COUNT);
        exGroup.setChecked(true);
        for (String pathName : excludedDirs) {
            File pathFile = new File(root + pathName);
            if (pathFile.exists()) {
                exGroup.addPath(root + pathName);
            }
        }

        for (int i = 0; i < rules.length; i++) {
            // The root prefix is applied to the copy, not to the entry in rules.
            CleanGroup cleanGroup = rules[i].copy();
            cleanGroup.name = root + cleanGroup.name;
            File pathFile = new File(cleanGroup.name);
            if (pathFile.exists()) {
                toScans.add(cleanGroup);
            }
        }

        // The catch-all group goes last, so it gets the final share.
        toScans.add(exGroup);

        int count = toScans.size();
        for (int i = 0; i < count; i++) {
            int partialSize = proportionalShare(size, i, count);

            CleanGroup cleanGroup = toScans.get(i);
            scanDirectory(cleanGroup, new MediaStoreFile(cleanGroup.name), 1, partialSize, true);
        }
    }

    @Override
    public void onProgress(int size) {
        // The four types are reported after all roots are done. Each get is non-null because every
        // requested type was seeded with 0L.
        scanAll(size);

        for (FileCategory category : fileTypes) {
            if (category == FileCategory.APK_FILE ||
                    category == FileCategory.LOG_FILE ||
                    category == FileCategory.LARGE_FILE ||
                    category == FileCategory.TEMP_FILE)
                session.onItemDone(category, sizeByType.get(category));
        }
    }

    /**
     * The base class for all file matchers.
     */
    private abstract class FileMatcher {
        abstract boolean matches(File file);
    }


    /**
     * Matches *.apk files
     */
    private final class ApkMatcher extends FileMatcher {
        @Override
        boolean matches(File file) {
            String path = file.getAbsolutePath();

            if (path.endsWith(".apk")) {
                // 暂时针对系统备份删除我们不记录
                for (String skipDir : SKIP_DIRS) {
                    // An apk under a skip directory of the current root is not matched. It is not
                    // recorded and does not lift the file cap.
                    File skipPathfile = new File(currentRoot, skipDir);
                    if (path.startsWith(skipPathfile.getAbsolutePath())) {
                        return false;
                    }
                }

                // Returns true even when recordApk records nothing, so the cap is still lifted.
                recordApk(path);
                return true;
            }
            return false;
        }
    }

    /**
     * Constructs a new instance that should be used to scan
     * the given sdcard and extract trash of the given type.
     */
    public JunkFileScanner(Context context, TrashHandler handler, FileCategory[] types) {
        super(context, handler);

        // Needs at least one root and one type, or the constructor throws.
        sdRoots = handler.getPaths();
        if (sdRoots == null || sdRoots.length == 0)
            throw new IllegalArgumentException("没SD卡，不扫了");

        if (types == null || types.length == 0)
            throw new IllegalArgumentException("未传入合适类型");

        for (FileCategory cleanType : types) {
            fileTypes.add(cleanType);
            // Only APK_FILE gets a matcher. Other requested types only report their seeded totals.
            if (FileCategory.APK_FILE == cleanType)
                this.matchers.add(new ApkMatcher());

            sizeByType.put(cleanType, 0L);
        }
    }
}

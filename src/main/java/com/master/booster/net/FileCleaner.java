/*
 * Static file helpers for the cleaner: deleting trees, counting files and bytes, listing storage
 * roots and child directories, and normalising names. Most operations take one of two routes
 * chosen by isAccelerateEnabled. When AccelerateCore is initialised they call its CleanService;
 * otherwise they walk java.io.File directly with depth limits. The clean items and PathTreeScanner
 * go through these helpers and never touch the service themselves. The only shared state is the
 * enabled flag, which this class never reassigns.
 */
package com.master.booster.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.daldato.acceleratecore.AccelerateCore;
import com.daldato.acceleratecore.logic.clean.api.CleanPathsProvider;
import com.daldato.acceleratecore.logic.clean.api.CleanResult;
import com.daldato.acceleratecore.logic.clean.api.CleanService;
import com.master.booster.service.cache.AppEntry;
import com.master.booster.service.cache.AppInfoCache;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FileCleaner {

    private static boolean enabled = true;

    /**
     * Lowercases a file name, except for a leading prefix from upcases, which keeps its case.
     * Prefixes are tried in order with case-sensitive startsWith, the first match wins, and null
     * or empty prefixes are ignored. For example, "DCIMPhoto.JPG" with {"DCIM"} gives
     * "DCIMphoto.jpg", while with no matching prefix the whole name becomes "dcimphoto.jpg".
     */
    public static String normalizeName(String fn, String[] upcases) {
        // Null input stays null. A null prefix array means plain lowercasing and is checked before
        // the empty-name case.
        if (fn == null) {
            return null;
        }
        
        if (upcases == null) {
            return fn.toLowerCase();
        }
        
        if (fn.isEmpty()) {
            return fn;
        }
        
        for (String prefix: upcases) {
            if ((prefix != null) && (false == prefix.isEmpty())
                    && (fn.startsWith(prefix))) {
                int prefixLength = prefix.length();
                int len = fn.length();
                if (prefixLength == len) {
                    return fn;
                }
                
                String ext = fn.substring(prefixLength, len);
                if (ext.isEmpty()) {
                    return fn;
                }
                
                String ext2 = ext.toLowerCase();
                // Returns the original instance when the remainder is already lowercase, so no new
                // string is built.
                if (ext2.equals(ext)) {
                    return fn;
                }
                
                return prefix.concat(ext2);
            }
        }
        
        return fn.toLowerCase();
    }
    
    /**
     * Deletes bottom-up every file in the tree that the filter accepts, then every directory that
     * ends up empty, using an explicit stack instead of recursion. Subdirectories are never passed
     * to the filter. A directory delete that fails because files remain is ignored, so rejected
     * files and their parent directories stay.
     */
    private static void deleteMatching(File parent, final FilenameFilter filter) {
        if ((parent == null) || (filter == null)) {
            return;
        }
        
        // Null or missing input does nothing. A single file is deleted only if the filter accepts
        // it.
        if (false == parent.exists()) {
            return;
        }
        
        if (parent.isFile()) {
            if (filter.accept(parent.getParentFile(), parent.getName())) {
                parent.delete();
            }
            
            return;
        }

        // Holds directories whose children have already been pushed. When one reaches the top
        // again, its subtrees are done and it can be removed.
        List<File> expandedDirs = new ArrayList<File>();
        Stack<File> deleteStacks = new Stack<File>();
        deleteStacks.push(parent);
        File[] files = null;
        // Trace for A holding file f and directory B, where B holds file g. A is listed, B is
        // pushed and f is deleted. A is no longer on top, so it is marked expanded. B is listed, g
        // is deleted, and B, still on top, is deleted. A then reappears as expanded and is
        // deleted.
        while (deleteStacks.isEmpty() == false) {
            File top = deleteStacks.peek();
            if (expandedDirs.contains(top)) {
                top.delete();
                deleteStacks.pop();
                expandedDirs.remove(top);
                continue;
            }

            if (top.isFile()) {
                // will never reach here, for safety
                top.delete();
                deleteStacks.pop();
                continue;
            }
            
            // now found a directory 
            if (top.isDirectory()) {
                files = top.listFiles();
                if (files != null && files.length != 0) {
                    File child = null;
                    for (int i = 0; i < files.length; ++i) {
                        child = files[i];

                        // Subdirectories are deferred so their contents are emptied before the
                        // directory delete is attempted.
                        if (child.isDirectory()) {
                            // delay deletion
                            deleteStacks.push(child);
                            continue;
                        }
                        
                        if (filter.accept(top, child.getName())) {
                            child.delete();
                        }
                    }
                }

                // No subdirectory was pushed, so this directory's files are already handled and it
                // can be deleted now.
                if (top == deleteStacks.peek()) {
                    top.delete();
                    deleteStacks.pop();
                } else {
                    expandedDirs.add(top);
                }
            } else {
                top.delete();
                deleteStacks.pop();
            }
        }
    }
    /**
     * True only while the flag is set and AccelerateCore has been initialised. Every
     * service-backed branch depends on this check.
     */
    public static boolean isAccelerateEnabled() {
        return enabled && (AccelerateCore.isInitialized());
    }
    
    /**
     * A plain file is deleted directly and File.delete's result is returned. A directory is passed
     * by absolute path, with suffix, to CleanService.matches, whose result is returned. Null or
     * missing input returns false.
     */
    public static boolean deleteFileFor(File from, String suffix) {
        if ((from == null) || (from.exists() == false)) {
            return false;
        }
        
        if (from.isFile()) {
            return from.delete();
        }
        
        CleanService svc = (CleanService) AccelerateCore.getInstance().locate(CleanService.class);
        return svc.matches(from.getAbsolutePath(), suffix);
    }
    
    /**
     * True as soon as one parent lists at least one entry, file or directory. A parent that gives
     * a null listing is skipped.
     */
    public static boolean hasAnyFiles(String[] parents) {
        if (parents == null) {
            return false;
        }
        
        for (String p: parents) {
            File[] children = new File(p).listFiles();
            if ((children != null) && children.length > 0) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * @return {file count, total size}
     */
    public static long[] getDirStats(File root, int sizeMaxDepth) {
        // A depth limit of zero or less returns {0, 0} without touching the file system or the
        // service.
        if (sizeMaxDepth <= 0) {
            return new long[2];
        }
        
        // The service result is returned as it is, and the local walk starts at depth 0.
        if (isAccelerateEnabled()) {
            return getDirStatsFromService(root, sizeMaxDepth);
        } else {
            return computeStats(root, 0, sizeMaxDepth);
        }
    }
    
    /**
     * A plain file counts as one file of its length. A directory is listed only while deep + 1 <
     * maxDepth, so maxDepth 1 yields {0, 0} for a directory and maxDepth 2 counts only its direct
     * files. With the limit of 10 that addSizes passes, the top nine directory levels are counted.
     */
    private static long[] computeStats(File file, int deep, int maxDepth) {
        if ((file == null) || (file.exists() == false)) {
            return new long[2];
        }

        long fileCount = 0L;
        long fileSize = 0L;
        if (file.isFile()) {
            fileCount = 1L;
            fileSize = file.length();
        } else if((deep + 1) < maxDepth) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File f: children) {
                    // Files are tallied inline, which avoids a recursive call per file.
                    if (f.isFile()) {
                        fileCount += 1L;
                        fileSize += f.length();
                        continue;
                    }

                    long[] resultStats = computeStats(f, deep + 1, maxDepth);
                    fileCount += resultStats[0];
                    fileSize += resultStats[1];
                }
            }
        }
        
        return new long[] {fileCount, fileSize};
    }
    
    @SuppressLint("NewApi")
    public static String[] getStoragePaths(Context ctx) {
        String[] storages = null;
        // getVolumePaths is looked up on StorageManager by reflection. The caught exceptions are
        // printed and leave storages null, so the fallback below runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                StorageManager sm = (StorageManager)ctx.getSystemService(Context.STORAGE_SERVICE);
                Method m = StorageManager.class.getMethod("getVolumePaths");
                m.setAccessible(true);
                storages = (String[])m.invoke(sm);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        
        // fall back to the primary external storage
        if ((storages == null) && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))) {
            File sdCard = Environment.getExternalStorageDirectory();
            if (sdCard.exists()) {
                storages = new String[] {sdCard.getAbsolutePath()};
            }
        }
        
        List<String> validStorages = new ArrayList<String>();
        // Only roots that are directories with at least one entry are kept, so empty or unreadable
        // volumes drop out.
        if ((storages != null) && (storages.length > 0)) {
            for (String root: storages) {
                File rootPath = new File(root);
                if (rootPath != null && rootPath.isDirectory()) {
                    String[] children = rootPath.list();
                    if ((children != null) && (children.length > 0)) {
                        validStorages.add(root);
                    }
                }
            }
        }
        
        // Returns null, never an empty array, when no usable root remains.
        if (validStorages.isEmpty()) {
            return null;
        }
        
        return validStorages.toArray(new String[validStorages.size()]);
    }
    
    /**
     * Deletes the whole tree: the filter accepts every name, so every file is removed, then every
     * emptied directory.
     */
    public static void deleteRecursively(File trash) {
        FilenameFilter alwaysTrap = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return true;
            }
        };
        
        deleteMatching(trash, alwaysTrap);
    }
    
    /**
     * Through the service, this asks CleanService.getPaths for one level and returns the
     * provider's file paths. Locally, it returns the names, not full paths, of child directories.
     * Returns null for a missing root, a null provider or an unreadable directory.
     */
    public static String[] getCleanableDirs(File currentRoot) {
        if (isAccelerateEnabled()) {
            return getDirsFromService(currentRoot);
        } else {
            return listSubDirs(currentRoot);
        }
    }
    
    /**
     * @param sizeMaxDepth to limit scan dir layers
     * @return directory's size
     */
    public static long getSize(File targetPath, int sizeMaxDepth) {
        // Follows the same depth rule as computeStats: a limit of 0 or less returns 0, 1 returns 0
        // for a directory, and 2 sums only direct files.
        if (sizeMaxDepth <= 0) {
            return 0L;
        }
        
        return computeSize(targetPath, 0, sizeMaxDepth);
    }

    private static long computeSize(File targetPath, int deep, int maxDepth) {
        if ((targetPath == null) || (false == targetPath.exists())) {
            return 0L;
        }
        
        long size = 0L;
        if (targetPath.isDirectory()) {
            if ((deep + 1) < maxDepth) {
                File[] children = targetPath.listFiles();
                if (children != null) {
                    for (int i = 0; i < children.length; ++i) {
                        // Entries that are neither directories nor files add nothing.
                        if (children[i].isDirectory()) {
                            size += computeSize(children[i], deep + 1, maxDepth);
                        } else if (children[i].isFile()) {
                            size += children[i].length();
                        } else {
                            continue;
                        }
                    }
                }
            }
        } else if (targetPath.isFile()) {
            size += targetPath.length();
        }
        
        return size;
    }

    /**
     * Returns the package names of the cached sized apps in cache order, skipping one hard-coded
     * package name.
     */
    public static List<String> getAppPackageNames() {
        List<AppEntry> cachedApps = AppInfoCache.getSizedAppsList();

        List<String> pnames = new ArrayList<String>();
        for (AppEntry entry: cachedApps) {
            if ("com.psafe.msuite".equals(entry.packageName)) {
                continue;
            }
            pnames.add(entry.packageName);
        }

        return pnames;
    }

    /**
     * Null or missing roots give {0, 0}, and a plain file gives {1, its length}. For a directory,
     * the two slots are filled from the CleanResult of CleanService.clean with the depth limit:
     * cleaned bytes first, total bytes second. A null result leaves {0, 0}.
     */
    public static long[] getDirStatsFromService(File root, int maxDepth) {
        if ((root == null) || (false == root.exists())) {
            return new long[] {0L, 0L};
        }
        
        long trashSize = 0;
        long trashFiles = 0;
        
        if (root.isFile()) {
            trashFiles = 1;
            trashSize = root.length();
        } else {
            CleanService svc = (CleanService) AccelerateCore.getInstance().locate(CleanService.class);
            CleanResult cr = svc.clean(root.getAbsolutePath(), maxDepth);
            if (cr != null) {
                trashFiles = cr.getCleanedBytes();
                trashSize = cr.getTotalBytes();
            }
        }

        return new long[] {trashFiles, trashSize};
    }

    private static String[] getDirsFromService(File currentRoot) {
        if ((currentRoot == null) || (false == currentRoot.exists())) {
            return null;
        } else {
            CleanService svc = (CleanService) AccelerateCore.getInstance().locate(CleanService.class);
            // A depth of 1 asks only for the level directly under the root.
            CleanPathsProvider provider = svc.getPaths(currentRoot.getAbsolutePath(), 1);
            if (provider == null) {
                return null;
            } 
            
            return provider.getFilePaths();
        }
    }
    
    private static String[] listSubDirs(File currentRoot) {
        if ((currentRoot == null) || (false == currentRoot.exists())) {
            return null;
        }
        
        // The filter keeps only entries that are directories, so plain files never appear in the
        // result.
        return currentRoot.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return new File(dir, name).isDirectory();
            }
        });
    }
}

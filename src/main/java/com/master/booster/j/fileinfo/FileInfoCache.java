/*
 * Caches file metadata by path, using the size, the modification time and package details parsed
 * through PackageUtils. getInfo reuses a cached entry while the file length is unchanged and
 * parses the file again otherwise. The singleton is created under a static lock and fetches the
 * storage roots from FileCleaner at construction.
 */
package com.master.booster.j.fileinfo;

import com.master.booster.BoostApplication;
import com.master.booster.apptask.PackageUtils;
import com.master.booster.net.FileCleaner;

import java.io.File;
import java.util.HashMap;

public class FileInfoCache {

    private static FileInfoCache instance;
    private static Object lock = new Object();
    /**
     * Keyed by the path string as passed in; entries are replaced but never removed.
     */
    private HashMap<String, FileInfo> cache;
    private String[] storageRoots;
    private FileInfoCache() {
        cache = new HashMap<>();
        storageRoots = null;
        storageRoots = FileCleaner.getStoragePaths(BoostApplication.getAppContext());
    }

    public static FileInfoCache getInstance(){
        synchronized (lock){
            // The null check runs inside the lock, so only one instance is created.
            if(instance==null)instance = new FileInfoCache();
        }
        return instance;
    }

    private void putCache(FileInfo info){
        if(info==null||info.path==null)return;
        cache.put(info.path,info);
    }
    private FileInfo loadInfo(String path){
        if(path==null)return null;
        File file = new File(path);
        if(!file.exists() || !file.isFile()){
            return null;
        }
        // Status stays 0 when the file parses as a package and becomes 1 when PackageUtils returns
        // null; the package fields then stay null.
        FileInfo info = new FileInfo();
        info.path = path;
        info.lastModified = file.lastModified();
        info.size = file.length();
        PackageUtils.AppInfo apkInfo = PackageUtils.getPackageInfo(BoostApplication.getAppContext(),path);
        if(apkInfo==null){
            info.status=1;
        }else{
            info.packageName = apkInfo.packageName;
            info.label = apkInfo.appName;
            info.versionCode = apkInfo.versionCode;
            info.version = apkInfo.versionName;
        }
        return info;
    }

    public FileInfo getInfo(String path){
        if(path==null)return null;
        File file = new File(path);
        if(!file.exists() || !file.isFile()){
            return null;
        }
        // reuse the cached entry while the file size is unchanged
        FileInfo cached = cache.get(path);
        if(cached!=null&&cached.size==file.length()) return cached;
        // Example: the cached entry recorded 5000 bytes and the file now has 5200, so it is parsed
        // again and the new entry overwrites the old; a same-length rewrite would return the old
        // entry.
        FileInfo newOne = loadInfo(path);
        if(newOne!=null)putCache(newOne);
        return newOne;
    }
}

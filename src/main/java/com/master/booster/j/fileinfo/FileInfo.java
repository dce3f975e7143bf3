/*
 * Holds the scanned metadata of one file, filled by FileInfoCache from the file and its parsed
 * package. toScanItem converts it into a FlaggedCleanItem for the cleaning list, and the item is
 * marked installed when AppManager knows the package.
 */
package com.master.booster.j.fileinfo;

import com.master.booster.BoostApplication;
import com.master.booster.j.appmanager.AppInfo;
import com.master.booster.j.appmanager.AppManager;
import com.master.booster.clean.model.FlaggedCleanItem;

import java.io.File;

public class FileInfo {
    public int status;
    public String path;
    public int versionCode;
    public String version;
    public String packageName;
    public String label;
    public long lastModified;
    public long size;

    /**
     * Returns null when the path is missing or not a regular file. Fields go to differently named
     * item fields: version name into path, package name into dataPath, label into cachePath,
     * modification time into size, and byte size into fileSize.
     */
    public FlaggedCleanItem toScanItem(){
        if(path==null) return null;
        File f = new File(path);
        if(!f.exists()||!f.isFile())return null;
        FlaggedCleanItem item = new FlaggedCleanItem();
        item.filePath = this.path;
        item.deleted=false;
        item.flags=status;
        item.level=versionCode;
        item.path=version;
        item.dataPath=packageName;
        item.cachePath=label;
        item.size=lastModified;
        item.fileCount=1;
        item.fileSize=size;
        item.installed=false;
        item.checked=item.enabled=false;
        // getAppInfo applies no installed or enabled filter, so any cached entry, even one marked
        // not installed, sets flags to 4 and enables and checks the item.
        if(packageName!=null){
            AppInfo appInfo = AppManager.getInstance(BoostApplication.getAppContext()).getAppInfo(packageName);
            if(appInfo!=null){
                // the package of this file is already installed
                item.flags=4;
                item.installed=true;
                item.checked=item.enabled=true;
            }
        }
        return item;
    }
}

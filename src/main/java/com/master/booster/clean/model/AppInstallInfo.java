/*
 * Holds one install/uninstall record with suggestion codes, descriptions, timing and locale
 * fields, plus a list of package name and version pairs that toString flattens into one string.
 */
package com.master.booster.clean.model;

import java.util.ArrayList;
import java.util.List;

public class AppInstallInfo {
    public String id = "-1";
    public int type;
    public int localId;
    public int installSuggestion;
    public String installDescription;
    public int uninstallSuggestion;
    public String uninstallDescription;
    public long updateTime;
    public String path;
    public String description;
    public long descriptionId;
    public String localDescription;
    public int localeIndex;
    public String extra;
    public int status;
    public long installTime;
    public String packageName;
    /**
     * Never null after construction. Entries come from createPkgInfo because PkgInfo is an inner
     * class.
     */
    public List<PkgInfo> packages = new ArrayList<PkgInfo>();

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();
        // Each package is rendered as "[packageName,version]" and appended with no separator, so
        // two entries give "[a,1][b,2]".
        for (int i = 0; i < packages.size(); i++) {
            StringBuffer single = new StringBuffer();
            single.append("[");
            PkgInfo info = packages.get(i);
            sb.append(single.append(info.packageName).append("," + info.version).append("]"));
        }

        return "id = " + id + ",update time = " + updateTime + ",path = " + path + ",desc = " + description
                + ", instSugg = " + installSuggestion +
                ",instDesc = " + installDescription + "uninSugg = " + uninstallSuggestion + "uninDesc = "
                + uninstallDescription + " , type = " + type
                + "lid = " + localId + ",pkginfo = " + sb;
    }

    /**
     * PkgInfo is a non-static inner class, so code outside needs this factory or an enclosing
     * instance to create one. The new object is not added to packages.
     */
    public PkgInfo createPkgInfo() {
        return new PkgInfo();
    }

    public class PkgInfo {
        public String version;
        public String packageName;
        public String name;
    }
}

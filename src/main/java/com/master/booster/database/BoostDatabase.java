package com.master.booster.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.master.booster.BoostApplication;
import com.master.booster.apptask.PathUtils;
import com.master.booster.clean.model.AppInstallInfo;
import com.master.booster.clean.model.FilePathBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The trash-rule database "CTD", installed from the assets by TrashDbCopier. Folder and package names are
 * looked up by their StringHasher hashes. Tables (the columns are those the row readers read):
 * <ul>
 * <li>trash (TrashItem): trash folders of installed apps; b = package hash, d = relative path;</li>
 * <li>residue (AppTrashItem): folders that uninstalled apps leave behind; c = package hashes joined by "+",
 * e = relative path;</li>
 * <li>rule (TrashRule): regex sub-paths of installed apps; c = package hash, d = folder under the storage
 * root, e = regex sub-path;</li>
 * <li>category (TrashCategory): folders the scans leave alone; d = KIND_EXCLUDED_DIR or KIND_KEYWORD.</li>
 * </ul>
 * In trash and residue, l = hash of the first folder of the path; in trash, residue and rule, m = the scan
 * level of the row. cloud_trash and cloud_residue, alike, keep the cloud answers until resetTable.
 */
public class BoostDatabase {

    private static final int KIND_EXCLUDED_DIR = 0;

    private static final int KIND_KEYWORD = 1;

    // where a row comes from (its sourceType): 0 = shipped, 1 = cloud
    private static final int SOURCE_CLOUD = 1;

    private static BoostDatabase instance;

    private final SQLiteDatabase db;

    private BoostDatabase() {
        TrashDbCopier.copyDatabase();
        db = SQLiteDatabase.openDatabase(BoostApplication.getAppContext().getDatabasePath("CTD").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
    }

    public static synchronized BoostDatabase getInstance() {
        if (instance == null) {
            instance = new BoostDatabase();
        }
        return instance;
    }

    /**
     * The standard folders of the storage root, kept even when empty.
     */
    public static String[] getExcludedDirs() {
        return new String[]{
                "/" + Environment.DIRECTORY_ALARMS,
                "/" + Environment.DIRECTORY_DCIM,
                "/" + Environment.DIRECTORY_DOCUMENTS,
                "/" + Environment.DIRECTORY_DOWNLOADS,
                "/" + Environment.DIRECTORY_MOVIES,
                "/" + Environment.DIRECTORY_MUSIC,
                "/" + Environment.DIRECTORY_NOTIFICATIONS,
                "/" + Environment.DIRECTORY_PICTURES,
                "/" + Environment.DIRECTORY_PODCASTS,
                "/" + Environment.DIRECTORY_RINGTONES,
        };
    }

    private static String inList(Collection<String> values) {
        StringBuilder sb = new StringBuilder("(");
        for (String value : values) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            DatabaseUtils.appendEscapedSQLString(sb, value);
        }
        return sb.append(')').toString();
    }

    // the rows of a table and of its cloud twin
    private Cursor select(String table, String where) {
        return db.rawQuery("SELECT * FROM " + table + " WHERE " + where
                + " UNION ALL SELECT * FROM cloud_" + table + " WHERE " + where, null);
    }

    private List<AppTrashItem> queryResidue(String where, Filter<AppTrashItem> filter) {
        Cursor cursor = select("residue", where);
        try {
            return AppTrashItem.fromCursor(cursor, filter);
        } finally {
            cursor.close();
        }
    }

    private List<TrashItem> queryTrash(String where) {
        Cursor cursor = select("trash", where);
        try {
            return TrashItem.fromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * The rows under the given first-level folders: groups = residue of the apps that are not installed,
     * items = trash of the installed apps.
     */
    public TrashBundle queryResults(List<String> dirHashes, List<String> pkgHashes, int level) {
        String dirs = "l IN " + inList(dirHashes) + " AND m <= " + level;
        List<AppTrashItem> groups = queryResidue(dirs, new WhitelistFilter(pkgHashes));
        List<TrashItem> items = queryTrash(dirs + " AND b IN " + inList(pkgHashes));
        return new TrashBundle(groups, items);
    }

    /**
     * The regex sub-path rules of the installed apps.
     */
    public List<TrashRule> queryPathRows(List<String> pkgHashes, int level) {
        Cursor cursor = db.rawQuery("SELECT * FROM rule WHERE c IN " + inList(pkgHashes)
                + " AND m <= " + level, null);
        try {
            return TrashRule.fromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * All the rows of each first-level folder, keyed by the folder as "/name".
     */
    public Map<String, TrashBundle> buildResultMap(List<String> dirHashes, int level,
                                                   HashMap<String, String> hashToDir) {
        Map<String, TrashBundle> results = new HashMap<String, TrashBundle>();
        for (String dirHash : dirHashes) {
            String where = "l = " + DatabaseUtils.sqlEscapeString(dirHash) + " AND m <= " + level;
            List<AppTrashItem> groups = queryResidue(where, null);
            List<TrashItem> items = queryTrash(where);
            if (groups.isEmpty() && items.isEmpty()) {
                continue;
            }
            results.put(PathUtils.formatPath(hashToDir.get(dirHash)), new TrashBundle(groups, items));
        }
        return results;
    }

    private List<TrashCategory> queryCategories(int kind) {
        Cursor cursor = db.rawQuery("SELECT * FROM category WHERE d = " + kind, null);
        try {
            return TrashCategory.fromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    private List<FilePathBean> toPathBeans(List<TrashCategory> categories) {
        List<FilePathBean> beans = new ArrayList<FilePathBean>(categories.size());
        for (TrashCategory category : categories) {
            FilePathBean bean = new FilePathBean();
            bean.id = category.id;
            bean.path = category.path;
            beans.add(bean);
        }
        return beans;
    }

    /**
     * The relative paths ("/name/...") that the scans skip.
     */
    public String[] getExcludedDirNames() {
        List<TrashCategory> categories = queryCategories(KIND_EXCLUDED_DIR);
        String[] paths = new String[categories.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = categories.get(i).path;
        }
        return paths;
    }

    public List<FilePathBean> queryExcludedDirs() {
        return toPathBeans(queryCategories(KIND_EXCLUDED_DIR));
    }

    /**
     * Folders that the deep scan leaves alone wherever it meets them.
     */
    public List<FilePathBean> queryKeywords() {
        return toPathBeans(queryCategories(KIND_KEYWORD));
    }

    /**
     * Forgets the cloud answers.
     */
    public void resetTable() {
        db.delete("cloud_trash", null, null);
        db.delete("cloud_residue", null, null);
    }

    /**
     * Keeps the cloud answers for the asked paths, when they were asked for this version of the database:
     * an install suggestion becomes a trash row of each package, an uninstall suggestion one residue row
     * of all its packages.
     */
    public void dispatchUpdate(List<String> paths, List<AppInstallInfo> items, int ver) {
        if (db.getVersion() != ver) {
            return;
        }
        db.beginTransaction();
        try {
            for (String path : paths) {
                String[] args = new String[]{PathUtils.formatPath(path)};
                db.delete("cloud_trash", "d = ? COLLATE NOCASE", args);
                db.delete("cloud_residue", "e = ? COLLATE NOCASE", args);
            }
            for (AppInstallInfo info : items) {
                if (info.packages.isEmpty()) {
                    continue;
                }
                int id;
                try {
                    id = Integer.parseInt(info.id);
                } catch (NumberFormatException e) {
                    continue;
                }
                String path = PathUtils.formatPath(info.path);
                String[] segments = PathUtils.cleanPath(path).split("/");
                String dirHash = StringHasher.hashString(segments[0]);
                StringBuilder pkgHashes = new StringBuilder();
                for (AppInstallInfo.PkgInfo pkg : info.packages) {
                    String pkgHash = StringHasher.hashString(pkg.packageName);
                    pkgHashes.append(pkgHashes.length() == 0 ? "" : "+").append(pkgHash);
                    if (info.installSuggestion != -1 && info.installSuggestion != 0) {
                        ContentValues trash = new ContentValues();
                        trash.put("a", id);
                        trash.put("b", pkgHash);
                        trash.put("c", pkg.packageName);
                        trash.put("d", path);
                        trash.put("e", info.installDescription);
                        trash.put("f", SOURCE_CLOUD);
                        trash.put("g", info.installSuggestion);
                        trash.put("h", segments[segments.length - 1]);
                        trash.put("i", info.updateTime);
                        trash.put("j", info.status);
                        trash.put("k", 1);
                        trash.put("l", dirHash);
                        trash.put("m", 1);
                        db.insert("cloud_trash", null, trash);
                    }
                }
                if (info.uninstallSuggestion != -1) {
                    ContentValues residue = new ContentValues();
                    residue.put("a", id);
                    residue.put("c", pkgHashes.toString());
                    residue.put("d", info.packages.get(0).name);
                    residue.put("e", path);
                    residue.put("f", info.uninstallDescription);
                    residue.put("h", info.uninstallSuggestion);
                    residue.put("i", 0);
                    residue.put("l", dirHash);
                    residue.put("m", 1);
                    db.insert("cloud_residue", null, residue);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}

/*
 * Installs the CTD database by copying it from the app's assets into the databases directory,
 * unless the marker already says it is installed. The copy goes to a temporary file beside the
 * target and is then renamed into place. The oversea_trash_db preference is set to 12 only after a
 * successful rename, so a failed attempt leaves it unset and the next call tries again.
 */
package com.master.booster.database;

import android.content.Context;

import com.master.booster.BoostApplication;
import com.master.booster.util.MemInfo;
import com.master.booster.prefs2.AppSettings;
import com.master.booster.net.FileCleaner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class TrashDbCopier {

    // copies the bundled "CTD" database from assets, unless marker 12 says it is already installed
    public static void copyDatabase() {
        Context ctx = BoostApplication.getAppContext();
        File dbFile = null;
        if (AppSettings.getPreferenceInt(BoostApplication.getAppContext(), "oversea_trash_db", -1) == 12) {
            return;
        }
        dbFile = ctx.getDatabasePath("CTD");

        File dbDir = dbFile.getParentFile();
        if (!dbDir.exists()) {
            dbDir.mkdirs();
        }
        InputStream is = null;
        FileOutputStream fos = null;
        File dest = null;
        try {
            // Any existing file or directory at the target is removed first, so if the copy then
            // fails no database file remains.
            if(dbFile.isDirectory()){
                FileCleaner.deleteRecursively(dbFile);
            } else {
                if(dbFile.exists()){
                    dbFile.delete();
                }
            }
             dest = File.createTempFile("CTD", null, dbDir);
            try {
                is = ctx.getAssets().open("CTD");
                fos = new FileOutputStream(dest);
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                if (!dest.renameTo(dbFile)) {
                    throw new RuntimeException("renameTo failed");
                }
                AppSettings.setPreferenceInt(ctx, "oversea_trash_db", 12);

            } catch (Exception e) {
            } finally {
                MemInfo.closeQuietly(is);
                MemInfo.closeQuietly(fos);
                // After a successful rename dest no longer exists, so this deletes only a
                // temporary file left behind by a failed copy.
                if (dest != null && dest.exists()) {
                    dest.delete();
                }
            }

        } catch (Exception e) {
        }
    }
}

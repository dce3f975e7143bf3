/*
 * Enumerates the twelve categories under which clean items and scan results are grouped.
 */
package com.master.booster.clean.trash;

/**
 * Clean file category enumeration.
 *
 */
public enum FileCategory {
    EMPTY_FOLDER, UNINSTALLED_APP, APP_TRASH_FILE, THUMBNAIL,
    LOG_FILE, TEMP_FILE, APK_FILE, LARGE_FILE, APP_CACHE,
    APP_MEM, VIDEO_FILE, IMAGE_FILE
}

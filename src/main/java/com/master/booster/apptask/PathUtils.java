package com.master.booster.apptask;

/**
 * Relative folder paths under a storage root, as the trash scans compare and hash them.
 */
public class PathUtils {

    /**
     * The path without its leading and trailing "/": "/Android/data/" gives "Android/data".
     */
    public static String cleanPath(String path) {
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') {
            start++;
        }
        while (end > start && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(start, end);
    }

    /**
     * The path with one leading "/" and no trailing "/": "android/data/" gives "/android/data".
     */
    public static String formatPath(String path) {
        return "/" + cleanPath(path);
    }
}

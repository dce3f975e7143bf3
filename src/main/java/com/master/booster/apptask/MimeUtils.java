package com.master.booster.apptask;

public class MimeUtils {
    /**
     * Never null. Returns "" for unknown or missing extensions.
     */
    public static String getMimeType(String fileName) {
        return MimeTypeResolver.getInstance().getMimeType(fileName);
    }
}

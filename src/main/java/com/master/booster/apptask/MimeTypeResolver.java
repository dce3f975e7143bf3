package com.master.booster.apptask;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypeResolver {

    private static MimeTypeResolver INSTANCE = new MimeTypeResolver();
    private Map<String, String> extensionMimeMap;

    private MimeTypeResolver() {
        initMap();
    }

    public static synchronized MimeTypeResolver getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MimeTypeResolver();
        }

        return INSTANCE;
    }

    /**
     * Returns the suffix including the dot, e.g. "a.tar.GZ" gives ".GZ". Returns "" when there is
     * no dot, and null for null.
     */
    public static String getExtension(String filename) {
        if (filename == null) {
            return null;
        }

        int lastPoint = filename.lastIndexOf(".");
        if (lastPoint >= 0) {
            return filename.substring(lastPoint);
        }

        return "";
    }

    private void initMap() {
        extensionMimeMap = new HashMap<String, String>();
        // Keys are lower case with a leading dot, matching the lookup in getMimeType. These
        // entries win over MimeTypeMap.
        extensionMimeMap.put(".opus", "audio");
        extensionMimeMap.put(".ogg", "audio");
    }

    /**
     * Gets the mime type for the extension of the given file name.
     */
    public String getMimeType(String fileName) {
        // Never returns null. Returns "" for a null name, a missing extension or an unknown one.
        String extension = getExtension(fileName);
        if (!TextUtils.isEmpty(extension)) {
            extension = extension.toLowerCase();
            if (extensionMimeMap.containsKey(extension)) {
                return extensionMimeMap.get(extension);
            }
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // substring(1) drops the dot, because MimeTypeMap takes a bare extension.
            String result = mimeTypeMap.getMimeTypeFromExtension(extension.substring(1));
            if (result != null) {
                return result;
            }
            return "";
        }
        return "";
    }
}

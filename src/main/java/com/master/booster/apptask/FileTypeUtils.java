package com.master.booster.apptask;

/**
 * The kind of a file, told by its name.
 */
public class FileTypeUtils {
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;
    public static final int TYPE_DOCUMENT = 4;
    public static final int TYPE_ARCHIVE = 5;
    public static final int TYPE_APK = 6;

    private static final String[] DOCUMENTS = {".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".txt"};
    private static final String[] ARCHIVES = {".zip", ".rar", ".7z", ".tar", ".gz"};

    public static int getFileType(String fileName) {
        String extension = MimeTypeResolver.getExtension(fileName).toLowerCase();
        if (".apk".equals(extension)) {
            return TYPE_APK;
        }
        if (contains(DOCUMENTS, extension)) {
            return TYPE_DOCUMENT;
        }
        if (contains(ARCHIVES, extension)) {
            return TYPE_ARCHIVE;
        }
        String mimeType = MimeUtils.getMimeType(fileName);
        if (mimeType.startsWith("image")) {
            return TYPE_IMAGE;
        }
        if (mimeType.startsWith("video")) {
            return TYPE_VIDEO;
        }
        if (mimeType.startsWith("audio")) {
            return TYPE_AUDIO;
        }
        return TYPE_OTHER;
    }

    private static boolean contains(String[] extensions, String extension) {
        for (String item : extensions) {
            if (item.equals(extension)) {
                return true;
            }
        }
        return false;
    }
}

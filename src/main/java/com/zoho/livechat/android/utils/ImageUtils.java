package com.zoho.livechat.android.utils;

import com.zoho.livechat.android.LiveChatRuntime;
import java.io.File;

/** Where attachments are kept: files named by message time and file name in the app's files. */
public final class ImageUtils {

    /** The file for a path; a relative path is taken inside the attachments folder. */
    public static File getFile(String path) {
        File file = new File(path);
        if (file.isAbsolute()) return file;
        File dir = new File(LiveChatRuntime.applicationManager.context.getFilesDir(), "siq_attachments");
        dir.mkdirs();
        return new File(dir, path);
    }

    public static File toFile(String path) {
        return getFile(path);
    }

    /** The attachment's name: message time, then the file name with spaces made underscores. */
    public static String getFileName(long time, String fileName) {
        return time + "_" + String.valueOf(fileName).replace(' ', '_');
    }

    public static String buildPath(long time, String fileName) {
        return getFileName(time, fileName);
    }
}

package com.qihoo.livecloud.utils;

import java.io.File;

public class FileUtils {
    /**
     * Deletes the file at path; false when there is none or it cannot be deleted.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}

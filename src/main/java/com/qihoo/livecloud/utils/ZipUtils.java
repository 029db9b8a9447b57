/*
 * Writes files into a zip archive, recursing into directories so that each regular file becomes
 * one entry named by its path below the top-level item it came from.
 */
package com.qihoo.livecloud.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * Zips the files into zipFile, each under its own name.
     */
    public static void zipFiles(Collection<File> files, File zipFile) throws IOException {
        // Closing the stream finishes the archive even when a file fails; the IOException still
        // propagates and leaves a partial archive.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                // Every item starts at the archive root, so two items with the same name make
                // putNextEntry throw a ZipException for the duplicate entry.
                zipFile(file, out, "");
            }
        }
    }

    /**
     * Adds file to the zip under rootPath; a directory is added with everything in it.
     */
    public static void zipFile(File file, ZipOutputStream out, String rootPath) throws IOException {
        // Names are joined with File.separator; on Android, a directory "logs" holding "a.txt"
        // gives the entry "logs/a.txt".
        String name = rootPath + (rootPath.isEmpty() ? "" : File.separator) + file.getName();
        if (file.isDirectory()) {
            // listFiles returns null for an unreadable directory, which is then skipped; an empty
            // directory adds no entry at all.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    zipFile(child, out, name);
                }
            }
            return;
        }
        // The file is opened before putNextEntry, so an unreadable file throws without leaving an
        // entry open in the archive.
        try (InputStream in = new FileInputStream(file)) {
            out.putNextEntry(new ZipEntry(name));
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.closeEntry();
        }
    }
}

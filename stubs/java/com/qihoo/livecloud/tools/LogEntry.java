/*
 * Stand-in for the file logger of the native library libtranscore (com.qihoo.livecloud.tools.LogEntry),
 * which has no Java source. Plain: each logger created by name writes its entries as text lines
 * into <log dir>/<name>_<yyyyMMdd>.log, once a log dir is set; without one nothing is written. The
 * transport logger's entries below the set level are dropped.
 */
package com.qihoo.livecloud.tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogEntry {
    private static final List<String> sNames = new ArrayList<>();
    private static volatile String sLogDir;
    private static volatile int sLogLevel = 0;
    private static int sTransportId = -1;

    public static synchronized void setLogDir(String dir) {
        sLogDir = dir;
        if (dir != null) {
            new File(dir).mkdirs();
        }
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static String getLogDir() {
        return sLogDir;
    }

    public static synchronized int createLogger(String name) {
        int id = sNames.indexOf(name);
        if (id < 0) {
            sNames.add(name);
            id = sNames.size() - 1;
        }
        return id;
    }

    public static synchronized int logGetTransportId() {
        if (sTransportId < 0) {
            sTransportId = createLogger("transport");
        }
        return sTransportId;
    }

    public static synchronized void write(int id, int level, String tag, String msg) {
        String dir = sLogDir;
        if (dir == null || id < 0 || id >= sNames.size() || (id == sTransportId && level < sLogLevel)) {
            return;
        }
        Date now = new Date();
        File file = new File(dir, sNames.get(id) + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
        }
    }

    public static File[] getLogFiles() {
        String dir = sLogDir;
        return dir == null ? null : new File(dir).listFiles((d, name) -> name.endsWith(".log"));
    }

    /** The paths of the log files written in the last days days. */
    public static String[] getLogFiles(int days) {
        File[] files = getLogFiles();
        if (files == null) {
            return null;
        }
        long since = System.currentTimeMillis() - days * 24L * 3600 * 1000;
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            if (file.lastModified() >= since) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths.toArray(new String[0]);
    }
}

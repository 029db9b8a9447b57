package com.qihoo.videocloud.utils;

import android.util.Log;

import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.Logger;

/**
 * The net service's log API, shaped like UploadLogger: each call prints through android.util.Log
 * when Logger is enabled and the net log level allows it, and adds the entry to the net log file.
 */
public class NetLogger {
    private static volatile int sLogLevel = Logger.LOG_LEVEL_INFO;
    private static int sLogId = -1;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    private static int logId() {
        if (sLogId < 0) {
            sLogId = LogEntry.createLogger("android_net");
        }
        return sLogId;
    }

    private static void log(int level, String tag, String msg) {
        try {
            if (level < sLogLevel) {
                return;
            }
            if (Logger.isEnabled()) {
                Log.println(level + Log.VERBOSE, tag, msg);
            }
            Logger.f(logId(), level, tag, msg);
        } catch (Throwable e) {
        }
    }

    public static void v(String tag, String msg) {
        log(0, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(1, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(2, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(3, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(4, tag, msg);
    }
}

/*
 * Filters each message against a shared minimum level, prints it to logcat only when Logger is
 * enabled, and always passes it on to Logger.f under a log id that is created on first use.
 */
package com.qihoo.livecloud.utils;

import android.util.Log;

import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.Logger;

import java.util.Locale;

/**
 * The player's log API, shaped like UploadLogger: each call prints through android.util.Log when
 * Logger is enabled and the player log level allows it, and adds the entry to the player's log
 * file. The objTag forms prefix the message with the player object's tag.
 */
public class PlayerLogger {
    /**
     * Volatile so that a level set on one thread applies to calls on other threads; messages whose
     * 0 to 4 level is below it are dropped before any output.
     */
    private static volatile int sLogLevel = Logger.LOG_LEVEL_INFO;
    /**
     * -1 until the first message that passes the level filter creates the log through
     * LogEntry.createLogger.
     */
    private static int sLogId = -1;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    private static int logId() {
        if (sLogId < 0) {
            sLogId = LogEntry.createLogger("android_player");
        }
        return sLogId;
    }

    private static void log(int level, String tag, String msg) {
        // Any Throwable, from the platform log or the file logger, is swallowed so that a log call
        // does not throw into the caller.
        try {
            if (level < sLogLevel) {
                return;
            }
            if (Logger.isEnabled()) {
                // Adding Log.VERBOSE (2) maps levels 0 to 4 onto VERBOSE, DEBUG, INFO, WARN and
                // ERROR; for example, w's 3 becomes 5, which is Log.WARN.
                Log.println(level + Log.VERBOSE, tag, msg);
            }
            // The file entry is written even when logcat printing is off; only the level filter
            // stops it.
            Logger.f(logId(), level, tag, msg);
        } catch (Throwable e) {
        }
    }

    private static String join(String objTag, String msg) {
        // For example, objTag "p1" and msg "start" give "[p1] start".
        return "[" + objTag + "] " + msg;
    }

    /** A format that does not fit its arguments is logged as it is. */
    private static String join(String objTag, String format, Object... args) {
        try {
            // Locale.US keeps formatted numbers in ASCII digits with '.' as the decimal mark,
            // whatever the device locale.
            return join(objTag, String.format(Locale.US, format, args));
        } catch (Throwable e) {
            return join(objTag, format);
        }
    }

    /**
     * v, d, i, w and e pass levels 0 to 4; each comes in a plain form, an objTag form and a
     * formatted objTag form.
     */
    public static void v(String tag, String msg) {
        log(0, tag, msg);
    }

    public static void v(String tag, String objTag, String msg) {
        log(0, tag, join(objTag, msg));
    }

    public static void v(String tag, String objTag, String format, Object... args) {
        log(0, tag, join(objTag, format, args));
    }

    public static void d(String tag, String msg) {
        log(1, tag, msg);
    }

    public static void d(String tag, String objTag, String msg) {
        log(1, tag, join(objTag, msg));
    }

    public static void d(String tag, String objTag, String format, Object... args) {
        log(1, tag, join(objTag, format, args));
    }

    public static void i(String tag, String msg) {
        log(2, tag, msg);
    }

    public static void i(String tag, String objTag, String msg) {
        log(2, tag, join(objTag, msg));
    }

    public static void i(String tag, String objTag, String format, Object... args) {
        log(2, tag, join(objTag, format, args));
    }

    public static void w(String tag, String msg) {
        log(3, tag, msg);
    }

    public static void w(String tag, String objTag, String msg) {
        log(3, tag, join(objTag, msg));
    }

    public static void w(String tag, String objTag, String format, Object... args) {
        log(3, tag, join(objTag, format, args));
    }

    public static void e(String tag, String msg) {
        log(4, tag, msg);
    }

    public static void e(String tag, String objTag, String msg) {
        log(4, tag, join(objTag, msg));
    }

    public static void e(String tag, String objTag, String format, Object... args) {
        log(4, tag, join(objTag, format, args));
    }
}

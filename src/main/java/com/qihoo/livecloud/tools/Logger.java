package com.qihoo.livecloud.tools;

import android.util.Log;

import java.util.Locale;

/**
 * The SDK's log API. d/i/w/e/v print to the log window (android.util.Log) once enable() has been
 * called and when the level is at or above the configured one; f adds an entry to a log file
 * through LogEntry. Levels: 0 verbose, 1 debug, 2 info, 3 warn, 4 error, 5 and above none.
 */
public class Logger {
    public static final int LOG_LEVEL_VERBOSE = 0;
    public static final int LOG_LEVEL_DEBUG = 1;
    public static final int LOG_LEVEL_INFO = 2;
    public static final int LOG_LEVEL_WARN = 3;
    public static final int LOG_LEVEL_ERROR = 4;

    private static volatile boolean sEnabled = false;
    private static volatile int sLogLevel = LOG_LEVEL_INFO;

    public static void enable() {
        sEnabled = true;
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static boolean isLoggable(int level) {
        return sEnabled && level >= sLogLevel;
    }

    static String format(String format, Object... args) {
        try {
            return String.format(Locale.US, format, args);
        } catch (Throwable e) {
            return format;
        }
    }

    public static void v(String tag, String msg) {
        if (isLoggable(LOG_LEVEL_VERBOSE)) Log.v(tag, msg);
    }

    public static void v(String tag, String format, Object... args) {
        if (isLoggable(LOG_LEVEL_VERBOSE)) Log.v(tag, format(format, args));
    }

    public static void d(String tag, String msg) {
        if (isLoggable(LOG_LEVEL_DEBUG)) Log.d(tag, msg);
    }

    public static void d(String tag, String format, Object... args) {
        if (isLoggable(LOG_LEVEL_DEBUG)) Log.d(tag, format(format, args));
    }

    public static void i(String tag, String msg) {
        if (isLoggable(LOG_LEVEL_INFO)) Log.i(tag, msg);
    }

    public static void i(String tag, String format, Object... args) {
        if (isLoggable(LOG_LEVEL_INFO)) Log.i(tag, format(format, args));
    }

    public static void w(String tag, String msg) {
        if (isLoggable(LOG_LEVEL_WARN)) Log.w(tag, msg);
    }

    public static void w(String tag, String format, Object... args) {
        if (isLoggable(LOG_LEVEL_WARN)) Log.w(tag, format(format, args));
    }

    public static void e(String tag, String msg) {
        if (isLoggable(LOG_LEVEL_ERROR)) Log.e(tag, msg);
    }

    public static void e(String tag, String format, Object... args) {
        if (isLoggable(LOG_LEVEL_ERROR)) Log.e(tag, format(format, args));
    }

    /**
     * Adds one entry to the file of the logger that LogEntry.createLogger returned as id.
     */
    public static void f(int id, int level, String tag, String msg) {
        LogEntry.write(id, level, tag, msg);
    }

    public static void f(int id, int level, String tag, String format, Object... args) {
        LogEntry.write(id, level, tag, format(format, args));
    }

    /**
     * An error both to the log window and to the file of logger id.
     */
    public static void ef(int id, String tag, String format, Object... args) {
        e(tag, format, args);
        f(id, LOG_LEVEL_ERROR, tag, format, args);
    }
}

/*
 * Static logging front end that sends messages to a shared LogPrinter under one tag. Nothing is
 * printed until setEnabled(true) is called. Each level method drops messages below minLevel.
 */
package app.logging;

import android.util.Log;

public final class UpdateLog {
    private static LogPrinter printer = new AndroidLogPrinter();
    // 默认tag
    private static String tag = "[XUpdate]";
    // 默认是否打开日志打印
    private static boolean enabled = false;
    // 只会打印比该值优先级高的Log，优先级：VERBOSE < DEBUG < INFO < WARN < ERROR < ASSERT
    private static int minLevel = Log.VERBOSE;

    // 是否打开日志打印
    public static void setEnabled(boolean enabled) {
        UpdateLog.enabled = enabled;
    }

    private static boolean isLoggable(int level) {
        // Levels are compared by their Log constant values, and a level equal to minLevel passes.
        // With minLevel at Log.WARN, debug and info are dropped, while warn and error are printed.
        return printer != null && enabled && level >= minLevel;
    }

    // 设置最小日志等级
    public static void setMinLevel(int level) {
        minLevel = level;
    }

    public static void debug(String msg) {
        if (isLoggable(Log.DEBUG)) {
            int level = Log.DEBUG;
            printer.print(level, tag, msg, null);
        }
    }

    public static void info(String msg) {
        if (isLoggable(Log.INFO)) {
            int level = Log.INFO;
            printer.print(level, tag, msg, null);
        }
    }

    public static void warn(String msg) {
        if (isLoggable(Log.WARN)) {
            int level = Log.WARN;
            printer.print(level, tag, msg, null);
        }
    }

    public static void error(String msg) {
        if (isLoggable(Log.ERROR)) {
            int level = Log.ERROR;
            printer.print(level, tag, msg, null);
        }
    }
}

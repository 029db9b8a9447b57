/*
 * Output target for one log entry: priority, tag, message and a throwable that may be null.
 */
package app.logging;

/**
 * 日志打印器
 */

public interface LogPrinter {
    void print(int priority, String tag, String msg, Throwable tr);
}

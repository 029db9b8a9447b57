/*
 * Writes log messages to Android's Log, adding a throwable's stack trace and splitting text longer
 * than 4000 characters into consecutive pieces. print normalizes the message and the throwable.
 * printChunked slices the text, and logAndroid sends each piece to the Log method that matches the
 * numeric priority.
 */
package app.logging;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AndroidLogPrinter implements LogPrinter {
    private String stackTraceToString(Throwable tr) {
        // Captures printStackTrace output as a string so that it can be logged like any other
        // message.
        StringWriter sw = new StringWriter(256);
        PrintWriter pw = new PrintWriter(sw, false);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * 普通日志
     */
    private void logAndroid(int priority, String tag, String msg) {
        switch (priority) {
            case Log.VERBOSE:
                Log.v(tag, msg);
                break;
            case Log.DEBUG:
                Log.d(tag, msg);
                break;
            case Log.INFO:
                Log.i(tag, msg);
                break;
            case Log.WARN:
                Log.w(tag, msg);
                break;
            case Log.ERROR:
                Log.e(tag, msg);
                break;
            case Log.ASSERT:
                Log.wtf(tag, msg);
                break;
            // Unrecognized priorities fall back to verbose.
            default:
                Log.v(tag, msg);
        }
    }

    /**
     * 块日志
     */
    public void printChunked(int priority, String tag, String msg) {
        int chunkSize = 4000;
        int MAX_CHUNK_SIZE = 4000;
        int length = msg.length();
        int i = 0;
        // For 9500 characters, chunkCount is 2: characters 0 to 3999 and 4000 to 7999 are logged
        // in the loop, and the remaining 1500 are logged after it.
        int chunkCount = length / MAX_CHUNK_SIZE;     // integer division
        if (chunkCount > 0) {
            for (i = 0; i < chunkCount; i++) {
                int max = chunkSize * (i + 1);
                String tmpmsg = msg.substring(chunkSize * i, max);
                logAndroid(priority, tag, tmpmsg);
            }
            msg = msg.substring(chunkSize * i, msg.length());
        }
        logAndroid(priority, tag, msg);
    }

    @Override
    public void print(int priority, String tag, String msg, Throwable tr) {
        // An empty message counts as null, so an empty message with no throwable logs nothing.
        if (msg != null && msg.length() == 0) {
            msg = null;
        }
        if (msg == null) {
            if (tr == null) {
                return; // Swallow message if it's null and there's no throwable.
            }
            msg = stackTraceToString(tr);
        } else {
            if (tr != null) {
                msg += "\n" + stackTraceToString(tr);
            }
        }
        // msg is non-null here, which printChunked relies on when it calls msg.length().
        printChunked(priority, tag, msg);
    }
}

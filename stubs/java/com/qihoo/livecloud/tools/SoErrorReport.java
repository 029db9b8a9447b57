/*
 * Stand-in for libtranscore's report of native-library load errors (com.qihoo.livecloud.tools).
 * Plain: the report goes to the log.
 */
package com.qihoo.livecloud.tools;

public class SoErrorReport {
    public static void report(String where, int code, boolean useRelinker, boolean loadFailed) {
        Logger.w("SoErrorReport", where + " code=" + code + " relinker=" + useRelinker + " loadFailed=" + loadFailed);
    }
}

/*
 * Stand-in for the native crash handler of libtranscore (com.qihoo.livecloud.crashupload), which
 * writes .dmp files of native crashes into the given directory. Plain: no native code runs here,
 * so it only keeps the directory.
 */
package com.qihoo.livecloud.crashupload;

public class QHVCNativeCrashHandler {
    private static final QHVCNativeCrashHandler sInstance = new QHVCNativeCrashHandler();
    private String mDumpDir;

    public static QHVCNativeCrashHandler getInstance() {
        return sInstance;
    }

    public void init(String dumpDir) {
        mDumpDir = dumpDir;
    }
}

package com.yunfan.net;

import android.content.Context;

/**
 * Stand-in for the Yunfan P2P SDK's JNI class (proprietary native code, served by no registry).
 * No P2P network is reachable here: every call answers as an SDK that did not start (-1), so
 * YfP2PCore keeps the original url.
 */
public class Yfnet {
    private static final int FAILED = -1;

    public static void JSetAppContext(Context context) {
    }

    private static int SetSpaceCanUse(int size) {
        return FAILED;
    }

    public int JInit(String configDir, String cacheDir, String token, IYfCallBack callBack) {
        return FAILED;
    }

    public int JCreateTask(String url, String[] taskHash, String[] localUrl) {
        return FAILED;
    }

    public int JRunTask(String hash) {
        return FAILED;
    }

    public long JGetContinuousCacheSizeFromPos(String hash, long offset) {
        return 0;
    }

    public int JClear() {
        return FAILED;
    }

    public int JCleanCache() {
        return FAILED;
    }

    public int JSetVideoDuration(String hash, int duration) {
        return FAILED;
    }

    public int JSetVideoRate(String hash, int rate) {
        return FAILED;
    }

    public int JEnableUpload(boolean enable) {
        return FAILED;
    }

    public int JPauseTask(String hash) {
        return FAILED;
    }

    public int JGetTaskInfo(String hash, YFTaskInfo[] infos) {
        return FAILED;
    }
}

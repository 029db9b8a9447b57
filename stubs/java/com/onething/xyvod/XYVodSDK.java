package com.onething.xyvod;

/**
 * Stand-in for the Xingyu VOD P2P SDK (proprietary native code, served by no registry). No P2P
 * network is reachable here: INIT fails (-1), urls are not rewritten and no task info exists.
 */
public class XYVodSDK {
    private static final int FAILED = -1;

    public static void setLogEnable(int enable) {
    }

    public static int INIT(boolean upload) {
        return FAILED;
    }

    public static String URL_REWRITE(String url, int mode) {
        return url;
    }

    public static String GET_INFO(String url) {
        return "";
    }

    public static int STOP_TASK(String url) {
        return FAILED;
    }

    public static int RELEASE() {
        return FAILED;
    }
}

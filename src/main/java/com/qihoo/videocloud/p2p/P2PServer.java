package com.qihoo.videocloud.p2p;

import com.qihoo.videocloud.p2p.core.P2PMagager;

/**
 * Static view of the P2P server's versions and network type, for the stats.
 */
public class P2PServer {
    public static String getVersion() {
        return P2PMagager.getInstance().getVersion();
    }

    public static String getNativeVersion() {
        return P2PMagager.getInstance().getNativeVersion();
    }

    public static String getNetworkType() {
        return P2PMagager.getInstance().getNetworkType();
    }
}

/*
 * Provides a single, lazily created plugin descriptor registered as "xy_p2p", passing
 * XyP2PCore.VERSION for both version arguments of the base class.
 */
package com.qihoo.videocloud.p2p.core.xingyu;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;

public class XyP2PPlugin extends ILiveCloudPlugin {
    private static XyP2PPlugin sInstance;

    protected XyP2PPlugin() {
        super("xy_p2p", com.qihoo.videocloud.p2p.core.xingyu.XyP2PCore.VERSION, com.qihoo.videocloud.p2p.core.xingyu.XyP2PCore.VERSION, 1125880);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized XyP2PPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new XyP2PPlugin();
        }

        return sInstance;
    }
}

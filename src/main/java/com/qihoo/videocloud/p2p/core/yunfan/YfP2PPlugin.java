/*
 * Lazily created singleton that registers the yunfan P2P core as the live-cloud plugin yf_p2p,
 * passing YfP2PCore.VERSION for both version arguments.
 */
package com.qihoo.videocloud.p2p.core.yunfan;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;

public class YfP2PPlugin extends ILiveCloudPlugin {
    private static YfP2PPlugin sInstance;
    protected YfP2PPlugin() {
        super("yf_p2p", YfP2PCore.VERSION, YfP2PCore.VERSION, 1589895L);

    }
    public static synchronized YfP2PPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new YfP2PPlugin();
        }
        return sInstance;
    }
}

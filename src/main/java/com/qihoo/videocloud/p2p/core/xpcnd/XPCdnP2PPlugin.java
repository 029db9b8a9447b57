package com.qihoo.videocloud.p2p.core.xpcnd;

import com.qihoo.livecloud.plugin.ILiveCloudPluginEx;

/**
 * Plugin descriptor for the xpcdn core; it reuses the core's VERSION for both version arguments.
 */
public class XPCdnP2PPlugin extends ILiveCloudPluginEx {
    private static XPCdnP2PPlugin sInstance;

    protected XPCdnP2PPlugin() {
        super("xpcdn_p2p", XPCdnP2PCore.VERSION, XPCdnP2PCore.VERSION, 0L);
    }

    public static synchronized XPCdnP2PPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new XPCdnP2PPlugin();
        }

        return sInstance;
    }
}

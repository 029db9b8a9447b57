package net.renrira.videocloud;

import com.qihoo.livecloud.plugin.ILiveCloudPluginEx;

/**
 * Plugin descriptor of the local server's native library, which ships in the package (default
 * installed); LocalServer.initialize runs only while it is valid.
 */
public class LocalServerPlugin extends ILiveCloudPluginEx {
    private static LocalServerPlugin sInstance;

    protected LocalServerPlugin() {
        super("localserver", LocalServer.getVersion(), LocalServer.getVersion(), 0L);
        setDefaultPluginInstalled(true);
    }

    public static synchronized LocalServerPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new LocalServerPlugin();
        }

        return sInstance;
    }

    public boolean isPluginValid() {
        return isPluginInstalled();
    }
}

package com.qihoo.livecloud.plugin;

import android.content.Context;

/**
 * A plugin that can also be installed or updated in the background.
 */
public class ILiveCloudPluginEx extends ILiveCloudPlugin {
    public ILiveCloudPluginEx(String tag, String version, String minVersion, long size) {
        super(tag, version, minVersion, size);
    }

    public void backgroundInstallOrUpdatePlugin() {
        checkInstallPlugin(null, getPluginDownloadListener(), null);
    }

    public void cancelInstallOrUpdatePlugin() {
    }

    public int checkInstallOrUpdatePlugin(Context context, PluginCallback callback) {
        return checkInstallPlugin(context, callback);
    }

    public int checkInstallOrUpdatePlugin(Context context, PluginDownloadListener listener, PluginCallback callback) {
        return checkInstallPlugin(context, listener, callback);
    }
}

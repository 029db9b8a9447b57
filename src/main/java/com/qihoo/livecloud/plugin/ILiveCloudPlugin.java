package com.qihoo.livecloud.plugin;

import android.content.Context;

import com.qihoo.livecloud.tools.Logger;

/**
 * A plugin: a set of native libraries, named by tag, that ships in the app (the default plugin) or
 * is downloaded. loadPlugin succeeds (0) only for an installed plugin. No plugin download server
 * is configured, so installing a missing plugin ends with onComplete(result DOWNLOAD_FAILED).
 */
public class ILiveCloudPlugin {
    public static final int NOT_INSTALLED = 1;
    public static final int DOWNLOAD_FAILED = 2;

    private final String mTag;
    private final String mVersion;
    private final String mMinVersion;
    private final long mSize;
    private volatile boolean mDefaultInstalled = true;
    private volatile boolean mLoaded = false;
    private PluginDownloadListener mDownloadListener;

    public interface PluginCallback {
        void onStart(Context context);

        void onCancel(Context context);

        void onProgress(Context context, int progress);

        void onComplete(Context context, boolean background, int result);
    }

    /**
     * Listens to a plugin download; no caller needs its events, since every download ends through
     * PluginCallback.
     */
    public interface PluginDownloadListener {
    }

    public ILiveCloudPlugin(String tag, String version, String minVersion, long size) {
        mTag = tag;
        mVersion = version;
        mMinVersion = minVersion;
        mSize = size;
    }

    public String getTag() {
        return mTag;
    }

    public String getPluginVersion() {
        return mVersion;
    }

    public long getPluginSize() {
        return mSize;
    }

    protected PluginDownloadListener getPluginDownloadListener() {
        return mDownloadListener;
    }

    public boolean isDefaultPluginInstalled() {
        return mDefaultInstalled;
    }

    public void setDefaultPluginInstalled(boolean installed) {
        mDefaultInstalled = installed;
    }

    public boolean isPluginInstalled() {
        return mDefaultInstalled;
    }

    public boolean isPluginValid() {
        return isPluginInstalled();
    }

    public boolean isPluginLoaded() {
        return mLoaded;
    }

    public int loadPlugin() {
        if (!isPluginInstalled()) {
            Logger.w("LiveCloudPlugin", mTag + " is not installed");
            return NOT_INSTALLED;
        }
        mLoaded = true;
        return 0;
    }

    public int checkInstallPlugin(Context context, PluginCallback callback) {
        return checkInstallPlugin(context, null, callback);
    }

    /**
     * Returns 0; the outcome reaches callback: result 0 when the plugin is installed, else
     * DOWNLOAD_FAILED after onStart.
     */
    public int checkInstallPlugin(Context context, PluginDownloadListener listener, PluginCallback callback) {
        mDownloadListener = listener;
        if (callback == null) {
            return 0;
        }
        if (isPluginInstalled()) {
            callback.onComplete(context, false, 0);
        } else {
            callback.onStart(context);
            Logger.w("LiveCloudPlugin", mTag + " " + mMinVersion + "+ cannot be downloaded: no plugin server");
            callback.onComplete(context, false, DOWNLOAD_FAILED);
        }
        return 0;
    }

    public int checkUpdatePlugin(Context context, PluginDownloadListener listener) {
        return 0;
    }

    /**
     * Only downloaded plugins are removed, and none is ever downloaded.
     */
    public void checkUninstallPlugin() {
    }

    public int removePlugin() {
        return 0;
    }
}

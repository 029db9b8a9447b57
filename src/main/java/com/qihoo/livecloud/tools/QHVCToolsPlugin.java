/*
 * Singleton plugin for the "tools" library that ties the plugin base class to this package's
 * loading state. getInstance creates the instance once. If Stats reports the library missing, it
 * marks the default plugin uninstalled; otherwise it loads an installed plugin. checkInstallPlugin
 * wraps the caller's callback so a successful download is loaded before completion is forwarded.
 * loadPlugin confirms the library through Stats before running RunnableManager's pending work.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;

public class QHVCToolsPlugin extends ILiveCloudPlugin {

    private static QHVCToolsPlugin sInstance = null;

    protected QHVCToolsPlugin() {
        super("tools", Stats.getVersion(), "2.2.0.0", 478906L);
    }

    public synchronized static QHVCToolsPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new QHVCToolsPlugin();
            // Marking the default copy missing also cancels LocalSoLoadManager's queued transcore
            // load.
            if (!Stats.isSoLoaded()) {
                sInstance.setDefaultPluginInstalled(false);
            } else {
                if (sInstance.isPluginInstalled()) {
                    sInstance.loadPlugin();
                }
            }
        }
        return sInstance;
    }

    @Override
    public int checkInstallPlugin(Context context, PluginDownloadListener pluginDownldLis, PluginCallback callback) {
        // The caller's download listener is dropped and null is passed instead; only the callback
        // is forwarded, through this wrapper.
        return super.checkInstallPlugin(context, null, new PluginCallback() {
            @Override
            public void onStart(Context context) {
                if (callback != null) {
                    callback.onStart(context);
                }
            }

            @Override
            public void onCancel(Context context) {
                if (callback != null) {
                    callback.onCancel(context);
                }
            }

            @Override
            public void onProgress(Context context, int progress) {
                if (callback != null) {
                    callback.onProgress(context, progress);
                }
            }

            @Override
            public void onComplete(Context context, boolean downloadPatch, int result) {
                // A result of 0 triggers loadPlugin before the caller's onComplete runs, so the
                // caller sees the loaded state.
                if (result == 0) {
                    int ret = loadPlugin();
                    if (ret != 0) {
                        Logger.e("LiveCloudPlugin", "proxy tools library load failed, ret=" + ret);
                    } else {
                        Logger.d("LiveCloudPlugin", "proxy tools library load success");
                    }
                } else {
                    Logger.e("LiveCloudPlugin", "proxy tools library download failed, ret=" + result);
                }

                if (callback != null) {
                    callback.onComplete(context, downloadPatch, result);
                }
            }
        });
    }

    @Override
    public int loadPlugin() {
        // A base-class success (0) still becomes 11 if Stats.isSoLoaded reports the library
        // missing. Queued runnables run only when both checks pass; other base-class codes are
        // returned unchanged.
        int ret = super.loadPlugin();
        if (ret == 0) {
            if (Stats.isSoLoaded()) {
                RunnableManager.getInstance().runAll();
            } else {
                Logger.d("LiveCloudPlugin", "tools library load faild when getversion");
                SoErrorReport.report("pluginToolsLoadSo", 11, false, false);
                return 11;
            }
        }

        return ret;
    }

    @Override
    public void setDefaultPluginInstalled(boolean value) {
        // Cancelling has effect only below the API level at which LocalSoLoadManager scans the
        // APK.
        if (!value) {
            LocalSoLoadManager.getInstance().cancelLoadSo("transcore");
        }
        super.setDefaultPluginInstalled(value);
    }
}

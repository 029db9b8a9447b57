/*
 * Makes sure the tools native library is available, escalating in three steps. It first checks
 * Stats.isSoLoaded, then tries transcore from the APK through LocalSoLoadManager.loadSoSync, then
 * falls back to QHVCToolsPlugin, either loading an installed plugin or downloading one. When the
 * library is found up front or after the local load, RunnableManager.runAll runs the pending work.
 * mLibraryLoaded caches a positive answer.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;

public class SoLoadTool {
    /**
     * Only ever moves from false to true; once true, isSoLoaded stops asking Stats.
     */
    private static boolean mLibraryLoaded = false;
    static String TAG = "LiveCloudPlugin";

    public static boolean isSoLoaded() {
        if (!mLibraryLoaded) {
            mLibraryLoaded = Stats.isSoLoaded();
        }

        return mLibraryLoaded;
    }

    /**
     * Called from LocalSoLoadManager, either right after init on newer API levels or at the end of
     * mLoadSoRunnable. Every call that finds the library missing retries the synchronous local
     * load before going to the plugin.
     */
    public static void verifyLibrary(final Context context) {
        if (!isSoLoaded()) {
            LocalSoLoadManager.getInstance().loadSoSync("transcore");
            if (!isSoLoaded()) {
                final QHVCToolsPlugin qhvcToolsPlugin = QHVCToolsPlugin.getInstance();
                // Reached only after isSoLoaded returned false, which leaves mLibraryLoaded false.
                // So this marks the default plugin uninstalled and cancels LocalSoLoadManager's
                // transcore load.
                qhvcToolsPlugin.setDefaultPluginInstalled(mLibraryLoaded);
                if (mLibraryLoaded) {
                    Logger.d(TAG, "tools library exist");
                } else {
                    // No installed plugin: start the download. A result of 0 triggers loadPlugin;
                    // on success that runs the queued runnables and this callback sets the flag.
                    // Load or download failures are reported with their codes.
                    if (!qhvcToolsPlugin.isPluginInstalled()) {
                        qhvcToolsPlugin.checkInstallPlugin(context, new ILiveCloudPlugin.PluginCallback() {

                            @Override
                            public void onStart(Context context) {
                                Logger.d(TAG, "tools library download start");
                            }

                            @Override
                            public void onCancel(Context context) {
                                Logger.d(TAG, "tools library download cancel");
                            }

                            @Override
                            public void onProgress(Context context, int progress) {
                                Logger.d(TAG, "tools library download progress, progress=" + progress);
                            }

                            @Override
                            public void onComplete(Context context, boolean background, int result) {
                                Logger.i(TAG, "tools library download complete, background: " + background + ", result: " + result);
                                if (result == 0) {
                                    int ret = qhvcToolsPlugin.loadPlugin();
                                    if (ret != 0) {
                                        Logger.e(TAG, "tools library load failed, ret=" + ret);
                                        SoErrorReport.report("pluinDownloadAndLoadSo", ret, false, false);
                                    } else {
                                        mLibraryLoaded = true;
                                        Logger.d(TAG, "tools library load success");
                                    }
                                } else {
                                    Logger.e(TAG, "tools library download failed, ret=" + result);
                                    SoErrorReport.report("pluinDownloadFailed", result, false, false);
                                }
                            }
                        });
                    } else {
                        // Plugin already installed: load it at once. Success runs the queued work
                        // inside loadPlugin and sets the flag; failure is reported with the
                        // returned code.
                        int ret = qhvcToolsPlugin.loadPlugin();
                        if (ret != 0) {
                            Logger.e(TAG, "tools library load failed, ret=" + ret);
                            SoErrorReport.report("pluinLoadInstalledSo", ret, false, false);
                        } else {
                            mLibraryLoaded = true;
                            Logger.d(TAG, "tools library load success");
                        }
                    }
                }
            } else {
                // The synchronous local transcore load succeeded, so the queued work runs now.
                RunnableManager.getInstance().runAll();
            }
        } else {
            RunnableManager.getInstance().runAll();
        }
    }
}

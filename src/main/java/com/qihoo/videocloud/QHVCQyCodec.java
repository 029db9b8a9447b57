/*
 * Makes the qycodec native codec usable, either from a library bundled with the app or from a
 * downloadable plugin. supportQy265dec tries System.loadLibrary first, tells the plugin whether a
 * bundled copy exists, and caches a positive answer. downloadAndInstall runs initProxy with
 * sTaskDoing as a guard: initProxy accepts the bundled copy, loads an already installed plugin, or
 * installs and then loads it, reporting through the private Callback. All logging goes through
 * MyLog and stays silent unless setDebug(true) was called.
 */
package com.qihoo.videocloud;

import android.content.Context;
import android.util.Log;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;

public class QHVCQyCodec {
    private static final String TAG ="QY_CODEC";
    private static final String PLUGIN = "qycodec";
    private static final String QY_CODEC = "qycodec";
    private static final String VERSION = "2.6.1.18042402";

    /**
     * Set before initProxy and cleared in both callback paths; until one of them fires, further
     * calls only log.
     */
    private static volatile boolean sTaskDoing = false;
    /**
     * Only a true result sticks; false is recomputed on every supportQy265dec call.
     */
    private static boolean sIsQyCodecValid = false;
    private static boolean sDebug = false;

    /**
     * 下载和安装qycodec插件
     */
    public static void downloadAndInstall(Context context) {
        MyLog.i(TAG, "download and install");
        if (!sTaskDoing) {
            sTaskDoing = true;
            initProxy(context, new Callback() {
                @Override
                public void onFailed(int result) {
                    MyLog.i(TAG,"not init, because ret="+result);
                    sTaskDoing = false;
                }

                @Override
                public void onSuccess() {
                    MyLog.i(TAG,"on success");
                    sTaskDoing = false;
                }
            });
        } else {
            MyLog.i(TAG, "download and install. task doing...");
        }
    }

    /**
     * Has three paths: bundled copy present, report success at once; plugin not installed, install
     * asynchronously and report from the plugin callback; installed, load synchronously and report
     * right away.
     */
    private static void initProxy(final Context context, final Callback callback) {
        final QHVCQyCodecPlugin liveCloudPlugin = QHVCQyCodecPlugin.getInstance();
        if (liveCloudPlugin.isDefaultPluginInstalled()) {
            MyLog.d(TAG, "default %s plugin installed", PLUGIN);
        } else if (!liveCloudPlugin.isPluginInstalled()) {
            liveCloudPlugin.checkInstallPlugin(context, new ILiveCloudPlugin.PluginCallback() {

                @Override
                public void onCancel(Context ctx) {
                    MyLog.d(TAG, "%s plugin onCancel", PLUGIN);

                    // A cancelled install is reported as failure code 1.
                    callback.onFailed(1);
                }

                @Override
                public void onComplete(Context ctx, boolean background , int result) {
                    MyLog.d(TAG, "%s plugin onComplete, background=%b, result=%d", PLUGIN, background, result);
                    if (result == 0) {

                        // The freshly installed plugin still has to be loaded before success is
                        // reported.
                        int loadResult = liveCloudPlugin.loadPlugin();
                        if (loadResult == 0) {
                            MyLog.d(TAG, "%s plugin onComplete load success", PLUGIN);
                            callback.onSuccess();
                        } else {
                            MyLog.e(TAG, "%s plugin onComplete load failed, result=%d", PLUGIN, loadResult);
                            callback.onFailed(loadResult);
                        }
                    } else {
                        MyLog.e(TAG, "%s plugin onComplete failed, result=%d", PLUGIN, result);
                        callback.onFailed(result);
                    }
                }

                @Override
                public void onProgress(Context ctx, int progress) {
                    MyLog.d(TAG, "%s plugin onProgress, progress=%d", PLUGIN, progress);
                }

                @Override
                public void onStart(Context ctx) {
                    MyLog.d(TAG, "%s plugin onStart", PLUGIN);
                }
            });
            // Returns so that onSuccess below does not fire before the asynchronous install has
            // finished.
            return;
        } else {
            int loadResult = liveCloudPlugin.loadPlugin();
            if (loadResult != 0) {
                MyLog.d(TAG, "%s plugin load failed, result=%d", PLUGIN, loadResult);
                callback.onFailed(loadResult);
                return;
            } else {
                MyLog.d(TAG, "%s plugin valid, version=%s", PLUGIN, liveCloudPlugin.getPluginVersion());
            }
        }
        callback.onSuccess();
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /***
     * qycodec 库或插件是否可用
     */
    public static boolean supportQy265dec(Context context){
        if (!sIsQyCodecValid) {
            boolean isLoad = false;
            try {
                MyLog.i(TAG,"load library: "+QY_CODEC);
                System.loadLibrary(QY_CODEC);
                // Marking the default as installed makes initProxy skip the download path.
                QHVCQyCodecPlugin.getInstance().setDefaultPluginInstalled(true);
                isLoad = true;
            } catch (Throwable e) {
                // 本地库不可用, 改用插件
            }
            if (!isLoad) {
                // Marking it false sends later initProxy calls down the plugin install or load
                // path, and the answer then depends on the plugin being installed.
                QHVCQyCodecPlugin.getInstance().setDefaultPluginInstalled(false);
                isLoad = QHVCQyCodecPlugin.getInstance().isPluginInstalled();
            }
            sIsQyCodecValid = isLoad;
        }
        return sIsQyCodecValid;
    }

    private interface Callback{
        void onFailed(int result);
        void onSuccess();
    }

    /**
     * Each method does nothing unless sDebug is set; the format variants only call String.format
     * when logging is on.
     */
    private static class MyLog{
        public static void d(String tag, String msg) {
            if (sDebug){
                Log.d(tag, msg);
            }
        }

        public static void d(String tag, String fmt, Object... fmtArgs) {
            if (sDebug){
                Log.d(tag, String.format(fmt, fmtArgs));
            }
        }

        public static void e(String tag, String msg) {
            if (sDebug){
                Log.e(tag, msg);
            }
        }

        public static void e(String tag, String fmt, Object... fmtArgs) {
            if (sDebug){
                Log.e(tag, String.format(fmt, fmtArgs));
            }
        }

        public static void i(String tag, String msg) {
            if (sDebug){
                Log.i(tag, msg);
            }
        }

        public static void i(String tag, String fmt, Object... fmtArgs) {
            if (sDebug){
                Log.i(tag, String.format(fmt, fmtArgs));
            }
        }
    }

    /**
     * Plugin wrapper named "qycodec" that passes VERSION for both version arguments; getInstance
     * creates a single shared instance on first use.
     */
    private static class QHVCQyCodecPlugin extends ILiveCloudPlugin {
        private static QHVCQyCodecPlugin sInstance;

        public static synchronized QHVCQyCodecPlugin getInstance(){
            if(sInstance == null){
                sInstance = new QHVCQyCodecPlugin();
            }
            return sInstance;
        }

        QHVCQyCodecPlugin() {
            super(PLUGIN, VERSION, VERSION, 448023L);
        }
    }
}

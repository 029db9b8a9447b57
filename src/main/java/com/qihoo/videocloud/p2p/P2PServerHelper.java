/*
 * Forwards every P2P call to P2PMagager's single instance and adapts two types for QHVCNet. The
 * nested TaskInfo adds nothing to the shared task class. The nested CancelTaskCallback receives
 * only the code, without the vendor name. Its only state is the static cache directory, which is
 * stored and returned but never passed to initialize.
 */
package com.qihoo.videocloud.p2p;

import android.content.Context;

import com.qihoo.videocloud.p2p.core.P2PLogger;
import com.qihoo.videocloud.p2p.core.P2PMagager;

import java.util.Map;

/**
 * The P2P server as QHVCNet uses it: a thin layer over P2PMagager's single instance.
 */
public class P2PServerHelper {
    public static final int ERROR_OK = 0;
    private static String sP2PCacheDir;

    /** Task figures; QHVCPlayer finds this class by its name and copies its public fields. */
    public static class TaskInfo extends com.qihoo.videocloud.p2p.TaskInfo {
    }

    public interface CancelTaskCallback {
        void onCallback(int code);
    }

    /**
     * This is true whenever getInstance returns an object; it says nothing about whether
     * initialize has run.
     */
    public boolean isValid() {
        return P2PMagager.getInstance() != null;
    }

    public void setLogLevel(int level) {
        P2PLogger.setLogLevel(level);
    }

    public int initialize(Context context, String cacheDir, String cid, String machineId, Map<String, Object> params) {
        return P2PMagager.getInstance().initialize(context, cacheDir, cid, machineId, params);
    }

    public static String getP2PCacheDir() {
        return sP2PCacheDir;
    }

    public static void setP2PCacheDir(String dir) {
        sP2PCacheDir = dir;
    }

    public static int setCacheSize(int size) {
        return P2PMagager.getInstance().setCacheSize(size);
    }

    public static int clearCache() {
        return P2PMagager.getInstance().clearCache();
    }

    public String createTask(String url, int mode, boolean forceP2P) {
        return P2PMagager.getInstance().createTask(url, mode, forceP2P);
    }

    public String getOriginUrl(String p2pUrl) {
        return P2PMagager.getInstance().getOriginUrl(p2pUrl);
    }

    public int getCacheDuration(String url, int pos) {
        // The int position widens to the manager's long offset. The result is the core's
        // continuous cached size from that position, narrowed to int by the cast.
        return (int) P2PMagager.getInstance().getContinuousCacheSizeFromPos(url, pos);
    }

    public int setVideoRate(String url, int rate) {
        return P2PMagager.getInstance().setVideoRate(url, rate);
    }

    public void cancelTask(String url, final CancelTaskCallback callback) {
        // The adapter drops the vendor name; with a null callback the result is discarded.
        P2PMagager.getInstance().cancelTask(url, new com.qihoo.videocloud.p2p.CancelTaskCallback() {
            @Override
            public void onCallback(int code, String vendor) {
                if (callback != null) {
                    callback.onCallback(code);
                }
            }
        });
    }

    public int getTaskInfo(String url, TaskInfo info) {
        // The nested TaskInfo is the shared task class, so the manager fills its inherited public
        // fields.
        return P2PMagager.getInstance().getTaskInfo(url, info);
    }

    public String getKey() {
        return P2PMagager.getInstance().getKey();
    }

    public void destroy() {
        P2PMagager.getInstance().destroy();
    }
}

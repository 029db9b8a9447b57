/*
 * Defines the contract each vendor's P2P engine fulfils for P2PMagager. Initialize it with a cache
 * directory and parameters, create tasks per URL, and then address each task by that URL for rate,
 * duration, figures, cached size and cancellation.
 */
package com.qihoo.videocloud.p2p.core;

import android.content.Context;

import com.qihoo.videocloud.p2p.CancelTaskCallback;
import com.qihoo.videocloud.p2p.TaskInfo;

import java.util.Map;

/**
 * One vendor's P2P engine, as P2PMagager drives it.
 */
public interface IP2PCore {
    int initialize(Context context, String cacheDir, Map<String, Object> params);

    boolean isInit();

    void destroy();

    String getName();

    String getVersion();

    int enableUpload(boolean enable);

    int setVideoRate(String url, int rate);

    int setVideoDuration(String url, int duration);

    int setCacheSize(int size);

    int clearCache();

    String createTask(String url, int mode);

    int getTaskInfo(String url, TaskInfo info);

    void cancelTask(String url, CancelTaskCallback callback);

    long getContinuousCacheSizeFromPos(String url, long offset);
}

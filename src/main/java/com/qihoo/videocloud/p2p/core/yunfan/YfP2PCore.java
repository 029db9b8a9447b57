/*
 * Adapts the native Yfnet P2P engine to the IP2PCore and IP2PServer interfaces. initialize must
 * succeed first. Until then, calls return 1002, the original URL or 0, and cancelTask reports 1002
 * through its callback. createTask starts a native task and records a URL-to-task-hash mapping.
 * Every per-URL call later uses that mapping to reach the task, and returns 1001 for a URL that
 * has no recorded hash. Engine results are converted to this layer's codes by getRet, and an
 * engine callback fills a finished-cache set that getTaskInfo and cancelTask consult. destroy
 * empties both collections and the engine state, so initialize can run again.
 */
package com.qihoo.videocloud.p2p.core.yunfan;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.videocloud.p2p.CancelTaskCallback;
import com.qihoo.videocloud.p2p.TaskInfo;
import com.qihoo.videocloud.p2p.core.IP2PCore;
import com.qihoo.videocloud.p2p.core.IP2PServer;
import com.qihoo.videocloud.p2p.core.P2PLogger;
import com.qihoo.videocloud.p2p.core.Util;
import com.yunfan.net.IYfCallBack;
import com.yunfan.net.YFTaskInfo;
import com.yunfan.net.Yfnet;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * yunfan 实现类
 */
public class YfP2PCore implements IP2PCore, IP2PServer {
    public static final String VERSION = "2.5.8.20121801";
    public static final String SO_NAME = "yfnet_360";
    private static final String SO_VER = "1.0.58.19031501";
    private static final String TAG = "P2PServer";
    private boolean mInit = false;
    private Context mContext = null;
    /**
     * A single engine instance is used for this object's whole lifetime, and initialize, destroy
     * and every task call go through it.
     */
    private final Yfnet mYfp2p = new Yfnet();

    /**
     * Maps each URL given to createTask to the task hash the engine returned. Every per-URL method
     * reads it, and only destroy empties it.
     */
    private HashMap<String, String> mHashMap = new HashMap<>();
    /**
     * Holds strings reported by the engine's cache-finished event. getTaskInfo and cancelTask look
     * entries up by task hash.
     */
    private HashSet<String> mCacheFinshSet = new HashSet<String>();

    public static final String TOKEN = "YOUR_YUNFAN_TOKEN";

    /**
     * The engine reports success as either 0 or 1. Both count as success here, and getRet maps
     * both to 0.
     */
    private static boolean isYfOk(int ret) {
        return ret == 0 || 1 == ret;
    }

    private synchronized void saveHashByUrl(String url, String hash) {
        mHashMap.put(url, hash);
    }

    /**
     * Returns an empty string, never null, for an unknown URL, so callers test the result with
     * TextUtils.isEmpty.
     */
    private synchronized String getHashByUrl(String url) {
        String hash = mHashMap.get(url);
        if (!TextUtils.isEmpty(hash)) {
            return hash;
        }

        return "";
    }

    private synchronized void clearHashByUrl() {
        mHashMap.clear();
    }

    private synchronized boolean isCacheFinish(String hash) {
        return mCacheFinshSet.contains(hash);
    }

    private synchronized void saveFinishCache(String finishEvent) {
        mCacheFinshSet.add(finishEvent);
    }

    private synchronized void removeFinishCache(String hash) {
        mCacheFinshSet.remove(hash);
    }

    private synchronized void clearFinishCache() {
        mCacheFinshSet.clear();
    }

    /**
     * Converts an engine code to this layer's code. 0 and 1 become 0, the listed negative codes
     * become 2000 to 2009 (-19, -20 and -21 all give 2009), and -1 or any unlisted value gives -1.
     * For example, -10 yields 2003 and -3 yields -1.
     */
    private int getRet(int ret) {
        int retCode = -1;
        switch (ret) {
            case 0:
            case 1:
                retCode = 0;
                break;
            case -5:
                retCode = 2000;
                break;
            case -21:
            case -20:
            case -19:
                retCode = 2009;
                break;
            case -9:
                retCode = 2001;
                break;
            case -10:
                retCode = 2003;
                break;
            case -1:
                retCode = -1;
                break;
            case -17:
                retCode = 2007;
                break;
            case -12:
                retCode = 2004;
                break;
            case -14:
                retCode = 2006;
                break;
            case -13:
                retCode = 2005;
                break;
            case -18:
                retCode = 2008;
                break;
            default:
                break;
        }

        return retCode;
    }

    /**
     * Only event 0 is acted on, and it records the reported string. The set helpers are
     * synchronized, so this callback and the reading methods never use the set at the same time.
     */
    private IYfCallBack mCallback = new IYfCallBack() {
        @Override
        public void CallBack(int event, String finishEvent) {
            P2PLogger.v(TAG, "yunfan IYfCallBack type = " + event + "value = " + finishEvent);
            // 事件类型0：缓存完成
            if (event == 0) {
                saveFinishCache(finishEvent);
            }
        }
    };

    /**
     * 初始化，已初始化时直接返回
     *
     * @param context    android context
     * @param cacheDir   缓存目录
     * @param customKeys 自定义参数
     * @return 错误码，成功返回为0，大于等于1000为自定义的异常码
     */
    @Override
    public synchronized int initialize(Context context, String cacheDir, Map<String, Object> customKeys) {
        P2PLogger.v(TAG, "yunfan initialize cacheDir = " + cacheDir);
        // A repeat call returns 0 without touching the engine. Because the method is synchronized,
        // concurrent callers cannot both run the setup below.
        if (mInit) {
            return 0;
        }

        // Returns 1000 for an empty path. Returns 1003 when the cache or config directory cannot
        // be created, or when the cache directory is not both readable and writable.
        if (TextUtils.isEmpty(cacheDir)) {
            P2PLogger.e(TAG, "yunfan cacheDir is empty!");
            return 1000;
        }

        File tempFile = new File(cacheDir);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
            if (!tempFile.exists()) {
                return 1003;
            }
        }

        if (!tempFile.canRead() || !tempFile.canWrite()) {
            return 1003;
        }

        // The config directory is a sibling of the cache directory, so /x/cache gives
        // /x/P2PConfig. If cacheDir has no parent, File with a null parent resolves P2PConfig
        // against the working directory.
        File configFile = new File(tempFile.getParentFile(), "P2PConfig");
        if (!configFile.exists()) {
            configFile.mkdirs();
            if (!configFile.exists()) {
                return 1003;
            }
        }
        mContext = context.getApplicationContext();

        // SO_NAME is loaded through Util before any Yfnet call below.
        Util.loadLibrary(mContext, SO_NAME);
        Yfnet.JSetAppContext(mContext);
        int ret = mYfp2p.JInit(configFile.getAbsolutePath(), cacheDir, TOKEN, mCallback);

        P2PLogger.v(TAG, "yunfan JInit ret = " + ret);

        // mInit is set only on success. On failure the mapped code is returned, and a later call
        // can try again.
        if (isYfOk(ret)) {
            P2PLogger.v("P2PServer", "yunfan "+ "initialize ok ");
            mInit = true;
        }

        return getRet(ret);
    }

    /**
     * 获取播放地址
     *
     * @param origin_url 原始url
     * @param flag       模式
     * @return 替换后的地址
     */
    @Override
    public String createTask(String origin_url, int flag) {
        P2PLogger.v(TAG, "yunfan "+ "getPlayUrl origin url = " + origin_url + ", mode = " + flag);

        if (!mInit) {
            P2PLogger.i(TAG, "yunfan "+ "not init, return");
            return origin_url;
        }

        if (TextUtils.isEmpty(origin_url)) {
            P2PLogger.i(TAG, "yunfan "+ "url is empty, return");
            return origin_url;
        }

        // Falls back to the original URL when task creation or start fails, or when the engine
        // gives no local URL.
        String playUrl = origin_url;
        // These one-element arrays are out-parameters that JCreateTask fills with the task hash
        // and the local play URL.
        String[] taskHash = new String[1];
        String[] localUrl = new String[1];
        int ret = mYfp2p.JCreateTask(origin_url, taskHash, localUrl);
        P2PLogger.v(TAG, "yunfan JCreateTask ret = " + ret);
        if (isYfOk(ret)) {
            // The hash is stored as soon as the task exists, even if JRunTask then fails, so
            // per-URL calls can still reach that task.
            saveHashByUrl(origin_url, taskHash[0]);

            ret = mYfp2p.JRunTask(taskHash[0]);
            P2PLogger.v(TAG, "yunfan RunTask ret = " + ret + " " + getRet(ret));
            if (isYfOk(ret)) {
                if (!TextUtils.isEmpty(localUrl[0])) {
                    playUrl = localUrl[0];
                }
            }
        }

        return playUrl;
    }

    /**
     * 获取连续缓存的大小
     *
     * @param url
     * @return 返回已经确认的连续缓存的最大位置
     */
    @Override
    public long getContinuousCacheSizeFromPos(String url, long offset) {
        // Returns 0, not an error code, when uninitialized or when the URL has no recorded task.
        // Otherwise the engine's value passes through without mapping.
        if (!mInit) {
            return 0;
        }

        String hash = getHashByUrl(url);
        if (TextUtils.isEmpty(hash)) {
            return 0;
        }

        long ret = mYfp2p.JGetContinuousCacheSizeFromPos(hash, offset);
        P2PLogger.v(TAG, "yunfan JGetContinuousCacheSizeFromPos ret = " + ret);
        return ret;
    }

    /**
     * 释放用到的资源
     */
    @Override
    public synchronized void destroy() {
        // Acts only after a successful initialize. It empties the local collections, calls JClear,
        // then clears mInit so initialize can run again.
        if (mInit) {
            clearHashByUrl();
            clearFinishCache();
            int ret = mYfp2p.JClear();
            P2PLogger.v(TAG, "yunfan JClear ret = " + ret);
            mContext = null;
            mInit = false;
        }
    }

    @Override
    public boolean isInit() {
        return mInit;
    }

    /**
     * 设置缓存空间大小
     *
     * @param cacheSize 缓存空间大小
     * @return 0 ok error OTHER
     */
    @Override
    public int setCacheSize(int cacheSize) {
        // Returns 1002 when uninitialized and 1000 for a size of zero or less, both checked before
        // any engine call.
        if (!mInit) {
            return 1002;
        }

        if (cacheSize <= 0) {
            return 1000;
        }

        // reflect
        int retCode = -1;
        try {
            int ret = -1;
            Method nameManager = mYfp2p.getClass().
                    getDeclaredMethod("SetSpaceCanUse", int.class);
            if (nameManager != null) {
                nameManager.setAccessible(true);
                ret = (int) nameManager.invoke(null, cacheSize);
                P2PLogger.v(TAG, "yunfan SetSpaceCanUse cacheSize = " + cacheSize + " ret = " + ret);

                retCode = getRet(ret);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return retCode;
    }

    /**
     * 清除缓存空间
     *
     * @return 0 ok
     */
    @Override
    public int clearCache() {
        if (!mInit) {
            return 1002;
        }

        int retCode = -1;
        int ret = mYfp2p.JCleanCache();
        P2PLogger.v(TAG, "yunfan JCleanCache ret = " + ret);
        retCode = getRet(ret);

        return retCode;
    }

    @Override
    public int setVideoDuration(String url, int nDuration) {
        if (!mInit) {
            return 1002;
        }

        // Needs a hash that createTask recorded for this URL, otherwise returns 1001, like the
        // other per-URL calls.
        String hash = getHashByUrl(url);
        P2PLogger.v(TAG, "yunfan getFileCachedSize hash = " + hash + " url = " + url);

        if (TextUtils.isEmpty(hash)) {
            return 1001;
        }

        int ret = mYfp2p.JSetVideoDuration(hash, nDuration);
        P2PLogger.v(TAG, "yunfan JSetVideoDuration ret = " + ret);

        return getRet(ret);
    }

    @Override
    public int setVideoRate(String url, int bitrate) {
        if (!mInit) {
            return 1002;
        }

        String hash = getHashByUrl(url);
        P2PLogger.v(TAG, "yunfan setVideoRate hash = " + hash + " url = " + url);
        if (TextUtils.isEmpty(hash)) {
            return 1001;
        }

        int ret = mYfp2p.JSetVideoRate(hash, bitrate);
        P2PLogger.v(TAG, "yunfan "+ "JSetVideoRate ret = " + ret);

        return getRet(ret);
    }

    @Override
    public int enableUpload(boolean bEnable) {
        if (!mInit) {
            return 1002;
        }

        // The setting applies to the whole engine, so there is no URL lookup.
        int ret = mYfp2p.JEnableUpload(bEnable);
        P2PLogger.v(TAG, "yunfan "+ "JEnableUpload enablUpload = " + bEnable + " ret = " + ret);

        return getRet(ret);
    }

    /**
     * 取消当前任务
     *
     * @param url
     * @param cb  任务控制回调接口
     */
    @Override
    public void cancelTask(String url, CancelTaskCallback cb) {
        // When cb is non-null it is told the outcome on every exit: 1002 if uninitialized, 1001 if
        // the URL has no task, otherwise the mapped JPauseTask code.
        if (!mInit) {
            if (cb != null) {
                cb.onCallback(1002, "yunfan");
            }
            return;
        }

        String hash = getHashByUrl(url);
        P2PLogger.v(TAG, "yunfan cancelTask hash = " + hash + " url = " + url);

        if (TextUtils.isEmpty(hash)) {
            if (cb != null) {
                cb.onCallback(1001, "yunfan");
            }
            return;
        }

        // The task is paused, not removed, so its hash stays in the URL map. Its finished-cache
        // mark is dropped, so getTaskInfo then reports cacheFinish as false.
        int ret = mYfp2p.JPauseTask(hash);
        removeFinishCache(hash);
        if (cb != null) {
            cb.onCallback(getRet(ret), "yunfan");
        }

        P2PLogger.v(TAG, "yunfan JPauseTask ret = " + ret);
    }

    @Override
    public int getTaskInfo(String url, TaskInfo info) {
        if (!mInit) {
            return 1002;
        }

        String hash = getHashByUrl(url);
        if (TextUtils.isEmpty(hash)) {
            return 1001;
        }

        // The array is given one YFTaskInfo in advance for JGetTaskInfo to write into.
        YFTaskInfo[] infos = new YFTaskInfo[1];
        infos[0] = new YFTaskInfo();
        int ret = mYfp2p.JGetTaskInfo(hash, infos);
        // info is filled only when the engine succeeds, with cachedSize taken from the continuous
        // cache size. The mapped code is returned either way, even when info is null.
        if (isYfOk(ret) && null != info) {
            info.downSpeed = infos[0].downSpeed;
            info.p2pDownSpeed = infos[0].p2pDownSpeed;
            info.cdnDownSpeed = infos[0].cdnDownSpeed;
            info.p2pDownSize = infos[0].p2pDownSize;
            info.cdnDownSize = infos[0].cdnDownSize;
            info.cachedSize = infos[0].continuousCacheSize;
            info.totalSize = infos[0].totalSize;

            // cacheFinish is true only while the finished-cache set holds this task's hash.
            boolean isFinish = isCacheFinish(hash);
            if (info.cacheFinish != isFinish) {
                info.cacheFinish = isFinish;
            }
        }

        return getRet(ret);
    }

    @Override
    public String getName() {
        return "yunfan";
    }

    @Override
    public String getVersion() {
        return VERSION;
    }
}

/*
 * Adapts the native XPCdnSDK to the same P2P core interfaces. initialize loads the native library
 * and reads the BID, CID, DEVICE_ID and LOG_LEVEL entries from the settings map. It then starts
 * the SDK with the DEVICE_ID value and configures it with BID and CID. The SDK reports boolean
 * results, which become 0 or -1. createTask, getTaskInfo and cancelTask return the URL unchanged
 * or report 1002 until initialization succeeds. Rewritten URLs are kept per original URL until
 * destroy clears them and releases the SDK, and operations the SDK lacks return 2010.
 */
package com.qihoo.videocloud.p2p.core.xpcnd;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gongxiangyun.pcdn.TaskInfo2;
import com.qihoo.gongxiangyun.pcdn.XPCdnSDK;
import com.qihoo.videocloud.p2p.CancelTaskCallback;
import com.qihoo.videocloud.p2p.TaskInfo;
import com.qihoo.videocloud.p2p.core.IP2PCore;
import com.qihoo.videocloud.p2p.core.IP2PServer;
import com.qihoo.videocloud.p2p.core.P2PLogger;
import com.qihoo.videocloud.p2p.core.Util;

import java.util.HashMap;
import java.util.Map;

public class XPCdnP2PCore implements IP2PCore, IP2PServer {

    public static final String VERSION = "0.0.0.0";
    private static final String TAG = "P2PServer";
    private static final String SO_VER = "1.0.00.19082201";
    public static final String SO_NAME = "libxpcdn.so";
    private boolean mInit = false;
    private Context mContext = null;
    private final XPCdnSDK mXpcdnP2p = new XPCdnSDK();
    /**
     * Maps each original URL given to createTask to the rewritten URL from urlrewrite; a repeated
     * URL overwrites its entry, and destroy empties the map.
     */
    private HashMap<String, String> mHashMap = new HashMap<>();


    /**
     * Returns the stored rewritten URL, or an empty string when none is stored or the stored value
     * is empty, so the result is never null.
     */
    private synchronized String getHashByUrl(String url) {
        String ret = mHashMap.get(url);
        if (!TextUtils.isEmpty(ret)) return ret;
        return "";
    }

    private synchronized void clearHashByUrl() {
        mHashMap.clear();
    }

    private synchronized void saveHashByUrl(String url, String hash) {
        mHashMap.put(url, hash);
    }

    /**
     * Receives 0 or -1 already converted from the SDK's boolean results, and leaves 0 as 0 while
     * turning anything else into -1.
     */
    private int getRet(int jRet) {
        return jRet == 0 ? 0 : -1;
    }


    @Override
    public int initialize(Context context, String cacheDir, Map<String, Object> map) {
        P2PLogger.v(TAG, "xpcdn initialize cacheDir = " + cacheDir);
        // Returns 0 at once when already initialized; after a failed start mInit stays false, so a
        // later call tries again.
        if (mInit) return 0;
        mContext = context.getApplicationContext();
        boolean initRet = false;
        Util.loadLibrary(mContext, SO_NAME);
        // Each setting defaults to an empty string and is replaced only by a String value under
        // its key; values of any other type are ignored.
        String bid = "";
        String cid = "";
        String peerId = "";
        if (map != null && !map.isEmpty()) { // 读取map中配置
            P2PLogger.i(TAG, "XPCdnP2PCore initialize params: " + map.toString());
            Object object = map.get("com.qihoo.videocloud.p2p.core.IP2PServer.BID");
            if (object != null && object instanceof String) {
                bid = (String) object;
            }
            object = map.get("com.qihoo.videocloud.p2p.core.IP2PServer.CID");
            if (object != null && object instanceof String) {
                cid = (String) object;
            }
            object = map.get("com.qihoo.videocloud.p2p.core.IP2PServer.DEVICE_ID");
            if (object != null && object instanceof String) {
                peerId = (String) object;
            }
            object = map.get("com.qihoo.videocloud.p2p.core.IP2PServer.LOG_LEVEL");
            if (object != null && object instanceof Integer) {
                int logLevel = (int) object;
                // Levels outside 0 to 4, for example 7 or -1, are dropped and leave the SDK's
                // level unchanged.
                if (logLevel >= 0 && logLevel <= 4) {
                    XPCdnSDK.setloglevel(logLevel);
                }
            }
        }

        try {
            // Anything thrown by the native call is swallowed, which leaves initRet false, so the
            // core stays uninitialized and the method returns -1.
            initRet = XPCdnSDK.init(peerId);
        } catch (Throwable e) {
        }

        P2PLogger.v(TAG, "xpcdn JInit ret = " + String.valueOf(initRet));
        if (initRet) {
            P2PLogger.v(TAG, "xpcdn initialize ok ");
            mInit = true;
            // config runs only after a successful init, and its result is only logged; it changes
            // neither mInit nor the return value.
            boolean ret = XPCdnSDK.config(bid, cid);
            P2PLogger.v(TAG, "xpcdn config ret = " + String.valueOf(ret));
        }

        // The boolean becomes 0 or -1 before getRet, so the result is 0 exactly when init
        // succeeded.
        return getRet(initRet ? 0 : -1);
    }

    @Override
    public boolean isInit() {
        return mInit;
    }

    @Override
    public int enableUpload(boolean enable) {
        P2PLogger.v(TAG, "xpcdn not support enableUpload = " + enable);
        return 2010;
    }

    @Override
    public int setVideoRate(String url, int rate) {
        P2PLogger.v(TAG, "xpcdn not support setVideoRate = " + rate);
        return 2010;
    }

    @Override
    public int setVideoDuration(String url, int duration) {
        P2PLogger.v(TAG, "xpcdn not support setVideoDuration = " + duration);
        return 2010;
    }

    @Override
    public String createTask(String url, int mode) {
        P2PLogger.v(TAG, "xpcdn getPlayUrl origin url = " + url + ", mode = " + mode);
        if (!mInit) {
            P2PLogger.i(TAG, "xpcdn not init, return");
            return url;
        }
        if (TextUtils.isEmpty(url)) {
            P2PLogger.i(TAG, "xpcdn url is empty, return");
            return url;
        }

        // Unlike the xingyu core, this core only logs the mode, and urlrewrite receives the URL
        // alone.
        String retUrl = XPCdnSDK.urlrewrite(url);
        saveHashByUrl(url, retUrl);
        P2PLogger.v(TAG, "xpcdn URL_REWRITE ret = " + retUrl);
        return retUrl;
    }

    @Override
    public int getTaskInfo(String url, TaskInfo taskInfo) {
        //获取信息，不用主动触发回调。
        if (!mInit) {
            return 1002;
        }
        // The SDK fills a fresh TaskInfo2 and returns whether it had data. On success six fields,
        // including the overall downSpeed and totalSize, are copied, and a null taskInfo still
        // yields 0.
        TaskInfo2 info = new TaskInfo2();
        boolean ret = XPCdnSDK.getinfo(url, info);

        if (ret) {
            P2PLogger.v(TAG, "xpcdn get task info. url = " + url + ", info = " + info.toString());
            if (taskInfo != null) {
                taskInfo.downSpeed = info.downSpeed;
                taskInfo.p2pDownSpeed = info.p2pDownSpeed;
                taskInfo.cdnDownSpeed = info.cdnDownSpeed;
                taskInfo.p2pDownSize = info.p2pDownSize;
                taskInfo.cdnDownSize = info.cdnDownSize;
                taskInfo.totalSize = info.totalSize;
            }
            return 0;
        }

        // Returned when the SDK reports no info for the URL.
        return -1;
    }

    @Override
    public void cancelTask(String url, CancelTaskCallback cancelTaskCallback) {
        if (!mInit) {
            if (cancelTaskCallback != null) {
                cancelTaskCallback.onCallback(1002, "xpcdn");
            }
        } else {
            // The boolean result becomes 0 or -1 for the callback, which is tagged "xpcdn"; an
            // uninitialized core sends 1002 instead.
            boolean ret = XPCdnSDK.stoptask(url);
            if (cancelTaskCallback != null) {
                cancelTaskCallback.onCallback(getRet(ret ? 0 : -1), "xpcdn");
            }
            P2PLogger.v(TAG, "xpcdn STOP_TASK ret = " + ret);
        }
    }

    @Override
    public void destroy() {
        // Only an initialized core releases the SDK; the URL map is cleared first and mInit reset
        // last, so a later initialize runs the full start-up again.
        if (mInit) {
            clearHashByUrl();
            boolean ret = XPCdnSDK.release();
            P2PLogger.v(TAG, "xpcdn release ret = " + ret);
            mContext = null;
            mInit = false;
        }
    }

    @Override
    public String getName() {
        return "xpcdn";
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public int setCacheSize(int msize) {
        P2PLogger.v(TAG, "xpcdn not support setCacheSize = " + msize);
        return 2010;
    }

    @Override
    public int clearCache() {
        P2PLogger.v(TAG, "xpcdn not support clearCache ");
        return 2010;
    }

    @Override
    public long getContinuousCacheSizeFromPos(String url, long offset) {
        // Always 0, because this core obtains no cache information from the SDK.
        return 0;
    }

}

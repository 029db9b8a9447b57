/*
 * Adapts the native XYVodSDK to the player's P2P core interfaces. initialize loads the native
 * library, applies an optional log switch from the settings map and starts the SDK. createTask,
 * getTaskInfo and cancelTask reach the SDK only once that start has reported 0; before then they
 * return the URL unchanged or report 1002. createTask asks the SDK to rewrite a play URL and
 * stores the result per original URL in a map that destroy empties before releasing the SDK. SDK
 * status codes become 0 on success and -1 otherwise, and operations the SDK lacks log and return
 * 2010.
 */
package com.qihoo.videocloud.p2p.core.xingyu;

import android.content.Context;
import android.text.TextUtils;

import com.onething.xyvod.XYVodSDK;
import com.qihoo.videocloud.p2p.CancelTaskCallback;
import com.qihoo.videocloud.p2p.TaskInfo;
import com.qihoo.videocloud.p2p.core.IP2PCore;
import com.qihoo.videocloud.p2p.core.IP2PServer;
import com.qihoo.videocloud.p2p.core.P2PLogger;
import com.qihoo.videocloud.p2p.core.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XyP2PCore implements IP2PCore, IP2PServer {

    public static final String VERSION = "2.5.8.20121801";
    private static final String TAG = "P2PServer";
    private static final String SO_VER = "1.5.60.19041601";
    public static final String SO_NAME = "libxyvodsdk.so";
    private boolean mInit = false;
    private Context mContext = null;
    private final XYVodSDK mXyp2p = new XYVodSDK();
    /**
     * Maps each original URL given to createTask to the rewritten URL the SDK returned; a repeated
     * URL overwrites its entry, and destroy empties the map.
     */
    private HashMap<String, String> mHashMap = new HashMap<>();


    /**
     * Returns the stored rewritten URL, or an empty string when the URL was never rewritten or
     * maps to an empty value, so the result is never null.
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
     * Folds any SDK status into the interface convention: 0 stays 0, and any other value, for
     * example 5 or -3, becomes -1.
     */
    private int getRet(int jRet) {
        return jRet == 0 ? 0 : -1;
    }

    private static boolean isYfOk(int code) {
        return code == 0;
    }

    @Override
    public synchronized int initialize(Context context, String cacheDir, Map<String, Object> map) {
        P2PLogger.v(TAG, "xingyu initialize cacheDir = " + cacheDir);
        // After a successful start, further calls return 0 without reloading the library or
        // touching the SDK; a failed start leaves mInit false, so a later call tries again.
        if (mInit) return 0;
        // Keeps the application context rather than the caller's, and the library loader receives
        // that same context.
        mContext = context.getApplicationContext();
        // Starts at -1 so that if anything in the try block throws, the empty catch leaves a
        // failure code and the method returns -1.
        int nInitCode = -1;
        Util.loadLibrary(mContext, SO_NAME);
        try {
            if (map != null && !map.isEmpty()) { // 读取map中配置
                P2PLogger.i(TAG, "xingyu initialize params: " + map.toString());
                Object object = map.get("com.qihoo.videocloud.p2p.core.IP2PServer.LOG_LEVEL");
                if (object != null && object instanceof Integer) {
                    // Any nonzero level turns SDK logging on and 0 turns it off; a missing or
                    // non-Integer value leaves the SDK setting untouched.
                    XYVodSDK.setLogEnable((int) object == 0 ? 0 : 1);
                }
            }
            nInitCode = XYVodSDK.INIT(false);
        } catch (Throwable e) {
        }

        P2PLogger.v(TAG, "xingyu JInit ret = " + String.valueOf(nInitCode));
        if (isYfOk(nInitCode)) {
            P2PLogger.v(TAG, "xingyu initialize ok ");
            mInit = true;
        }

        return getRet(nInitCode);
    }

    @Override
    public boolean isInit() {
        return mInit;
    }

    @Override
    public int enableUpload(boolean enable) {
        P2PLogger.v(TAG, "xingyu not support enableUpload = " + enable);
        return 2010;
    }

    @Override
    public int setVideoRate(String url, int rate) {
        P2PLogger.v(TAG, "xingyu not support setVideoRate = " + rate);
        return 2010;
    }

    @Override
    public int setVideoDuration(String url, int duration) {
        P2PLogger.v(TAG, "xingyu not support setVideoDuration = " + duration);
        return 2010;
    }

    @Override
    public String createTask(String url, int mode) {
        P2PLogger.v(TAG, "xingyu getPlayUrl origin url = " + url + ", mode = " + mode);
        if (!mInit) {
            P2PLogger.i(TAG, "xingyu not init, return");
            return url;
        }
        if (TextUtils.isEmpty(url)) {
            P2PLogger.i(TAG, "xingyu url is empty, return");
            return url;
        }

        // The mode goes to the SDK unchanged, and the player is expected to open the returned URL
        // rather than the original.
        String retUrl = XYVodSDK.URL_REWRITE(url, mode);
        saveHashByUrl(url, retUrl);
        P2PLogger.v(TAG, "xingyu URL_REWRITE ret = " + retUrl);
        return retUrl;
    }

    @Override
    public int getTaskInfo(String url, TaskInfo taskInfo) {
        //获取信息，不用主动触发回调。
        if (!mInit) {
            // An uninitialized core reports 1002, which is distinct from the -1 returned for an
            // empty or unparsable info string or a null taskInfo.
            return 1002;
        }

        // The SDK returns statistics as a JSON string; optInt gives 0 for any missing key, so a
        // partial object still counts as success.
        String info = XYVodSDK.GET_INFO(url);
        if (!TextUtils.isEmpty(info) && taskInfo != null) {
            try {
                JSONObject jsonObject = new JSONObject(info);
                taskInfo.p2pDownSpeed = (int) jsonObject.optInt("down_peer_speed");
                taskInfo.cdnDownSpeed = (int) jsonObject.optInt("down_cdn_speed");
                taskInfo.p2pDownSize = jsonObject.optInt("down_peer");
                taskInfo.cdnDownSize = jsonObject.optInt("down_cdn");
                return 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    @Override
    public void cancelTask(String url, CancelTaskCallback cancelTaskCallback) {
        // The callback receives 1002 when the core is not initialized and otherwise the folded
        // STOP_TASK result; either way it is tagged "xingyu".
        if (!mInit) {
            if (cancelTaskCallback != null) {
                cancelTaskCallback.onCallback(1002, "xingyu");
            }
        } else {
            int ret = XYVodSDK.STOP_TASK(url);
            if (cancelTaskCallback != null) {
                cancelTaskCallback.onCallback(getRet(ret), "xingyu");
            }
            P2PLogger.v(TAG, "xingyu STOP_TASK ret = " + ret);
        }
    }

    @Override
    public synchronized void destroy() {
        // Only an initialized core releases the SDK; because mInit is reset last, a later
        // initialize runs the full start-up again.
        if (mInit) {
            clearHashByUrl();
            int ret = XYVodSDK.RELEASE();
            P2PLogger.v(TAG, "xingyu RELEASE ret = " + ret);
            mContext = null;
            mInit = false;
        }
    }

    @Override
    public String getName() {
        return "xingyu";
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public int setCacheSize(int msize) {
        P2PLogger.v(TAG, "xingyu not support setCacheSize = " + msize);
        return 2010;
    }

    @Override
    public int clearCache() {
        P2PLogger.v(TAG, "xingyu not support clearCache ");
        return 2010;
    }

    @Override
    public long getContinuousCacheSizeFromPos(String url, long offset) {
        // Always 0, because this core obtains no cache information from the SDK.
        return 0;
    }

}

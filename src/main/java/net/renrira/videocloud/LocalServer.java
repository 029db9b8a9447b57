/*
 * Wraps a native local caching proxy for video playback. It loads the native libraries,
 * initialises them once with a cache directory and device id, and then routes play-URL, precache,
 * persistence and cache-size requests to native calls. Shared static state (sInit, sContext,
 * sLogLevel and the cache and mobile-precache flags) gates each request, so initialize must
 * succeed before other calls do anything; until then most methods return false, -1 or the taskId
 * unchanged. Network changes reported by NetworkStateMonitor clear the native DNS cache and switch
 * precaching on or off. Persistence events from native code reach the caller on the main thread
 * through a proxy callback.
 */
package net.renrira.videocloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.livecloud.authentication.QHVCAppAuth;
import com.qihoo.livecloud.tools.ModuleVersion;
import com.qihoo.livecloud.tools.Version;
import com.qihoo.videocloud.godsees.GodSees;
import com.qihoo.videocloud.utils.NetLogger;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.renrira.videocloud.localserver.SslHelper;

public class LocalServer {
    private static final String VERSION = "2.5.8.20121801";
    /**
     * Set when a __DEBUG__ file exists in the cache directory at initialize. While true, play-URL
     * calls return the taskId untouched and precache calls report success without calling native
     * code.
     */
    private static boolean sTestClose = false;

    public static final int E_NOT_VIDEO = -1;
    public static final int E_FILE_INVALID = -3;
    public static final int E_FILE_IO_FAILED = -2;
    public static final int E_ACCESS_DENIED = -4;
    public static final int E_NO_SPACE = -5;

    /**
     * Key added to the initialize args map to carry the SSL plugin directory; it is added only on
     * non-x86 devices.
     */
    private static final String PARAM_SSL_PATH = "param_ssl_path";
    public static final String PARAM_ENABLE_DOWN_SSL_SO = "param_enable_down_ssl_so";

    /** 缓存缓存大小 */
    public static final String PARAM_CACHE_SIZE = "param_cache_size";

    /**
     * Levels accepted by setLogLevel run from LOG_NONE (0) to LOG_DEBUG (4); any non-zero level
     * also turns on this class's own Log output.
     */
    public static final int LOG_NONE = 0;
    public static final int LOG_FATAL = 1;
    public static final int LOG_WARN = 2;
    public static final int LOG_INFO = 3;
    public static final int LOG_DEBUG = 4;

    private static final String TAG = "LocalServer";
    private static final String TAG_NATIVE = "net_native";

    /**
     * True only after the native Initialize call returned without throwing; destroy resets it.
     */
    private static boolean sInit;
    /**
     * Starts true; enableCache compares against it to skip native calls when the value doesn't
     * change.
     */
    private static boolean sEnableCahce = true;
    /**
     * Consulted only when the network is not Wi-Fi; defaults to false.
     */
    private static boolean sEnablePrecacheInMobileNetwork;
    /**
     * Application context kept from initialize and used for network checks and receiver
     * unregistration; null after destroy.
     */
    private static Context sContext;
    private static int sLogLevel;
    /**
     * The single proxy handed to native code; null when no persistence callback is set.
     */
    private static CachePersistenceCallbackProxy sCachePersistenceCallback;

    static {
        // Loads the native libraries as soon as the class is loaded, so native methods can bind
        // even before initialize; initialize loads them again.
        LocalServer.loadLibrary(null);
    }

    /**
     * Tries a loader class found by reflection first and falls back to System.loadLibrary;
     * transcore is loaded before localserver on both paths. Every failure is only logged, so class
     * loading never throws here, and a missing library shows up later as UnsatisfiedLinkError from
     * the native calls.
     */
    private static void loadLibrary(Context context) {
        try {
            Class cls = Class.forName("com.qihoo.livecloud.tools.LocalSoLoadManager");
            Method loadLibrary = cls.getMethod("loadLibrary", String.class);
            loadLibrary.invoke(null, "transcore");
            loadLibrary.invoke(null, "localserver");
        } catch (Throwable e) {
            Log.d(TAG, "loadLibrary localserver failed by relinker, e=" + e.getMessage());
            try {
                System.loadLibrary("transcore");
                System.loadLibrary("localserver");
            } catch (Throwable e2) {
                Log.d(TAG, "loadLibrary localserver failed, e=" + e2.getMessage());
            }
        }
    }

    private native static void Initialize(String dir, String deviceId, String brand, Map<String, Object> extras);
    private native static void SetLogLevel(LogPrintCallback cb, int logLevel);
    private native static void EnablePrecache(int enable);
    private native static void ClearDNSCache();

    /**
     * 获取播放地址
     */
    private native static String GetPlayUrl(String sourceUrl, String taskId);
    /**
     * 获取播放地址，带扩展参数
     */
    private native static String GetPlayUrlEx(String sourceUrl, String taskId, String cookies, int timeout_ms, String extras);
    /**
     * 预下载
     */
    private native static int DoPrecache(String sourceUrl, String taskId, int bitrate);
    /**
     * 预下载，带扩展参数
     */
    private native static int DoPrecacheEx(String sourceUrl, String taskId, int token, String cookies, int timeout_ms, String extras);
    /**
     * 暂停\继续预下载
     */
    private native static int PauseCachePersistence(String taskId, int pause);
    /**
     * 取消预下载
     *
     * @param taskId @see {@link #getPlayUrl(String, String)}
     * @return  0: 操作成功
     */
    private native static int CancelPrecache(String taskId);

    private native static int GetFileCachedSize(String sourceUrl, String taskId, CachedSize cachedSize);
    private native static long GetFileAvailedSize(String sourceUrl, String taskId, long offset_need);
    private native static void ClearCache();
    private native static void Destroy();

    private native static void SetCacheSize(int cacheSize);
    public native static void setSocks5HeaderCallBack();
    private native static void EnableNetwork(int enable);

    private native static int CachePersistence(String sourceUrl, String path, String dst, int proxyHeader);
    private native static int CancelCachePersistence(String taskId, int type);
    private native static void SetCachePersistenceCB(CachePersistenceCallback cb);

    /**
     * Does nothing before initialize. A non-null cb is wrapped only when no proxy exists yet, so
     * an existing proxy stays in place; a null cb destroys the proxy, which drops pending events.
     * In both cases the current proxy, possibly null, is registered with native code again.
     */
    public static void setCachePersistenceCallback(CachePersistenceCallback cb) {
        if (!sInit) {
            return;
        }

        if (cb != null) {
            if (sCachePersistenceCallback == null) {
                sCachePersistenceCallback = new CachePersistenceCallbackProxy(cb);
            }
        } else if (sCachePersistenceCallback != null) {
            sCachePersistenceCallback.destroy();
            sCachePersistenceCallback = null;
        }
        SetCachePersistenceCB(sCachePersistenceCallback);
    }

    /**
     * Re-posts each native persistence event to the main Looper so the caller's callback runs on
     * the main thread. destroy() clears both fields, and each posted Runnable checks the callback
     * again because destroy may run between posting and running.
     */
    private static class CachePersistenceCallbackProxy implements CachePersistenceCallback {
        private CachePersistenceCallback mCachePersistenceCallback;
        private Handler mHandler;

        public CachePersistenceCallbackProxy(CachePersistenceCallback cb) {
            mCachePersistenceCallback = cb;
            if (mCachePersistenceCallback != null) {
                mHandler = new Handler(Looper.getMainLooper());
            }
        }

        public void destroy() {
            mCachePersistenceCallback = null;
            mHandler = null;
        }

        @Override
        public void onStart(final String taskId) {
            if (mHandler == null || mCachePersistenceCallback == null) {
                return;
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCachePersistenceCallback != null) {
                        mCachePersistenceCallback.onStart(taskId);
                    }
                }
            });
        }

        @Override
        public void onProgress(final String taskId, final long downloadSize, final long totalSize, final double speed) {
            // Reads the handler once into a local, so a destroy between the null check and the
            // post cannot leave it null at the post.
            final Handler handler = mHandler;
            if (handler == null || mCachePersistenceCallback == null) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCachePersistenceCallback != null) {
                        mCachePersistenceCallback.onProgress(taskId, downloadSize, totalSize, speed);
                    }

                }
            });
        }

        @Override
        public void onSuccess(final String taskId) {
            if (mHandler == null || mCachePersistenceCallback == null) {
                return;
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCachePersistenceCallback != null) {
                        mCachePersistenceCallback.onSuccess(taskId);
                    }
                }
            });
        }

        @Override
        public void onFailed(final String taskId, final int errorCode, final String errorMsg) {
            if (mHandler == null || mCachePersistenceCallback == null) {
                return;
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCachePersistenceCallback != null) {
                        mCachePersistenceCallback.onFailed(taskId, errorCode, errorMsg);
                    }
                }
            });
        }
    }

    public interface CachePersistenceCallback {
        void onFailed(String taskId, int errorCode, String errorMsg);

        void onProgress(String taskId, long downloadSize, long totalSize, double speed);

        void onStart(String taskId);

        void onSuccess(String taskId);
    }

    /**
     * Filled in by the native GetFileCachedSize with the bytes already cached and the file's total
     * size. Callers treat a totalSize of 0 or less as unknown.
     */
    public static class CachedSize {
        public long cachedSize;
        public long totalSize;
    }

    /**
     * Receives native log lines; setLogLevel forwards them to NetLogger under the net_native tag.
     */
    private interface LogPrintCallback {
        void onPrint(String info);
    }

    /**
     * Remembers the last reported type, so repeated reports of the same network do nothing. The
     * first report only updates precaching; later changes also clear the native DNS cache and pass
     * the new type to the imported network-change hook. Example: UNKOWN to WIFI runs only
     * checkCurrentNetwork, while WIFI to NOT_WIFI also clears DNS.
     */
    private static NetworkStateMonitor.NetworkChangeListener mNetworkChangeListener = new NetworkStateMonitor.NetworkChangeListener() {
        private int mLastNetworkType = NetworkStateMonitor.NETWORK_TYPE_UNKOWN;
        @Override
        public void onNetworkChange(int type) {
            if (sLogLevel != 0) {
                Log.d(TAG, "onNetworkChange type=" + NetworkStateMonitor.getNetworkType(type));
            }
            if (mLastNetworkType != type) {
                if (mLastNetworkType != NetworkStateMonitor.NETWORK_TYPE_UNKOWN) {
                    ClearDNSCache();
                    GodSees.networkChange(type);
                }
                checkCurrentNetwork();
                mLastNetworkType = type;
            }
        }
    };

    /**
     * Reads the current type through sContext, so initialize must have run. On Wi-Fi, precaching
     * is always enabled; in any other state, including disconnected, it follows
     * sEnablePrecacheInMobileNetwork.
     */
    private static void checkCurrentNetwork() {
        if (NetworkStateMonitor.getNetworkType(sContext) == NetworkStateMonitor.NETWORK_TYPE_WIFI) {
            EnablePrecache(1);
            if (sLogLevel != 0) {
                Log.d(TAG, "enablePrecache network=" + "wifi" + ", enable=" + true);
            }
        } else {
            EnablePrecache(sEnablePrecacheInMobileNetwork ? 1 : 0);
            if (sLogLevel != 0) {
                Log.d(TAG, "enablePrecache network=" + "not wifi" + ", enable=" + sEnablePrecacheInMobileNetwork);
            }
        }
    }

    public static synchronized boolean isInitialized()
    {
        return sInit;
    }

    public static String getVersion()
    {
        return VERSION;
    }

    /**
     * Synchronized and idempotent: a second call returns true without applying new arguments. The
     * checks run in order (plugin validity, non-empty dir and deviceId, directory creation, read
     * and write access), and each failure returns false before any native state changes. Only
     * after these checks does it load libraries, check versions, add the SSL path and call native
     * Initialize; sInit becomes true only if that call doesn't throw.
     */
    public static synchronized boolean initialize(Context context, String dir, String deviceId, String brand, Map<String, Object> args)
    {
        if (sInit) {
            if (sLogLevel != 0) {
                Log.i(TAG, "LocalServer already init.");
            }
            return true;
        }

        if (!LocalServerPlugin.getInstance().isPluginValid()) {
            if (sLogLevel != 0) {
                Log.e(TAG, "LocalServer plugin invalid!");
            }
            return false;
        }

        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(deviceId))  {
            if (sLogLevel != 0) {
                Log.e(TAG, "LocalServer param invalid. cacheDir=" + dir + ", deviceId=" + deviceId);
            }
            return false;
        }

        File cacheDir = new File(dir);
        if (!cacheDir.exists()) {
            // The result of mkdirs is ignored; the second exists check decides whether creation
            // worked.
            cacheDir.mkdirs();
            if (!cacheDir.exists()) {
                if (sLogLevel != 0) {
                    Log.e(TAG, "LocalServer cache dir not exist!");
                }
                return false;
            }
        }

        if (!cacheDir.canRead() || !cacheDir.canWrite()) {
            if (sLogLevel != 0) {
                Log.e(TAG, "LocalServer cache dir cannot read or write!");
            }
            return false;
        }

        // Stores the application context, so the context passed in is not held.
        sContext = context.getApplicationContext();
        loadLibrary(sContext);
        Version.check("2.0.3.0");
        ModuleVersion.setLocalServerVersion(getVersion());

        // A null map is replaced so the SSL path can still be added; a map from the caller may
        // gain that entry.
        if (args == null) {
            args = new HashMap<>();
        }

        if (!SslHelper.isX86()) {
            args.put(PARAM_SSL_PATH, SslHelper.getPluginDir(sContext));
        }

        try {
            // A null brand is passed as an empty string; dir and deviceId were already checked as
            // non-empty.
            Initialize(dir, deviceId, brand == null ? "" : brand, args);
            sInit = true;
        } catch (Throwable throwable) {
            sInit = false;
            Log.e(TAG, "localserver Initialize failed, e=" + throwable.getMessage());
            return false;
        }

        // 缓存目录下存在 __DEBUG__ 文件时绕过本地代理
        File file = new File(dir, "__DEBUG__");
        if (file.exists()) {
            sTestClose = true;
        }

        // A registration failure is only logged and doesn't fail initialize; precaching is then
        // set once, from the current network, just below.
        try {
            NetworkStateMonitor.getInstance().registerNetReceiver(sContext, mNetworkChangeListener);
        } catch (Throwable throwable) {
            if (sLogLevel != 0) {
                Log.d(TAG, "registerNetReceiver failed, e=" + throwable.getMessage());
            }
        }
        checkCurrentNetwork();
        return true;
    }

    /**
     * Works before initialize too. Levels outside 0..4 are ignored and change nothing. The catch
     * covers a native library that failed to load, and sLogLevel has already been updated by then.
     */
    public static void setLogLevel(int level)
    {
        if (level < LOG_NONE || level > LOG_DEBUG) {
            return;
        }

        sLogLevel = level;
        LogPrintCallback cb = new LogPrintCallback() {
            @Override
            public void onPrint(String info) {
                NetLogger.i(TAG_NATIVE, info);
            }
        };

        try {
            SetLogLevel(cb, level);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the network receiver before native Destroy, so no network callback reaches
     * native code after teardown; afterwards initialize can run again.
     */
    public synchronized static void destroy() {
        if (!sInit) {
            return;
        }

        NetworkStateMonitor.getInstance().unRegisterNetReceiver(sContext);
        Destroy();
        sContext = null;
        sInit = false;
    }

    public static void clearCache()
    {
        if (!sInit) {
            return;
        }
        ClearCache();
    }

    /**
     * 获取播放地址
     * @param sourceUrl 任务标识
     * @param taskId 原始地址
     * @return 不管是否成功，均会返回地址
     */
    public static String getPlayUrl(String sourceUrl, String taskId)
    {
        // Each early exit (not initialised, empty arguments, debug bypass, failed auth) returns
        // taskId unchanged as the fallback address. Only when all checks pass is a trimmed taskId
        // given to native code to build the play URL.
        if (!sInit) {
            return taskId;
        }
        if (TextUtils.isEmpty(sourceUrl) || TextUtils.isEmpty(taskId)) {
            return taskId;
        }

        if (sTestClose) {
            return taskId;
        }

        if (!isAuthOk()) {
            return taskId;
        }

        return GetPlayUrl(sourceUrl, taskId.trim());
    }

    public static String getPlayUrl(String sourceUrl, String taskId, String cookies, int timeout_ms, String extras)
    {
        // Same fallback rules as the two-argument form; cookies, timeout_ms and extras go to
        // native code without checks.
        if (!sInit) {
            return taskId;
        }
        if (TextUtils.isEmpty(sourceUrl) || TextUtils.isEmpty(taskId)) {
            return taskId;
        }

        if (sTestClose) {
            return taskId;
        }

        if (!isAuthOk()) {
            return taskId;
        }

        return GetPlayUrlEx(sourceUrl, taskId.trim(), cookies, timeout_ms, extras);
    }

    public static boolean doPrecache(String sourceUrl, String taskId, int bitrate)
    {
        // Empty ids or a non-positive bitrate give false. Under the debug bypass it reports true
        // without precaching. Native code signals success with 0.
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(sourceUrl) || TextUtils.isEmpty(taskId) || bitrate <= 0) {
            return false;
        }

        if (sTestClose) {
            return true;
        }

        if (!isAuthOk()) {
            return false;
        }
        return DoPrecache(sourceUrl, taskId.trim(), bitrate) == 0;
    }

    public static boolean doPrecache(String sourceUrl, String taskId, int bitrate, String cookies, int timeout_ms, String extras)
    {
        // Same checks as the three-argument form; bitrate is passed in the native token position,
        // alongside cookies, timeout and extras.
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(sourceUrl) || TextUtils.isEmpty(taskId) || bitrate <= 0) {
            return false;
        }

        if (sTestClose) {
            return true;
        }

        if (!isAuthOk()) {
            return false;
        }
        return DoPrecacheEx(sourceUrl, taskId.trim(), bitrate, cookies, timeout_ms, extras) == 0;
    }

    public static boolean cancelPrecache(String taskId)
    {
        // Unlike starting a precache, cancelling needs no auth check; 0 from native code means
        // cancelled.
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(taskId)) {
            return false;
        }

        return CancelPrecache(taskId) == 0;
    }

    /**
     * 获取视频缓存大小
     * @param sourceUrl 任务标识
     * @param taskId 原始地址
     * @param cachedSize 用于接收已缓存大小和视频总大小
     * @return 成功/失败标志
     */
    public static boolean getFileCachedSize(String sourceUrl, String taskId, CachedSize cachedSize)
    {
        // Only sourceUrl must be non-empty. A null taskId is passed as null and any other taskId
        // is trimmed; the native call fills cachedSize, and no auth check is made.
        if (!sInit) {
            return false;
        }
        if (TextUtils.isEmpty(sourceUrl)) {
            return false;
        }
        return GetFileCachedSize(sourceUrl, (null == taskId) ? null : taskId.trim(), cachedSize) == 0;
    }

    public static int getFileAvailedSize(String sourceUrl, String taskId, int offset, int size) {
        // Maps a position on a scale of size units to bytes, asks native code how far data is
        // available from there, and maps the answer back to the same scale. Example: offset 30,
        // size 100 and totalSize 2000 give offset_need 600; if native reports 1000, the result is
        // 1000*100/2000 = 50. Returns -1 when the total size is unknown and 0 when nothing is
        // available.
        if (!sInit) {
            return -1;
        }
        if (TextUtils.isEmpty(sourceUrl) || TextUtils.isEmpty(taskId) || offset < 0 || size <= 0) {
            return -1;
        }

        CachedSize cachedSize = new CachedSize();
        if (getFileCachedSize(sourceUrl, taskId, cachedSize) && cachedSize.totalSize > 0) {
            // The product is computed as a long because totalSize is long, so offset times
            // totalSize cannot overflow int.
            long offset_need = offset * cachedSize.totalSize / size;
            long offset_available = GetFileAvailedSize(sourceUrl, taskId, offset_need);
            if (offset_available > 0) {
                return (int) (offset_available * size / cachedSize.totalSize);
            }
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 对一个连续播放列表进行预下载
     * @param sourceUrl 任务标识
     * @param taskId 原始地址
     * @param destPath 下载目标文件夹路径
     * @return 成功/失败标志
     */
    public static boolean cachePersistence(String sourceUrl, String taskId, String destPath) {
        // Requires all three arguments and auth. The final native argument 0 starts a new
        // persistence; rebuildPersistence passes 1 to the same call.
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(sourceUrl) || TextUtils.isEmpty(taskId) || TextUtils.isEmpty(destPath)) {
            return false;
        }

        if (!isAuthOk()) {
            return false;
        }

        return CachePersistence(sourceUrl, taskId.trim(), destPath, 0) == 0;
    }

    /**
     * 重建一个已预下载任务的存储
     * @param sourceUrl 任务标识
     * @param taskId 原始地址
     * @param destPath 下载目标文件夹路径
     * @return 成功/失败标志
     */
    public static boolean rebuildPersistence(String sourceUrl, String taskId, String destPath) {
        // Unlike cachePersistence, skips the auth check before calling native code with flag 1.
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(sourceUrl) || TextUtils.isEmpty(taskId) || TextUtils.isEmpty(destPath)) {
            return false;
        }

        return CachePersistence(sourceUrl, taskId.trim(), destPath, 1) == 0;
    }

    public static boolean pauseCachePersistence(String taskId) {
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(taskId)) {
            return false;
        }

        // Flag 1 pauses; resumeCachePersistence passes 0 to the same native call.
        return PauseCachePersistence(taskId, 1) == 0;
    }

    public static boolean resumeCachePersistence(String taskId) {
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(taskId)) {
            return false;
        }

        return PauseCachePersistence(taskId, 0) == 0;
    }

    /**
     * 取消进行中的预下载任务
     * @param taskId 任务标识
     * @param delete 是否删除已预下载内容 1：删除  0：不删除
     * @return 成功/失败
     */
    public static boolean cancelCachePersistence(String taskId, boolean delete)
    {
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(taskId)) {
            return false;
        }
        // delete is passed as 1 or 0 to choose whether cached content is removed.
        return CancelCachePersistence(taskId, delete ? 1 : 0) == 0;
    }

    /**
     * 判断一个视频是否已全部缓存完成
     * @param sourceUrl 任务标识
     * @return 完成/未完成
     */
    public static boolean isCacheFinished(String sourceUrl, String taskId)
    {
        // Finished means cached bytes equal the total; an unknown total (0 or less) or a failed
        // query counts as not finished. Example: 500 of 500 gives true, 499 of 500 gives false.
        if (!sInit) {
            return false;
        }

        if (TextUtils.isEmpty(sourceUrl)) {
            return false;
        }

        CachedSize cachedSize = new CachedSize();
        boolean isOk = getFileCachedSize(sourceUrl, taskId, cachedSize);
        if (isOk && cachedSize.totalSize > 0) {
            isOk = cachedSize.cachedSize == cachedSize.totalSize;
        } else {
            isOk = false;
        }
        return isOk;
    }

    public static boolean isCachePersistenceFinished(String sourceUrl)
    {
        // Queries by sourceUrl alone, passing an empty taskId through the same size lookup.
        return isCacheFinished(sourceUrl, "");
    }

    public static boolean getCachePersistenceSize(String sourceUrl, CachedSize cachedSize)
    {
        return getFileCachedSize(sourceUrl, "", cachedSize);
    }

    /**
     * 鉴权是否通过
     * @return 通过/未通过
     */
    public static boolean isAuthOk()
    {
        // Reads the status from the app-auth singleton on each call; only status 1 counts as
        // passed, and other values are logged when logging is on.
        int authErr = QHVCAppAuth.getInstance().getAuthStatus();
        boolean ok = authErr == 1;
        if (!ok && sLogLevel != 0) {
            Log.e(TAG, "LocalServer auth fail! errCode=" + authErr);
        }
        return ok;
    }

    /**
     * 设置缓存上限
     * @param size  缓存上限
     * @return 是否设置成功
     */
    public static boolean setCacheSize(int size){
        if (!sInit) {
            return false;
        }
        // Rejects non-positive sizes without calling native code.
        if(size <= 0){
            return false;
        }
        SetCacheSize(size);
        return true;
    }

    /**
     * 设置全局的缓存开关，如若value与目前值相同，则函数什么也不做
     * @param enable true 打开缓存， false 关闭缓存
     */
    public static void enableCache(final boolean enable)
    {
        if (!sInit) {
            return;
        }

        // Skipping an unchanged value avoids a redundant native call; the flag goes to native code
        // as its network switch.
        if (sEnableCahce == enable) {
            return;
        }
        sEnableCahce = enable;
        EnableNetwork(sEnableCahce ? 1 : 0);
    }

    /**
     * 是否开启非wifi环境下自动预下载功能,默认关闭，注意：在wifi环境下不受此设置影响
     * @return 是否开启非wifi环境下自动预下载功能，非wifi环境下生效
     */
    public static boolean isEnablePrecacheInMobileNetwork()
    {
        if (!sInit) {
            return false;
        }
        return sEnablePrecacheInMobileNetwork;
    }

    /**
     * 是否开启非wifi环境下自动预下载功能，默认关闭
     * @param enable 是否开启，注意：在wifi环境下不受此设置影响
     */
    public static void enablePrecacheInMobileNetwork(final boolean enable)
    {
        if (!sInit) {
            return;
        }

        // Applied at once through checkCurrentNetwork; on Wi-Fi, precaching stays enabled whatever
        // the value.
        sEnablePrecacheInMobileNetwork = enable;
        checkCurrentNetwork();
    }

    /**
     * 返回当前的缓存开关
     * @return true 缓存打开， false 缓存关闭
     */
    public static boolean isEnableCache()
    {
        // Reports false before initialize, even though the field starts true.
        if (!sInit) {
            return false;
        }
        return sEnableCahce;
    }

    public static int getLogLevel()
    {
        return sLogLevel;
    }
}

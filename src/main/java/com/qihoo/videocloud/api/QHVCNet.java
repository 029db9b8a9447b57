/*
 * Exposes one static entry point for video playback and caching that forwards work to a native
 * local server and a lazily built P2P helper, with every feature switched on or off by a
 * cloud-control snapshot. startService stores the ids, reads the cloud-control JSON, restarts a
 * five-minute refresh timer, takes the channel id and force-P2P options from the params, and then
 * initializes the local server. getPlayUrl refreshes the snapshot, may report the origin URL, and
 * passes the URL through the P2P and local-server rewrites in the order the snapshot picks.
 * sCCObject guards the snapshot and timer, and sP2pObject guards the context, channel id, force
 * flag and P2P helper. stopService cancels the timer, destroys both services and clears the P2P
 * state.
 */
package com.qihoo.videocloud.api;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.livecloud.sdk.DebugUtils;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.RC4;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.UrlSafeEncode;
import com.qihoo.videocloud.config.CloudControlNet;
import com.qihoo.videocloud.p2p.P2PServerHelper;
import com.qihoo.videocloud.utils.NetLogger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import net.renrira.videocloud.LocalServer;
import net.renrira.videocloud.Socks5NativeCallback;

/**
 * Every member is static, so all callers in the process share one configuration and one set of
 * services.
 */
public class QHVCNet {
    private static final String TAG = "QHVCNet";
    // 日志前缀
    private static final String P2P_TAG = "[p2p]";
    private static final String CACHE_TAG = "[cache]";
    private static final String PERSISTENCE_TAG = "[persistence]";
    /**
     * Net error code(error code less then zero).
     */
    public static final int QHVC_NET_NOT_VIDEO = -1;
    public static final int QHVC_NET_FILE_IO_FAILED = -2;
    public static final int QHVC_NET_FILE_INVALID = -3;
    public static final int QHVC_NET_ACCESS_DENIED = -4;
    public static final int QHVC_NET_NO_SPACE = -5;

    /**
     * 本地服务log等级，不输出任何log
     */
    public static final int QHVC_NET_LOG_LEVEL_NONE = 0;
    /**
     * 本地服务log等级，严重错误
     */
    public static final int QHVC_NET_LOG_LEVEL_FATAL = 1;
    /**
     * 本地服务log等级，错误
     */
    public static final int QHVC_NET_LOG_LEVEL_WARN = 2;
    /**
     * 本地服务log等级，信息
     */
    public static final int QHVC_NET_LOG_LEVEL_INFO = 3;
    /**
     * 本地服务log等级，调试，即输出最全的log
     */
    public static final int QHVC_NET_LOG_LEVEL_DEBUG = 4;

    /**
     * Option keys read by getPlayUrl(rid, originUrl, params); a key that is missing, or whose
     * value has the wrong type, leaves that option at its default.
     */
    public static final String QHVC_NET_KEY_OPTION_OPEN_P2P = "open_p2p";
    public static final String QHVC_NET_KEY_OPTION_OPEN_LOCALSERVER = "open_localserver";
    public static final String QHVC_NET_KEY_OPTION_P2P_TASK_MODE = "p2p_task_mode";
    /**
     * The only two task modes getPlayUrl accepts; any other Integer is logged as an error and play
     * mode is kept.
     */
    public static final int QHVC_NET_P2P_TASK_MODE_PLAY = 1;
    public static final int QHVC_NET_P2P_TASK_MODE_DOWNLAOD = 2;

    /**
     * Latest parsed cloud-control snapshot. While it is null every enable gate below returns
     * false, so local server, P2P, precache and persistence all act as switched off. startService,
     * the timer task and each getPlayUrl call replace it, always while holding sCCObject.
     */
    private static CloudControlNet sCloudControlNet = null;
    /**
     * Lock for sCloudControlNet, sCloudControlTimer and sCloudControlTimerTask; each gate method
     * takes it just long enough to read one snapshot.
     */
    private static final Object sCCObject = new Object();
    /**
     * Both stay null until startCloudControlUpdate creates them, and stopCloudControlUpdate sets
     * them back to null after cancelling, because a cancelled Timer or TimerTask cannot be
     * scheduled again.
     */
    private static Timer sCloudControlTimer = null;
    private static TimerTask sCloudControlTimerTask = null;

    /**
     * 创建本地服务参数，设置P2P日志等级
     */
    private static final String QHVC_P2P_PARAM_KEY_LOG_LEVEL = "com.qihoo.videocloud.p2p.core.IP2PServer.LOG_LEVEL";
    /**
     * 创建本地服务参数，设置设备ID
     */
    private static final String QHVC_P2P_PARAM_KEY_DEVICE_ID = "com.qihoo.videocloud.p2p.core.IP2PServer.DEVICE_ID";
    /**
     * 创建本地服务参数，设置业务ID
     */
    private static final String QHVC_P2P_PARAM_KEY_BID = "com.qihoo.videocloud.p2p.core.IP2PServer.BID";
    /**
     * 创建本地服务参数, 设置channel ID
     */
    private static final String QHVC_P2P_PARAM_KEY_CID = "com.qihoo.videocloud.p2p.core.IP2PServer.CID";

    /**
     * 创建服务参数，缓存大小
     */
    public static final String QHVC_NET_PARAM_CACHE_SIZE = "qhvc_net_param_cache_size";

    /**
     * 创建服务参数，channel ID
     * value类型：value instanceof String
     */
    public static final String QHVC_NET_PARAM_CHANNEL_ID = "qhvc_net_param_channel_id";

    /**
     * 创建服务参数，使用内部信令服务，目前已忽略
     */
    public static final String QHVC_NET_PARAM_USE_INTERNAL_SIGNALING = "qhvc_net_param_use_internal_signaling";

    /**
     * 创建服务参数，强制使用P2P忽略p2p开关
     * value类型：value instanceof Boolean
     */
    public static final String QHVC_NET_PARAM_FORCE_P2P = "qhvc_net_param_force_p2p";
    /**
     * 上报服务加密密钥
     */
    private static final String ENCRYPT_SECRET_KEY = "574da972dd914758d06eccf4b7733b770b10ec42095f584c8dd564e28798d560228947bf6eaf116a";

    /**
     * 原始url上报服务地址
     */
    private static final String NOTIFY_SERVER_ADDRESS = "http://report.example/report";

    /**
     * Holds the reporting key after notifyOriginalUrl first derives it, so the derivation runs
     * only while this is still empty.
     */
    private static String sSecretKey = "";

    /**
     * Changed by startService only when params contain QHVC_NET_PARAM_CHANNEL_ID; a bad value
     * stores an empty string. stopService sets it to null, and readers turn null or empty into "".
     */
    private static String sChannelId;

    // top context
    protected static Context sContext = null;
    /**
     * Kept after stopService; only a later startService overwrites it. getP2PServerHelper and
     * notifyOriginalUrl read it.
     */
    protected static String sBusinessId = null;
    // uuid
    private static String sDeviceId = null;

    // P2P服务helper
    private static P2PServerHelper sP2PServerHelper = null;

    /**
     * Passed to helper.createTask for every P2P play URL; startService sets it from params and
     * stopService resets it to false.
     */
    private static boolean sForceP2P = false;

    private static boolean sP2PEnable = false;
    /**
     * Lock for sContext, sChannelId, sForceP2P and sP2PServerHelper; every path that builds or
     * uses the P2P helper holds it.
     */
    private static final Object sP2pObject = new Object();

    /**
     * 第三方禁用下载ssl_so功能参数
     */
    public static final String PARAM_ENABLE_DOWN_SSL_SO = "param_enable_down_ssl_so";

    /**
     * 供客户端使用
     */
    public static class QHVCNetCachedSize {
        /**
         * Output values copied from the native CachedSize, and only when the native query
         * succeeds.
         */
        public long cachedSize;
        public long totalSize;
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetOptionKey {}

    public static final int QHVCNET_CONNECT_SERVICE_TYPE_EXTERNAL = 1;
    public static final int QHVCNET_CONNECT_SERVICE_TYPE_MQTT = 2;
    public static final int QHVCNET_CONNECT_SERVICE_TYPE_TRACKER = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface QHVCNetConnectServiceType {}

    /**
     * 获取本地服务状态
     * @return true:已启动，false:未启动
     */
    public static boolean isStartLocalServer() {
        // Reports the native server's own initialized state, so it can read false after
        // startService returned true once stopService has run.
        return LocalServer.isInitialized();
    }

    /**
     * 启动本地服务
     * @param context
     *            the app context, should be app's top context
     *            如果传入当前Activity的context, 引用时有泄露风险。
     * @param cacheDir
     *            缓存目录
     * @param deviceId
     *             区分用户
     * @param businessId
     *             业务ID
     * @param params 创建参数
     * @see #QHVC_NET_PARAM_CHANNEL_ID
     * @see #QHVC_NET_PARAM_FORCE_P2P
     * @return true, init succeed, else false.
     */
    @Deprecated
    public static boolean startLocalServer(Context context,
            String cacheDir,
            String deviceId,
            String businessId,
            Map<String, Object> params) {
        // Deprecated alias that passes all arguments to startService unchanged.
        return startService(context, cacheDir, deviceId, businessId, params);
    }

    /**
     * 启动服务
     *
     * @param context
     *            the app context, should be app's top context
     *            如果传入当前Activity的context, 引用时有泄露风险。
     * @param cacheDir
     *            缓存目录
     * @param deviceId
     *             区分用户
     * @param businessId
     *             业务ID
     * @param params 创建参数
     * @see #QHVC_NET_PARAM_CHANNEL_ID
     * @see #QHVC_NET_PARAM_FORCE_P2P
     * @return true, init succeed, else false.
     */
    public static boolean startService(Context context,
                                       final String cacheDir,
                                       final String deviceId,
                                       String businessId,
                                       Map<String, Object> params) {
        // Logs the whole params map, so every option value passed at startup shows up in the net
        // log.
        NetLogger.i(TAG, "start localserver" + " context=" + context
                + " cacheDir=" + cacheDir
                + " deviceId=" + deviceId
                + " bid=" + businessId
                + " params=" + (null != params ? params.toString() : "null"));

        // The SDK debug level is mapped and applied before LocalServer.initialize, so the server
        // starts at that level; with no config or DebugUtils the current level is kept.
        QHVCSdkConfig sdkCfg = QHVCSdk.getInstance().getConfig();
        if (null != sdkCfg) {
            DebugUtils dbgUtils = sdkCfg.getDebugUtils();
            if (null != dbgUtils) {
                QHVCNet.setLogLevel(convertToLocalserverLogLevel(dbgUtils.getNetLogLevel()));
            }
        }

        // These ids are stored before any gate is checked, so getP2PServerHelper and
        // notifyOriginalUrl can read them even when the local server does not start.
        sBusinessId = businessId;
        sDeviceId = deviceId;

        // 获取云控内容
        synchronized (sCCObject) {
            // The snapshot is read synchronously here so that enableNetLocalserver below, and any
            // P2P helper built later, see the current settings without waiting for the first timer
            // tick.
            sCloudControlNet = CloudControlNet.fromJsonStr(
                    CloudControlManager.getInstance().getConfigJson());
            if(null != sCloudControlNet) {
                NetLogger.i(TAG, "[start localserver] cloud control net=" + sCloudControlNet.toString());
            }

            // 重新启动云控定时更新
            stopCloudControlUpdate();
            startCloudControlUpdate();
        }

        synchronized (sP2pObject) {
            sContext = context;

            // A key that is present but holds a bad value resets the field (channel id to "",
            // force flag to false). A missing key keeps whatever an earlier start set, unless
            // stopService has cleared it in between.
            if (null != params) {
                if (params.containsKey(QHVC_NET_PARAM_CHANNEL_ID)) {
                    Object value = params.get(QHVC_NET_PARAM_CHANNEL_ID);
                    if (null != value && value instanceof String && !TextUtils.isEmpty((String) value)) {
                        sChannelId = (String) value;
                    } else {
                        sChannelId="";
                        NetLogger.w(TAG, "channel id param invalid");
                    }
                }

                if (params.containsKey(QHVC_NET_PARAM_FORCE_P2P)) {
                    Object value = params.get(QHVC_NET_PARAM_FORCE_P2P);
                    if (null != value && value instanceof Boolean) {
                        sForceP2P = (boolean) value;
                    } else {
                        sForceP2P = false;
                        NetLogger.w(TAG, "force p2p param invalid");
                    }
                }
            }
        }

        // When cloud control disables the local server this returns false, but the ids, snapshot,
        // timer and P2P options set above stay in place.
        if (enableNetLocalserver()) {
            // The local server reads the cache size under its own key.
            if (null != params && params.containsKey(QHVC_NET_PARAM_CACHE_SIZE)) {
                // Copies the value into the caller's own map under the native key, so the map must
                // accept put calls whenever it carries a cache size.
                params.put(LocalServer.PARAM_CACHE_SIZE, params.get(QHVC_NET_PARAM_CACHE_SIZE));
            }
            return LocalServer.initialize(context, cacheDir, deviceId, businessId, params);
        } else {
            NetLogger.e(TAG, "not enableNetLocalserver");
        }

        return false;
    }

    /**
     * Schedules the snapshot refresh to run first after 5 minutes and then every 5 minutes (300000
     * ms). A Timer throws on an already scheduled task, and the empty catch swallows that, so
     * calling this twice without a stop keeps the first schedule.
     */
    private static void startCloudControlUpdate() {
        synchronized (sCCObject) {
            if (null == sCloudControlTimer) {
                sCloudControlTimer = new Timer();
            }

            if (null == sCloudControlTimerTask) {
                sCloudControlTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's own thread and replaces the snapshot under the lock.
                        // A null parse result turns every feature off until a later refresh
                        // succeeds.
                        synchronized (sCCObject) {
                            sCloudControlNet = CloudControlNet.fromJsonStr(
                                    CloudControlManager.getInstance().getConfigJson());
                            if(null != sCloudControlNet) {
                                NetLogger.i(TAG, "[update] localserver cloud control. net=" + sCloudControlNet.toString());
                            }
                        }
                    }
                };
            }

            // 5 * 60 * 1000 -> 5分钟
            try {
                sCloudControlTimer.scheduleAtFixedRate(sCloudControlTimerTask, 5 * 60 * 1000L, 5 * 60 * 1000L);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Cancels the task and then the timer, and sets both to null so the next start creates new
     * objects.
     */
    private static void stopCloudControlUpdate() {
        synchronized (sCCObject) {
            if (null != sCloudControlTimerTask) {
                sCloudControlTimerTask.cancel();
                sCloudControlTimerTask = null;
            }

            if (null != sCloudControlTimer) {
                sCloudControlTimer.cancel();
                sCloudControlTimer = null;
            }
        }
    }

    /**
     * 停止本地服务
     */
    @Deprecated
    public static void stopLocalServer() {
        stopService();
    }

    /**
     * The refresh timer is stopped first so no tick can restore a snapshot while the services are
     * being torn down.
     */
    public static void stopService() {
        NetLogger.i(TAG, "stop localserver");

        stopCloudControlUpdate();

        LocalServer.destroy();

        synchronized (sP2pObject) {
            // This goes through the lazy getter, so if no helper exists yet and P2P is enabled,
            // one is created and initialized here and then destroyed on the next line.
            P2PServerHelper helper = getP2PServerHelper();
            if (null != helper) {
                helper.destroy();
            }

            // The snapshot, business id and device id are left alone, so the enable gates keep
            // their last values after a stop.
            sP2PServerHelper = null;
            sContext = null;
            sChannelId = null;
            sForceP2P = false;
        }
    }

    /**
     * 获取本地服务版本号
     *
     * @return 版本号
     */
    public static String getVersion() {
        NetLogger.i(TAG, "get version");
        // Not gated by cloud control; the native server answers directly.
        return LocalServer.getVersion();
    }

    /**
     * 设置本地服务日志的输出等级
     *
     * @param logLevel 等级
     */
    @Deprecated
    public static void setLogLevel(int logLevel) {
        NetLogger.i(TAG, "set log level = " + logLevel);
        // The new level also reaches a P2P helper built later, because getP2PServerHelper reads
        // LocalServer.getLogLevel when it initializes one.
        LocalServer.setLogLevel(logLevel);
    }

    /**
     * 清除本地服务缓存
     */
    public static void clearCache() {
        // Unlike the precache calls, this needs only the local-server flag and not the
        // preload-cache flag.
        NetLogger.i(TAG, "[cache] clear cache");
        if (enableNetLocalserver()) {
            LocalServer.clearCache();
        }
    }

    /**
     * 设置是否允许cache持续下载
     */
    public static void enableCache(boolean enableCache) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " enable cache. enableCache=" + enableCache);
        // When the persistence gate is closed the setters below do nothing and the queries return
        // false, with no error to tell the caller why.
        if (enableNetPersistence()) {
            LocalServer.enableCache(enableCache);
        }
    }

    /**
     * 查询cache持续下载是否允许
     *
     * @return true:允许,false:不允许
     */
    public static boolean isEnableCache() {
        NetLogger.i(TAG, PERSISTENCE_TAG + " is enable cache");
        if (enableNetPersistence()) {
            return LocalServer.isEnableCache();
        }

        return false;
    }

    /**
     * 设置本地服务cache的大小
     *
     * @param cacheSize 缓存大小
     * @return true:设置成功，false:设置失败
     */
    public static boolean setCacheSize(int cacheSize) {
        NetLogger.i(TAG, CACHE_TAG + " set cache size = " + cacheSize);
        if (enableNetPreloadCache()) {
            return LocalServer.setCacheSize(cacheSize);
        }

        return false;
    }

    /**
     * 设置cache长效化回调
     *
     * @param callback 回调函数
     */
    public static void setCachePersistenceCallback(final QHVCNetCachePersistenceCallback callback) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " set cache persistence callbac=" + callback);
        if (enableNetPersistence()) {
            if (null != callback) {
                // Each native event is forwarded as it arrives. onProgress passes the native
                // values by position, so durationMs, bufferingDurationMs and speed arrive in the
                // callback's cachedSize, totalSize and percent slots.
                LocalServer.setCachePersistenceCallback(new LocalServer.CachePersistenceCallback() {

                    @Override
                    public void onStart(String rid) {
                        callback.onStart(rid);
                    }

                    @Override
                    public void onSuccess(String rid) {
                        callback.onSuccess(rid);
                    }

                    @Override
                    public void onProgress(String rid, long durationMs, long bufferingDurationMs,
                            double speed) {
                        callback.onProgress(rid, durationMs, bufferingDurationMs, speed);
                    }

                    @Override
                    public void onFailed(String rid, int errorNo, String errorMessage) {
                        callback.onFailed(rid, errorNo, errorMessage);
                    }
                });
            } else {
                // A null callback also clears any callback registered earlier.
                LocalServer.setCachePersistenceCallback(null);
            }
        }
    }

    /**
     * 开启cache长效化
     *
     * @param rid        客户端自定的任务标识符，唯一值
     * @param url        下载链接
     * @param outputFile 保存视频存放地址
     * @return true:cache开启成功，等待CachePersistenceCallback回调，false:cache开启失败
     */
    public static boolean cachePersistence(String rid, String url, String outputFile) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " cache persistence. rid=" + rid
                + " url=" + url
                + " path=" + outputFile);
        if (enableNetPersistence()) {
            return LocalServer.cachePersistence(rid, url, outputFile);
        }

        return false;
    }

    /**
     * 继续下载被停止的cache
     *
     * @param rid 客户端自定的任务标识符，唯一值
     * @return true:resume下载开启成功，等待CachePersistenceCallback回调，false:resume下载开启失败
     */
    public static boolean resumeCachePersistence(String rid) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " resume cache persistence. rid=" + rid);
        if (enableNetPersistence()) {
            return LocalServer.resumeCachePersistence(rid);
        }

        return false;
    }

    /**
     * 停止正在下载的cache
     *
     * @param rid 客户端自定的任务标识符，唯一值
     * @return true:pause下载开启成功，等待CachePersistenceCallback回调，false:pause下载开启失败
     */
    public static boolean pauseCachePersistence(String rid) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " pause cache persistence. rid=" + rid);
        if (enableNetPersistence()) {
            return LocalServer.pauseCachePersistence(rid);
        }

        return false;
    }

    /**
     * 取消正在下载的cache(最终释放资源)，删除文件
     *
     * @param rid    客户端自定的任务标识符，唯一值
     * @param delete true:删除已经下载的文件，false:不删除已经下载的文件
     * @return true:cancel下载开启成功，等待CachePersistenceCallback回调，false:cancel下载开启失败
     */
    public static boolean cancelCachePersistence(String rid, boolean delete) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " cancel cache persistence. rid=" + rid
                + " deleteFile=" + delete);
        if (enableNetPersistence()) {
            return LocalServer.cancelCachePersistence(rid, delete);
        }

        return false;
    }

    /**
     * 删除旧文件后，重新开始下载cache
     *
     * @param rid   客户端自定的任务标识符，唯一值
     * @param url   下载链接
     * @param remux 文件输出新地址
     * @return true:rebuild下载开启成功，等待CachePersistenceCallback回调，false:rebuild下载开启失败
     */
    public static boolean rebuildPersistence(String rid, String url, String remux) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " rebuild persistence. rid=" + rid
                + " url=" + url
                + " path=" + remux);
        if (enableNetPersistence()) {
            return LocalServer.rebuildPersistence(rid, url, remux);
        }

        return false;
    }

    /**
     * 查询cache持续下载是否完成
     *
     * @param rid 客户端自定的任务标识符，唯一值
     * @return true:完成，false:没完成
     */
    public static boolean isCachePersistenceFinished(String rid) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " is cache persistence finished");
        if (enableNetPersistence()) {
            return LocalServer.isCachePersistenceFinished(rid);
        }

        return false;
    }

    /**
     * qhvc net cache长效化回调函数
     */
    public interface QHVCNetCachePersistenceCallback {
        void onStart(String rid);
        void onSuccess(String rid);
        void onProgress(String rid, long cachedSize, long totalSize, double percent);
        void onFailed(String rid, int error, String errorMessage);
    }

    /**
     * 查询cache持续下载的进度
     *
     * @param rid  客户端自定的任务标识符，唯一值
     * @param size 中间计算量
     * @return true:获取成功，false:获取失败
     */
    public static boolean getCachePersistenceSize(String rid, QHVCNetCachedSize size) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " get cache persistence size. rid=" + rid);
        if (enableNetPersistence()) {
            // A fresh native holder receives the result; the caller's object changes only when the
            // query succeeds, and a null size makes this return false even if the native call
            // succeeded.
            LocalServer.CachedSize cachedSize = new LocalServer.CachedSize();
            boolean ret = LocalServer.getCachePersistenceSize(rid, cachedSize);
            if (ret && (null != size)) {
                size.cachedSize = cachedSize.cachedSize;
                size.totalSize = cachedSize.totalSize;
                return true;
            }
        }

        return false;
    }

    /**
     * 开启cache预缓冲下载
     *
     * @param rid       任务的唯一标识符
     * @param url       下载链接
     * @param totalSize 预缓冲大小
     * @return true:开启成功，false:开启失败
     */
    public static boolean doPrecache(String rid, String url, int totalSize) {
        NetLogger.i(TAG, CACHE_TAG + " do pre cache. rid=" + rid
                + " url=" + url
                + "preCacheSize=" + totalSize);
        if (enableNetPreloadCache()) {
            return LocalServer.doPrecache(rid, url, totalSize);
        }

        return false;
    }

    /**
     * 通过socks5代理开启cache预缓冲下载
     *
     * @param rid             任务的唯一标识符
     * @param url             下载链接
     * @param totalSize       预缓冲大小
     * @param socks5ProxyIp   socks5 ip地址
     * @param socks5ProxyPort socks5 端口号
     * @param socks5Type {"tcp", "udp"}
     * @return true:开启成功，false:开启失败
     */
    public static boolean doPrecache(String rid, String url, int totalSize,
                                     String socks5ProxyIp, int socks5ProxyPort, String socks5Type) {
        NetLogger.i(TAG, CACHE_TAG + " socks5 do pre cache. rid=" + rid
                + " url=" + url
                + "preCacheSize=" + totalSize
                + " socks5ProxyIp=" + socks5ProxyIp);
        if (enableNetPreloadCache()) {
            return LocalServer.doPrecache(rid, url, totalSize, socks5ProxyIp, socks5ProxyPort, socks5Type);
        }

        return false;
    }

    /**
     * 获取播放url，p2p任务模式为播放
     *
     * @param rid 任务rid
     * @param url 原始url
     * @return 本地服务地址或原始url
     */
    public static String getPlayUrl(String rid, String url) {
        // Only the task mode is set, so the P2P and local-server switches keep their default of
        // true in the full getPlayUrl.
        Map<String, Object> params = new HashMap<>();
        params.put(QHVC_NET_KEY_OPTION_P2P_TASK_MODE, QHVC_NET_P2P_TASK_MODE_PLAY);
        return getPlayUrl(rid, url, params);
    }

    /**
     * qhvc socks5 参数
     */
    public interface Socks5HeaderCallback {
        String getUrlHeader(String url);
    }

    public static void setSocks5HeaderCallBack(Socks5HeaderCallback callback) {
        // Not gated by cloud control; the callback goes straight to the native bridge's holder.
        Socks5NativeCallback.setSocks5HeaderCallBack(callback);
    }

    /**
     * 获取cache下载url的大小
     *
     * @param rid  任务的唯一标识符
     * @param url  下载的url
     * @param size 中间变量
     * @return true:成功，false:失败
     */
    public static boolean getFileCachedSize(final String rid, final String url,
            final QHVCNetCachedSize size) {
        NetLogger.i(TAG, CACHE_TAG + " get file cached size. rid=" + rid + " url=" + url);
        if (enableNetPreloadCache()) {
            LocalServer.CachedSize cachedSize = new LocalServer.CachedSize();
            // Needs both the local-server and preload-cache flags; when either is off, or size is
            // null, the result is false and size is left untouched.
            if (LocalServer.getFileCachedSize(rid, url, cachedSize)
                    && (null != size)) {
                size.cachedSize = cachedSize.cachedSize;
                size.totalSize = cachedSize.totalSize;
                return true;
            }
        }

        return false;
    }

    /**
     * 获取cache下载后可用大小的大小
     *
     * @param rid             任务的唯一标识符
     * @param url             下载的url
     * @param startPos        播放位置
     * @param cacheBufferLeve 缓存进度
     * @return 可用大小的大小
     */
    public static int getFileAvailedSize(final String rid, final String url, int startPos,
                                         int cacheBufferLeve) {
        NetLogger.i(TAG, CACHE_TAG + " get file availed size. rid=" + rid + " url=" + url
                + " currentPosition=" + startPos
                + " total=" + cacheBufferLeve
        );
        // Each source starts at -1, which stands for no answer, and the larger value wins. For
        // example, a local-server answer of 300 with P2P off gives 300, and both gates closed
        // gives -1.
        int availedSizeLS = -1;
        if (enableNetPreloadCache()) {
            availedSizeLS = LocalServer.getFileAvailedSize(rid, url, startPos, cacheBufferLeve);
        }

        int availedSizeP2P = -1;
        if (enableNetP2p()) {
            if (!TextUtils.isEmpty(url)) {
                // The local-server wrapper is removed first, so the helper can map the inner URL
                // back to the origin URL it knows; only a known origin URL is queried.
                String p2pUrl = getP2pUrlByUrl(url);

                synchronized (sP2pObject) {
                    P2PServerHelper helper = getP2PServerHelper();
                    if (null != helper) {
                        String originUrl = helper.getOriginUrl(p2pUrl);
                        if (!TextUtils.isEmpty(originUrl)) {
                            availedSizeP2P = helper.getCacheDuration(originUrl, startPos);
                        }
                    }
                }
            }
        }

        // The two values are compared directly even though the P2P one comes from
        // getCacheDuration.
        return availedSizeLS > availedSizeP2P ? availedSizeLS : availedSizeP2P;
    }

    /**
     * 取消cache预缓冲下载
     *
     * @param rid 任务的唯一标识符
     * @return true:取消成功，false:取消失败
     */
    public static boolean cancelPrecache(String rid) {
        NetLogger.i(TAG, CACHE_TAG + " cancel pre cache. rid=" + rid);
        if (enableNetPreloadCache()) {
            return LocalServer.cancelPrecache(rid);
        }

        return false;
    }

    /**
     * 查询cache预缓冲下载是否完成
     *
     * @param rid 任务的唯一标识符
     * @param url 下载的url
     * @return true:完成，false:没完成
     */
    public static boolean isCacheFinished(String rid, String url) {
        NetLogger.i(TAG, CACHE_TAG + " is cache finished. rid=" + rid + " url=" + url);
        if (enableNetPreloadCache()) {
            return LocalServer.isCacheFinished(rid, url);
        }

        return false;
    }

    /**
     * 支持移动网络进行预缓冲
     *
     * @param enable 是否支持
     */
    public static void enablePrecacheInMobileNetwork(boolean enable) {
        NetLogger.i(TAG, PERSISTENCE_TAG + " enable pre cache in mobile network. enable=" + enable);
        if (enableNetPersistence()) {
            LocalServer.enablePrecacheInMobileNetwork(enable);
        }
    }

    /**
     * 查询是否支持移动网络进行预缓冲
     *
     * @return true:支持，false不支持
     */
    public static boolean isEnablePrecacheInMobileNetwork() {
        NetLogger.i(TAG, PERSISTENCE_TAG + " is enable pre cache in mobile network");
        if (enableNetPersistence()) {
            return LocalServer.isEnablePrecacheInMobileNetwork();
        }

        return false;
    }

    /**
     * Every caller holds sP2pObject. A helper is kept only when P2P is enabled and the new
     * instance reports isValid. It is then initialized with the P2P log level mapped from the
     * current local-server level, with business, channel and device ids ("" when null or empty),
     * and with the SDK user id as machine id.
     */
    private static P2PServerHelper getP2PServerHelper(){
        if(sP2PServerHelper == null){
            if(enableNetP2p()){
                P2PServerHelper helper=new P2PServerHelper();
                if(helper.isValid()){
                    sP2PServerHelper=helper;
                }
            }
            if(null != sP2PServerHelper) {
                // init p2p server
                sP2PServerHelper.setLogLevel(convertToP2PLogLevel(LocalServer.getLogLevel()));
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(QHVC_P2P_PARAM_KEY_BID, !TextUtils.isEmpty(sBusinessId) ? sBusinessId : "");
                map.put(QHVC_P2P_PARAM_KEY_CID, !TextUtils.isEmpty(sChannelId) ? sChannelId : "");
                map.put(QHVC_P2P_PARAM_KEY_DEVICE_ID, !TextUtils.isEmpty(sDeviceId) ? sDeviceId : "");
                map.put(QHVC_P2P_PARAM_KEY_LOG_LEVEL, LocalServer.getLogLevel());

                QHVCSdkConfig sdkCfg = QHVCSdk.getInstance().getConfig();
                String machineId= null != sdkCfg && !TextUtils.isEmpty(sdkCfg.getUserId()) ? sdkCfg.getUserId() : "";
                int ret = sP2PServerHelper.initialize(sContext, P2PServerHelper.getP2PCacheDir(), sChannelId, machineId, map);
                // A failed initialize drops the helper, so the next call builds and initializes a
                // new one. Once a helper is stored it is returned without checking enableNetP2p
                // again.
                if (ret != P2PServerHelper.ERROR_OK) {
                    sP2PServerHelper = null;
                }
            }
        }

        return sP2PServerHelper;
    }

    private static String getP2pUrlByUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        try {

            String p2pTag = "&u=";
            // The limit of 3 means that when "&u=" appears twice, segment 1 is only the text
            // between the first and second occurrence.
            String p2pAppSegment[] = url.split(p2pTag, 3);
            // 若外层套了多层Localhost代理，获取结果就是外层代理url，而p2p任务中创建的是最内层原始url，匹配不到原始url，移除该错误转换
            // 如：http://127.0.0.1:3456/?localserver&v=2&cmd=download&rid=xxx&u=forward?id=1&ls=***&cacheKey=http_127*0*0*1_3456_id*1&u=http%3A%2F%2F...
            if (p2pAppSegment != null && p2pAppSegment.length >= 2
                    && false == haveLocalhostTagMoreThanTwice(p2pAppSegment[0])) {
                String p2pUrl = UrlSafeEncode.decode(p2pAppSegment[1]);
                if (false == TextUtils.equals(p2pUrl, p2pAppSegment[1])) {
                    NetLogger.d(TAG, p2pAppSegment[1] + " --url decode--> " + p2pUrl);
                }
                return p2pUrl;
            }
        } catch (IndexOutOfBoundsException ex) {
            NetLogger.w(TAG, "parse url = " + ex.getMessage());
        }
        // Also returned when the prefix holds the loopback address two or more times, or when the
        // split throws IndexOutOfBoundsException.
        return url;
    }

    private static boolean haveLocalhostTagMoreThanTwice(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String tag = "127.0.0.1";
        int lastPos = 0;
        int count = 0;
        while (true) {
            int index = url.indexOf(tag, lastPos);
            if (index == -1) {
                break;
            }
            lastPos = index + tag.length();
            ++count;
            if (count >= 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取播放url
     *
     * @param rid       任务rid
     * @param originUrl 原始url
     * @param params    参数，包含开关{@link #QHVC_NET_KEY_OPTION_OPEN_P2P,#QHVC_NET_KEY_OPTION_OPEN_LOCALSERVER}
     * @return 本地服务地址或原始url
     */
    public static String getPlayUrl(String rid, String originUrl, Map<String, Object> params) {
        // The snapshot is refreshed on every call, so a cloud-control change takes effect at the
        // next play request without waiting for the timer.
        synchronized (sCCObject) {
            sCloudControlNet = CloudControlNet.fromJsonStr(
                    CloudControlManager.getInstance().getConfigJson());
            if(null != sCloudControlNet) {
                NetLogger.i(TAG, "[get play url] cloud control net=" + sCloudControlNet.toString());
            }
        }

        NetLogger.i(TAG, "get play url. rid=" + rid + " originUrl=" + originUrl);
        // An empty rid or URL skips reporting and rewriting, and the URL comes back as given (null
        // stays null).
        if (TextUtils.isEmpty(rid) || TextUtils.isEmpty(originUrl)) {
            NetLogger.w(TAG, "get play url. invalid param.");
            return originUrl;
        }

        // url 通知日志统计
        if (enableNotifyOriginalUrl()) {
            notifyOriginalUrl(originUrl);
        }

        // When the proxy flag is off, the URL is only reported and is returned without any
        // rewrite.
        if (enableProxyUrl()) { // 云控开启代理url
            boolean p2pSwitch = true;
            boolean localServerSwitch = true;
            int p2pTaskMode = QHVC_NET_P2P_TASK_MODE_PLAY;
            if (null != params && !params.isEmpty()) {
                // 解析开关
                NetLogger.i(TAG, "get play url. option=" + params.toString());
                Object value = params.get(QHVC_NET_KEY_OPTION_OPEN_P2P);
                if (null != value && value instanceof Boolean) {
                    p2pSwitch = (Boolean) value;
                }

                value = params.get(QHVC_NET_KEY_OPTION_OPEN_LOCALSERVER);
                if (null != value && value instanceof Boolean) {
                    localServerSwitch = (Boolean) value;
                }

                value = params.get(QHVC_NET_KEY_OPTION_P2P_TASK_MODE);
                if (null != value && value instanceof Integer) {
                    int taskMode = (int) value;
                    if(taskMode == QHVC_NET_P2P_TASK_MODE_PLAY || taskMode == QHVC_NET_P2P_TASK_MODE_DOWNLAOD) {
                        p2pTaskMode = taskMode;
                    } else {
                        NetLogger.e(TAG, "getPlayUrl. invalid p2p task mode");
                    }
                }
            }

            // The chosen order decides which service wraps the other. With flag 0, P2P rewrites
            // first and the local server wraps the P2P URL; with flag 1, the reverse happens. Any
            // other flag value skips both rewrites.
            if (orderFirstP2pThenLocalserver()) { // 先走p2p,再走本地服务
                originUrl = getP2pPlayUrl(rid, originUrl, p2pSwitch, p2pTaskMode);
                originUrl = getLocalserverPlayerUrl(rid, originUrl, localServerSwitch);
            } else if (orderFirstLocalserverThenP2p()){ // 首先走本地服务，在走p2p
                originUrl = getLocalserverPlayerUrl(rid, originUrl, localServerSwitch);
                originUrl = getP2pPlayUrl(rid, originUrl, p2pSwitch, p2pTaskMode);
            }
        }

        return originUrl;
    }

    /**
     * @param rid               任务的唯一标识符
     * @param url               原始视频url
     * @param socks5ProxyIp     socks5 ip地址
     * @param socks5ProxyPort   socks5 端口号
     * @param socks5Type        socks5 传输类型:{[1]tcp, [2]udp}
     * @return 包含socks5参数的本地服务的播放url
     */
    public static String getPlayUrl(String rid, String url, String socks5ProxyIp, int socks5ProxyPort, String socks5Type) {
        // Ignores the proxy-URL flag and P2P completely; only the local-server flag decides
        // whether the socks5 play URL replaces the input.
        if (enableNetLocalserver()) {
            String localserverUrl = LocalServer.getPlayUrl(rid, url, socks5ProxyIp, socks5ProxyPort, socks5Type);

            NetLogger.i(TAG, "getPlayUrl socks5 url=" + url
                    + " -> localserverUrl=" + localserverUrl);

            url = localserverUrl;
        }

        return url;
    }

    /**
     * Returns the input URL when the local-server flag is off or the caller's switch is false.
     */
    private static String getLocalserverPlayerUrl(String rid, String originUrl, boolean userOpen) {
        String localserverUrl = originUrl;
        if (enableNetLocalserver()) {
            boolean localserverSwitch = userOpen;
            if (localserverSwitch) {
                localserverUrl = LocalServer.getPlayUrl(rid, originUrl);

                NetLogger.i(TAG, "get localserver play url. url=" + originUrl
                        + " -> localserverUrl=" + localserverUrl);

            } else {
                NetLogger.i(TAG, "get localserver play url. userOpen=" + localserverSwitch);
            }
        }

        return localserverUrl;
    }

    /**
     * Like the other gates below, this reads the snapshot under sCCObject and treats a missing
     * snapshot as false.
     */
    private static boolean enableProxyUrl() {
        synchronized (sCCObject) {
            if (null != sCloudControlNet) {
                return (sCloudControlNet.getEnableProxyUrl() == 1);
            }
        }

        return false;
    }

    private static boolean enableNotifyOriginalUrl() {
        synchronized (sCCObject) {
            if (null != sCloudControlNet) {
                return (sCloudControlNet.getNotifyOriginalUrl() == 1);
            }
        }

        return false;
    }

    /**
     * Flag value 0 means P2P goes first; orderFirstLocalserverThenP2p covers value 1, and a
     * missing snapshot makes both false.
     */
    private static boolean orderFirstP2pThenLocalserver() {
        synchronized (sCCObject) {
            if (null != sCloudControlNet) {
                return (sCloudControlNet.getFirstLocalserverThenP2P() == 0);
            }
        }

        return false;
    }

    private static boolean orderFirstLocalserverThenP2p() {
        synchronized (sCCObject) {
            if (null != sCloudControlNet) {
                return (sCloudControlNet.getFirstLocalserverThenP2P() == 1);
            }
        }

        return false;
    }

    private static boolean enableNetP2p() {
        synchronized (sCCObject) {
            if (null != sCloudControlNet) {
                return sCloudControlNet.getEnableP2P() == 1;
            }
        }

        return false;
    }

    /**
     * Returns the input URL unless P2P is enabled, the caller's switch is on, a helper exists, and
     * createTask returns a non-null URL that differs from the origin when compared ignoring case.
     */
    private static String getP2pPlayUrl(String rid, String originUrl, boolean userOpen, int taskMode) {
        String p2pUrl = originUrl;
        if (enableNetP2p()) {
            boolean p2pSwitch = userOpen;
            if (p2pSwitch) {
                synchronized (sP2pObject) {
                    P2PServerHelper helper = getP2PServerHelper();
                    if (null != helper) {
                        p2pUrl = helper.createTask(originUrl, taskMode, sForceP2P);

                        NetLogger.i(TAG, "get p2p play url. " + " originUrl=" + originUrl
                                + " -> p2pUrl=" + p2pUrl);
                        if (null != p2pUrl && p2pUrl.compareToIgnoreCase(originUrl) != 0) {
                            // The fixed value 10000 is recorded against the origin URL only once a
                            // separate P2P URL has been handed out.
                            helper.setVideoRate(originUrl, 10000);
                        } else {
                            p2pUrl = originUrl;
                            NetLogger.v(TAG, "get p2p play url. p2pUrl equal originUrl");
                        }
                    } else {
                        NetLogger.v(TAG, "get p2p play url. p2PServerHelper == null");
                    }
                }
            } else {
                NetLogger.v(TAG, "get p2p play url. userOpen=" + p2pSwitch);
            }
        } else {
            NetLogger.i(TAG, "get p2p play url. enableNetP2p=" + enableNetP2p());
        }

        return p2pUrl;
    }

    /**
     * The reporting key is derived with RC4.decry_RC4 on the first call and cached in sSecretKey
     * for every report after it.
     */
    private static void notifyOriginalUrl(String url) {
        if (TextUtils.isEmpty(sSecretKey)) {
            sSecretKey = RC4.decry_RC4(ENCRYPT_SECRET_KEY, "RC4_KEY_PLACEHOLDER");
        }

        // Only URLs starting with "http" are reported, which also covers "https". The TreeMap
        // keeps the parameters in key order: act, bid, cid, m2, url.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            TreeMap<String, String> param = new TreeMap<String, String>();
            param.put("bid", sBusinessId == null ? "" : sBusinessId);
            param.put("cid", sChannelId == null ? "" : sChannelId);
            param.put("act", "log");
            param.put("url", url);

            QHVCSdkConfig sdkCfg = QHVCSdk.getInstance().getConfig();
            if (null != sdkCfg && !TextUtils.isEmpty(sdkCfg.getMachineId())) {
                // The machine id is sent only when the SDK config holds a non-empty one.
                param.put("m2", sdkCfg.getMachineId());
            }

            Stats.notifyOriginalUrl(NOTIFY_SERVER_ADDRESS, sSecretKey, param);
        }
    }

    /**
     * 取消一个p2p下载任务
     *
     * @param originUrl 原始视频url
     */
    public static void cancelP2pTask(String originUrl) {
        // Resolves the caller's URL to the origin URL the helper knows. When the helper has no
        // such mapping, it instead cancels using the extracted URL itself; the cancel result code
        // is ignored in both cases.
        NetLogger.i(TAG,  P2P_TAG + " cancel p2p task. param url =" + originUrl);

        if (enableNetP2p() && !TextUtils.isEmpty(originUrl)) {
            String p2pUrl = getP2pUrlByUrl(originUrl);
            NetLogger.i(TAG,  P2P_TAG + " cancel p2p task. parse p2p url result =" + p2pUrl);
            if (!TextUtils.isEmpty(p2pUrl)) {
                synchronized (sP2pObject) {
                    P2PServerHelper helper = getP2PServerHelper();
                    if (null != helper) {
                        String getOriginUrl = helper.getOriginUrl(p2pUrl);
                        if (!TextUtils.isEmpty(getOriginUrl)) {
                            NetLogger.i(TAG,  P2P_TAG + " cancel p2p task. cancelTask origin url =" + getOriginUrl);
                            helper.cancelTask(getOriginUrl, new P2PServerHelper.CancelTaskCallback() {

                                @Override
                                public void onCallback(int i) {
                                    //Ignore
                                }
                            });
                        } else {
                            NetLogger.i(TAG,  P2P_TAG + " cancel p2p task. try cancelTask url=" + p2pUrl);
                            helper.cancelTask(p2pUrl,  new P2PServerHelper.CancelTaskCallback() {

                                @Override
                                public void onCallback(int i) {
                                    //Ignore
                                }
                            });
                        }
                    } else {
                        NetLogger.w(TAG, P2P_TAG + " cancel p2p task. P2PServerHelper == null");
                    }

                }
            }
        }
    }

    /**
     * Maps local-server levels onto P2P levels, for example INFO 3 to 2 and DEBUG 4 to 0. NONE,
     * and any value not listed, both give 5.
     */
    private static int convertToP2PLogLevel(int level) {
        // 本地服务日志等级映射为P2P SDK日志等级
        int p2pLevel = 5;
        switch (level) {
            case QHVC_NET_LOG_LEVEL_FATAL:
                p2pLevel = 4;
                break;
            case QHVC_NET_LOG_LEVEL_WARN:
                p2pLevel = 3;
                break;
            case QHVC_NET_LOG_LEVEL_INFO:
                p2pLevel = 2;
                break;
            case QHVC_NET_LOG_LEVEL_DEBUG:
                p2pLevel = 0;
                break;
            case QHVC_NET_LOG_LEVEL_NONE:
                p2pLevel = 5;
                break;
            default:
                break;
        }

        return p2pLevel;
    }

    /**
     * Maps SDK net levels: 0 or 1 to DEBUG, 2 to INFO, 3 or 4 to WARN, and 6 to FATAL. Any other
     * value, 5 included, logs an error and gives NONE.
     */
    private static int convertToLocalserverLogLevel(int level) {
        // SDK网络日志等级映射为本地服务日志等级
        int logLevel = QHVC_NET_LOG_LEVEL_NONE;

        switch (level) {
            case 0:
            case 1:
                logLevel = QHVC_NET_LOG_LEVEL_DEBUG;
                break;
            case 2:
                logLevel = QHVC_NET_LOG_LEVEL_INFO;
                break;
            case 3:
            case 4:
                logLevel = QHVC_NET_LOG_LEVEL_WARN;
                break;
            case 6:
                logLevel = QHVC_NET_LOG_LEVEL_FATAL;
                break;
            default:
                NetLogger.e(TAG, "invalid log level: " + level);
                break;
        }

        return logLevel;
    }

    /**
     * 获取一个P2P下载任务的信息
     *
     * @param originUrl 原始视频url
     * @param taskInfo  保存任务信息
     * @return 错误码，失败时为-1
     */
    public static int getP2pTaskInfo(String originUrl, P2PServerHelper.TaskInfo taskInfo) {
        // Returns -1 when P2P is off, the URL is empty, there is no helper, or the helper does not
        // know the origin URL; otherwise it returns the helper's own code.
        int code = -1;
        if (enableNetP2p() && !TextUtils.isEmpty(originUrl)) {
            String p2pUrl = QHVCNet.getP2pUrlByUrl(originUrl);
            synchronized (sP2pObject) {
                P2PServerHelper helper = getP2PServerHelper();
                if (null != helper) {
                    String getOriginUrl = helper.getOriginUrl(p2pUrl);
                    if (!TextUtils.isEmpty(getOriginUrl)) {
                        code = helper.getTaskInfo(getOriginUrl, taskInfo);
                    }
                }
            }
        }

        return code;
    }

    /**
     * Returns helper.getKey() only when the helper recognizes the URL, and "" in every other case.
     */
    public static String getP2pVendorByUrl(String originUrl) {
        String vendor = "";
        if (enableNetP2p() && !TextUtils.isEmpty(originUrl)) {
            // 获取原始下载Url
            String p2pUrl = getP2pUrlByUrl(originUrl);
            synchronized (sP2pObject) {
                P2PServerHelper helper = getP2PServerHelper();
                if (null != helper && !TextUtils.isEmpty(helper.getOriginUrl(p2pUrl))) {
                    vendor = helper.getKey();
                }
            }
        }

        return vendor;
    }

    /**
     * 取消所有p2p下载任务，清空缓冲目录
     */
    public static void clearP2PCache() {
        // These static P2PServerHelper calls need no helper instance, only an enabled P2P flag.
        NetLogger.i(TAG,  P2P_TAG + " clear p2p cache");
        if (enableNetP2p()) {
            P2PServerHelper.clearCache();
        }
    }

    /**
     * 设置p2p最大磁盘容量
     *
     * @param capacity 磁盘容量
     */
    public static void setP2PCacheSize(int capacity) {
        NetLogger.i(TAG,  P2P_TAG + " set p2p cache size. cacheSize=" + capacity);
        if (enableNetP2p()) {
            P2PServerHelper.setCacheSize(capacity);
        }
    }

    /**
     * 设置P2P服务缓冲目录
     *
     * @param directory 缓冲目录
     */
    public static void setP2PCacheDir(String directory) {
        NetLogger.i(TAG,  P2P_TAG + " set p2p cache dir. cacheDir=" + directory);
        if (enableNetP2p()) {
            P2PServerHelper.setP2PCacheDir(directory);
        }
    }

    /**
     * Needs the local-server flag and the preload-cache flag to both equal 1; the precache and
     * cached-size calls use this gate.
     */
    private static boolean enableNetPreloadCache() {
        synchronized (sCCObject) {
            if (null != sCloudControlNet) {
                return sCloudControlNet.getEnableLocalserver() == 1
                        && sCloudControlNet.getEnablePreloadCache() == 1;
            }
        }

        return false;
    }

    /**
     * Needs the local-server and persistence flags to both equal 1; it gates every persistence
     * call and the mobile-network precache switch.
     */
    private static boolean enableNetPersistence() {
        synchronized (sCCObject) {
            if (null != sCloudControlNet) {
                return sCloudControlNet.getEnableLocalserver() == 1
                        && sCloudControlNet.getEnablePersistence() == 1;
            }
        }

        return false;
    }

    /**
     * Checks only the local-server flag; it gates server startup, play-URL wrapping and
     * clearCache.
     */
    private static boolean enableNetLocalserver() {
        synchronized (sCCObject) {
            if (null != sCloudControlNet) {
                return sCloudControlNet.getEnableLocalserver() == 1;
            }
        }
        return false;
    }
}

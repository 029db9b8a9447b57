/*
 * Provides a static facade over the GodSees layer for device sessions: live viewing, record
 * playback, talk-back and file download. Each public call refreshes cloud-control settings and
 * device prefixes, then delegates to GodSees. Events come back through
 * QHVCNetGodSeesCallbackProxy, which looks up the per-session SessionInfo in sSessionInfoMap and
 * posts most callbacks to the main thread. Signaling JSON is routed by sUseInternalSignaling: to
 * an app-supplied send listener, to MQTT, or to the tracker via GodSees. Its "data" field is
 * RC4-encrypted or decrypted with keys cached per sn. startService must run before sessions are
 * created, and stopService clears sessions, pending posts, MQTT and licenses.
 */
package com.qihoo.videocloud.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.sdk.ServiceAreaConfig;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.RC4;
import com.qihoo.videocloud.config.CloudControlNet;
import com.qihoo.videocloud.godsees.GodSees;
import com.qihoo.videocloud.godsees.MqttManager;
import com.qihoo.videocloud.godsees.QHVCNetGodSeesRecordTimeline;
import com.qihoo.videocloud.mqtt.MqttHelper;
import com.qihoo.videocloud.utils.NetLogger;
import com.qihoo.videocloud.utils.QHVCToolUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.renrira.videocloud.LocalServer;
import net.renrira.videocloud.relaysign.LicenseManager;
import net.renrira.videocloud.relaysign.QHVCRelaySign;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends QHVCNet and uses the inherited sBusinessId and sContext, plus
 * QHVCNet.startService/stopService, to bring the base service up and down around GodSees init and
 * destory.
 */
public class QHVCNetGodSees extends QHVCNet {

    private static final String TAG = "QHVCNetGodSees";

    /**
     * Incoming signaling JSON whose "model" field equals this value is handed to
     * GodSees.receiveSignalingMessages. Any other model goes to the registered
     * OnGodSeesSignallingReceiveDataListener list instead.
     */
    public static final String MODEL_NAME = "netsdk";

    /**
     * These values are written into the outgoing "algo" field by encryptMsg. Only the RC4 value
     * (1) leads to actual encryption or decryption; 0 and anything else leave "data" untouched.
     */
    private static final int QHVC_NET_GODSEES_ENCRYPT_ALGO_NONE = 0; //不加密
    private static final int QHVC_NET_GODSEES_ENCRYPT_ALGO_RC4 = 1; //RC4加密

    /**
     * 加密算法
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesEncryptAlgoType {
    }

    /**
     * 连接类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesNetConnectType {
    }

    /**
     * 会话类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesSessionType {
    }

    /**
     * The session type values are passed unchanged as sessionType to GodSees.createSession; this
     * class does not branch on them.
     */
    public static final int QHVC_NET_GODSEES_SESSION_TYPE_LIVE = 1;
    public static final int QHVC_NET_GODSEES_SESSION_TYPE_RECORD = 2;
    public static final int QHVC_NET_GODSEES_SESSION_TYPE_FILE_DOWNLOAD = 3;

    /**
     * 码流类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesStreamType {
    }

    public static final int QHVC_NET_GODSEES_STREAM_TYPE_MAIN = 1;
    public static final int QHVC_NET_GODSEES_STREAM_TYPE_DEPUTY = 2;
    public static final int QHVC_NET_GODSEES_STREAM_TYPE_THIRD = 3;

    /**
     * 播放器接收数据模式
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesPlayerReceiveDataMode {
    }

    public static final int QHVC_NET_GODSEES_PLAYER_RECEIVE_DATA_MODE_CALLBACK = 1;
    public static final int QHVC_NET_GODSEES_PLAYER_RECEIVE_DATA_MODE_FLV = 2;

    /**
     * 数据解密规则
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesDecryptionRules {
    }

    public static final int QHVC_NET_GODSEES_DECRYPTION_RULES_NONE = 0;
    public static final int QHVC_NET_GODSEES_DECRYPTION_RULES_XOR = 1;
    public static final int QHVC_NET_GODSEES_DECRYPTION_RULES_RC4 = 2;

    /**
     * 录像类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesRecordDataType {
    }

    public static final int QHVC_NET_GODSEES_RECORD_DATA_TYPE_NORMAL = 0;
    public static final int QHVC_NET_GODSEES_RECORD_DATA_TYPE_PICTURE_CHANGE = 1;
    public static final int QHVC_NET_GODSEES_RECORD_DATA_TYPE_INTELLIGENT = 2;

    /**
     * 创建会话配置参数
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface CreateGodSeesSessionOptionsKey {
    }

    /**
     * 播放器接收数据类型
     * 必须是QHVCNetGodSees#QHVCNetGodSeesPlayerReceiveDataMode
     */
    public static final String QHVC_NET_GODSEES_KEY_PLAYER_RECEIVE_DATA_TYPE = "QHVC_NET_GODSEES_KEY_PLAYER_RECEIVE_DATA_TYPE";
    /**
     * 码流类型 必须是 {@link QHVCNetGodSees#QHVC_NET_GODSEES_STREAM_TYPE_MAIN}.等
     */
    public static final String QHVC_NET_GODSEES_KEY_STREAM_TYPE = "QHVC_NET_GODSEES_KEY_STREAM_TYPE";
    /**
     * 断流重连次数
     */
    public static final String QHVC_NET_GODSEES_KEY_RECONNECT_MAX_COUNT = "QHVC_NET_GODSEES_KEY_RECONNECT_MAX_COUNT";

    /**
     * open p2p
     */
    public static final int QHVC_NET_GODSEES_NETWORK_CONNECT_TYPE_P2P = 0x1;
    /**
     * open relay connection
     */
    public static final int QHVC_NET_GODSEES_NETWORK_CONNECT_TYPE_RELAY = 0x2;
    /**
     * open direct ip
     */
    public static final int QHVC_NET_GODSEES_NETWORK_CONNECT_TYPE_DIRECT_IP = 0x4;


    /**
     * 请求成功
     */
    public static final int QHVC_NET_GODSEES_SESSION_SUCCESS = 1;
    /**
     * 资源被占用
     */
    public static final int QHVC_NET_GODSEES_SESSION_BE_USED = 2;
    /**
     * 拒绝请求
     */
    public static final int QHVC_NET_GODSEES_SESSION_REJECT = 3;
    /**
     * 指定设备连接超时
     */
    public static final int QHVC_NET_GODSEES_SESSION_TIMEOUT = 4;
    /**
     * 指定设备不支持主动透传rtc没返回
     */
    public static final int QHVC_NET_GODSEES_SESSION_NO_SUPPORT_SPY_RTC = 5;

    /**
     * 未知其它错误
     */
    public static final int QHVC_NET_GODSEES_SESSION_UNKNOWN_RES = 50;

    /**
     * 可对讲模式
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesTalkMode {
    }

    public static final int QHVC_NET_GODSEES_TALLK_MODE_HALF_DUPLEX = 1;
    public static final int QHVC_NET_GODSEES_TALLK_MODE_FULL_DUPLEX = 2;

    /**
     * rtc会话类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCNetGodSeesRtcSessionType {
    }

    private interface OnCommonListener {
        void onSuccess(String sessionId, Object data);

        void onFailed(int errCode, String errMsg);
    }

    /**
     * Created once by the first successful startService and kept after stopService. It is the
     * GodSees event sink, and its main-thread Handler holds every posted per-session callback.
     */
    private static QHVCNetGodSeesCallbackProxy sQHVCNetGodSeesCallbackProxy;
    /**
     * Non-null only while a mode-2 startup is waiting for MQTT. It is cleared when MQTT connect
     * completes or fails, and by stopService.
     */
    private static Handler servicesCallbackCheckHander;
    private static final int MQTT_CONNECT_WAIT_TIMEOUT_MESSAGE = 1000;
    /**
     * Delay in milliseconds (30 s) before a pending mode-2 startup reports
     * QHVC_NET_GODSEES_ERROR_CODE_MQTT_CONNECT_WAIT_TIMEOUT_ERROR.
     */
    private static final int MQTT_CONNECT_WAIT_TIME = 30000;
    /**
     * Signaling mode that selects every routing branch below. 1 means the app sends and feeds
     * signaling itself; 2 means MQTT for devices registered in connectTypeMap. Any other value,
     * including the default 3, uses the GodSees tracker. startService overwrites it from the
     * "qhvc_net_param_use_internal_signaling" option, and stopService leaves it as is.
     */
    private static int sUseInternalSignaling = 3;
    /**
     * In mode 1 this is the app's listener. In mode 2 internalSignalingInit installs an MQTT
     * forwarder. The proxy's onSignallingSendData returns -1 while it is null, and stopService
     * sets it back to null.
     */
    private static OnGodSeesSignallingSendDataListener sOnGodSeesSignallingSendDataListener;
    /**
     * Receives every incoming signaling message whose model is not MODEL_NAME. Reads and writes
     * happen under the QHVCNetGodSees class lock.
     */
    private static List<OnGodSeesSignallingReceiveDataListener> sOnGodSeesSignallingReceiveDataListeners = new ArrayList<>();
    /**
     * Maps a session id to its SessionInfo. An entry exists from a successful createGodSeesSession
     * until stopService or a re-create with the same id. The listener setters and all event
     * dispatch depend on it.
     */
    private static ConcurrentHashMap<String, SessionInfo> sSessionInfoMap = new ConcurrentHashMap<>();
    /**
     * Filled only by setGodSeesDeviceSupportSignalling. A device's presence here enables MQTT
     * routing in mode 2, and its value is the connect type given to GodSees in handShake.
     */
    static Map<String, Integer> connectTypeMap = new HashMap();
    /**
     * Guards the mode-2 startup so that only the first of MQTT connect success, connect failure or
     * the 30 s timeout reaches the completion listener.
     */
    private static boolean isGodSeesServicesCallBacked = false;
    /**
     * Per-sn key table from updateGodSeesVideoStreamSecurityKeys. Each entry is a map holding the
     * int[] of key indexes under "indexs" and the String[] of keys under "values", at matching
     * positions.
     */
    private static HashMap<String, HashMap> streamKeysCache = new HashMap<String, HashMap>();
    private static String kQHVCNetGodSeesStreamKeysCacheMapIndex = "indexs";
    private static String kQHVCNetGodSeesStreamKeysCacheMapValue = "values";
    /**
     * Algorithm per id, filled by onDeviceBaseCapacityCallBack. encryptMsg reads it with the
     * device sn; with no entry, algo 0 is written and nothing is encrypted.
     */
    private static HashMap<String, Integer> encryptAlgoCache = new HashMap<String, Integer>();
    /**
     * JSON field names shared by the encrypt and decrypt paths. "bc" non-empty on an incoming
     * message selects the base-capacity key, and on an outgoing one skips encryption.
     */
    private static String QHVCNET_KEY_SN = "sn";
    private static String QHVCNET_KEY_INDEX = "index";
    private static String QHVCNET_KEY_ALGO = "algo";
    private static String QHVCNET_KEY_BASE_CAPCITY = "bc";
    private static String QHVCNET_KEY_DATA = "data";

    /**
     * -1 means unset. Once set, updateGodSeesColudControl intersects the cloud-control connect
     * types with this value instead of with all bits.
     */
    private static int settingNetworkConnectType = -1; //如果用户设置了连接方式，优先级最高
    /**
     * -1 means unset. Any other value makes updateGodSeesColudControl ignore the cloud
     * "gs_p2p_max_wait_time".
     */
    private static int settingP2PMaxWaitTime = -1; //如果用户设置了最大等待时间，优先级最高
    /**
     * Per-sn prefixes from setGodSeesDevicePrefix. upDateDevicePrefix prefers them over productId
     * and business id.
     */
    private static Map<String, String> prefixList = new HashMap<String, String>();

    private static Map<String, Integer> deviceLLSupportList = new HashMap<String, Integer>();

    /**
     * Listeners are ignored in mode 1, because there incoming signaling arrives through
     * receiveGodSeesSignallingData and goes straight to GodSees. The mode is read at call time, so
     * adding before startService sets mode 1 still registers the listener.
     */
    public static synchronized void addOnGodSeesSignallingReceiveDataListener(OnGodSeesSignallingReceiveDataListener listener) {
        NetLogger.v(TAG, "[use internal signaling] addOnGodSeesSignallingReceiveDataListener listener = " + listener + " UseInternalSignaling= " + sUseInternalSignaling);
        if (sUseInternalSignaling == 1) {
            return;
        }
        // Adding the same listener twice keeps one entry, so each message reaches it once.
        if (!sOnGodSeesSignallingReceiveDataListeners.contains(listener)) {
            sOnGodSeesSignallingReceiveDataListeners.add(listener);
        }
    }

    /**
     * In mode 1 nothing was added, so removal is skipped; in other modes a listener that is absent
     * is ignored.
     */
    public static synchronized void removeOnGodSeesSignallingReceiveDataListener(OnGodSeesSignallingReceiveDataListener listener) {
        NetLogger.v(TAG, "[use internal signaling] removeOnGodSeesSignallingReceiveDataListener listener = " + listener + " UseInternalSignaling= " + sUseInternalSignaling);
        if (sUseInternalSignaling != 1) {
            sOnGodSeesSignallingReceiveDataListeners.remove(listener);
        }
    }

    /**
     * Only mode 1 accepts an app send listener, so this must be called after startService has set
     * mode 1; earlier calls, under the default 3, are dropped. In mode 2 the MQTT forwarder from
     * internalSignalingInit stays in place.
     */
    public static synchronized void setOnGodSeesSignallingSendDataListener(OnGodSeesSignallingSendDataListener listener) {
        NetLogger.v(TAG, "setOnGodSeesSignallingSendDataListener listener = " + listener + " UseInternalSignaling= " + sUseInternalSignaling);
        if (sUseInternalSignaling == 1) {
            sOnGodSeesSignallingSendDataListener = listener;
        }
    }

    /**
     * Maps null or "" to "" so the startup strings passed to coreOnAppStart are never null.
     */
    private static synchronized String checkParam(String param) {
        if (TextUtils.isEmpty(param))
            return "";
        else
            return param;
    }

    public static int coreOnAppStart(String businessId, String os, String appVersion,
                                     String system, String machineId, String model, String cloudControl, Map<String, Object> options) {
        return GodSees.coreOnAppStart(businessId, os, appVersion, system, machineId, model, cloudControl, options);
    }

    /**
     * Core session creation shared by the sn/sign and productId entry points; sign_type is 0 for
     * the plain entry and 1 for licensed ones. Only on success does it handshake, install a fresh
     * SessionInfo and, in mode 2, subscribe MQTT. The GodSees result code is returned either way.
     */
    private static synchronized int createGodSeesSession(String sessionId, String machineId, String sname, String user,
                                                         String sn, int index, String sign, int sessionType, int sign_type, Map<String, Object> configOptions) {
        // Cloud-control connect type and P2P wait time are pushed to GodSees before the session
        // exists, so the new session picks them up.
        updateGodSeesColudControl();
        NetLogger.d("jbb", "jbb live createSession in GodSess,signRule:" + sign_type);
        int tmp = GodSees.createSession(sessionId, machineId, sname, user, sn, index, sign, sessionType, sign_type, configOptions);
        if (tmp == QHVC_NET_GODSEES_ERROR_CODE_SUCCESS) {
            // The handshake sends the device's connect type from connectTypeMap (3 if none) before
            // any listener is attached.
            handShake(sn);
            NetLogger.v(TAG, "create listener manager object. sessionId = " + sessionId);
            // Re-creating with an existing id drops the old SessionInfo and cancels its queued
            // main-thread callbacks. Without this, stale events for the old session could reach
            // the new listeners.
            SessionInfo sessionInfo = sSessionInfoMap.remove(sessionId);
            if (sessionInfo != null && sQHVCNetGodSeesCallbackProxy != null) {
                sQHVCNetGodSeesCallbackProxy.removeRunnableByToken(sessionInfo);
            }

            // Listener setters only update an existing SessionInfo, so they must be called after
            // this method returns success. Calls made before that are silently lost.
            sessionInfo = new SessionInfo();
            sessionInfo.sn = sn;
            sSessionInfoMap.put(sessionId, sessionInfo);


            NetLogger.i(TAG, "===createGodSeesSession sUseInternalSignaling=" + sUseInternalSignaling);
            // MQTT subscription happens only in mode 2 for devices registered with
            // setGodSeesDeviceSupportSignalling; other devices stay on the tracker.
            if (sUseInternalSignaling == 2 && connectTypeMap.containsKey(sn)) {
                NetLogger.i(TAG, "connectTypeMap.containsKey(serialNumber)=" + connectTypeMap.containsKey(sn));
                MqttManager.requestSignAndSubcribeTopic(sBusinessId, sn);
            }
        }
        return tmp;
    }

    /**
     * 创建会话
     */
    public static synchronized int createGodSeesSession(String sessionId, String machineId, String sname, String user,
                                                        String sn, int index, String sign, int sessionType, Map<String, Object> options) {
        // An empty productId makes the prefix come from prefixList, or else from the SDK business
        // id, before the old-rule (0) session is created.
        upDateDevicePrefix(sn, "");
        int signRule = 0; //默认老规则
        return createGodSeesSession(sessionId, machineId, sname, user,
                sn, index, sign, sessionType, signRule, options);
    }

    /**
     * Creates a session for a device licensed by product. A license already held by LicenseManager
     * is used at once. Otherwise preVerifySignatureByProductId fetches one first, and the listener
     * then runs on that callback's thread. Either way the listener gets the GodSees code on
     * success, or the code with "" (or the verify error) on failure.
     */
    public static void createGodSeesSessionByProductId(final String productId, long authTime, int randomNum, final String productSign,
                                                       final String sessionId, final String user,
                                                       final String sn, final int index,
                                                       final int sessionType, final Map<String, Object> options,
                                                       final OnCreateSessionCompletionListener<Integer> listener) {
        NetLogger.i(TAG, "QHVCNetGodSees createGodSeesSessionByProductId productId:" + productId
                + ",authTime: " + authTime
                + ", randomNum: " + randomNum
                + ",sessionId:" + sessionId
                + ",userId:" + user
                + ",serialNumber: " + sn
                + ", deviceChannelNumber：" + index
                + ",sessionType:" + sessionType);
        // Sets the device prefix from productId, with a trailing "/", unless prefixList already
        // holds one for this sn.
        upDateDevicePrefix(sn, productId);
        //已经有授权了，直接走到 创建会话
        if (LicenseManager.getInstance().getLicense(authTime, randomNum, productSign, sn) != null) {
            // getLicense only checks availability here; sname and sign are read from
            // getLicenseList() for this sn and sent with sign rule 1.
            final QHVCRelaySign.RelaySignData mRelaySignData = LicenseManager.getInstance().getLicenseList().get(sn);
            int signRule = 1; //默认新规则
            int tmp = createGodSeesSession(sessionId, QHVCSdk.getInstance().getConfig().getMachineId(), mRelaySignData.getSname(), user,
                    sn, index, mRelaySignData.getSign(), sessionType, signRule, options);
            NetLogger.i(TAG, "QHVCNetGodSees，mRelaySignData！=null,createGodSeesSessionByProductId  onSuccess:  ret:" + tmp);
            if (listener != null) {
                if (tmp == QHVC_NET_GODSEES_ERROR_CODE_SUCCESS) {
                    listener.onSuccess(tmp);
                } else {
                    listener.onFailed(tmp, "");
                }
            }
        } else {
            //第一次授权
            preVerifySignatureByProductId(productId, authTime, randomNum, productSign, sn, new OnpreVerifySignatureCompletionListener<String>() {
                // Runs after preVerifySignatureByProductId has stored the RelaySignData under sn.
                // That entry supplies the sname and sign for a rule-1 session, with the machine id
                // taken from the SDK config.
                @Override
                public void onSuccess(String o) {
                    //验签通过，走到创建会话
                    int tmp = createGodSeesSession(sessionId, QHVCSdk.getInstance().getConfig().getMachineId(), LicenseManager.getInstance().getLicenseList().get(sn).getSname(), user, sn, index
                            , LicenseManager.getInstance().getLicenseList().get(sn).getSign(), sessionType, 1, options);
                    if (listener != null) {
                        if (tmp == QHVC_NET_GODSEES_ERROR_CODE_SUCCESS) {
                            listener.onSuccess(tmp);
                            NetLogger.d(TAG, "QHVCNetGodSees，mRelaySignData ==null,createGodSeesSessionByProductId  onSuccess:  ret:" + tmp);
                        } else {
                            listener.onFailed(tmp, "");
                            NetLogger.d(TAG, "QHVCNetGodSees1,createGodSeesSessionByProductId  onFailed:  ret:" + tmp + " , data:" + o);
                        }
                    }
                }

                // A verify failure skips session creation entirely and passes the relay-sign error
                // code and message through unchanged.
                @Override
                public void onFailed(int errCode, String errMsg) {
                    NetLogger.d(TAG, "QHVCNetGodSees" + "createGodSeesSessionByProductId  onFailed:  errCode:" + errCode + ",errMsg:" + errMsg);
                    if (listener != null) {
                        listener.onFailed(errCode, errMsg);
                    }
                }
            });
        }
    }

    /**
     * 主动透传Token信息(播录像)
     */
    public static int pullRemoteDeviceDataStream(String sessionId, String token) {
        NetLogger.i(TAG, "QHVCNetGodSees pullRemoteDeviceDataStreamsessionId = " + sessionId);
        // GodSees reports the outcome through onVerifyToken. The proxy then posts it to the
        // session's OnGodSeesPullStreamSucceedListener.
        return GodSees.transferTokenToDevice(sessionId, token);
    }


    /**
     * 销毁会话
     */
    public static synchronized int destroyGodSeesSession(String sessionId) {
        // An empty id returns QHVC_NET_GODSEES_ERROR_CODE_INVALID_PARAM without touching GodSees.
        int ret = QHVC_NET_GODSEES_ERROR_CODE_INVALID_PARAM;

        NetLogger.v(TAG, "destory listener manager object. sessionId = " + sessionId);
        // The SessionInfo is not removed here. It is reset, and its posts cancelled, when GodSees
        // later calls onSessionDestroy.
        if (!TextUtils.isEmpty(sessionId)) {
            ret = GodSees.destroySession(sessionId);
        }
        return ret;
    }

    /**
     * Builds a download URL and reports it through the listener. The return value is always
     * success; the real outcome is in the listener's reason code.
     */
    private static int getDeviceFileDownloadUrlWithFileKey(final String fileKey, final String clientId, final String appId, final String userId, final String sn,
                                                           final String businessSign, final String godSeesAuth,
                                                           final long startTimeMS, final long endTimeMS, int signRule, final int timesOfReconnect, final onGetDeviceFileDownloadUrlListener listener) {
        NetLogger.v(TAG, "QHVCNetGodSeesgetDeviceFileDownloadUrlWithFileKey, fileKey: " + fileKey + ", clientId: " + clientId + ", appId: " + appId
                + ", userId: " + userId + ", serialNumber:" + sn + ", rangeStart : " + startTimeMS + ", rangeEnd: " + endTimeMS
                + "signRule:" + signRule + ", downloadUrlListener: " + listener);
        // Refreshes cloud-control connect settings so the URL and later connection use the current
        // settings.
        updateGodSeesColudControl();
        // The URL is computed before any MQTT subscription, so both listener paths receive the
        // same string, even on subscribe failure.
        final String url = GodSees.getDeviceFileDownloadUrl(fileKey, clientId, appId, userId, sn, businessSign, godSeesAuth, startTimeMS, endTimeMS, signRule, timesOfReconnect);

        // In mode 2, for a device registered in connectTypeMap, handshake and completion wait for
        // the MQTT topic subscription.
        if (sUseInternalSignaling == 2 && connectTypeMap.containsKey(sn)) {
            MqttManager.preRequestSignAndSubcribeTopic(sBusinessId, sn, new MqttManager.onSubscribeListener() {
                @Override
                public void onSubscribeSucc(String topic, int grandQos) {
                    NetLogger.v(TAG, "QHVCNetGodSeesgetDeviceFileDownloadUrlWithFileKey onSubscribeSucc and sUseInternalSignaling, topic : " + topic + ", grandQos: " + grandQos + ", url: " + url);
                    // The handshake runs only after the topic is subscribed, so the device's reply
                    // can arrive over MQTT.
                    handShake(sn);
                    if (listener != null) {
                        listener.onCompletion(QHVC_NET_GODSEES_ERROR_CODE_SUCCESS, url);
                    }

                }

                @Override
                public void onSubscribeFail(String topic, int grandQos, String msg) {
                    NetLogger.v(TAG, "QHVCNetGodSeesgetDeviceFileDownloadUrlWithFileKey onSubscribeFail and sUseInternalSignaling, topic : " + topic + ", grandQos: " + grandQos + ", msg: " + msg + ", url: " + url);
                    if (listener != null) {
                        // On subscribe failure, reason -1 is reported with the URL and no
                        // handshake is done.
                        listener.onCompletion(-1, url);
                    }

                }
            });
        } else {
            NetLogger.v(TAG, "QHVCNetGodSeesgetDeviceFileDownloadUrlWithFileKey onCompletion and sUseInternalSignaling:" + sUseInternalSignaling + "url: " + url);
            // In tracker or app-signaling mode, or for devices not in connectTypeMap, handshake
            // and success are immediate and on the calling thread.
            handShake(sn);
            if (listener != null) {
                listener.onCompletion(QHVC_NET_GODSEES_ERROR_CODE_SUCCESS, url);
            }
        }
        return QHVC_NET_GODSEES_ERROR_CODE_SUCCESS;
    }

    /**
     * 文件下载
     * @param fileKey
     * @param clientId
     * @param appId
     * @param userId
     * @param sn
     * @param businessSign
     * @param godSeesAuth
     * @param startTimeMS
     * @param endTimeMS
     * @param timesOfReconnect
     * @param listener
     * @return
     */
    public static int getDeviceFileDownloadUrlWithFileKey(final String fileKey, final String clientId, final String appId, final String userId, final String sn,
                                                          final String businessSign, final String godSeesAuth,
                                                          final long startTimeMS, final long endTimeMS, final int timesOfReconnect, final onGetDeviceFileDownloadUrlListener listener) {

        // Applies the stored prefix for sn, or else the business id prefix, before the old-rule
        // download request.
        upDateDevicePrefix(sn, "");
        int signRule = 0;//默认老规则
        // The inner result is not checked; success is returned, and the listener carries the
        // actual reason.
        getDeviceFileDownloadUrlWithFileKey(fileKey, clientId
                , appId, userId, sn, businessSign, godSeesAuth
                , startTimeMS, endTimeMS, signRule, timesOfReconnect, listener);
        return QHVC_NET_GODSEES_ERROR_CODE_SUCCESS;
    }
    /**
     * Licensed variant of the download call. It uses the cached license sign if present, or else
     * pre-verifies first, then calls the core download with sign rule 1 and the SDK machine id as
     * client id.
     */
    public static void getDeviceFileDownloadUrlWithFileKeyByProductId(final String productId, final long authTime, final int randomNum, final String productSign, final String fileKey, final String appId, final String userId, final String sn,
                                                                      final String godSeesAuth,
                                                                      final long startTimeMS, final long endTimeMS, final int timesOfReconnect, final onGetDeviceFileDownloadUrlListener downloadUrlListener) {
        upDateDevicePrefix(sn, productId);
        // Unlike createGodSeesSessionByProductId, the RelaySignData returned by getLicense is used
        // directly on the cached path.
        final QHVCRelaySign.RelaySignData mRelaySignData = LicenseManager.getInstance().getLicense(authTime, randomNum, productSign, sn);
        if (mRelaySignData == null) {
            //先授权
            preVerifySignatureByProductId(productId, authTime, randomNum, productSign, sn, new OnpreVerifySignatureCompletionListener<String>() {
                @Override
                public void onSuccess(String s) {
                    // Runs on the relay-sign callback thread, after the license was stored under
                    // sn.
                    getDeviceFileDownloadUrlWithFileKey(fileKey, QHVCSdk.getInstance().getConfig().getMachineId(), appId, userId, sn, LicenseManager.getInstance().getLicenseList().get(sn).getSign(), godSeesAuth
                            , startTimeMS, endTimeMS, 1, timesOfReconnect, downloadUrlListener);
                    NetLogger.d(TAG, "QHVCNetGodSees" + "，mRelaySignData ==null,createGodSeesSessionByProductId  onSuccess");
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    // On verify failure the error message goes into the listener's msg argument,
                    // where a URL would otherwise be.
                    if (downloadUrlListener != null) {
                        downloadUrlListener.onCompletion(errCode, errMsg);
                    }
                }

            });
        } else {
            getDeviceFileDownloadUrlWithFileKey(fileKey, QHVCSdk.getInstance().getConfig().getMachineId(), appId, userId, sn, mRelaySignData.getSign(), godSeesAuth
                    , startTimeMS, endTimeMS, 1, timesOfReconnect, downloadUrlListener);
            NetLogger.d(TAG, "QHVCNetGodSees" + "，mRelaySignData！=null,createGodSeesSessionByProductId  onSuccess");
        }
    }


    public static int sendAudio(String sessionId, int codecId, long pframeTimestamp, int rate, long sampleCount, int type, int totalsize) {
        return GodSees.sendAudio(sessionId, codecId, pframeTimestamp, rate, sampleCount, type, totalsize);
    }
    /**
     * Talk start reuses sendAudio with every field 0 except the sampleCount slot, which carries
     * talkMode.
     */
    public static int startTalk(String sessionId, int talkMode) {
        return GodSees.sendAudio(sessionId, 0, 0, 0, talkMode, 0, 0);
    }

    /**
     * Talk stop is sendAudio with every field 0, which matches startTalk with talkMode 0.
     */
    public static int stopTalk(String sessionId) {
        return GodSees.sendAudio(sessionId, 0, 0, 0, 0, 0, 0);
    }

    public static int setSendAudioParam(String sessionId, int sample_rate, int channel, int quantize, int aac_buf) {
        return GodSees.setSendAudioParam(sessionId, sample_rate, channel, quantize, aac_buf);
    }

    /**
     * 获取录像时间轴
     */
    public static int getGodSeesRecordTimeline(String sessionId, long startTimeMS, long endTimeMS) {

        NetLogger.i(TAG, "QHVCNetGodSees getGodSeesRecordTimeline = " + sessionId + ",startTimeMS:" + startTimeMS + ",endTimeMS: " + endTimeMS);
        // Timeline results are delivered through onRecordTimeline to the session's
        // OnGodSeesRecordTimelineListener.
        return GodSees.getRecordTimeline(sessionId, startTimeMS, endTimeMS);
    }

    /**
     * 按录像类型获取录像时间轴
     */
    public static int getGodSeesRecordTimelineWithType(String sessionId, int type, long startTimeMS, long endTimeMS) {
        return GodSees.getRecordTimelineWithType(sessionId, type, startTimeMS, endTimeMS);
    }

    /**
     * 获取封面背景
     */
    public static int getGodSeesRecordBackgroundImage(String sessionId, long param) {

        NetLogger.i(TAG, "QHVCNetGodSees getGodSeesRecordBackgroundImage = " + sessionId + ",timePointOfImage:" + param);
        // A non-positive image time point is rejected with INVALID_PARAM before GodSees is called.
        if (param <= 0) {//格式不对,没调
            return QHVC_NET_GODSEES_ERROR_CODE_INVALID_PARAM;
        }
        return GodSees.getRecordBackgroundImage(sessionId, param);
    }

    /**
     * 多类型录像时间查询
     *
     * @param sessionId
     * @param timeType
     * @param timeStart
     * @param timeEnd
     * @return
     */
    public static int getRecordMultiTypeTimeline(String sessionId, int timeType, long timeStart, long timeEnd) {
        return GodSees.getRecordMultiTypeTimeline(sessionId, timeType, timeStart, timeEnd);
    }

    /**
     * 多类型录像日期查询
     *
     * @param sessionId
     * @param type
     * @return
     */
    public static int getRecordMultiTypeDay(String sessionId, int type) {
        return GodSees.getRecordMultiTypeDay(sessionId, type);
    }

    /**
     * 设置录像回放速度
     */
    public static int setGodSeesRecordPlayRate(String sessionId, double playRate) {
        return GodSees.setRecordPlaySpeed(sessionId, playRate);
    }

    /**
     * 设置暂停录像
     */
    public static int setGodSeesRecordPause(String sessionId) {
        return GodSees.recordPause(sessionId);
    }

    /**
     * 设置继续播放录像
     */
    public static int setGodSeesRecordResume(String sessionId) {
        // Resume is implemented as cancelling the pause; the confirmation arrives through
        // onRecordResume.
        return GodSees.recordCancelPause(sessionId);
    }

    /**
     * 设置seek录像时戳
     */
    public static int setGodSeesRecordSeek(String sessionId, long seekTimeMS) {
        return GodSees.recordSeek(sessionId, seekTimeMS);
    }

    public static int enableGodSeesMonitorVideoState(boolean enable) {

        return GodSees.setMonitorVideoState(enable);
    }

    /**
     * Replaces the sn's key table in streamKeysCache and also hands it to GodSees. The arrays are
     * stored as given, with entry i of index paired with entry i of keys; len goes only to
     * GodSees.
     */
    public static int updateGodSeesVideoStreamSecurityKeys(String sn, int[] index, String[] keys, int len) {
        HashMap map = new HashMap();
        map.put(kQHVCNetGodSeesStreamKeysCacheMapIndex, index);
        map.put(kQHVCNetGodSeesStreamKeysCacheMapValue, keys);
        // Taken on the class lock, the same lock the getEncryptIndex and getEncryptKey readers
        // synchronize on.
        synchronized (QHVCNetGodSees.class) {
            streamKeysCache.remove(sn);
            streamKeysCache.put(sn, map);
        }
        int ret = GodSees.updateSecretKey(sn, index, keys, len);
        return ret;
    }


    //内部接口
    public static String getGodSeesPlayUrl(String sessionId) {
        return GodSees.getPlayUrl(sessionId);
    }

    public static long decryptGodSeesMediaDataWithSecretKey(int algoType, String sn, long dataAddr, long dataSize) {
        return GodSees.decryptMediaData(algoType, sn, dataAddr, dataSize);
    }

    public static int extendDeviceIdSwitch(int extendDeviceIdSwitch) {
        return GodSees.extendDeviceIdSwitch(extendDeviceIdSwitch);
    }

    public static int mediaDataCallbackSwitch(String sessionId, int callbackSwitch) {
        return GodSees.mediaDataCallbackSwitch(sessionId, callbackSwitch);
    }

    public static int setGodSeesDeviceNetworkAddress(String sn, String address, int port) {
        return GodSees.setDeviceNetAddr(sn, address, port);
    }

    /**
     * Only records the prefix. It reaches GodSees on the next upDateDevicePrefix, run by session
     * creation or a download call for this sn.
     */
    public static void setGodSeesDevicePrefix(String sn, String prefix) {
        if (prefixList != null) {
            prefixList.put(sn, prefix);
        }
    }

    /**
     * Devices registered with setGodSeesDeviceSupportSignalling send their stored value; others
     * send 3. The connect type is always set before GodSees.handShake.
     */
    public static void handShake(String sn) {
        // 未设置连接方式的设备默认使用3
        GodSees.connectTpye(sn, connectTypeMap.containsKey(sn) ? connectTypeMap.get(sn) : 3);
        GodSees.handShake(sn);
    }


    //监听设置
    public static void setOnGodSeesDestroyListener(String sessionId, OnGodSeesDestroyListener godSeesDestroyListener) {
        NetLogger.v(TAG, "setOnGodSeesDestroyListener sessionId = " + sessionId + ", listener = " + godSeesDestroyListener);
        if (!TextUtils.isEmpty(sessionId)) {
            // No SessionInfo exists before a successful createGodSeesSession or after stopService,
            // so the listener is dropped without error. The same rule holds for every listener
            // setter below.
            SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
            if (sessionInfo != null) {
                sessionInfo.godSeesDestroyListener = godSeesDestroyListener;
            }
        }
    }

    public static void setOnGodSeesErrorListener(String sessionId, OnGodSeesErrorListener errorListener) {
        NetLogger.v(TAG, "setOnGodSeesErrorListener sessionId = " + sessionId + ", listener = " + errorListener);
        if (!TextUtils.isEmpty(sessionId)) {
            SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
            if (sessionInfo != null) {
                sessionInfo.errorListener = errorListener;
            }
        }
    }

    /**
     * Synchronized because onFrameDataCallback reads frameDataListener under the same class lock
     * on the native thread. Swapping the listener therefore never interleaves with a frame
     * delivery.
     */
    public static synchronized void setOnGodSeesFrameDataListener(String sessionId, OnGodSeesReceiveFrameDataListener frameDataListener) {
        NetLogger.v(TAG, "setOnGodSeesFrameDataListener sessionId = " + sessionId + ", listener = " + frameDataListener);
        if (!TextUtils.isEmpty(sessionId)) {
            SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
            if (sessionInfo != null) {
                sessionInfo.frameDataListener = frameDataListener;
            }
        }
    }

    /**
     * Stored as verifyTokenListener; onVerifyToken invokes it with the token result for this
     * session.
     */
    public static void setOnGodSeesPullStreamSucceedListener(String sessionId, OnGodSeesPullStreamSucceedListener verifyTokenListener) {
        NetLogger.v(TAG, "setOnGodSeesPullStreamSucceedListener sessionId = " + sessionId + ", listener = " + verifyTokenListener);
        if (!TextUtils.isEmpty(sessionId)) {
            SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
            if (sessionInfo != null) {
                sessionInfo.verifyTokenListener = verifyTokenListener;
            }
        }
    }


    /**
     * One listener serves onRecordTimeline, onRecordMultiTypeTimeline and onRecordMultiTypeDay
     * alike; the array alone carries the result.
     */
    public static void setOnGodSeesRecordTimelineListener(String sessionId, OnGodSeesRecordTimelineListener recordTimelineListener) {
        NetLogger.v(TAG, "setOnGodSeesRecordTimelineListener sessionId = " + sessionId + ", listener = " + recordTimelineListener);
        if (!TextUtils.isEmpty(sessionId)) {
            SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
            if (sessionInfo != null) {
                sessionInfo.recordTimelineListener = recordTimelineListener;
            }
        }
    }

    public static void setOnGodSeesRecordUpdateCurrentTimestampListener(String sessionId, OnGodSeesRecordUpdateCurrentTimestampListener recordUpdateCurrentTimestampListener) {
        NetLogger.v(TAG, "setOnGodSeesRecordUpdateCurrentTimestampListener sessionId = " + sessionId + ", listener = " + recordUpdateCurrentTimestampListener);
        if (!TextUtils.isEmpty(sessionId)) {
            SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
            if (sessionInfo != null) {
                sessionInfo.recordUpdateCurrentTimestampListener = recordUpdateCurrentTimestampListener;
            }
        }
    }

    public static void setOnGodSeesRecordPlaybackRateListener(String sessionId, OnGodSeesRecordPlaybackRateListener recordPlaybackRateListener) {
        NetLogger.v(TAG, "setOnGodSeesRecordPlaybackRateListener sessionId = " + sessionId + ", listener = " + recordPlaybackRateListener);
        if (!TextUtils.isEmpty(sessionId)) {
            SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
            if (sessionInfo != null) {
                sessionInfo.recordPlaybackRateListener = recordPlaybackRateListener;
            }
        }
    }

    public static void setOnGodSeesRtcSessionListener(String sessionId, OnGodSeesRtcSessionListener rtcSessionListener) {
        NetLogger.v(TAG, "setOnGodSeesRtcSessionListener sessionId = " + sessionId + ", listener = " + rtcSessionListener);
        if (!TextUtils.isEmpty(sessionId)) {
            SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
            if (sessionInfo != null) {
                sessionInfo.rtcSessionListener = rtcSessionListener;
            }
        }
    }

    public static void setOnGodSeesSeekCompleteListener(String sessionId, OnGodSeesSeekCompleteListener seekCompleteListener) {
        NetLogger.v(TAG, "setOnGodSeesSeekCompleteListener sessionId = " + sessionId + ", listener = " + seekCompleteListener);
        if (!TextUtils.isEmpty(sessionId)) {
            SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
            if (sessionInfo != null) {
                sessionInfo.seekCompleteListener = seekCompleteListener;
            }
        }
    }

    public static void setOnGodSeesRecordResumeListener(String sessionId, OnGodSeesRecordResumeListener recordResumeRespondListener) {
        NetLogger.v(TAG, "setOnGodSeesRecordResumeListener sessionId = " + sessionId + ", listener = " + recordResumeRespondListener);
        if (!TextUtils.isEmpty(sessionId)) {
            SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
            if (sessionInfo != null) {
                sessionInfo.recordResumeRespondListener = recordResumeRespondListener;
            }
        }
    }

    public static void setOnGodSeesRecordPauseListener(String sessionId, OnGodSeesRecordPauseListener recordPauseRespondListener) {
        NetLogger.v(TAG, "setOnGodSeesRecordPauseListener sessionId = " + sessionId + ", listener = " + recordPauseRespondListener);
        if (!TextUtils.isEmpty(sessionId)) {
            SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
            if (sessionInfo != null) {
                sessionInfo.recordPauseRespondListener = recordPauseRespondListener;
            }
        }
    }

    public static void setOnGodSeesRecordPlayCompleteListener(String sessionId, OnGodSeesRecordPlayCompleteListener recordPlayCompleteListener) {
        NetLogger.v(TAG, "setOnGodSeesRecordPlayCompleteListener sessionId = " + sessionId + ", listener = " + recordPlayCompleteListener);
        if (!TextUtils.isEmpty(sessionId)) {
            SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
            if (sessionInfo != null) {
                sessionInfo.recordPlayCompleteListener = recordPlayCompleteListener;
            }
        }
    }

    public static void setOnGodSeesRecordBackgroundImageDataListener(String sessionId, OnGodSeesRecordBackgroundImageDataListener listener) {
        NetLogger.v(TAG, "setOnGodSeesRecordBackgroundImageDataListener sessionId = " + sessionId + ", listener = " + listener);
        if (!TextUtils.isEmpty(sessionId)) {
            SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
            if (sessionInfo != null) {
                sessionInfo.recordBackgroundImageDataListener = listener;
            }
        }
    }

    public static void setOnGodSeesUserRequestDeviceStopListener(String sessionId, OnGodSeesUserRequestDeviceStopListener listener) {
        NetLogger.v(TAG, "setOnGodSeesUserRequestDeviceStopListener sessionId = " + sessionId + ", listener = " + listener);
        if (!TextUtils.isEmpty(sessionId)) {
            SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
            if (sessionInfo != null) {
                sessionInfo.userRequestDeviceStopListener = listener;
            }
        }
    }

    public static void setOnGodSeesVideoStateListener(String sessionId, OnGodSeesVideoStateListener listener) {
        NetLogger.v(TAG, "setOnGodSeesVideoStateListener sessionId = " + sessionId + ", listener = " + listener);
        if (!TextUtils.isEmpty(sessionId)) {
            SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
            if (sessionInfo != null) {
                sessionInfo.videoStateListener = listener;
            }
        }
    }

    /**
     * Decrypts an incoming signaling string before routing. Non-JSON is returned as is. JSON with
     * an sn and empty "bc" goes through decryptMsg and the per-sn key table. "bc" equal to "2"
     * uses GodSees.getBaseCapcityKey(). Any other "bc" value is returned unchanged.
     */
    private static String decryptSignallingData(final String data) {
        final JSONObject jsonObject = QHVCToolUtils.stringConvertToJSONObject(data);
        //不是json里面的err信息，或者immdata信息走原接口
        if (jsonObject == null) {
            // Messages that are not JSON objects are passed on untouched.
            return data;
        }
        final String sn = jsonObject.optString(QHVCNET_KEY_SN);
        final String base_cap = jsonObject.optString(QHVCNET_KEY_BASE_CAPCITY);
        final String dataVal = jsonObject.optString(QHVCNET_KEY_DATA);
        // An empty sn skips decryption. optString gives "" for missing fields, so a missing "data"
        // reaches the branches as "".
        if (!TextUtils.isEmpty(sn) && dataVal != null) {
            //base_cap为空
            if (TextUtils.isEmpty(base_cap)) {
                NetLogger.d(TAG, "jbb streamSecurity: 基础能力为空，走原解密流程");

                JSONObject response = decryptMsg(jsonObject);
                return QHVCToolUtils.jsonObjectConvertToString(response);
            } else if (base_cap.equals("2")) {
                //解密，rc4
                NetLogger.d(TAG, "jbb streamSecurity: 基础能力为2 走baseCapcity解密");
                // Base64 (NO_WRAP) decoding of "data", then RC4 with the base-capacity key, and
                // the plaintext replaces "data" in the same object.
                String decrydata = RC4.decry_RC4(android.util.Base64.decode(jsonObject.optString(QHVCNET_KEY_DATA), android.util.Base64.NO_WRAP),
                        GodSees.getBaseCapcityKey());
                // If put fails, the exception is printed and the original string is returned
                // below.
                try {
                    jsonObject.put(QHVCNET_KEY_DATA, decrydata);
                    return QHVCToolUtils.jsonObjectConvertToString(jsonObject);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Reached for non-empty "bc" values other than "2", for an empty sn, or after a failed
        // put.
        return data;
    }

    /**
     * Decrypts "data" in place with the cached key whose index matches the message's "index". The
     * object is returned unchanged when the sn is empty, index or algo is 0, no key matches, or
     * algo is not RC4.
     */
    private static JSONObject decryptMsg(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;

        final String sn = jsonObject.optString(QHVCNET_KEY_SN);
        // optInt yields 0 for a missing field, so messages without "index" or "algo" count as
        // plaintext.
        final Integer keyIdx = jsonObject.optInt(QHVCNET_KEY_INDEX);
        final Integer algo = jsonObject.optInt(QHVCNET_KEY_ALGO);
        final String data = jsonObject.optString(QHVCNET_KEY_DATA);
        //1.校验是否需要解密

        if (TextUtils.isEmpty(sn) || keyIdx == 0 || algo == null || algo == 0 || data == null) {
            NetLogger.d("jbb", "jbb streamSecurity (decrypt) 无需解密 sn=" + sn + ",index=" + keyIdx + ",algo=" + algo);
            return jsonObject;
        }

        // Finds the key by index value, not position. An index absent from the table, or no table
        // for sn, leaves the message as it is.
        String encryptKey = getEncryptKey(sn, keyIdx);
        if (encryptKey == null) {
            return jsonObject;
        }
        NetLogger.d("jbb", "jbb streamSecurity (decrypt) 开始解码解密 algo=" + algo + ",keyIdx=" + keyIdx);
        // Only algo 1 is decrypted; other non-zero algos are returned with "data" still encoded.
        if (algo == QHVC_NET_GODSEES_ENCRYPT_ALGO_RC4) {

            String decrydata = RC4.decry_RC4(android.util.Base64.decode(jsonObject.optString(QHVCNET_KEY_DATA), android.util.Base64.NO_WRAP),
                    encryptKey);
            try {
                jsonObject.put(QHVCNET_KEY_DATA, decrydata);
                NetLogger.d(TAG, "jbb streamSecurity: 解密完成 解密后的数据:" + decrydata);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The same JSONObject is returned, changed in place, so the caller's serialization
        // reflects the decrypted "data".
        return jsonObject;
    }

    /**
     * Encrypts outgoing signaling only when it is JSON with a non-empty sn, an empty "bc" and a
     * key table for that sn; otherwise the string goes out unchanged.
     */
    private static String encryptSignallingMsg(final String msg) {
        //不是json数据走原接口
        final JSONObject jsonObject = QHVCToolUtils.stringConvertToJSONObject(msg);
        if (jsonObject == null) {
            return msg;
        }
        final String sn = jsonObject.optString(QHVCNET_KEY_SN);
        final String base_cap = jsonObject.optString(QHVCNET_KEY_BASE_CAPCITY);


        //sn为空或者base_cap不为空
        if (TextUtils.isEmpty(sn) || !TextUtils.isEmpty(base_cap)) {
            // A message carrying "bc" is sent as plaintext, matching decryptSignallingData, which
            // handles "bc" messages by its own rules.
            NetLogger.d(TAG, "jbb streamSecurity (encrypt) 不加密加密 sn = " + sn + " ,capacity:" + base_cap);
            return msg;
        } else if (streamKeysCache.get(sn) == null) {
            //缓存的秘钥为空，也无需加密
            NetLogger.d(TAG, "jbb streamSecurity (encrypt) 不加密 秘钥缓存为空");
            // Without keys from updateGodSeesVideoStreamSecurityKeys there is nothing to encrypt
            // with.
            return msg;
        } else {
            //需要加密
            return QHVCToolUtils.jsonObjectConvertToString(encryptMsg(sn, jsonObject));
        }
    }

    /**
     * Stamps "algo" and "sn" on the message, then RC4-encrypts "data" with the key table's
     * selected key, Base64-encodes it and stamps "index". Without an algo, index or key it sets
     * "index" to 0 and leaves "data" as plaintext.
     */
    private static JSONObject encryptMsg(final String sn, JSONObject jsonObject) {
        if (TextUtils.isEmpty(sn) || jsonObject == null)
            return jsonObject;

        try {
            // The algorithm comes from encryptAlgoCache and the index and key from
            // streamKeysCache; both table lookups use the same position, length/3.
            Integer algo = encryptAlgoCache.get(sn);
            int keyIdx = getEncryptIndex(sn);
            String encryptKey = getEncryptKey(sn);
            String data = jsonObject.optString(QHVCNET_KEY_DATA);

            // "algo" is written even when no encryption follows, with 0 if the cache has no entry
            // for sn.
            jsonObject.put(QHVCNET_KEY_ALGO, algo == null ? QHVC_NET_GODSEES_ENCRYPT_ALGO_NONE : algo);
            jsonObject.put(QHVCNET_KEY_SN, sn);
            //校验是否需要加密(keyIdx=0,encryptKey=null)
            if (data == null || keyIdx == 0 || encryptKey == null || algo == null || algo == 0) {
                // Any of these conditions means plaintext: a zero index, no key, or an algo that
                // is missing or 0.
                NetLogger.d("jbb", "jbb streamSecurity (encrypt) 不加密 原因 ： sn=" + sn + ",algo=" + algo + ",keyIdx=" + keyIdx + ",encryptKey=" + (encryptKey == null ? "null" : "***"));
                // Index 0 marks plaintext, and decryptMsg on the receiving side skips decryption
                // when it sees index 0.
                jsonObject.put(QHVCNET_KEY_INDEX, 0);//不加密使用index=0
                return jsonObject;
            }
            //需要加密
            byte[] encryp_data = null;
            // Only RC4 produces ciphertext. Another non-zero algo leaves encryp_data null, so
            // "index" and "data" are not updated.
            if (algo != null && algo == QHVC_NET_GODSEES_ENCRYPT_ALGO_RC4) {
                encryp_data = RC4.encry_RC4_byte(data, encryptKey);
                NetLogger.d(TAG, "jbb streamSecurity (encrypt) 加密后的数据： " + encryp_data.toString());
            }

            //编码
            if (encryp_data != null) {
                // NO_WRAP Base64 matches the NO_WRAP decode in decryptMsg and
                // decryptSignallingData.
                String byteData = android.util.Base64.encodeToString(encryp_data, android.util.Base64.NO_WRAP);
                NetLogger.d(TAG, "jbb streamSecurity (encrypt) 编码后的数据： " + byteData);
                jsonObject.put(QHVCNET_KEY_INDEX, keyIdx);
                jsonObject.put(QHVCNET_KEY_DATA, byteData);
            }
            NetLogger.d("jbb", "jbb streamSecurity (encrypt) 加密编码流程 结束。");
            return jsonObject;
        } catch (Exception ex) {
            // On an exception the object is returned with whatever fields were already put, such
            // as "algo" and "sn".
            NetLogger.d("jbb", "jbb streamSecurity (encrypt) 加密编码 异常 " + ex.toString());
            ex.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Picks the index at position length/3 of the sn's table. For 5 entries that is 5/3 = 1, the
     * second; for 1 or 2 entries it is position 0. It returns 0, meaning no encryption, when there
     * is no table or the array is empty.
     */
    private static synchronized int getEncryptIndex(String sn) {
        HashMap obj = streamKeysCache.get(sn);
        if (obj == null) {
            return 0;
        }
        int[] indexs = (int[]) obj.get(kQHVCNetGodSeesStreamKeysCacheMapIndex);
        int encryptIdx = 0;
        if (indexs.length == 0) {
            return encryptIdx;
        }
        encryptIdx = indexs[indexs.length / 3];
        return encryptIdx;
    }

    /**
     * Uses the same length/3 position as getEncryptIndex, so the index and key sent together come
     * from one table slot when both arrays have equal length. It returns null when there is no
     * table or the array is empty.
     */
    private static synchronized String getEncryptKey(String sn) {
        HashMap obj = streamKeysCache.get(sn);
        if (obj == null) {
            return null;
        }
        String[] values = (String[]) obj.get(kQHVCNetGodSeesStreamKeysCacheMapValue);
        String encryptKey = null;
        if (values.length == 0) {
            return encryptKey;
        }
        encryptKey = values[values.length / 3];
        return encryptKey;
    }

    /**
     * Decrypt-side lookup: finds the first position whose index equals keyIdx and returns the key
     * at that position. It returns null when there is no table, an array is empty or no index
     * matches.
     */
    private static synchronized String getEncryptKey(String sn, int keyIdx) {
        HashMap obj = streamKeysCache.get(sn);
        if (obj == null) {
            return null;
        }
        int[] indexs = (int[]) obj.get(kQHVCNetGodSeesStreamKeysCacheMapIndex);
        String[] values = (String[]) obj.get(kQHVCNetGodSeesStreamKeysCacheMapValue);

        if (indexs.length == 0 || values.length == 0) {
            return null;
        }
        int foundIdx = -1;
        for (int i = 0; i < indexs.length; i++) {
            if (keyIdx == indexs[i]) {
                foundIdx = i;
                break;
            }
        }

        if (foundIdx == -1) {
            return null;
        }
        return values[foundIdx];
    }

    /**
     * @deprecated {#startService}
     */
    @Deprecated
    public synchronized static boolean startLocalServer(Context appContext, String businessId, String businessSign,
                                                        String sessionId, Map<String, Object> options) {
        // Only starts the base QHVCNet service. It does not create the callback proxy, call
        // GodSees.init or apply the signaling mode.
        return QHVCNet.startService(appContext, businessId, businessSign, sessionId, options);
    }

    /**
     * Starts QHVCNet, reads the signaling mode from options, reports startup to completionListener
     * by mode, passes app start info to GodSees, then initializes GodSees with the callback proxy.
     * It returns true only if both QHVCNet.startService and GodSees.init succeed. In mode 2 it
     * must run on a thread with a Looper, because the timeout Handler binds to the caller's
     * Looper.
     */
    public synchronized static boolean startService(Context appContext, String cacheDir, String deviceId,
                                                    String businessId, Map<String, Object> options, OnGodSeesCompletionListener completionListener) {
        // Nothing else runs when the base service fails, and the listener is not called.
        if (QHVCNet.startService(appContext, cacheDir, deviceId, businessId, options)) {
            // The proxy, and with it its main-thread Handler, is kept across restarts.
            if (sQHVCNetGodSeesCallbackProxy == null) {
                sQHVCNetGodSeesCallbackProxy = new QHVCNetGodSeesCallbackProxy();
            }

            // The option value must be an Integer. A null value is logged and the previous mode is
            // kept; other types fail the cast.
            if (options != null && options.containsKey("qhvc_net_param_use_internal_signaling")) {
                Object configOption = options.get("qhvc_net_param_use_internal_signaling");
                String logInfo;
                if (configOption != null) {
                    sUseInternalSignaling = (Integer) configOption;
                    logInfo = "QHVC_NetGodSeeds sUseInternalSignaling:" + sUseInternalSignaling;
                } else {
                    logInfo = "QHVC_NET_PARAM_USE_INTERNAL_SIGNALING param invalid";
                }
                NetLogger.w(TAG, logInfo);
            }

            boolean enableCommonUrlReport = true;//上报开关
            QHVCSdkConfig config = QHVCSdk.getInstance().getConfig();
            if (config != null) {
                // Mode 2 completes asynchronously; the timer is armed before MQTT init so a
                // connection that never reports still ends in onFailed after 30 s.
                if (sUseInternalSignaling == 2) {
                    servicesCompletionCheckTimerInit(completionListener);
                    internalSignalingInit(appContext.getApplicationContext(), businessId, completionListener);
                } else {
                    // Non-MQTT modes report success here, before GodSees.init has run.
                    if (completionListener != null) {
                        NetLogger.i(TAG, "startService QHVCNET_CONNECT_SERVICE_TYPE_TRACKER: completionListener.onSuccess()");
                        completionListener.onSuccess();
                    }
                }

                // The stats flag from the SDK config becomes GodSees's notify switch below; it
                // stays true when the config is null.
                enableCommonUrlReport = config.getEnableStats();
                String device_type = Build.MODEL;
                // Joins release, brand and model with underscores; RELEASE 11, BRAND b and MODEL m
                // give "11_b_m".
                String system = Build.VERSION.RELEASE + "_" + Build.BRAND + "_" + Build.MODEL;

                // Null or empty business id, app version, device id and control URL are sent as
                // "".
                GodSees.coreOnAppStart(checkParam(businessId),
                        "android",
                        checkParam(config.getAppVersion()),
                        system,
                        checkParam(deviceId),
                        device_type,
                        checkParam(config.getControlUrl()),
                        options);

            }

            // GodSees starts delivering events to the proxy from here, so SessionInfo lookups work
            // only for sessions created later.
            int errCode = GodSees.init(sQHVCNetGodSeesCallbackProxy);

            // Pushes the current cloud-control JSON and service area to GodSees right after init.
            updateCC();

            GodSees.setNotifySwitch(enableCommonUrlReport); //设置策略

            //统一设置scheuleService
            GodSees.setScheduleAddr(ServiceAreaConfig.getScheduleUrl());

            // Marks startup reported in mode 1, so a stray MQTT timer or callback will not call
            // the listener again.
            if (sUseInternalSignaling == 1) {
                isGodSeesServicesCallBacked = true;
                if (completionListener != null) {
                    NetLogger.i(TAG, "OnGodSeesCompletionListener onSuccess. sUseInternalSignaling: false");
                    completionListener.onSuccess();
                }
            }

            // The result reflects only GodSees.init; the MQTT outcome in mode 2 arrives later
            // through the listener.
            return errCode == QHVC_NET_GODSEES_ERROR_CODE_SUCCESS;
        }
        return false;
    }

    /**
     * Sets up mode-2 signaling: outgoing signaling from GodSees goes out through MQTT, incoming
     * MQTT messages are decrypted and routed, and the first connect result resolves the pending
     * startService listener.
     */
    private static void internalSignalingInit(Context appContext, final String businessId, final OnGodSeesCompletionListener completionListener) {
        // Replaces any app send listener; the proxy encrypts before calling it, so
        // MqttManager.sendData receives the already-encrypted JSON.
        sOnGodSeesSignallingSendDataListener = new OnGodSeesSignallingSendDataListener() {
            @Override
            public int onGodSeesSignallingSendData(String serialNumber, String data) {
                synchronized (QHVCNetGodSees.class) {
                    int ret = MqttManager.sendData(serialNumber, data);
                    return ret;
                }
            }
        };


        MqttManager.create();
        // MQTT logging is on unless the LocalServer log level is 0.
        MqttManager.enableLog(LocalServer.getLogLevel() == 0 ? false : true);

        MqttManager.init(appContext, businessId, new MqttHelper.MsgListener() {

            @Override
            public void onConnectComplete(boolean isReconnect, String serverURI) {
                NetLogger.d("jbb", "jbb mqtt onConnectComplete");


                // Only the first of success, failure or timeout reaches the listener; later
                // reconnect completions just keep the flag set.
                if (!isGodSeesServicesCallBacked) {
                    if (completionListener != null) {
                        NetLogger.i(TAG, "OnGodSeesCompletionListener onSuccess. sUseInternalSignaling: true.");
                        completionListener.onSuccess();
                    }
                }
                // Setting the flag and dropping the timer Handler stop the 30 s timeout from
                // firing onFailed afterwards.
                isGodSeesServicesCallBacked = true;
                if (servicesCallbackCheckHander != null) {
                    servicesCallbackCheckHander.removeMessages(MQTT_CONNECT_WAIT_TIMEOUT_MESSAGE);
                    servicesCallbackCheckHander = null;
                }
            }

            @Override
            public void onConnectFail(Throwable arg0) {
                String errMsg = arg0 != null ? arg0.getMessage() : "";
                NetLogger.i(TAG, "jbb mqtt onConnectFail:" + errMsg);

                // A connect failure after the startup was already reported only logs and clears
                // the timer.
                if (!isGodSeesServicesCallBacked) {
                    if (completionListener != null) {
                        NetLogger.i(TAG, "OnGodSeesCompletionListener onFailed. errmsg: " + errMsg + ", sUseInternalSignaling: true.");
                        completionListener.onFailed(QHVC_NET_GODSEES_ERROR_CODE_MQTT_CONNECT_ERROR, errMsg);
                    }
                }
                isGodSeesServicesCallBacked = true;
                if (servicesCallbackCheckHander != null) {
                    servicesCallbackCheckHander.removeMessages(MQTT_CONNECT_WAIT_TIMEOUT_MESSAGE);
                    servicesCallbackCheckHander = null;
                }

            }

            @Override
            public void onConnectLost(String arg0) {
                NetLogger.d(TAG, "jbb mqtt onConnectLost  cause:" + arg0);
            }

            @Override
            public void onDeliveryComplete(String arg0, String arg1) {

            }

            @Override
            public void onDisconnect(boolean isReconnect, Throwable arg1) {
                NetLogger.i(TAG, "jbb mqtt onDisconnect, status: " + isReconnect + ", throwable : " + (arg1 != null ? arg1.getMessage() : ""));
            }

            @Override
            public void onMessageArrived(String topic, String message) {
                // Empty payloads are ignored.
                if (!TextUtils.isEmpty(message)) {
                    try {
                        topic.indexOf("|");

                        NetLogger.d(TAG, "onMessageArrived: jbb streamSecurity mqtt消息：" + message);
                        //拿到消息先解密
                        message = decryptSignallingData(message);

                        // The decrypted string is both parsed here and handed on, so GodSees and
                        // the app listeners get plaintext "data".
                        JSONObject json = new JSONObject(message);
                        // getString throws JSONException when "model" is absent, so such messages
                        // are logged and dropped.
                        boolean isAVSignaling = TextUtils.equals(json.getString("model"), MODEL_NAME);
                        if (isAVSignaling) {
                            GodSees.receiveSignalingMessages(message);
                        } else {
                            // The class lock keeps the listener list from changing while it is
                            // iterated.
                            synchronized (QHVCNetGodSees.class) {
                                for (OnGodSeesSignallingReceiveDataListener listener : sOnGodSeesSignallingReceiveDataListeners) {
                                    NetLogger.i(TAG, "mqtt on message receive. call listener: " + listener);
                                    listener.onGodSeesSignallingReceiveData(message);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Parse failures and any exception thrown by a listener are logged and
                        // swallowed, so one bad message does not break the MQTT callback.
                        NetLogger.e(TAG, "mqtt on message receive. ex: " + e.getMessage());
                    } catch (Throwable t) {
                        NetLogger.e(TAG, "mqtt on message receive. throwable: " + t.getMessage());
                    }
                }

            }

            @Override
            public void onUnsubscribe(boolean isReconnect, String[] topicList, String arg1) {

            }

            @Override
            public void onSubscribeSucc(boolean isReconnect, String topic, int qos) {
                NetLogger.i(TAG, "jbb mqtt  subcribeTopic success reconnect: " + isReconnect + ", topic: " + topic + ",grandQos: " + qos);
            }

            @Override
            public void onSubscribeFail(boolean isReconnect, String topic, int qos, String msg) {
                NetLogger.i(TAG, "jbb mqtt  subcribeTopic failed" + isReconnect + ", topic: " + topic + ",grandQos: " + qos + ", msg: " + msg);
            }
        });
    }

    /**
     * Receives every GodSees event. Most are posted to the main thread with the session's
     * SessionInfo as token, so they can be cancelled per session. Frame data, signaling sends,
     * tracker messages and capacity reports run on the calling thread instead.
     */
    private static class QHVCNetGodSeesCallbackProxy implements GodSees.EventCallback {

        private Handler mHandler;

        /**
         * The Handler is bound to the main looper, so every posted listener call runs on the UI
         * thread whichever thread GodSees calls from.
         */
        public QHVCNetGodSeesCallbackProxy() {
            if (mHandler == null) {
                mHandler = new Handler((Looper.getMainLooper()));
            }
        }

        @Override
        public void onError(final String sn, final int error) {
            NetLogger.e(TAG, "onError sessionId = " + sn + ", errCode = " + error);
            if (!TextUtils.isEmpty(sn)) {
                // The token is the SessionInfo present now; if none is registered the post is
                // skipped. The map is read again when the runnable runs, so a session reset or
                // removed meanwhile gets no call.
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo sessionInfo = sSessionInfoMap.get(sn);
                        if (sessionInfo != null && sessionInfo.errorListener != null) {
                            sessionInfo.errorListener.onGodSeesError(sn, error);
                        }
                    }
                }, sSessionInfoMap.get(sn));
            }
        }

        //拖动回调监听
        @Override
        public void onSeekComplete(final String sn) {
            NetLogger.i(TAG, "onSeekComplete sessionId = " + sn);
            if (!TextUtils.isEmpty(sn)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo sessionInfo = sSessionInfoMap.get(sn);
                        if (sessionInfo != null && sessionInfo.seekCompleteListener != null) {
                            sessionInfo.seekCompleteListener.onGodSeesSeekComplete(sn);
                        }
                    }
                }, sSessionInfoMap.get(sn));
            }
        }

        @Override
        public void onFrameDataCallback(String sn, int stream_type, long plane, int render_mode, long frame, long extra_frame, int frame_count, long index_rate) {
            //注意这里不切换到主线程回调
            synchronized (QHVCNetGodSees.class) {
                // Runs on GodSees's thread under the class lock; the frame listener must return
                // quickly and must not wait on a thread that needs that lock.
                if (sn != null) {
                    SessionInfo sessionInfo = sSessionInfoMap.get(sn);
                    if (sessionInfo != null) {
                        if (sessionInfo.frameDataListener != null) {
                            sessionInfo.frameDataListener.onGodSeesReceiveFrameData(sn, stream_type, plane, render_mode, frame, extra_frame, frame_count, index_rate);
                        }
                    }
                }
            }
        }

        @Override
        public void onVerifyToken(final String sn, final int ret) {
            //这里用于主动透传
            NetLogger.i(TAG, "jbb live token onVerifyToken sessionId = " + sn + ", result = " + ret);
            if (!TextUtils.isEmpty(sn)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo sessionInfo = sSessionInfoMap.get(sn);
                        if (sessionInfo != null && sessionInfo.verifyTokenListener != null) {
                            sessionInfo.verifyTokenListener.onGodSeesPullStreamSucceed(sn, ret);
                        }
                    }
                }, sSessionInfoMap.get(sn));
            }
        }

        @Override
        public int onSignallingSendData(String sn, String msg) {
            synchronized (QHVCNetGodSees.class) {
                // Under the class lock so the send listener cannot be replaced or nulled by
                // stopService mid-call.
                if (sOnGodSeesSignallingSendDataListener != null) {
                    NetLogger.e(TAG, "onSignallingSendData destId = " + sn + ", data = " + msg);
                    // Encryption happens here, once, before the listener; in mode 2 the MQTT
                    // forwarder therefore sends ciphertext.
                    msg = encryptSignallingMsg(msg);
                    return sOnGodSeesSignallingSendDataListener.onGodSeesSignallingSendData(sn, msg);
                } else {
                    // Without a send listener (mode 1 before
                    // setOnGodSeesSignallingSendDataListener, or after stopService) GodSees gets
                    // -1.
                    return -1;
                }
            }
        }

        @Override
        public void onVideoState(final String sessionId, final String info) {
            NetLogger.d(TAG, "onVideoState sessionId = " + sessionId + ", info = " + info);
            if (!TextUtils.isEmpty(sessionId)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
                        if (sessionInfo != null && sessionInfo.videoStateListener != null) {
                            sessionInfo.videoStateListener.onGodSeesVideoState(sessionId, info);
                        }
                    }
                }, sSessionInfoMap.get(sessionId));
            }
        }

        @Override
        public void onRecordTimeline(final String sessionId, final QHVCNetGodSeesRecordTimeline[] sqList) {
            NetLogger.i(TAG, "onRecordTimeline sessionId = " + sessionId + " timeline count = " + (sqList != null ? sqList.length : 0));
            if (!TextUtils.isEmpty(sessionId)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
                        if (sessionInfo != null && sessionInfo.recordTimelineListener != null) {
                            sessionInfo.recordTimelineListener.onGodSeesRecordTimeline(sessionId, sqList);
                        }
                    }
                }, sSessionInfoMap.get(sessionId));
            }
        }

        @Override
        public void onRecordMultiTypeTimeline(final String sessionId, final QHVCNetGodSeesRecordTimeline[] sqList) {
            // Multi-type timeline results go to the same recordTimelineListener as plain
            // timelines.
            NetLogger.i(TAG, "onRecordMultiTypeTimeline sessionId = " + sessionId + " timeline count = " + (sqList != null ? sqList.length : 0));
            if (!TextUtils.isEmpty(sessionId)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
                        if (sessionInfo != null && sessionInfo.recordTimelineListener != null) {
                            sessionInfo.recordTimelineListener.onGodSeesRecordTimeline(sessionId, sqList);
                        }
                    }
                }, sSessionInfoMap.get(sessionId));
            }
        }

        @Override
        public void onRecordMultiTypeDay(final String sessionId, final QHVCNetGodSeesRecordTimeline[] sqList) {
            // Day queries also go to recordTimelineListener; the listener cannot tell which
            // request the array answers.
            NetLogger.i(TAG, "onRecordMultiTypeDay sessionId = " + sessionId + " timeline count = " + (sqList != null ? sqList.length : 0));
            if (!TextUtils.isEmpty(sessionId)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
                        if (sessionInfo != null && sessionInfo.recordTimelineListener != null) {
                            sessionInfo.recordTimelineListener.onGodSeesRecordTimeline(sessionId, sqList);
                        }
                    }
                }, sSessionInfoMap.get(sessionId));
            }
        }

        //返回的是当前时间戳
        @Override
        public void onRecordUpdateCurrentTimestamp(final String sessionId, final long timestamp) {
            // Logged at verbose level only, since this callback reports the playback position
            // repeatedly.
            NetLogger.v(TAG, "onRecordUpdateCurrentTimestamp sessionId = " + sessionId + ", param1 = " + timestamp);
            if (!TextUtils.isEmpty(sessionId)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
                        if (sessionInfo != null && sessionInfo.recordUpdateCurrentTimestampListener != null) {
                            sessionInfo.recordUpdateCurrentTimestampListener.onGodSeesRecordUpdateCurrentTimestamp(sessionId, timestamp);
                        }
                    }
                }, sSessionInfoMap.get(sessionId));
            }
        }

        @Override
        public void onRecordPlaybackRate(final String sessionId, final double palyRate) {
            NetLogger.i(TAG, "onRecordPlaybackRate sessionId = " + sessionId + " speed = " + palyRate);
            if (!TextUtils.isEmpty(sessionId)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
                        if (sessionInfo != null && sessionInfo.recordPlaybackRateListener != null) {
                            sessionInfo.recordPlaybackRateListener.onGodSeesRecordPlaybackRate(sessionId, palyRate);
                        }
                    }
                }, sSessionInfoMap.get(sessionId));
            }
        }

        @Override
        public void onRecordPause(final String sessionId) {
            NetLogger.i(TAG, "onRecordPause sessionId = " + sessionId);
            if (!TextUtils.isEmpty(sessionId)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
                        if (sessionInfo != null && sessionInfo.recordPauseRespondListener != null) {
                            sessionInfo.recordPauseRespondListener.onGodSeesRecordPause(sessionId);
                        }
                    }
                }, sSessionInfoMap.get(sessionId));
            }
        }

        @Override
        public void onRecordResume(final String sessionId) {
            NetLogger.i(TAG, "onRecordResume sessionId = " + sessionId);
            if (!TextUtils.isEmpty(sessionId)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
                        if (sessionInfo != null && sessionInfo.recordResumeRespondListener != null) {
                            sessionInfo.recordResumeRespondListener.onGodSeesRecordResume(sessionId);
                        }
                    }
                }, sSessionInfoMap.get(sessionId));
            }
        }

        @Override
        public void onRecordPlayComplete(final String sessionId) {
            NetLogger.i(TAG, "onRecordPlayComplete sessionId = " + sessionId);
            if (!TextUtils.isEmpty(sessionId)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
                        if (sessionInfo != null && sessionInfo.recordPlayCompleteListener != null) {
                            sessionInfo.recordPlayCompleteListener.onGodSeesRecordPlayComplete(sessionId);
                        }
                    }
                }, sSessionInfoMap.get(sessionId));
            }
        }

        @Override
        public void onUserRequestDeviceStop(final String sessionId, final int resonCode, final String reason) {
            // The reason code and message are passed unchanged to the app listener on the main
            // thread.
            NetLogger.i(TAG, "onUserRequestDeviceStop sessionId = " + sessionId + ", reasonNo = " + resonCode + " reasonMsg=" + reason);
            if (!TextUtils.isEmpty(sessionId)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
                        if (sessionInfo != null && sessionInfo.userRequestDeviceStopListener != null) {
                            sessionInfo.userRequestDeviceStopListener.onUserRequestDeviceStop(sessionId, resonCode, reason);
                        }
                    }
                }, sSessionInfoMap.get(sessionId));
            }
        }

        //设备背景图
        @Override
        public void onRecordBackgroundImage(final String sessionId, final int errorCode, final byte[] data, final long timePointOfImage) {
            // data may be null. The byte array is passed on as received, and the listener sees the
            // error code with it.
            NetLogger.i(TAG, "onRecordBackgroundImage sessionId = " + sessionId + " errCode = " + errorCode + ",timePointOfImage:" + timePointOfImage + ",datasize: " + (data != null ? data.length : 0));
            if (!TextUtils.isEmpty(sessionId)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
                        if (sessionInfo != null && sessionInfo.recordBackgroundImageDataListener != null) {
                            sessionInfo.recordBackgroundImageDataListener.onRecordBackgroundImageData(sessionId, errorCode, data, timePointOfImage);
                        }
                    }
                }, sSessionInfoMap.get(sessionId));
            }
        }

        @Override
        public void onRtcSession(final String sessionId, final int sessionType) {
            NetLogger.i(TAG, "onRtcSession sessionId = " + sessionId + ", sessionType = " + sessionType);
            if (!TextUtils.isEmpty(sessionId)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo sessionInfo = sSessionInfoMap.get(sessionId);
                        if (sessionInfo != null && sessionInfo.rtcSessionListener != null) {
                            sessionInfo.rtcSessionListener.onGodSeesRtcSession(sessionId, sessionType);
                        }
                    }
                }, sSessionInfoMap.get(sessionId));
            }
        }

        @Override
        public void onDeviceBaseCapacityCallBack(String sessionId, int capcity) {
            // Not posted and does not need a SessionInfo; it only records the capacity for later
            // outgoing encryption.
            NetLogger.i(TAG, "jbb streamSecurity handscallback 加密能力回调 sessionId = " + sessionId + ", capacity = " + capcity);
            if (!TextUtils.isEmpty(sessionId)) {
                // Stored under the callback's id; encryptMsg later reads this map with a device sn
                // to choose "algo".
                encryptAlgoCache.put(sessionId, capcity);
            }
        }

        /**
         * Tracker-delivered signaling gets the same decrypt-then-route handling as MQTT messages
         * in onMessageArrived. The whole handling runs under the class lock, so listeners are
         * called with it held.
         */
        @Override
        public void onTrackerMessage(final String sessionId, String msg) {
            synchronized (QHVCNetGodSees.class) {

                NetLogger.i(TAG, "onTrackerMessage from_id = " + sessionId + ",data:" + msg);
                if (!TextUtils.isEmpty(msg)) {
                    try {
                        NetLogger.d(TAG, "onMessageArrived: jbb streamSecurity track：" + msg);
                        //拿到消息先解密
                        msg = decryptSignallingData(msg);

                        // A message without "model", or one that is not JSON after decryption,
                        // throws here and is logged and dropped.
                        JSONObject json = new JSONObject(msg);
                        boolean isAVSignaling = TextUtils.equals(json.getString("model"), MODEL_NAME);
                        if (isAVSignaling) {
                            GodSees.receiveSignalingMessages(msg);
                        } else {
                            synchronized (QHVCNetGodSees.class) {
                                for (OnGodSeesSignallingReceiveDataListener listener : sOnGodSeesSignallingReceiveDataListeners) {
                                    NetLogger.i(TAG, "track on message receive. call listener: " + listener);
                                    listener.onGodSeesSignallingReceiveData(msg);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        NetLogger.e(TAG, "mqtt on message receive. ex: " + e.getMessage());
                    } catch (Throwable t) {
                        NetLogger.e(TAG, "mqtt on message receive. throwable: " + t.getMessage());
                    }
                }
            }
        }

        /**
         * On the main thread, notifies the destroy listener, unsubscribes the device's MQTT topic
         * in mode 2, clears the SessionInfo and cancels its other queued callbacks. The entry
         * stays in sSessionInfoMap with cleared fields until the id is re-created or stopService
         * runs.
         */
        @Override
        public void onSessionDestroy(final String sn) {
            NetLogger.i(TAG, "onSessionDestroy sessionId = " + sn);
            if (!TextUtils.isEmpty(sn)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        SessionInfo sessionInfo = sSessionInfoMap.get(sn);
                        // The destroy listener is called before reset, while the SessionInfo still
                        // holds it.
                        if (sessionInfo != null && sessionInfo.godSeesDestroyListener != null) {
                            NetLogger.i(TAG, "onSessionDestroy onGodSeesDestroyListener sessionId = " + sn);
                            sessionInfo.godSeesDestroyListener.onGodSeesDestroyListener(sn);
                        }
                        if (sessionInfo != null) {

                            // sn must be read before reset() clears it.
                            if (sUseInternalSignaling == 2) {
                                MqttManager.unSubscribe(sContext, sessionInfo.sn);
                            }
                            // Locks on the SessionInfo, like stopService, so the two resets do not
                            // interleave.
                            synchronized (sessionInfo) {
                                sessionInfo.reset();
                            }

                            // Removes callbacks queued after this one for the same token, so no
                            // event follows the destroy notification.
                            if (sQHVCNetGodSeesCallbackProxy != null) {
                                sQHVCNetGodSeesCallbackProxy.removeRunnableByToken(sessionInfo);
                            }
                        }
                    }
                }, sSessionInfoMap.get(sn));
            }
        }

        /**
         * A null token removes every pending callback and message on the Handler; stopService
         * relies on this.
         */
        public void removeRunnableByToken(Object token) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(token);
            }
        }

        /**
         * Posts for immediate execution, behind earlier posts, with the token attached for
         * removeRunnableByToken. A null token, which means no SessionInfo, drops the event.
         */
        public void post(Runnable runnable, Object token) {
            if (mHandler != null && runnable != null && token != null) {
                mHandler.postAtTime(runnable, token, SystemClock.uptimeMillis());
            }
        }
    }

    /**
     * 关键信息
     */
    private static class SessionInfo {
        /**
         * Device sn given to createGodSeesSession; onSessionDestroy uses it to unsubscribe the
         * MQTT topic. The SessionInfo object itself is the Handler token for the session's posts.
         */
        String sn; // serialnumber

        // listeners
        OnGodSeesPullStreamSucceedListener verifyTokenListener;
        OnGodSeesRecordTimelineListener recordTimelineListener;
        OnGodSeesRecordUpdateCurrentTimestampListener recordUpdateCurrentTimestampListener;
        OnGodSeesRecordPlaybackRateListener recordPlaybackRateListener;
        OnGodSeesSeekCompleteListener seekCompleteListener;
        OnGodSeesRecordPlayCompleteListener recordPlayCompleteListener;
        OnGodSeesVideoStateListener videoStateListener;
        OnGodSeesErrorListener errorListener;
        OnGodSeesReceiveFrameDataListener frameDataListener;
        OnGodSeesRecordPauseListener recordPauseRespondListener;
        OnGodSeesRecordResumeListener recordResumeRespondListener;
        OnGodSeesRtcSessionListener rtcSessionListener;
        OnGodSeesUserRequestDeviceStopListener userRequestDeviceStopListener;
        OnGodSeesDestroyListener godSeesDestroyListener;
        OnGodSeesRecordBackgroundImageDataListener recordBackgroundImageDataListener;

        /**
         * Clears every listener and the sn, so posted runnables that are still running find
         * nothing to call; the object itself stays usable as a token.
         */
        public void reset() {
            // clear listeners
            verifyTokenListener = null;
            recordTimelineListener = null;
            recordUpdateCurrentTimestampListener = null;
            recordPlaybackRateListener = null;
            seekCompleteListener = null;
            recordPlayCompleteListener = null;
            videoStateListener = null;
            errorListener = null;
            frameDataListener = null;
            recordPauseRespondListener = null;
            recordResumeRespondListener = null;
            rtcSessionListener = null;
            userRequestDeviceStopListener = null;
            godSeesDestroyListener = null;
            recordBackgroundImageDataListener = null;

            sn = null;
        }
    }

    /**
     * Chooses the sn's prefix in order: the stored prefixList value, then productId, then the SDK
     * business id. It ensures one trailing "/" and sets it in GodSees. productId "p1" gives "p1/";
     * a stored prefix "x/" stays "x/".
     */
    public static void upDateDevicePrefix(String sn, String productId) {
        NetLogger.d("---", "upDateDevicePrefix(),serialNumber:" + sn);
        String prefix = "";
        // An existing stored prefix wins even when a productId is given, so setGodSeesDevicePrefix
        // overrides licensed calls too.
        if (!TextUtils.isEmpty(prefixList.get(sn))) {
            //更新已存在的
            prefix = prefixList.get(sn);
            NetLogger.d("---", "upDateDevicePrefix(),prefixList.get(serialNumber):" + prefixList.get(sn));
        } else if (!TextUtils.isEmpty(productId)) {
            //第一次更新的，需要前缀
            prefix = productId;
            NetLogger.d("---", "prefix:" + prefix);
            if (!prefix.endsWith("/")) {
                prefix += "/";
            }
        } else {
            // Fallback for plain calls with no stored prefix; getConfig() must not be null here.
            prefix = QHVCSdk.getInstance().getConfig().getBusinessId() + "/";
        }
        if (!prefix.endsWith("/")) {
            prefix += "/";
        }
        // Applied on every session or download call, so a changed prefixList value takes effect on
        // the next call for that sn.
        GodSees.setDevicePrefix(sn, prefix);
    }

    /**
     * Sends the network part of the cloud-control JSON and the current service area to GodSees.
     */
    private static void updateCC() {
        String ccStr = CloudControlNet.getNetCloudCtrolJsonStr(CloudControlManager.getInstance().getConfigJson());
        GodSees.updateCC(ccStr, ServiceAreaConfig.getCurrentArea());
    }

    /**
     * Applies cloud-control connect settings unless the app has set its own, then pushes the full
     * cloud-control JSON. A malformed JSON is logged and skipped, but updateCC still runs.
     */
    private static void updateGodSeesColudControl() {
        String ccStr = CloudControlNet.getNetCloudCtrolJsonStr(CloudControlManager.getInstance().getConfigJson());
        if (!TextUtils.isEmpty(ccStr)) {
            try {
                JSONObject allJsonObj = new JSONObject(ccStr);
                // A user-set P2P wait time takes priority; a cloud value of 0 or a missing key
                // changes nothing.
                if (settingP2PMaxWaitTime == -1) {
                    //判断最大超时时间
                    int maxwaitTime = allJsonObj.optInt("gs_p2p_max_wait_time");
                    if (maxwaitTime != 0) {
                        GodSees.setMaxWaitP2pTime(maxwaitTime);
                    }
                }
                //判断使用的连接方式
                int connectType = 0xFF;
                // Starts from all bits (0xFF) or the user's setting. With the user's 3 and a cloud
                // array [1, 4], ccValue is 5 and 3 & 5 = 1, so type 1 is set. With no user setting
                // the result is 0xFF & 5 = 5.
                if (settingNetworkConnectType != -1) {
                    connectType = settingNetworkConnectType & 0xFF;
                }

                int ccValue = 0;
                // The cloud array's entries are ORed into one mask; an empty or missing array
                // leaves connectType unchanged.
                JSONArray networkConnectTypeArray = allJsonObj.optJSONArray("gs_network_con_type");
                if (networkConnectTypeArray != null && networkConnectTypeArray.length() > 0) {
                    ccValue = networkConnectTypeArray.getInt(0);
                    for (int i = 1; i < networkConnectTypeArray.length(); i++) {
                        ccValue |= networkConnectTypeArray.getInt(i);
                    }

                    // A cloud mask of 0 is ignored rather than clearing every connect type.
                    if (ccValue != 0) {
                        connectType &= ccValue;
                    }
                }
                // Nothing is sent when no restriction came from user or cloud (still 0xFF) or when
                // they share no bits (0).
                if (connectType != 0xFF && connectType != 0) {
                    GodSees.setNetConnectType(connectType);
                }

            } catch (Exception e) {
                // On a parse error the connect settings from earlier calls stay in effect.
                NetLogger.e("jbb", "jbb updateGodSeesColudControl 解析云控异常:" + e.toString());
            }
        }

        // Runs even when the cloud-control string is empty or malformed.
        updateCC();
    }


    /**
     * notify device online（p2p or tracker）
     */
    public static int setGodSeesDeviceSupportSignalling(String serialNumber, int option) {
        // Registers the device for MQTT routing in mode 2 and stores the connect type that
        // handShake will send. Later calls overwrite the stored value. Call it before creating
        // sessions or requesting signaling for the device.
        connectTypeMap.put(serialNumber, option);
        NetLogger.i(TAG, "===setGodSeesDeviceSupportSignalling() serialNumber:" + serialNumber + ",connectType:" + option + ",sUseInternalSignaling:" + sUseInternalSignaling);

        // Always returns 1, whatever the mode.
        return 1;
    }

    /**
     * 请求发送信令数据
     */
    public static int requestGodSeesSignallingSendData(final String header, final String data) {
        // Chooses the channel by mode: MQTT for devices registered in connectTypeMap in mode 2,
        // the GodSees tracker for all other non-1 cases, and an error in mode 1. Data is encrypted
        // first on both sending paths.
        synchronized (QHVCNetGodSees.class) {
            NetLogger.v(TAG, "[use internal signaling] requestGodSeesSignallingSendData sn = " + header + "data = " + data + " UseInternalSignaling= " + sUseInternalSignaling);

            // In mode 2 a device never passed to setGodSeesDeviceSupportSignalling is sent through
            // the tracker instead.
            if (sUseInternalSignaling == 2 && connectTypeMap.containsKey(header)) {
                //发送消息之前先加密
                return MqttManager.sendData(header, encryptSignallingMsg(data));
            } else if (sUseInternalSignaling != 1) {
                return GodSees.sendTrakerMessage(header, encryptSignallingMsg(data));
            } else {
                // In mode 1 the app owns sending, so this entry point rejects the call with
                // QHVC_NET_GODSEES_ERROR_CODE_SIGNALLING_MODEL_ERROR.
                return QHVC_NET_GODSEES_ERROR_CODE_SIGNALLING_MODEL_ERROR;
            }
        }
    }


    /**
     * Entry point for app-delivered signaling in mode 1: decrypts and passes to GodSees. Other
     * modes receive through MQTT or the tracker, so this returns the signaling-model error.
     */
    public static int receiveGodSeesSignallingData(String msg) {
        NetLogger.v(TAG, "receiveGodSeesSignallingData msg = " + msg + " UseInternalSignaling= " + sUseInternalSignaling);
        if (sUseInternalSignaling == 1) {
            //收到消息是解密
            msg = decryptSignallingData(msg);
            return GodSees.receiveSignalingMessages(msg);
        } else {
            NetLogger.w(TAG, "do nothing. useInternalSignaling= " + sUseInternalSignaling);
            return QHVC_NET_GODSEES_ERROR_CODE_SIGNALLING_MODEL_ERROR;
        }
    }

    /**
     * Called once per startService in mode 2 (success, connect failure or 30 s timeout). In other
     * modes onSuccess is called synchronously inside startService.
     */
    public static interface OnGodSeesCompletionListener {
        void onSuccess();

        void onFailed(int reason, String extra);
    }

    /**
     * @deprecated {#stopService}
     */
    @Deprecated
    public synchronized static void stopLocalServer() {
        // Same teardown as stopService.
        stopService();
    }

    /**
     * Tears down in order: startup timer, MQTT (mode 2), all SessionInfos, send listener, every
     * pending main-thread callback, licenses, QHVCNet, then GodSees. Mode, connect types, key
     * tables, algorithms and prefixes remain for the next start.
     */
    public synchronized static void stopService() {

        // Cancels a pending mode-2 startup timeout so it cannot fire after shutdown.
        if (servicesCallbackCheckHander != null) {
            servicesCallbackCheckHander.removeMessages(MQTT_CONNECT_WAIT_TIMEOUT_MESSAGE);
            servicesCallbackCheckHander = null;
        }

        if (sUseInternalSignaling == 2) {
            MqttManager.destory(sContext);
        }

        // Each SessionInfo is reset under its own lock, so callbacks already dequeued find no
        // listeners.
        Iterator iterator = sSessionInfoMap.values().iterator();
        while (iterator.hasNext()) {
            SessionInfo sessionInfo = (SessionInfo) iterator.next();
            if (sessionInfo != null) {
                synchronized (sessionInfo) {
                    sessionInfo.reset();
                }
            }
        }
        // After clearing, listener setters do nothing until sessions are created again.
        sSessionInfoMap.clear();

        // Mode 1 must call setOnGodSeesSignallingSendDataListener again after the next
        // startService.
        sOnGodSeesSignallingSendDataListener = null;

        if (sQHVCNetGodSeesCallbackProxy != null) {
            // A null token removes all queued callbacks for every session at once.
            sQHVCNetGodSeesCallbackProxy.removeRunnableByToken(null);
        }

        //停止本地服务后,清除所有指定的缓存
        if (LicenseManager.getInstance().getLicenseList() != null) {
            LicenseManager.getInstance().destory();
        }
        // GodSees is destroyed last, after the Java-side state it calls back into is cleared.
        QHVCNet.stopService();
        GodSees.destory();

    }


    /**
     * Warms up a device connection without a session: refreshes cloud-control settings, handshakes
     * and, in mode 2, subscribes the device topic without waiting, then asks GodSees to
     * pre-connect.
     */
    public static int preConnectGodSeesDevice(String sn, int mode) {
        updateGodSeesColudControl();
        handShake(sn);
        // Unlike session creation, the MQTT subscription here does not check connectTypeMap; it
        // only needs a business id and sn.
        if (sUseInternalSignaling == 2 && !TextUtils.isEmpty(sBusinessId) && !TextUtils.isEmpty(sn)) {
            MqttManager.preRequestSignAndSubcribeTopic(sBusinessId, sn, null);
            NetLogger.d("jbb", "jbb mqtt subcribeTopic:" + sn);
        }
        return GodSees.preConnect(sn, mode);
    }

    /**
     * Arms the 30 s MQTT startup timeout for the given listener. If it fires before a connect
     * result, onFailed is sent with the wait-timeout code and later connect results no longer
     * notify.
     */
    private static void servicesCompletionCheckTimerInit(final OnGodSeesCompletionListener completionListener) {
        if (servicesCallbackCheckHander != null) {
            servicesCallbackCheckHander.removeMessages(MQTT_CONNECT_WAIT_TIMEOUT_MESSAGE);
        }
        // Resetting the flag re-opens startup reporting for this startService call.
        isGodSeesServicesCallBacked = false;
        // Handler(Callback) binds to the calling thread's Looper, so this thread must have one;
        // the timeout is then delivered on that thread.
        servicesCallbackCheckHander = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MQTT_CONNECT_WAIT_TIMEOUT_MESSAGE) {
                    // The flag is set before notifying, so an MQTT result arriving afterwards
                    // stays silent.
                    if (!isGodSeesServicesCallBacked) {
                        isGodSeesServicesCallBacked = true;
                        if (completionListener != null) {
                            NetLogger.d("jbb", "jbb mqtt connect wait timeout completionListener.onFailed");
                            completionListener.onFailed(QHVC_NET_GODSEES_ERROR_CODE_MQTT_CONNECT_WAIT_TIMEOUT_ERROR, "mqtt connect wait timeout");
                        }
                    }
                    return true;
                }

                return true;
            }
        });
        servicesCallbackCheckHander.sendEmptyMessageDelayed(MQTT_CONNECT_WAIT_TIMEOUT_MESSAGE, MQTT_CONNECT_WAIT_TIME);
    }

    /**
     * Applied to GodSees now and remembered, so later cloud-control refreshes only narrow this
     * mask and never widen it.
     */
    public static int setGodSeesNetworkConnectType(@QHVCNetGodSeesNetConnectType int connectType) {
        settingNetworkConnectType = connectType;
        return GodSees.setNetConnectType(connectType);
    }

    /**
     * Applied now and remembered, so cloud "gs_p2p_max_wait_time" is ignored from then on.
     */
    public static int setGodSeesP2PConnectionSucceedMaxWaitTime(int waitTimeMS) {
        settingP2PMaxWaitTime = waitTimeMS;
        return GodSees.setMaxWaitP2pTime(waitTimeMS);
    }

    //预授权设备创建session
    public static void preVerifySignatureByProductId(String productId, long authTime, int randomNum, String productSign,
                                                     final String serialNumber, final OnpreVerifySignatureCompletionListener listener) {

        // Requests a relay sign for sn with the SDK machine id. On success the data is stored in
        // LicenseManager under sn, where the productId-based session and download calls read it,
        // and the listener is then notified with "".
        QHVCRelaySign.getInstance().getRelaySign(productId, QHVCSdk.getInstance().getConfig().getMachineId(), productSign, randomNum, authTime, serialNumber, new QHVCRelaySign.ResultCallback<QHVCRelaySign.RelaySignData>() {
            @Override
            public void onSuccess(QHVCRelaySign.RelaySignData data) {
                // The license is stored before the listener runs, because the listener's code
                // reads it from getLicenseList().
                LicenseManager.getInstance().addElement(serialNumber, data);
                if (listener != null) {
                    listener.onSuccess("");
                }
                NetLogger.d(TAG, "QHVCNetGodSees" + ",preVerifySignatureByProductId:" + (data == null ? "null" : data.toString()));
            }


            @Override
            public void onFailed(int errCode, String errMsg) {
                // With a null listener the failure is only dropped; no license is stored.
                if (listener != null) {
                    listener.onFailed(errCode, errMsg);
                    NetLogger.d(TAG, "QHVCNetGodSees" + ",preVerifySignatureByProductId  onFailed:  errCode:" + errCode + " , errMsg:" + errMsg);
                }
            }
        });
    }

    public interface OnCreateSessionCompletionListener<T> {
        void onSuccess(T t);

        void onFailed(int errCode, String errMsg);
    }

    /**
     * reason is QHVC_NET_GODSEES_ERROR_CODE_SUCCESS or -1 with the URL as msg, or the relay-sign
     * error code with its message when license verification fails.
     */
    public interface onGetDeviceFileDownloadUrlListener {
        void onCompletion(int reason, String msg);
    }
    public interface OnGodSeesDestroyListener {
        void onGodSeesDestroyListener(String sessionId);
    }

    /**
     * Its return value is passed back to GodSees as the send result.
     */
    public interface OnGodSeesSignallingSendDataListener {
        int onGodSeesSignallingSendData(String serialNumber, String data);
    }

    /**
     * The return value is not read by this class.
     */
    public interface OnGodSeesSignallingReceiveDataListener {
        int onGodSeesSignallingReceiveData(String data);
    }

    public interface OnGodSeesPullStreamSucceedListener {
        public void onGodSeesPullStreamSucceed(String sessionId, int ret);
    }

    public interface OnGodSeesRtcSessionListener {
        public void onGodSeesRtcSession(String sessionId, int sessionType);
    }

    public interface OnpreVerifySignatureCompletionListener<T> {
        public void onSuccess(T s);

        public void onFailed(int errCode, String errMsg);
    }

    public interface OnGodSeesRecordTimelineListener {
        void onGodSeesRecordTimeline(String sessionId, QHVCNetGodSeesRecordTimeline[] sqList);
    }

    public interface OnGodSeesRecordPlaybackRateListener {
        void onGodSeesRecordPlaybackRate(String sessionId, double speed);
    }

    public interface OnGodSeesRecordPauseListener {
        public void onGodSeesRecordPause(String sessionId);
    }

    public interface OnGodSeesRecordResumeListener {
        public void onGodSeesRecordResume(String sessionId);
    }

    public interface OnGodSeesSeekCompleteListener {
        public void onGodSeesSeekComplete(String sessionId);
    }

    public interface OnGodSeesRecordPlayCompleteListener {
        public void onGodSeesRecordPlayComplete(String sessionId);
    }

    public interface OnGodSeesRecordUpdateCurrentTimestampListener {
        public void onGodSeesRecordUpdateCurrentTimestamp(String sessionId, long timestamp);
    }

    /**
     * Called on GodSees's thread with the class lock held, not on the main thread.
     */
    public interface OnGodSeesReceiveFrameDataListener {
        void onGodSeesReceiveFrameData(String sessionId, int stream_type, long plane, int render_mode, long frame, long extra_frame, int frame_count, long index_rate);
    }

    public interface OnGodSeesVideoStateListener {
        void onGodSeesVideoState(String sessionId, String json);
    }

    public interface OnGodSeesUserRequestDeviceStopListener {
        void onUserRequestDeviceStop(final String sessionId, final int resonCode, final String reason);
    }

    public interface OnGodSeesErrorListener {
        void onGodSeesError(String sessionId, int errCode);
    }

    public interface OnGodSeesRecordBackgroundImageDataListener {
        void onRecordBackgroundImageData(final String sessionId, final int errorCode, final byte[] data, final long timePointOfImage);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface QHVCNetGodSeesErrorCode {
    }

    public static final int QHVC_NET_GODSEES_ERROR_CODE_SUCCESS = 0;
    public static final int QHVC_NET_GODSEES_ERROR_CODE_FAILED = 1;
    public static final int QHVC_NET_GODSEES_ERROR_CODE_INVALID_PARAM = 2;
    /**
     * Returned when a signaling call does not fit the current sUseInternalSignaling mode.
     */
    public static final int QHVC_NET_GODSEES_ERROR_CODE_SIGNALLING_MODEL_ERROR = 3;
    /**
     * The three MQTT codes are reported only through OnGodSeesCompletionListener.onFailed in mode
     * 2; of them, this class itself sends the connect and wait-timeout codes.
     */
    public static final int QHVC_NET_GODSEES_ERROR_CODE_MQTT_CONNECT_ERROR = 104;
    public static final int QHVC_NET_GODSEES_ERROR_CODE_MQTT_SUBSCRIBE_ERROR = 103;
    public static final int QHVC_NET_GODSEES_ERROR_CODE_MQTT_CONNECT_WAIT_TIMEOUT_ERROR = 105;
}

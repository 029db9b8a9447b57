/*
 * Wraps a native streaming library, loaded as localserver, behind static Java methods that manage
 * viewing sessions keyed by sid, record playback, audio sending, signalling and device keys.
 * LocalServer must already be initialized before init is called with an EventCallback, and only a
 * successful native Init sets sInit. Most wrappers first call isGodseesInit, which needs
 * LocalServer initialized, sInit set and LocalServer auth ok. If that check fails they return 102,
 * or null for URL getters, without touching native code. Empty ids or bad ranges give 2, and
 * native status codes are passed back unchanged, with nonzero ones usually logged.
 */
package com.qihoo.videocloud.godsees;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.videocloud.utils.NetLogger;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

import net.renrira.videocloud.LocalServer;

/**
 * Every member is static and the constructor does nothing, so instances carry no state; all shared
 * state is the class-level sInit flag and whatever the native library keeps.
 */
public class GodSees {
    /**
     * getBaseCapcityKey returns the same literal rather than this constant, so a change here has
     * to be made there too.
     */
    public static final String QHVCNET_DEVICE_BASE_CAPCITY_KEY = "a0e^63b2de5eea&a1451@e0c27c54a80";
    /**
     * Status codes shared with the native calls. The wrappers below return the literals 0, 2 and
     * 102 instead of these names, so renumbering a constant here would not change what they
     * return.
     */
    public static final int NVDERR_SUCCESS = 0;
    public static final int NVDERR_FAILED = 1;
    public static final int NVDERR_INVALID_PARAM = 2;
    public static final int NVDERR_SIGNALLING_MODEL_ERROR = 3;
    private static final int NVDERR_GODSEES_NOT_INIT = 102;
    public static final int NVDERR_MQTT_SUBSCRIBE_FAILED = 103;
    public static final int NVDERR_MQTT_CONNECT_FAILED = 104;
    public static final int NVDERR_MQTT_CONNECT_WAIT_TIMEOUT = 105;
    /**
     * Reason codes for the first argument of reconnect. networkChange passes the literal 1, which
     * matches NVDRECONNECT_REASON_NETWORK_CHANGE.
     */
    private static final int NVDRECONNECT_REASON_NONE = 0;
    private static final int NVDRECONNECT_REASON_NETWORK_CHANGE = 1;
    private static final int NVDRECONNECT_REASON_IOS_SWITCH_FOREGROUND = 2;
    private static final int NVDRECONNECT_REASON_IOS_UNLOCK_SCREEN = 3;
    private static final double PLAY_SPEED_MIN = 0.1D;
    private static final double PLAY_SPEED_MAX = 4.0D;
    private static final String TAG = "GodSees";
    private static int sDisableP2p = 0 ;
    /**
     * Set only when init succeeds and cleared by destory. It is read in isGodseesInit under the
     * same class lock as those two writers, so a check never sees a half-finished init.
     */
    private static boolean sInit = false;

    /**
     * Each native method is resolved from the localserver library on first call. If that library
     * failed to load, calling any of them throws UnsatisfiedLinkError instead of returning a
     * status code.
     */
    private static native void SetNotifySwitch(int notify_switch);

    private static native void EnableTestEnvironment(int enable);

    private static native int Init(GodSees.EventCallback eventCallback);

    private static native void DestroySession(String sid);

    private static native int CreateSession(String sid, String clientId, String appId, String userId, String serialNumber, int channelNumber, String token, int type, int streamType, Map<String, Object> options);

    private static native long DecryptMediaData(int streamType, String sid, long data, long timestamp);

    private static native int MediaDataCallbackSwitch(String sid, int enable);

    private static native int OnLongLivedData(byte[] data);

    private static native int UpdateCC(String cloudString, String serviceArea);

    private static native String GetPlayUrl(String sid);

    private static native String GetDeviceFileDownloadUrl(String fileKey, String clientId, String appId, String userId, String serialNumber, String appSign, String ops, long startTime, long endTime, int streamTypeIn, int maxReconnectCount);

    private static native int GetRecordTimeline(String sid, long rangeStart, long rangeEnd);

    private static native int GetRecordTimelineWithType(String sid, int recordType, long rangeStart, long rangeEnd);

    private static native int GetRecordMultiTypeTimeline(String sid, int flag, long rangeStart, long rangeEnd);

    private static native int GetRecordMultiTypeDay(String sid, int flag);

    private static native int GetRecordBackgroundImage(String sid, long timepoint);

    private static native int RecordPause(String sid);

    private static native int RecordCancelPause(String sid);

    private static native int RecordSeek(String sid, long position);

    private static native int SetRecordPlaySpeed(String sid, double speed);

    private static native int SendAudio(String sid, long audiodata, int audiodataLen, long dts);

    private static native int SendTrakerMessage(String sid, String messge);

    private static native int SetDeviceNetAddr(String serialNumber, String addr, int port);

    private static native int ExtendDeviceIdSwitch(int onoff);

    private static native int Reconnect(int reason, int newNetInfo);

    private static native int HandShake(String serialNumber);

    private static native int PreConnect(String serialNumber, int channelNo);

    private static native int SetMonitorVideoState(int state);

    private static native int SetNetConnectType(int type);

    private static native int TransferTokenToDevice(String sid, String token);

    private static native int CoreOnAppStart(String bid, String pid, String appVersion, String OS, String mid, String model, String cloudstring, Map<String, Object> initMap);

    private static native int SetMaxWaitP2pTime(int ms);

    private static native void setscheduleaddr(String schedule_addr);

    private static native int SetDevicePrefix(String sn, String dPrefix);

    private static native int SetSendAudioParam(String sid, int audioCodecType, int sampleRate, int sampleDepth, int audioChannelConfig);

    private static native int UpdateSecretKey(String sn,int[] sliceIndex, String[] secretKey, int secretIntervalSec);

    private static native int ConnectTpye(String sn, int type);

    // Prefer the relinker-based loader when present, otherwise fall back to System.loadLibrary.
    private static void loadLibrary(Context context) {
        // The loader is looked up by reflection so this class still links when that helper is
        // absent. Any Throwable here falls through to the plain load, including a missing class, a
        // missing method or an exception thrown inside the helper.
        try {
          Class<?> clazz = Class.forName("com.qihoo.livecloud.tools.LocalSoLoadManager");
          Method method = clazz.getMethod("loadLibrary", String.class);
          method.invoke(null, "localserver");
        } catch (Throwable e) {
          NetLogger.i(TAG, "loadLibrary localserver failed by relinker, e=" + e.getMessage());
          // If this load also fails, only a log line records it, and the first native call later
          // throws.
          try {
            System.loadLibrary("localserver");
          } catch (Throwable e2) {
            NetLogger.i(TAG, "loadLibrary localserver failed, e=" + e2.getMessage());
          }
        }
    }

    static {
        // Runs once when the class is first used, before any native method can be reached. No
        // Context exists at that point, and loadLibrary never reads its argument.
        loadLibrary(null);
    }

    public GodSees() {
    }

    /**
     * Returns 102 if LocalServer is not yet initialized, 2 for a null callback, and otherwise the
     * native Init result. sInit becomes true only on 0, so a failed native Init leaves every
     * checked wrapper returning 102. Being synchronized, it cannot interleave with destory or
     * isGodseesInit.
     */
    public static synchronized int init(GodSees.EventCallback eventCallback) {
        NetLogger.i("GodSees", "init");
        int ret = NVDERR_FAILED;
        // Order matters: LocalServer initialization must come first, or the callback is never
        // handed to native code.
        if (!LocalServer.isInitialized()) {
            NetLogger.e("GodSees", "localserver not init");
            ret = NVDERR_GODSEES_NOT_INIT;
        } else if (eventCallback != null) {
            ret = Init(eventCallback);
            if (ret == NVDERR_SUCCESS) {
                sInit = true;
            } else {
                NetLogger.e("GodSees", "init ret = " + ret);
            }
        } else {
            ret = NVDERR_INVALID_PARAM;
        }

        return ret;
    }

    /**
     * Only clears the Java flag; no native call is made, so native sessions are not torn down
     * here. Afterwards every wrapper that checks isGodseesInit returns 102 until init succeeds
     * again.
     */
    public static synchronized void destory() {
        sInit = false;
    }

    /**
     * Needs a non-empty sid, a non-empty serialNumber and channelNumber of 0 or more. For example,
     * channelNumber -1 returns 2 without a native call. The remaining arguments, including a null
     * options map, go to native code as given.
     */
    public static int createSession(String sid, String clientId, String appId, String userId, String serialNumber, int channelNumber, String token, int type, int streamType, Map<String, Object> options) {
        NetLogger.i("GodSees", "create session. \nsid=" + sid + " \nclientId=" + clientId + " \nserviceName=" + appId + " \nuserId=" + userId + " \nserialNumber=" + serialNumber + " \ndeviceChannelNumber=" + channelNumber + " serviceSign=" + token + "\n(sessionType 1:live 2:record 3:fielDownLoad) \nsessionType=" + type + "\nsignRule:" + streamType + " \n{(streamType 1:main 2:deputy 3:thrid) (playerReceivedataMode 1:callback 2:flv)} \noptions=" + (options != null ? options.toString() : "null"));
        if (!isGodseesInit()) {
            return 102;
        } else if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(serialNumber) && channelNumber >= 0) {
            int ret = CreateSession(sid, clientId, appId, userId, serialNumber, channelNumber, token, type, streamType, options);
            if (ret != 0) {
                NetLogger.e("GodSees", "create session. ret=" + ret);
            }

            return ret;
        } else {
            return 2;
        }
    }

    /**
     * The native DestroySession returns nothing, so 0 here means only that the call was made, not
     * that a session with that sid existed.
     */
    public static int destroySession(String sid) {
        NetLogger.i("GodSees", "destroySession sid = " + sid);
        if (!isGodseesInit()) {
            return 102;
        } else if (!TextUtils.isEmpty(sid)) {
            DestroySession(sid);
            return 0;
        } else {
            return 2;
        }
    }

    /**
     * Does nothing and reports nothing when the module is not initialized, so the switch takes
     * effect only if made after a successful init.
     */
    public static void enableTestEnvironment(boolean test) {
        NetLogger.i("GodSees", "enable test environment " + test);
        if (isGodseesInit()) {
            EnableTestEnvironment(test ? 1 : 0);
        }

    }

    /**
     * Checks only LocalServer.isInitialized and not sInit or auth, so it can be called before
     * init; the native result is returned as is.
     */
    public static int coreOnAppStart(String bid, String pid, String appVersion, String OS, String mid, String model, String cloudstring, Map<String, Object> initMap) {
        NetLogger.i("GodSees", "core onAppStart. bid = " + bid + ", pid = " + pid + ", ver = " + appVersion + ", os = " + OS + ", mid = " + mid + ", model = " + model + ", urlCC = " + cloudstring + ", params = " + (initMap != null ? initMap.toString() : "null"));
        if (!LocalServer.isInitialized()) {
            NetLogger.w("GodSees", "");
            return 102;
        } else {
            return CoreOnAppStart(bid, pid, appVersion, OS, mid, model, cloudstring, initMap);
        }
    }

    public static int updateCC(String cloudString, String serviceArea) {
        NetLogger.i("GodSees", "updateCC. cloudString=" + cloudString + ", service_area=" + serviceArea);
        if (!isGodseesInit()) {
            return 102;
        } else {
            return UpdateCC(cloudString, serviceArea);
        }
    }

    /**
     * When the module is not ready the input timestamp comes back unchanged, so a caller cannot
     * tell from the return value alone whether decryption ran.
     */
    public static long decryptMediaData(int streamType, String sid, long data, long timestamp) {
        NetLogger.i("GodSees", "decrypt media data");
        if (!isGodseesInit()) {
            return timestamp;
        } else {
            return DecryptMediaData(streamType, sid, data, timestamp);
        }
    }

    /**
     * sid is not checked here; enable goes straight to native code as an int.
     */
    public static int mediaDataCallbackSwitch(String sid, int enable) {
        NetLogger.i("GodSees", "media data callback switch. sid=" + sid + " onoff=" + enable);
        return !isGodseesInit() ? 102 : MediaDataCallbackSwitch(sid, enable);
    }

    /**
     * Returns null in three cases: the module is not ready, sid is empty, or native code returns
     * null.
     */
    public static String getPlayUrl(String sid) {
        NetLogger.i("GodSees", "get play url. sid=" + sid);
        if (!isGodseesInit()) {
            return null;
        } else {
            return !TextUtils.isEmpty(sid) ? GetPlayUrl(sid) : null;
        }
    }

    /**
     * Every string except clientId must be non-empty, or null is returned without a native call.
     * The ops value is printed only as *** or null in the log.
     */
    public static String getDeviceFileDownloadUrl(String fileKey, String clientId, String appId, String userId, String serialNumber, String appSign, String ops, long startTime, long endTime, int streamTypeIn, int maxReconnectCount) {
        NetLogger.i("GodSees", "get device file download url. \nfilekey=" + fileKey + " \nclientId=" + clientId + " \nappId=" + appId + " \nuserId=" + userId + " \nserialNumber=" + serialNumber + " \nbusinessSign=" + appSign + " \ntoken=" + (ops != null ? "***" : "null") + " \nrangeStart=" + startTime + " \nrangeEnd=" + endTime + " \nmaxReconnectCount=" + maxReconnectCount);
        if (!isGodseesInit()) {
            return null;
        } else {
            return !TextUtils.isEmpty(fileKey) && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(serialNumber) && !TextUtils.isEmpty(appSign) && !TextUtils.isEmpty(ops) ? GetDeviceFileDownloadUrl(fileKey, clientId, appId, userId, serialNumber, appSign, ops, startTime, endTime, streamTypeIn, maxReconnectCount) : null;
        }
    }

    /**
     * The message reaches native code as bytes from String.getBytes, which uses the platform
     * default charset (UTF-8 on Android). A null or empty message returns 2.
     */
    public static int receiveSignalingMessages(String messge) {
        NetLogger.i("GodSees", "receive signaling messages = " + messge);
        if (!isGodseesInit()) {
            return 102;
        } else {
            return !TextUtils.isEmpty(messge) ? OnLongLivedData(messge.getBytes()) : 2;
        }
    }

    /**
     * ret starts at 2, so an empty sid returns invalid-param without a native call. rangeStart and
     * rangeEnd are not checked against each other here. The three record queries that follow use
     * the same pattern.
     */
    public static int getRecordTimeline(String sid, long rangeStart, long rangeEnd) {
        NetLogger.i("GodSees", "get record timeline. sid=" + sid + " range(" + rangeStart + ", " + rangeEnd + ")");
        if (!isGodseesInit()) {
            return 102;
        } else {
            int ret = 2;
            if (!TextUtils.isEmpty(sid)) {
                ret = GetRecordTimeline(sid, rangeStart, rangeEnd);
                if (ret != 0) {
                    NetLogger.e("GodSees", "get record timeline. ret=" + ret);
                }
            }

            return ret;
        }
    }

    public static int getRecordTimelineWithType(String sid, int recordType, long rangeStart, long rangeEnd) {
        NetLogger.i("GodSees", "getRecordTimelineWithType. sid=" + sid + ", recordType= " + recordType + " range(" + rangeStart + ", " + rangeEnd + ")");
        if (!isGodseesInit()) {
            return 102;
        } else {
            int ret = 2;
            if (!TextUtils.isEmpty(sid)) {
                ret = GetRecordTimelineWithType(sid, recordType, rangeStart, rangeEnd);
                if (ret != 0) {
                    NetLogger.e("GodSees", "getRecordTimelineWithType,  ret=" + ret);
                }
            }

            return ret;
        }
    }

    public static int getRecordMultiTypeTimeline(String sid, int flag, long rangeStart, long rangeEnd) {
        NetLogger.i("GodSees", "get record MultiType timeline. sid=" + sid + ",multi_flag:" + flag + " range(" + rangeStart + ", " + rangeEnd + ")");
        if (!isGodseesInit()) {
            return 102;
        } else {
            int ret = 2;
            if (!TextUtils.isEmpty(sid)) {
                ret = GetRecordMultiTypeTimeline(sid, flag, rangeStart, rangeEnd);
                if (ret != 0) {
                    NetLogger.e("GodSees", "getRecordMultiTypeTimeline. ret=" + ret);
                }
            }

            return ret;
        }
    }

    public static int getRecordMultiTypeDay(String sid, int flag) {
        NetLogger.i("GodSees", "get record MultiType Day. sid=" + sid + ",multi_flag:" + flag);
        if (!isGodseesInit()) {
            return 102;
        } else {
            int ret = 2;
            if (!TextUtils.isEmpty(sid)) {
                ret = GetRecordMultiTypeDay(sid, flag);
                if (ret != 0) {
                    NetLogger.e("GodSees", "getRecordMultiTypeDay. ret=" + ret);
                }
            }

            return ret;
        }
    }

    /**
     * Only sid is checked; timepoint is passed to native code as given.
     */
    public static int getRecordBackgroundImage(String sid, long timepoint) {
        NetLogger.i("GodSees", "get record MultiType Day. sid=" + sid + ", timepointOfImage:" + timepoint);
        if (!isGodseesInit()) {
            return 102;
        } else {
            int ret = 2;
            if (!TextUtils.isEmpty(sid)) {
                ret = GetRecordBackgroundImage(sid, timepoint);
                if (ret != 0) {
                    NetLogger.e("GodSees", "getRecordBackgroundImage. ret=" + ret);
                }
            }

            return ret;
        }
    }

    /**
     * Pause and cancel-pause are separate native calls, each returning its own status; neither
     * checks the current playback state in Java.
     */
    public static int recordPause(String sid) {
        NetLogger.i("GodSees", "record pause. sid=" + sid);
        if (!isGodseesInit()) {
            return 102;
        } else {
            int ret = 2;
            if (!TextUtils.isEmpty(sid)) {
                ret = RecordPause(sid);
                if (ret != 0) {
                    NetLogger.e("GodSees", "record pause. ret=" + ret);
                }
            }

            return ret;
        }
    }

    public static int recordCancelPause(String sid) {
        NetLogger.i("GodSees", "record cancel pause. sid=" + sid);
        if (!isGodseesInit()) {
            return 102;
        } else {
            int ret = 2;
            if (!TextUtils.isEmpty(sid)) {
                ret = RecordCancelPause(sid);
                if (ret != 0) {
                    NetLogger.e("GodSees", "record cancel pause. ret=" + ret);
                }
            }

            return ret;
        }
    }

    /**
     * Besides a non-empty sid, position must be 0 or more; for example, position -5 returns 2
     * while 0 is passed through.
     */
    public static int recordSeek(String sid, long position) {
        NetLogger.i("GodSees", "record seek. sid=" + sid + " position=" + position);
        if (!isGodseesInit()) {
            return 102;
        } else {
            int ret = 2;
            if (!TextUtils.isEmpty(sid) && position >= 0L) {
                ret = RecordSeek(sid, position);
                if (ret != 0) {
                    NetLogger.e("GodSees", "record seek. ret=" + ret);
                }

                return ret;
            } else {
                return ret;
            }
        }
    }

    /**
     * Only sid is validated before speed goes to native code.
     */
    public static int setRecordPlaySpeed(String sid, double speed) {
        NetLogger.i("GodSees", "set record play speed. sid=" + sid + " rate=" + speed);
        if (!isGodseesInit()) {
            return 102;
        } else {
            int ret = 2;
            if (!TextUtils.isEmpty(sid)) {
                ret = SetRecordPlaySpeed(sid, speed);
                if (ret != 0) {
                    NetLogger.e("GodSees", "set record play speed. ret=" + ret);
                }
            }

            return ret;
        }
    }

    /**
     * The audio arrives as a long value plus a byte length rather than a Java array; sid is not
     * checked before the native call.
     */
    public static int sendAudio(String sid, int stream_index, long audiodata, int audiodata_len, long dts, int nbChannle, int sampleRate) {
        NetLogger.i("GodSees", "send audio. sid=" + sid + " frameType=" + stream_index + " frameData=" + audiodata + " frameDataLen=" + audiodata_len + " dts=" + dts + " nbChannle=" + nbChannle + " sampleRate=" + sampleRate);
        return !isGodseesInit() ? 102 : SendAudio(sid, audiodata, audiodata_len, dts);
    }

    /**
     * Calls native code directly, with no init check and no logging.
     */
    public static int sendTrakerMessage(String sid, String messge) {
        return SendTrakerMessage(sid, messge);
    }

    public static int setDeviceNetAddr(String serialNumber, String addr, int port) {
        NetLogger.i("GodSees", "set device net addr. sn = " + serialNumber + ", ip = " + addr + ", port = " + port);
        if (!isGodseesInit()) {
            return 102;
        } else {
            return SetDeviceNetAddr(serialNumber, addr, port);
        }
    }

    /**
     * Maps a network change to reconnect with reason 1. reconnect repeats the readiness check, so
     * isGodseesInit runs twice on this path.
     */
    public static int networkChange(int newNetInfo) {
        NetLogger.i("GodSees", "network change");
        if (!isGodseesInit()) {
            return 102;
        } else {
            return reconnect(1, newNetInfo);
        }
    }

    /**
     * No init check, so this can be set before init.
     */
    public static int extendDeviceIdSwitch(int onoff) {
        NetLogger.i("GodSees", "extendDeviceIdSwitch. onoff=" + onoff);
        return ExtendDeviceIdSwitch(onoff);
    }

    // Network types 1 and 2 are passed to native as 1, everything else as 0.
    public static int reconnect(int reason, int newNetInfo) {
        NetLogger.i("GodSees", "reconnect. reason=" + reason + ",networkType: " + newNetInfo);
        // For example, newNetInfo 2 is sent as 1 and 5 is sent as 0; reason is passed through
        // unchanged.
        return !isGodseesInit() ? 102 : Reconnect(reason, newNetInfo == 1 || newNetInfo == 2 ? 1 : 0);
    }

    public static int handShake(String serialNumber) {
        NetLogger.i("GodSees", "handShake. sn=" + serialNumber);
        if (!isGodseesInit()) {
            return 102;
        } else if (!TextUtils.isEmpty(serialNumber)) {
            return HandShake(serialNumber);
        } else {
            return 2;
        }
    }

    /**
     * serialNumber must be non-empty and channelNo must be 0 or more; otherwise 2 is returned
     * without a native call.
     */
    public static int preConnect(String serialNumber, int channelNo) {
        NetLogger.i("GodSees", "preConnect. sn=" + serialNumber + " channelNo=" + channelNo);
        if (!isGodseesInit()) {
            return 102;
        } else {
            return !TextUtils.isEmpty(serialNumber) && channelNo >= 0 ? PreConnect(serialNumber, channelNo) : 2;
        }
    }

    /**
     * The boolean is sent to native code as 1 for true and 0 for false.
     */
    public static int setMonitorVideoState(boolean state) {
        NetLogger.i("GodSees", "set monitor video state");
        if (!isGodseesInit()) {
            return 102;
        } else {
            return SetMonitorVideoState(state ? 1 : 0);
        }
    }

    /**
     * Both sn and dPrefix must be non-empty, or 2 is returned.
     */
    public static int setDevicePrefix(String sn, String dPrefix) {
        NetLogger.i("GodSees", "setDevicePrefix. sn=" + sn + " prefix=" + dPrefix);
        if (!isGodseesInit()) {
            return 102;
        } else {
            return !TextUtils.isEmpty(sn) && !TextUtils.isEmpty(dPrefix) ? SetDevicePrefix(sn, dPrefix) : 2;
        }
    }

    public static int setNetConnectType(int type) {
        NetLogger.i("GodSees", "set net connect type. type = " + type);
        if (!isGodseesInit()) {
            return 102;
        } else {
            return SetNetConnectType(type);
        }
    }

    /**
     * No init check, so this can be set before init; ms is passed unvalidated.
     */
    public static int setMaxWaitP2pTime(int ms) {
        NetLogger.i("GodSees", "set max wait p2p time ms = " + ms);
        return SetMaxWaitP2pTime(ms);
    }

    /**
     * serialNumber must be non-empty and both arrays non-null, or 2 is returned. The lengths of
     * the two arrays are not compared here. Only sliceIndex and a count of keys reach the log,
     * never the key strings.
     */
    public static int updateSecretKey(String serialNumber, int[] sliceIndex, String[] secretKey, int secretIntervalSec) {
        NetLogger.i("GodSees", "jbb update secret key");
        if (!isGodseesInit()) {
            return 102;
        } else if (!TextUtils.isEmpty(serialNumber) && sliceIndex != null && secretKey != null) {
            NetLogger.i("GodSees", "jbb param sn=" + serialNumber + " keys=" + Arrays.toString(sliceIndex) + " values=[" + secretKey.length + " hidden]" + ",secretIntervalSec:" + secretIntervalSec);
            int ret = UpdateSecretKey(serialNumber, sliceIndex, secretKey,secretIntervalSec);
            if (ret == 0) {
                NetLogger.e("GodSees", "jbb update secret NVDERR_SUCCESS");
            } else {
                NetLogger.e("GodSees", "jbb update secret key ret = " + ret);
            }

            return ret;
        } else {
            return 2;
        }
    }

    /**
     * No init check or validation; the address goes straight to native code.
     */
    public static void setScheduleAddr(String schedule_addr) {
        NetLogger.i("GodSees", "GodSees, setScheduleAddr: " + schedule_addr);
        setscheduleaddr(schedule_addr);
    }

    /**
     * No init check; serialNumber and the type go straight to native code.
     */
    public static int connectTpye(String serialNumber, int connectTpye) {
        NetLogger.i("GodSees", "connectTpye connectTpye= " + connectTpye);
        return ConnectTpye(serialNumber, connectTpye);
    }

    /**
     * Only the readiness check guards this call; sid and the audio format values are passed as
     * given.
     */
    public static int setSendAudioParam(String sid, int audioCodecType, int sampleRate, int sampleDepth, int audioChannelConfig) {
        NetLogger.i("GodSees", "set send audio param. sid=" + sid + " audioCodecType=" + audioCodecType + " sampleRate=" + sampleRate + " sampleDepth=" + sampleDepth + " audioChannelConfig=" + audioChannelConfig);
        if (!isGodseesInit()) {
            return 102;
        } else {
            return SetSendAudioParam(sid, audioCodecType, sampleRate, sampleDepth, audioChannelConfig);
        }
    }

    /**
     * token must be non-null but may be empty; sid must be non-empty. The token is shown only as
     * *** or null in the log.
     */
    public static int transferTokenToDevice(String sid, String token) {
        NetLogger.i("GodSees", "transfer token to device. sid=" + sid + " token=" + (token != null ? "***" : "null"));
        if (!isGodseesInit()) {
            return 102;
        } else {
            int ret = 2;
            if (!TextUtils.isEmpty(sid) && token != null) {
                ret = TransferTokenToDevice(sid, token);
                if (ret != 0) {
                    NetLogger.e("GodSees", "transfer token to device. ret=" + ret);
                }
            }

            return ret;
        }
    }

    /**
     * Ready means LocalServer initialized, sInit set and LocalServer auth ok. For example, if both
     * init flags are true but auth fails, it logs the auth error and returns false, and the
     * wrappers return 102.
     */
    private static synchronized boolean isGodseesInit() {
        boolean isAuthOk = LocalServer.isAuthOk();
        boolean isInit = LocalServer.isInitialized();
        int state = (isInit && sInit) ? 1 : 0;
        if (!isAuthOk) {
            NetLogger.e("GodSees","GodSees isGodseesInit, LocalServer auth failed.");
        }
        if (state == 0) {
            NetLogger.w("GodSees","GodSees isGodseesInit init failed.");
        }
        return ((state == 0) || !isAuthOk) ? false : true ;
    }

    /**
     * Returns a literal equal to QHVCNET_DEVICE_BASE_CAPCITY_KEY rather than the constant itself.
     */
    public static String getBaseCapcityKey() {
        return "a0e^63b2de5eea&a1451@e0c27c54a80";
    }

    /**
     * No init check, so this can be called at any time after the class loads.
     */
    public static void setNotifySwitch(boolean notify_switch) {
        SetNotifySwitch(notify_switch ? 1 : 0);
    }

    /**
     * The object passed to init is handed to native Init, and these methods are the events native
     * code reports by sid or serial number. Several query wrappers return only an int status,
     * while the timeline-shaped results appear here as QHVCNetGodSeesRecordTimeline arrays.
     */
    public interface EventCallback {
        void onSeekComplete(String sid);

        void onSessionDestroy(String sid);

        void onRtcSession(String sid, int code);

        void onVerifyToken(String sid, int code);

        void onUserRequestDeviceStop(String sid, int code, String message);

        void onError(String sid, int code);

        int onSignallingSendData(String serialNumber, String data);

        /**
         * Frame data comes as a long value plus a length, the same form decryptMediaData and
         * sendAudio take.
         */
        void onFrameDataCallback(String sid, int streamType, long frameData, int frameDataLen, long pts, long dts, int frameType, long extra);

        void onTrackerMessage(String sid, String message);

        void onRecordTimeline(String sid, QHVCNetGodSeesRecordTimeline[] timelines);

        void onRecordPlaybackRate(String sid, double rate);

        void onRecordMultiTypeTimeline(String sid, QHVCNetGodSeesRecordTimeline[] timelines);

        void onRecordMultiTypeDay(String sid, QHVCNetGodSeesRecordTimeline[] timelines);

        void onRecordBackgroundImage(String sid, int code, byte[] data, long timepoint);

        void onRecordPlayComplete(String sid);

        void onRecordUpdateCurrentTimestamp(String sid, long timestamp);

        void onVideoState(String sid, String state);

        void onDeviceBaseCapacityCallBack(String serialNumber, int capacity);

        void onRecordPause(String sid);

        void onRecordResume(String sid);
    }
}

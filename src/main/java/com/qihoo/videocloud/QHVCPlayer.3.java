/*
 * Drives a native playback engine and turns its callbacks into listener events and handler
 * messages. setDataSource checks the source identifiers, copies the option map into fields and
 * builds player settings, which moves the state to IDLE. rtmpLive then opens the URL under the
 * player lock and pushes those fields into the engine before starting it. Engine status reaches
 * replayStatusUpdate, which raises buffering start, progress and stop events and completes a
 * pending seek; reportPlayStart fires the play-start info and schedules delayed checks.
 * mPlayerLock guards the engine control object and mHandlerLock guards the event handler.
 */
package com.qihoo.videocloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.Surface;
import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.videocloud.resolution.QHVCPlayMonitor;
import com.qihoo.videocloud.subtitle.QHVCSubtitleManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback{
    private String decryptKey;

    private String mObjTag = "";
    private EventHandler mEventHandler;
    private ListenerInfo mListenerInfo;
    QHVCPlayMonitor mPlayMonitor;
    /**
     * Written only through setCurState; -1 is ERROR, 1 through 6 run from IDLE to COMPLETED, and 0
     * or any other value logs as UNINIT.
     */
    private volatile int mCurrentState = 0;
    /**
     * Held around every use of mPlayerControl here, so its checks and calls run as one step.
     */
    private final ReentrantLock mPlayerLock = new ReentrantLock();
    /**
     * Held while posting messages, so a message is sent only while mEventHandler is non-null.
     */
    private final ReentrantLock mHandlerLock = new ReentrantLock();

    // buffering state: set on START, cleared on STOP
    private boolean mBufferingUpdate = false;
    private int bufferingEventNotifyDelayMS = 0;
    private NetHelper mNetHelper;
    private String mScheduleUrl = "http://schedule.example/";
    private String mScheduleEncodeType = "h265";
    private PlayerControl mPlayerControl;
    private PreStartStatus mPreStartStatus;
    private String mPlayUrl;
    private PlayerSettings mPlayerSettings = null;
    private String mSn;
    private String mStreamType = "all";
    private String mChannelId;
    private String mSign;
    private String mSessionId;
    private String mSessionIdInitValue;
    private String mHttpHeader;
    /**
     * Runs deferred until reportPlayStart; each runs once there and the list is then cleared.
     */
    private List<Runnable> mUseSwapSurfaceRunnables;
    /**
     * The default of 10 is also the value setDecoderMode falls back to when hardware decoding is
     * off or unsupported.
     */
    private int mDecodeMode = 10;
    private volatile boolean mHwDecode = false;
    private int mPlayType;
    /**
     * resumePlay prepares again only when this is 1.
     */
    private int mIsHevc = 0;
    private boolean mFailedHevcplayback = false;
    private int mRenderMode = 0;
    private int mPlayMode = 1;
    private boolean mMute = false;
    private int previewDurationMillis = 0;
    /**
     * -1 means unset; setDataSource accepts only 0, 1 or 2, and rtmpLive forwards it only when it
     * is not -1.
     */
    private int mTransportProtocol = -1;
    /**
     * Filled only from the position option, and only when playType is 1.
     */
    private int mSeekTo = 0;
    private boolean mSeekToAccurate = false;
    /**
     * Cleared, and onSeekComplete fired, the next time buffering stops.
     */
    private boolean mIsSeek = false;
    private int mSrcOutSide;
    private int mEnableAnalyzeSei;
    private int mEnableAnalyzeSeiDropSeiOutdate;

    private boolean firstSetDisplay;
    private boolean mFirstFrame;
    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;

    private String mHlsReferer;

    private Surface mSurfaceRead;
    private int decryptType;

    private volatile boolean isResolutionAdapt;
    private QHVCSubtitleManager mQHVCSubtitleManager;

    Map<String, Object> mMediaInfoMap;

    /**
     * A status of 1 starts buffering the first time and reports progress after that; a status of 0
     * stops buffering only if it was started, and any other status does nothing. A single call
     * never both starts and stops. With buffer 3000 and duration 12000, progress is 3000*100/12000
     * = 25.
     */
    private void replayStatusUpdate(long buffer, long duration, int status) {
        int percent = 0;
        if (status == 1 && mBufferingUpdate) {
            // buffer event update
            if (duration > 0 && buffer > 0) {
                // Multiplying before dividing, in long, keeps the integer division from dropping
                // to 0. A zero or negative duration or buffer leaves percent at 0.
                percent = (int)(buffer * 100 / duration);
            }
            // A buffer beyond the duration, for example 15000 of 10000, would give 150, so the
            // value is capped at 100.
            if (percent > 100) {
                percent = 100;
            }
            PlayerLogger.v("QHVCPlayer", mObjTag, "buffering event. progress: " + percent);
            this.internalBufferingEventProgress(percent);
        } else if (status == 1) {
            // first time buffering
            mBufferingUpdate = true;
            PlayerLogger.i("QHVCPlayer", mObjTag, "buffering event. START");
            // A local copy means the field cannot turn null between the check and the call.
            QHVCPlayMonitor monitor = mPlayMonitor;
            if (monitor != null) {
                monitor.stat(4, 0, 0, null);
            }
            this.internalBufferingEventStart();
        }
        if (status == 0 && mBufferingUpdate) {
            mBufferingUpdate = false;
            PlayerLogger.i("QHVCPlayer", mObjTag, "buffering event. STOP");
            QHVCPlayMonitor monitor = mPlayMonitor;
            if (monitor != null) {
                monitor.stat(4, 1, 0, null);
            }
            this.internalBufferingEventStop();

            // a pending seek is reported complete once buffering stops
            if (mIsSeek) {
                mIsSeek = false;
                mListenerInfo.onSeekCompleteSafeCall();
            }
        }
    }

    /**
     * When an EGL surface exists but has no first frame yet, the start report is skipped and only
     * a wait is logged. The swap-surface runnables at the end still run in both cases.
     */
    private void reportPlayStart() {
        if (mSurfaceTextureEGLSurface != null && !mSurfaceTextureEGLSurface.isFirstFrameAvailable()) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer reportPlayStart wait");
        } else {
            mPlayerLock.lock();
            try {
                if (mPlayerControl != null) {
                    // Records whether the engine chose the hardware decoder; isHwDecode-style
                    // readers see it through the volatile field.
                    if (mPlayerControl.getUseHwDecoder() == 1) {
                        mHwDecode = true;
                    } else {
                        mHwDecode = false;
                    }
                }
            } finally {
                mPlayerLock.unlock();
            }

            mListenerInfo.onInfoSafeCall(2001, 20001);
            PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer reportPlayStart mCallback.onInfo");

            mMediaInfoMap = getMediaInformation();
            // The pixel-format stat goes out only when a session id exists and the media info
            // holds a non-empty String under that key.
            if (!TextUtils.isEmpty(mSessionId)) {
                Object o = mMediaInfoMap.get("video_decode_pix_format");
                if (o != null && o instanceof String) {
                    String pixFmt = (String) o;
                    if (!TextUtils.isEmpty(pixFmt)) {
                        Stats.notifyCommonStat(mSessionId,"video_format", 412, 0, "vdec_pix_fmt=" + pixFmt);
                    }
                }
            }
            
            // Live playback removes any pending 200 before posting a new one 60000 ms later, so
            // only one is ever queued. VOD posts the resolution checks only when adaptation is on.
            if (isLive()) {
                removeHandlerMsg(200);
                sendMsgDelayed(200, 60000);
            } else if (isVod() && isResolutionAdapt) {
                int delayTime = 0;
                if (mPlayerSettings != null) {
                    delayTime = mPlayerSettings.getSwitch_buffering_first();
                }
                PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer send msg for first screen switch resolution check. switch_buffering_first = " + delayTime);

                int untilTime;
                int cmdId = 109;
                // With switch_buffering_first 2000, message 108 fires at 2000 ms and 109 at 5500
                // ms; with 0, only 109 is posted, at 3500 ms.
                if (delayTime != 0) {
                    sendMsgDelayed(108, delayTime);
                    untilTime = delayTime + 3500;
                } else {
                    untilTime = 3500;
                }
                // resolution check runs 3.5s after the optional buffering-first message
                sendMsgDelayed(cmdId, untilTime);
            }

            // Sent on every reported start, whatever the play type.
            sendMsg(111);
        }

        // swap surface after prepared
        if (mUseSwapSurfaceRunnables != null) {
            // The runnables run on the caller's thread outside both locks; clearing the list
            // afterwards stops them from running again on a later start.
            for(Runnable runnable : mUseSwapSurfaceRunnables) {
                runnable.run();
            }
            mUseSwapSurfaceRunnables.clear();
        }
    }

    /**
     * Builds a fresh stats session from the initial session id, so an initial value "abc" becomes
     * "abc__hevc_failed". It resets the first-display and first-frame flags and marks the HEVC
     * failure. It prepares again only when mIsHevc is 1; otherwise only the session and flags
     * change.
     */
    private void resumePlay() {
        PlayerLogger.i("QHVCPlayer", mObjTag, "resume play h264 mIsHevc=" + mIsHevc);
        mSessionId = mSessionIdInitValue + "__hevc_failed";
        statsSessionStart(mSessionId);

        firstSetDisplay = true;
        mFirstFrame = false;
        mFailedHevcplayback = true;

        if (mIsHevc == 1) {
            doPrepare(1);
        }
    }

	/**
	 * A rotation of 0 returns the same bitmap with no copy. Otherwise a filtered, rotated copy is
	 * returned and the input is recycled, so callers must use only the returned bitmap.
	 */
	private Bitmap rotaingBitmap(int rotate, Bitmap bitmap) {
        if (rotate == 0) return bitmap;

        PlayerLogger.i("QHVCPlayer", mObjTag, "rotaing bitmap. rotate=" + rotate);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the source itself, and that one must not be recycled, hence
        // the identity check.
        if (newbmp != bitmap && bitmap!=null && !bitmap.isRecycled()) {
            // recycling original bitmap
            bitmap.recycle();
        }
        return newbmp;
    }

    /**
     * Everything runs under mPlayerLock. The open, message 105, the player id, the settings and
     * the callback happen even when openVideoUrl returns 0, but the per-player options and
     * startLive need a non-zero id.
     */
    private void rtmpLive() {
        PlayerLogger.i("QHVCPlayer", mObjTag, "rtmpLive");
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                long playerId = mPlayerControl.openVideoUrl(mPlayUrl);
                PlayerLogger.i("QHVCPlayer", mObjTag, "openVideoUrl playerId : " + playerId);
                // Posted right after the open, before the id is checked, with arg1 2000 and arg2
                // 20001.
                this.sendMsg(105, 2000, 20001);
                setPlayerId(playerId);

                if (mPlayerSettings != null) {
                    mPlayerControl.playerSetting(mPlayerSettings);
                }

                // Set before startLive, so callbacks from the start reach this object.
                mPlayerControl.setCallback(this);

                if (playerId != 0) {
                    if (!TextUtils.isEmpty(decryptKey)) {
                        mPlayerControl.setDecryptKey(playerId, decryptKey, decryptType);
                    }
                    if (previewDurationMillis > 0) {
                        mPlayerControl.setPreviewDuration(playerId, previewDurationMillis);
                    }
                    if (mTransportProtocol != -1) {
                        mPlayerControl.setTransport(mTransportProtocol);
                    }
                    // An empty header string, such as one built from an empty header map, is not
                    // sent.
                    if (!TextUtils.isEmpty(mHttpHeader)) {
                        mPlayerControl.setHttpHeader(playerId, mHttpHeader);
                    }
                    mPlayerControl.enableAnalyzeSei(playerId, mEnableAnalyzeSei, mEnableAnalyzeSeiDropSeiOutdate);
                    if (mSurfaceRead != null) {
                        mPlayerControl.setSurface("openVideoUrl_startNativePlayerEngine", playerId, mSurfaceRead);
                    }
                    // The map stays null unless a packet listener is registered; then it carries
                    // the flag that asks the engine for packet callbacks.
                    Map<String, Object> objectMap = null;
                    if (mListenerInfo.onPacketListener != null) {
                        objectMap = new HashMap<>();
                        objectMap.put("start_live_param_set_packet_callback", 1);
                    }
                    mPlayerControl.startLive(objectMap);
                }
            }
        } finally {
            mPlayerLock.unlock();
        }
    }

    /**
     * All sendMsg overloads pass through to the four-argument form with zero args or a null
     * object.
     */
    private void sendMsg(int eventId) {
        sendMsg(eventId, 0, 0, null);
    }

    private void sendMsg(int eventId, int arg1, int arg2) {
        sendMsg(eventId, arg1, arg2, null);
    }

    /**
     * If the handler is null, for example after release, the message is dropped with no error.
     */
    private void sendMsg(int eventId, int arg1, int arg2, Object object) {
        mHandlerLock.lock();
        try {
            if (mEventHandler != null) {
                mEventHandler.obtainMessage(eventId, arg1, arg2, object).sendToTarget();
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    private void sendMsg(int eventId, Object object) {
        sendMsg(eventId, 0, 0, object);
    }

    /**
     * Posts an empty message with no args; callers that need to replace a pending one remove it
     * first, as reportPlayStart does for 200.
     */
    private void sendMsgDelayed(int eventId, long delayMillis) {
        mHandlerLock.lock();
        try {
            if (mEventHandler != null) {
                mEventHandler.sendEmptyMessageDelayed(eventId, delayMillis);
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    private void setAppContext(final Context context) {
        PlayerControl.setAppContext(context);
    }

    /**
     * The volatile state is written before the log, so readers on other threads see the new value
     * right away.
     */
    private void setCurState(int curState) {
        mCurrentState = curState;
        String c = "UNINIT";
        switch (mCurrentState) {
            case -1:
                c = "ERROR";
                break;
            case 1:
                c = "IDLE";
                break;
            case 2:
                c = "PREPARING";
                break;
            case 3:
                c = "PLAYING";
                break;
            case 4:
                c = "PAUSED";
                break;
            case 5:
                c = "STOP";
                break;
            case 6:
                c = "COMPLETED";
                break;
        }
        PlayerLogger.i("QHVCPlayer",mObjTag, "CurState=" + c);
    }

    /**
     * Returns 1006 on a repeat call, on an empty sn or on an empty channel id, and 0 after the
     * settings are built. mSn is stored before the channel check, so a call rejected for its
     * channel still counts, and every later call returns 1006.
     */
    private int setDataSource(int playType, String playUrl,
                     String sn, String channelId, String sign,
                             Map<String, Object> optMap) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "[setDataSource] sn=" + sn + " playType=" + playTypeStr(playType));

        if (!TextUtils.isEmpty(mSn)) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] cannot call many times!");
            return 1006;
        }

        if (TextUtils.isEmpty(sn)) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] sn is empty!!!");
            return 1006;
        }
        mPlayType = playType;
        mSn = sn;
        // Set to true at once when no schedule is needed, so start does not wait on one.
        mPreStartStatus.isScheduleSuc = !isNeedSchedule();
        mChannelId = channelId;
        if (TextUtils.isEmpty(mChannelId)) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] channelId is empty!!!");
            return 1006;
        }
        mSign = sign;

        // Double-checked lazy creation, locked on the NetHelper class.
        if (mNetHelper == null) {
            synchronized (NetHelper.class) {
                if (mNetHelper == null) {
                    mNetHelper = new NetHelper();
                }
            }
        }
        if (!TextUtils.isEmpty(playUrl)) {
            mNetHelper.setDataSource(playUrl, mSn);
        }
        mQHVCSubtitleManager.setVideoPath(mSn);

        // Defaults passed to initPlayerSetting when the options do not override them; decodeMode
        // starts from the current mDecodeMode.
        int max_analyze_duration = 0;
        int cloudControlMode = 1;
        int decodeMode = mDecodeMode;

        // Each option is applied only when present with the expected type; a wrong type is ignored
        // without a log, and range failures keep the old value.
        if (optMap != null && !optMap.isEmpty()) {
            PlayerLogger.i("QHVCPlayer", mObjTag, optMap.toString());
            Object p = optMap.get("com.qihoo.videocloud.QHVCPlayer.position");
            if (p != null && p instanceof Integer) {
                if (playType == 1) {
                    mSeekTo = (int)p;
                } else {
                    PlayerLogger.e("QHVCPlayer", mObjTag, "set data source. option position invalid!");
                }
            }
            Object positionAccurate = optMap.get("com.qihoo.videocloud.QHVCPlayer.positionAccurate");
            if (positionAccurate != null && positionAccurate instanceof Boolean) {
                mSeekToAccurate = (boolean)positionAccurate;
            }
            Object s = optMap.get("com.qihoo.videocloud.QHVCPlayer.scheduleUrl");
            if (s != null && s instanceof String) {
                String url = (String) s;
                mScheduleUrl = url;
            }
            Object r = optMap.get("com.qihoo.videocloud.QHVCPlayer.renderMode");
            if (r != null && r instanceof Integer) {
                int mode = (int)r;
                // Modes outside 0 to 2 are ignored and the current mode is kept.
                if (mode >= 0 && mode <= 2) {
                    mRenderMode = mode;
                }
            }
            Object t = optMap.get("com.qihoo.videocloud.QHVCPlayer.playMode");
            if (t != null && t instanceof Integer) {
                mPlayMode = (int)t;
                PlayerLogger.i("QHVCPlayer", mObjTag, "set play mode: 0b" + Integer.toBinaryString(mPlayMode));
            }
            Object mu = optMap.get("com.qihoo.videocloud.QHVCPlayer.mute");
            if (mu != null && mu instanceof Boolean) {
                mMute = (boolean)mu;
            }
            Object st = optMap.get("com.qihoo.videocloud.QHVCPlayer.streamType");
            if (st != null && st instanceof String) {
                String type = (String)st;
                mStreamType = type;
            }
            Object preview = optMap.get("com.qihoo.videocloud.QHVCPlayer.previewDuration");
            if (preview != null && preview instanceof Integer) {
                // Preview duration applies only to playType 0; for other types it is logged and
                // dropped.
                if (playType == 0) {
                    previewDurationMillis = (int)preview;
                } else {
                    PlayerLogger.e("QHVCPlayer", mObjTag, "set data source. option preview duration invalid!");
                }
            }
            Object decode = optMap.get("com.qihoo.videocloud.QHVCPlayer.decodeMode");
            if (decode != null && decode instanceof Integer) {
                decodeMode = (int)decode;
            }

            if (optMap.get("com.qihoo.videocloud.QHVCPlayer.force_p2p") != null) {
                PlayerLogger.w("QHVCPlayer", mObjTag, "com.qihoo.videocloud.QHVCPlayer.force_p2p not support");
            }

            Object analyze = optMap.get("com.qihoo.videocloud.QHVCPlayer.max_analyze_duration");
            if (analyze != null && analyze instanceof Integer) {
                max_analyze_duration = (int)analyze;
            }

            Object session = optMap.get("com.qihoo.videocloud.QHVCPlayer.sessionId");
            if (session != null && session instanceof String) {
                String SESSION_ID = (String)session;
                if (!TextUtils.isEmpty(SESSION_ID)) {
                    mSessionId = SESSION_ID;
                }
            }

            Object transInt = optMap.get("com.qihoo.videocloud.QHVCPlayer.transport_protocol");
            if (transInt != null && transInt instanceof Integer) {
                Integer trans = (Integer)transInt;
                // Integer unboxing makes these value comparisons, so boxed 0, 1 or 2 are accepted.
                if (trans == 0 || trans == 1 || trans == 2) {
                    mTransportProtocol = trans;
                } else {
                    PlayerLogger.w("QHVCPlayer", "transport protocol invalid");
                }
            }

            Object scheduleEncodeTypeObj = optMap.get("com.qihoo.videocloud.QHVCPlayer.schedule_encode_type");
            if (scheduleEncodeTypeObj != null && scheduleEncodeTypeObj instanceof String) {
                String scheduleEncodeType = (String) scheduleEncodeTypeObj;
                // Only "h264" or "h265" replace the default; other strings are ignored.
                if (TextUtils.equals(scheduleEncodeType, "h264") || TextUtils.equals(scheduleEncodeType, "h265")) {
                    mScheduleEncodeType = scheduleEncodeType;
                }
            }

            Object srcOutSideInt = optMap.get("com.qihoo.videocloud.QHVCPlayer.writeStream");
            if (srcOutSideInt != null && srcOutSideInt instanceof Integer) {
                Integer outSide = (Integer)srcOutSideInt;
                if (outSide == 0 || outSide == 1) {
                    mSrcOutSide = outSide;
                } else {
                    PlayerLogger.w("QHVCPlayer", "KEY_OPTION_SRC_OUTSIDE config invalid");
                }
            }

            Object referer = optMap.get("com.qihoo.videocloud.QHVCPlayer.hls_referer");
            if (referer != null && referer instanceof String) {
                String r1 = (String)referer;
                if (!TextUtils.isEmpty(r1)) {
                    mHlsReferer = r1;
                }
            }

            // Each entry becomes "key:value\r\n", so {Referer=x} gives "Referer:x\r\n". An empty
            // map gives an empty string, which rtmpLive skips.
            Object httpHeaderInt = optMap.get("com.qihoo.videocloud.QHVCPlayer.http_header");
            if (httpHeaderInt != null && httpHeaderInt instanceof Map) {
                mHttpHeader = "";
                StringBuffer buffer = new StringBuffer();
                Map<?, ?> httpmap = (Map<?, ?>)httpHeaderInt;
                for (Map.Entry<?, ?> m: httpmap.entrySet()) {
                    buffer.append(m.getKey());
                    buffer.append(":");
                    buffer.append(m.getValue());
                    buffer.append("\r\n");
                }
                mHttpHeader = buffer.toString();
            }

            Object decryptTypeInt = optMap.get("com.qihoo.videocloud.QHVCPlayer.decrypt_type");
            if (decryptTypeInt != null && decryptTypeInt instanceof Integer) {
                decryptType = (int)decryptTypeInt;
            }
            Object decryptKeyString = optMap.get("com.qihoo.videocloud.QHVCPlayer.decrypt_key");
            if (decryptKeyString != null && decryptKeyString instanceof String) {
                String s2 = (String)decryptKeyString;
                if (!TextUtils.isEmpty(s2)) {
                    decryptKey = s2;
                }
            }

            Object enableAnalyzeSeiB = optMap.get("com.qihoo.videocloud.QHVCPlayer.enableAnalyzeSei");
            if (enableAnalyzeSeiB != null && enableAnalyzeSeiB instanceof Boolean) {
                Boolean b = (Boolean)enableAnalyzeSeiB;
                // The engine takes these switches as 1 or 0 ints rather than booleans.
                mEnableAnalyzeSei = b ? 1 : 0;
            }
            Object enableSeiOutDataB = optMap.get("com.qihoo.videocloud.QHVCPlayer.enableAnalyzeSeiDropSeiOutDate");
            if (enableSeiOutDataB != null && enableSeiOutDataB instanceof Boolean) {
                Boolean b1 = (Boolean)enableSeiOutDataB;
                mEnableAnalyzeSeiDropSeiOutdate = b1 ? 1 : 0;
            }

            Object valueInt = optMap.get("com.qihoo.videocloud.QHVCPlayer.bufferingEventNotifyDelayMS");
            if (valueInt != null && valueInt instanceof Integer) {
                bufferingEventNotifyDelayMS = (int)valueInt;
            }

            Object cloudInt = optMap.get("com.qihoo.videocloud.QHVCPlayer.cloudControlMode");
            if (cloudInt != null && cloudInt instanceof Integer) {
                // An out-of-range mode such as 5 becomes 1 and logs a warning.
                int c = (int)cloudInt;
                // valid modes are 1..3, anything else falls back to 1
                if (c < 1 || c > 3) {
                    c = 1;
                    PlayerLogger.w("QHVCPlayer", "KEY_OPTION_CLOUD_CONTROL_MODE config invalid");
                }
                cloudControlMode = c;
            }
        }

        // Always called on success, even with no options, using cloudControlMode 1, analyze
        // duration 0 and the current decode mode.
        initPlayerSetting(cloudControlMode, max_analyze_duration, decodeMode);

        // IDLE is set only on this success path; early returns leave the state as it was.
        setCurState(1);
        return 0;
    }

    /**
     * Resets to 10 first, so it never keeps an earlier hardware mode. hwMode is used only when the
     * settings ask for hardware decoding and the device enables live hardware decoding for H.264
     * or H.265.
     */
    private void setDecoderMode(int hwMode) {
        mDecodeMode = 10;
        if (mPlayerSettings != null && mPlayerSettings.getUse_hw_decode() == 1) {
            int h264 = GPWebrtcSettings.getInstance().getEnableLiveHwDecodeH264();
            int h265 = GPWebrtcSettings.getInstance().getEnableLiveHwDecodeH265();
            if (h264 == 0 && h265 == 0) {
                // the devices don't support Live Hw Decode
            } else {
                mDecodeMode = hwMode;
            }
        }
	}
}

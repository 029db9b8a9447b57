/*
 * Wraps a native PlayerControl engine behind a public player class that also receives the engine's
 * callbacks. Setup pulls cloud-controlled settings into mPlayerSettings, then opens a native
 * player: a live player through relayPlay or an HLS player through replay. Each of these records
 * the returned id, pushes settings, decryption key, SEI options and surface, and then starts
 * playback. mPlayerLock guards every use of mPlayerControl and mPlayerId; mHandlerLock guards
 * mEventHandler, which carries messages and delayed runnables to listeners. A one-second timer
 * polls VOD position and cache duration and forwards them as messages and monitor stats.
 */
package com.qihoo.videocloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Surface;
import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.AudioInfo;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.LocalSoLoadManager;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.resolution.QHVCPlayMonitor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 播放器组件对外的业务类.
 */
public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {

    private String mObjTag = "";
    /**
     * Volatile because the timer thread reads it without taking a lock. A value of -1 makes the
     * timer task cancel itself, and only 3 and 4 let it report VOD progress.
     */
    private volatile int mCurrentState = 0;
    /**
     * Held around every use of mPlayerControl and mPlayerId, including from the timer thread, so a
     * native call never sees them swapped halfway through.
     */
    private final ReentrantLock mPlayerLock = new ReentrantLock();
    /**
     * Guards mEventHandler. Every post and remove helper below takes it and quietly does nothing
     * while the handler is null.
     */
    private final ReentrantLock mHandlerLock = new ReentrantLock();
    private EventHandler mEventHandler;
    private PlayerControl mPlayerControl;
    /**
     * Native player handle. 0 means no player is open, and the getters below return -1 in that
     * case.
     */
    private long mPlayerId = 0;
    private QHVCSdkConfig mConfig;
    private Context mContext;
    /**
     * When above zero, a buffering start is reported only after this many milliseconds, through
     * delayBufferingEventStartRunable. Progress and stop are then passed on only once that start
     * was delivered.
     */
    private int bufferingEventNotifyDelayMS = 0;
    private Runnable delayBufferingEventStartRunable;
    /**
     * Read by the buffering progress and stop paths; stop always clears it back to false.
     */
    private boolean isBufferingEventNotify = false;
    private PlayerSettings mPlayerSettings = null;
    private int mPlayType;
    /**
     * Starts at 1 and becomes 0 when the cloud settings have use_ffmpeg_hw_decode equal to 1.
     */
    private int mHwDecodeType = 1;
    private int mIsHevc = 0;
    private ListenerInfo mListenerInfo;
    private int previewDurationMillis = 0;
    /**
     * -1 means unset, so relayPlay leaves the engine's transport as it is.
     */
    private int mTransportProtocol = -1;
    private boolean mSeekToAccurate = false;
    private String decryptKey;
    private int decryptType;
    private int mEnableAnalyzeSei;
    private String mChannelId;
    private String mSn;
    private String mSessionId;
    private int mEnableAnalyzeSeiDropSeiOutdate;

    /**
     * Guarded by synchronizing on the list object itself. releaseDisplayList can set the field to
     * null, so readers must allow for that.
     */
    private LinkedList<ILiveCloudDisplay> mDisplayList;
    private NetHelper mNetHelper;
    private Surface mSurfaceRead;
    private int mSrcOutSide;
    private boolean mUseFilter;
    private float mBrightnessValue;
    private float mContrastValue;
    private float mSaturationValue;
    private int avSyncStatisticsDuration;
    private int avDiffWarningThreshold;
    /**
     * Created lazily by initTimer together with mTimerTask; both stay null until playback polling
     * is needed.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    private String mHlsReferer;
    private String mHttpHeader;
    QHVCPlayMonitor mPlayMonitor;
    private boolean mScreenOnWhilePlaying;
    private PowerManager.WakeLock mWakeLock;
    private String mPlayUrl;

    /**
     * 初始化, 加载底层引擎的so(提前做一些初始工作)
     */
    public static void preLoad() {
        // Loads the four native libraries up front so later PlayerControl calls do not pay the
        // loading cost.
        LocalSoLoadManager.getInstance().loadSo("transcore", "viewer", "ffmpeg", "jplayer");
    }

    /**
     * 获取当前版本号
     */
    public static String getVersion() {
        return "0.0.0.0";
    }

    /**
     * 获取底层so的版本号
     */
    public static String getNativeVersion() {
        return PlayerControl.getNativeVersion();
    }

    /**
     * Reuses an existing PlayerControl or creates one, then copies user id, channel id, sn and
     * session id into it under mPlayerLock. playType is used only for logging. When
     * mScreenOnWhilePlaying is set, it also acquires a bright-screen wake lock tagged with the
     * class name, which is what the lint suppression covers. Any exception is only logged, so the
     * caller gets no sign that setup failed.
     */
    @SuppressLint("Wakelock")
    private void initPlayerControl(int playType) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "initPlayerControl playType=" + playTypeStr(playType));

        mPlayerLock.lock();
        try {
            if (mPlayerControl == null) {
                mPlayerControl = new PlayerControl();
            }

            mPlayerControl.setUid(mConfig.getUserId());
            mPlayerControl.setCid(mChannelId);
            mPlayerControl.setSN(mSn);
            mPlayerControl.setSid(mSessionId);

            if (mScreenOnWhilePlaying) {

                PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
                mWakeLock.acquire();
            }
        } catch (Exception e) {
            PlayerLogger.e("QHVCPlayer", e.getMessage());
        } finally {
            mPlayerLock.unlock();
        }
    }

    /**
     * Parses the cloud config JSON for this play type and keeps the previous mPlayerSettings if
     * parsing yields null. From those settings it takes the filter values, AV-sync limits and
     * decoder choice, each only when in range. It then sets the decoder mode and, optionally, the
     * analyze duration.
     */
    private void initPlayerSetting(final int playType, int maxAnalyzeDuration, int replyDefer) {
        String settingJson = CloudControlManager.getInstance().getConfigJson();
        PlayerSettings tmpPlayerSettings = PlayerSettings.fromJsonStr(settingJson, playType);
        if (tmpPlayerSettings != null) {
            mPlayerSettings = tmpPlayerSettings;
        }
        if (mPlayerSettings != null) {
            // Filter values are accepted only as a set: brightness in [-0.2, 0.35], contrast in
            // [0.9, 1.6] and saturation in [0.15, 2.0]. For example, brightness 0.4 turns the
            // filter off even when contrast and saturation are valid. If filter_enable or
            // filter_mode is not 1, mUseFilter keeps whatever value it had before.
            if (mPlayerSettings.getFilter_enable() == 1 && mPlayerSettings.getFilter_mode() == 1) {
                // 云控参数校验
                float brightness = mPlayerSettings.getFilter_brightness();
                float contrast = mPlayerSettings.getFilter_contrast();
                float saturation = mPlayerSettings.getFilter_saturation();
                boolean isFilterValueOK = !(brightness < -0.2f || brightness > 0.35f
                        || contrast < 0.9f || contrast > 1.6f
                        || saturation < 0.15f || saturation > 2.0f);

                if (isFilterValueOK) {
                    mUseFilter = true;
                    mBrightnessValue = mPlayerSettings.getFilter_brightness();
                    mContrastValue = mPlayerSettings.getFilter_contrast();
                    mSaturationValue = mPlayerSettings.getFilter_saturation();
                } else {
                    mUseFilter = false;
                }
            }

            // A threshold below 100 is ignored and only logged; for example, 80 leaves
            // avDiffWarningThreshold at its previous value. Because the check is >=, 100 itself is
            // accepted.
            if (mPlayerSettings.getAv_diff_warning_threshold() >= 100) {
                avDiffWarningThreshold = mPlayerSettings.getAv_diff_warning_threshold();
            } else {
                PlayerLogger.w("QHVCPlayer", mObjTag, "invalid av_diff_warning_threshold = " + mPlayerSettings.getAv_diff_warning_threshold() + ", must > 100");
            }

            // A duration below 3000 ms is ignored in the same way; for example, 2000 keeps the old
            // avSyncStatisticsDuration, while exactly 3000 is accepted.
            if (mPlayerSettings.getAv_sync_statistics_duration() >= 1000 * 3) {
                avSyncStatisticsDuration = mPlayerSettings.getAv_sync_statistics_duration();
            } else {
                PlayerLogger.w("QHVCPlayer", mObjTag, "invalid av_sync_statistics_duration = " + mPlayerSettings.getAv_sync_statistics_duration() + ", must > 3000");
            }

            if (mPlayerSettings.getUse_ffmpeg_hw_decode() == 1) {
                mHwDecodeType = 0;
            }

        }

        // Only a replyDefer of exactly 10 selects decoder mode 10; every other value, including 0
        // and negatives, selects 11.
        setDecoderMode((replyDefer != 10) ? 11 : 10);

        // A non-positive maxAnalyzeDuration leaves the cloud value in place. With no settings
        // object at all, the argument is dropped.
        if (maxAnalyzeDuration > 0 && mPlayerSettings != null) {
            mPlayerSettings.setMax_analyze_duration(maxAnalyzeDuration);
        }

    }

    private boolean isLive() {
        return mPlayType == 0;
    }

    private boolean isVod() {
        return mPlayType == 1;
    }

    private String playTypeStr(int playType) {
        return playType == 1 ? "VOD" : "LIVE";
    }

    /**
     * Creates the timer and a single task lazily, so repeated calls do not stack extra tasks while
     * mTimerTask is non-null. The task runs on the timer's own thread every 1000 ms, starting
     * right away.
     */
    private void initTimer() {
        if (mTimer == null) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "initTimer");
            mTimer = new Timer();
        }

        if (null == mTimerTask) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // State -1 ends polling from inside the task itself.
                    if (mCurrentState == -1) {
                        PlayerLogger.d("QHVCPlayer", mObjTag, "drop run");
                        unInitTimer();
                        return;
                    }

                    // Only VOD in state 3 or 4 is polled; the packed position readout below runs
                    // only in state 3.
                    if ((mCurrentState == 3 || mCurrentState == 4) &&
                            isVod()) {

                        if (mPlayerControl != null && mCurrentState == 3) {
                            long progress = 0;
                            mPlayerLock.lock();
                            try {
                                if (mPlayerControl != null)
                                    progress = mPlayerControl.getPosition();
                            } finally {
                                mPlayerLock.unlock();
                            }

                            // getPosition packs two ints into one long, and 0 means there is
                            // nothing to report. For example, 0x000027100001D4C0 gives position
                            // 10000 ms from the high half and duration 120000 ms from the low
                            // half. A duration of 0 or less is skipped.
                            if (progress != 0) {
                                // 高32位为当前进度, 低32位为总时长
                                int curPosMs = (int) (progress >> 32);
                                int sumDurationMs = (int) progress;
                                if (sumDurationMs > 0) {
                                    PlayerLogger.d("QHVCPlayer", mObjTag, "[" + Thread.currentThread().getName() + "] onProgressChange duration : " + sumDurationMs + " progress : " + curPosMs);
                                    sendMsg(102, sumDurationMs, curPosMs);
                                    QHVCPlayMonitor playMonitor = mPlayMonitor;
                                    if (null != playMonitor) {
                                        playMonitor.stat(1, sumDurationMs, curPosMs, null);
                                    }
                                }
                            }
                        }

                        // Second pass, for buffer percentage: cache duration comes from mNetHelper
                        // when one exists, otherwise from the engine under the lock.
                        if (mPlayerControl != null) {
                            int duration = getDuration();
                            int currentPosition = getCurrentPosition();
                            long allCacheTime = -1;
                            if (mNetHelper != null) {
                                allCacheTime = mNetHelper.getCacheDuration();
                            } else {
                                mPlayerLock.lock();
                                try {
                                    if (mPlayerControl != null)
                                        allCacheTime = mPlayerControl.getCacheDuration();
                                } finally {
                                    mPlayerLock.unlock();
                                }
                            }
                            // Returns early when any input is zero or less cache is known; the
                            // zero-duration check also keeps the division below from dividing by
                            // zero.
                            if (duration == 0 || currentPosition == 0 || allCacheTime <= 0) {
                                return;
                            }

                            PlayerLogger.d("QHVCPlayer", mObjTag, "duration: " + duration + " current position: " + currentPosition + " cacheDuration: " + allCacheTime);

                            // Percent buffered ahead is (position + cached) * 100 / duration,
                            // capped at 100. For example, position 30000, cache 15000 and duration
                            // 60000 give 75.
                            int cacheTime = (int) allCacheTime;
                            int progress = (currentPosition + cacheTime) * 100 / duration;
                            if (progress > 100) {
                                progress = 100;
                            }
                            sendMsg(104, progress, 0);
                            QHVCPlayMonitor playMonitor = mPlayMonitor;
                            if (null != playMonitor) {
                                playMonitor.stat(0, cacheTime, 0, null);
                            }
                        }
                    }
                }
            };

            // Scheduling on a cancelled Timer throws IllegalStateException; here it is logged
            // instead of propagated.
            try {
                mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
            } catch (Exception e) {
                Logger.w("QHVCPlayer", mObjTag, "initTimer scheduleAtFixedRate exception = " + e.getMessage());
            }
        }
    }

    /**
     * Returns true only when the calling thread runs the looper of mEventHandler; with no handler
     * it returns false.
     */
    private boolean isEventHandlerThread() {
        mHandlerLock.lock();
        try {
            if (mEventHandler == null || mEventHandler.getLooper() != Looper.myLooper()) {
                return false;
            }
            return true;
        } finally {
            mHandlerLock.unlock();
        }


    }

    /**
     * With a positive delay, the start is posted for later, so a stall that stops before the delay
     * ends is never reported. Otherwise the listener is told at once.
     */
    private void internalBufferingEventStart() {
        if (bufferingEventNotifyDelayMS > 0) {
            postDelayedMsg(delayBufferingEventStartRunable, bufferingEventNotifyDelayMS);
        } else {
            mListenerInfo.onBufferingEventStartSafeCall();
        }
    }

    /**
     * Progress is forwarded when there is no delay, or once the delayed start has actually been
     * delivered.
     */
    private void internalBufferingEventProgress(int progress) {
        if (bufferingEventNotifyDelayMS <= 0 || isBufferingEventNotify) {

            mListenerInfo.onBufferingEventProgressSafeCall(progress);
        }
    }

    /**
     * With a delay, stop is reported only if the start went out. The flag is then cleared and the
     * pending start is cancelled, so a later stall starts fresh.
     */
    private void internalBufferingEventStop() {
        if (bufferingEventNotifyDelayMS > 0) {
            if (isBufferingEventNotify) {
                mListenerInfo.onBufferingEventStopSafeCall();
            }
            isBufferingEventNotify = false;
            removeHandlerCallback(delayBufferingEventStartRunable);
        } else {
            mListenerInfo.onBufferingEventStopSafeCall();
        }
    }

    /**
     * 部分设备有兼容问题，通过在这里区分默认，统一回调播放器的播放速率
     *
     * @param speed 设置每秒播放速率
     */
    public static boolean isDefaultPlayBackRate(float speed) {
        // Speeds strictly between 0.95 and 1.05 count as the default rate; 0.95 and 1.05
        // themselves do not.
        return speed > 0.95f && speed < 1.05f;
    }

    /**
     * Compares by reference, not equals. The null and size check runs outside the lock, so the
     * lock is taken only when the list has entries.
     */
    private boolean find(ILiveCloudDisplay player) {
        boolean isExist = false;
        if (mDisplayList != null && mDisplayList.size() > 0) {
            synchronized (mDisplayList) {
                for (ILiveCloudDisplay list : mDisplayList) {
                    if (list == player) {
                        isExist = true;
                        break;
                    }
                }
            }
        }
        return isExist;
    }

    /**
     * Copies the field before locking so it can synchronize on the list even if another thread
     * nulls the field, then rechecks the field inside the lock.
     */
    private void releaseDisplayList() {
        LinkedList<ILiveCloudDisplay> displayList = mDisplayList;
        if (displayList == null) return;
        synchronized (displayList) {
            if (mDisplayList != null) {
                mDisplayList.clear();
                mDisplayList = null;
            }
        }
    }

    /**
     * 获取当前音频信息，>=0  成功，-1失败
     */
    private int getAudioInfo(AudioInfo audioInfo) {
        // The id check and the native call happen under one lock hold, so a release cannot close
        // the player between them.
        mPlayerLock.lock();
        try {
            if (mPlayerControl == null || mPlayerId == 0) {
                return -1;
            }
            return mPlayerControl.getAudioInfo(mPlayerId, audioInfo);
        } finally {
            mPlayerLock.unlock();
        }
    }

    /**
     * Returns -1 when no player is open, otherwise the engine's value for this player id.
     */
    private int getUseLent265dec() {
        mPlayerLock.lock();
        try {
            if (mPlayerId == 0 || mPlayerControl == null) {
                return -1;
            }
            return mPlayerControl.getUseLent265dec(mPlayerId);
        } finally {
            mPlayerLock.unlock();
        }
    }

    /**
     * Same guard and locking as getUseLent265dec.
     */
    private int getUseQy265dec() {
        mPlayerLock.lock();
        try {
            if (mPlayerId == 0 || mPlayerControl == null) {
                return -1;
            }
            return mPlayerControl.getUseQy265dec(mPlayerId);
        } finally {
            mPlayerLock.unlock();
        }
    }

    private boolean isUseFilter() {
        return mUseFilter;
    }

    /**
     * VOD never needs scheduling. Live needs it only when mSn is non-empty and
     * Schedule.scheduleIsNecessary agrees.
     */
    private boolean isNeedSchedule() {
        boolean isNeedSchedule = false;
        if (isVod()) {
            return false;
        }

        if (!TextUtils.isEmpty(mSn)) {
            isNeedSchedule = Schedule.scheduleIsNecessary(mSn);
            PlayerLogger.i("QHVCPlayer", mObjTag, "need schedule=" + isNeedSchedule);
        }
        return isNeedSchedule;
    }

    /**
     * Removes queued messages with this code; it does nothing if the handler is already gone.
     */
    private void removeHandlerMsg(int what) {
        mHandlerLock.lock();
        try {
            if (mEventHandler != null) {
                mEventHandler.removeMessages(what);
            }
        } finally {
            mHandlerLock.unlock();
        }

    }

    private void removeHandlerCallback(Runnable r) {
        mHandlerLock.lock();
        try {
            if (mEventHandler != null) {
                mEventHandler.removeCallbacks(r);
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    /**
     * Even with zero delay, the runnable goes through the handler queue and runs after anything
     * already queued.
     */
    private void postMsg(Runnable r) {
        postDelayedMsg(r, 0);
    }

    private void postDelayedMsg(Runnable r, long delayMillis) {
        mHandlerLock.lock();
        try {
            if (mEventHandler != null) {
                mEventHandler.postDelayed(r, delayMillis);
            }
        } finally {
            mHandlerLock.unlock();
        }

    }

    /**
     * Puts the runnable ahead of every queued message, unlike postMsg.
     */
    private void postAtFrontOfQueueMsg(Runnable r) {
        mHandlerLock.lock();
        try {
            if (mEventHandler != null) {
                mEventHandler.postAtFrontOfQueue(r);
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    /**
     * Narrows the 64-bit id to int, so any bits above the int range are dropped.
     */
    private int getHandle() {
        return (int) mPlayerId;
    }

    /**
     * Opens a live player and, on success, records the id and sends message 105 with 2000 and
     * 20001. It then applies settings, key, callback, preview, transport, SEI options and surface
     * before startLive. If the open returns 0, it sets state -1 and sends 106 with 1002 and 10005.
     * The whole sequence holds mPlayerLock, so no other thread sees a half-configured player.
     */
    private void relayPlay() {
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                PlayerLogger.i("QHVCPlayer", mObjTag, "replay play. mIsHevc=" + mIsHevc + " srcOutSide=" + mSrcOutSide + " onPacketListener=" + mListenerInfo.onPacketListener);
                Map<String, Object> params = null;
                // relay_param_src_outside is passed only when mSrcOutSide is 1; otherwise params
                // stays null.
                if (mSrcOutSide == 1) {
                    params = new HashMap<>();
                    params.put("relay_param_src_outside", 1);
                }

                long playerId = mPlayerControl.openLivePlayer(0, 0, mIsHevc, params);
                if (playerId != 0) {
                    sendMsg(105, 2000, 20001);
                    setPlayerId(playerId);
                    if (mPlayerSettings != null) {
                        mPlayerControl.playerSetting(mPlayerSettings);
                    }

                    if (!TextUtils.isEmpty(decryptKey)) {
                        mPlayerControl.setDecryptKey(playerId, decryptKey, decryptType);
                    }
                    mPlayerControl.setCallback(this);

                    if (previewDurationMillis > 0) {
                        mPlayerControl.setPreviewDuration(playerId, previewDurationMillis);
                    }
                    if (mTransportProtocol != -1) {
                        mPlayerControl.setTransport(mTransportProtocol);
                    }
                    mPlayerControl.enableAnalyzeSei(playerId, mEnableAnalyzeSei, mEnableAnalyzeSeiDropSeiOutdate);

                    if (mSurfaceRead != null) {
                        mPlayerControl.setSurface("openLivePlayer_startNativePlayerEngine", playerId, mSurfaceRead);
                    }

                    Map<String, Object> askMap = null;
                    // Packet callbacks are requested only if a packet listener is registered at
                    // the moment startLive is called.
                    if (mListenerInfo.onPacketListener != null) {
                        askMap = new HashMap<>();
                        askMap.put("start_live_param_set_packet_callback", 1);
                    }

                    mPlayerControl.startLive(askMap);
                } else {
                    setCurState(-1);
                    sendMsg(106, 1002, 10005);
                }
            }

        } finally {
            mPlayerLock.unlock();
        }
    }

    /**
     * Before replaying, adds the P2P vendor found for mSn to this session's stats, but only when
     * mNetHelper exists and returns a non-empty vendor.
     */
    private void replayProxy(int replayDefer) {
        if (mNetHelper != null) {

            String p2pVendor = mNetHelper.getP2pVendorByUrl(mSn);
            if (!TextUtils.isEmpty(p2pVendor)) {
                Map<String, String> addParam = new HashMap<>();
                addParam.put("p2p_key", p2pVendor);
                Stats.notifyAddExtParams(mSessionId, addParam);
            }
        }
        replay(replayDefer);
    }

    /**
     * Starts the progress timer, then opens HLS on mPlayUrl with replayDefer as the start offset,
     * which is logged as seekTo. It records the id and applies settings and callback even when
     * openHls returns 0; only key, headers, preview, SEI, surface and start need a non-zero id. No
     * failure message is sent, and exceptions are only logged.
     */
    private void replay(int replayDefer) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "replay. seekTo=" + replayDefer);
        initTimer();

        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                // mSeekToAccurate is passed to the engine as 1 or 0.
                long playerId = mPlayerControl.openHls(mPlayUrl, 1, replayDefer, true, mSeekToAccurate ? 1 : 0);
                setPlayerId(playerId);

                if (mPlayerSettings != null) {
                    mPlayerControl.playerSetting(mPlayerSettings);
                }

                mPlayerControl.setCallback(this);

                if (playerId != 0) {
                    if (!TextUtils.isEmpty(decryptKey)) {
                        mPlayerControl.setDecryptKey(playerId, decryptKey, decryptType);
                    }

                    // The referer and the raw HTTP header are set only when non-empty, so an empty
                    // string sends nothing.
                    if (!TextUtils.isEmpty(mHlsReferer)) {
                        mPlayerControl.setReferer(playerId, mHlsReferer);
                    }

                    if (!TextUtils.isEmpty(mHttpHeader)) {
                        mPlayerControl.setHttpHeader(playerId, mHttpHeader);
                    }

                    if (previewDurationMillis > 0) {
                        mPlayerControl.setPreviewDuration(playerId, previewDurationMillis);
                    }

                    mPlayerControl.enableAnalyzeSei(playerId, mEnableAnalyzeSei, mEnableAnalyzeSeiDropSeiOutdate);

                    if (mSurfaceRead != null) {
                        mPlayerControl.setSurface("openHls_startNativePlayerEngine", playerId, mSurfaceRead);
                    }

                    Map<String, Object> askMap = null;
                    if (mListenerInfo.onPacketListener != null) {
                        askMap = new HashMap<>();
                        askMap.put("start_live_param_set_packet_callback", 1);
                    }
                    mPlayerControl.startLive(askMap);

                }
                PlayerLogger.i("QHVCPlayer", mObjTag, "open hls playerId=" + playerId + " seekto=" + replayDefer);
            }
        } catch (Exception e) {
            PlayerLogger.e("QHVCPlayer", e.getMessage());
        } finally {
            mPlayerLock.unlock();
        }

    }

}

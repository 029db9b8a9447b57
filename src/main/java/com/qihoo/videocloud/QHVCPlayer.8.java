/*
 * A video player that implements both the advanced player API and the callback interface of the
 * native playback engine. Calls such as prepareAsync, pause, seekTo and release first check the
 * integer state in mCurrentState, then drive mPlayerControl while holding mPlayerLock. Engine
 * callbacks (SEI metadata, status updates, user data) are logged and passed on to the listeners
 * kept in mListenerInfo. A data source must be set before prepareAsync, which either schedules
 * through doPrepare or plays mSn directly. Timed work such as the periodic audio-volume message
 * 107 runs on mEventHandler, guarded by mHandlerLock, and release tears all of this down and
 * resets the state to 0.
 */
package com.qihoo.videocloud;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.recorder.hc.QHVCRecorderSDK;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.videocloud.resolution.QHVCPlayMonitor;
import com.qihoo.videocloud.subtitle.QHVCSubtitleManager;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {

    /**
     * The display that is rendering now; setDisplay replaces it and release clears it.
     */
    private ILiveCloudDisplay mCurrentDisplay;
    private NetHelper mNetHelper;
    private IQHVCPlayerAdvanced.OnRecordListener mOnRecordListener;
    private String mPlayUrl;
    private PlayerControl mPlayerControl;
    QHVCRecorderSDK mRecorderSDK;
    private String mSessionId;
    private String mSessionIdInitValue;
    private String mSn;
    /**
     * mSource and mSourceRids are parallel arrays of equal length, filled by the multi-source
     * setDataSource; mSourceIndex is volatile and points at the active entry.
     */
    private String[] mSource;
    private volatile int mSourceIndex;
    private String[] mSourceRids;
    private long mStatBeginTick;
    private IQHVCPlayerAdvanced.SurfaceRenderListener mSurfaceRenderListener;
    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;

    /**
     *  设置日志输出的标签名称
     */
    private String mObjTag = "";

    /**
     * Read without a lock by the API guards and by engine callbacks, so it is volatile; writes go
     * through setCurState.
     */
    private volatile int mCurrentState = 0;
    /**
     * mPlayerLock guards every mPlayerControl call and mHandlerLock guards mEventHandler; release
     * takes them one after the other, never nested.
     */
    private final ReentrantLock mPlayerLock = new ReentrantLock();
    private final ReentrantLock mHandlerLock = new ReentrantLock();
    private long mPlayerId = 0;
    /**
     * prepareAsync's direct path sets this to 2 when mSrcOutSide is 1 and to 8 otherwise.
     */
    private int mReturnProto = 8;
    private PlayerSettings mPlayerSettings = null;
    // a flag to know whether the stream is playing with HW decoding
    private volatile boolean mHwDecode = false;
    /**
     * Bit 4 of this mask decides whether pause is allowed on a live stream.
     */
    private int mPlayMode = 1;
    private boolean mMute = false;
    private float mPlayBackRate = 1.0f;
    private int mSeekTo = 0;
    private boolean mIsSeek = false;
    /**
     * Holds every display ever passed to setDisplay, without duplicates; firstSetDisplay records
     * that a display arrived before mPlayerId was known.
     */
    private LinkedList<ILiveCloudDisplay> mDisplayList;
    private boolean firstSetDisplay;

    private boolean mFirstFrame;
    private boolean mScreenOnWhilePlaying;
    private PowerManager.WakeLock mWakeLock;
    private volatile boolean isPlayComplete;

    private boolean mUseSwapSurface;
    private boolean mIsFirstFrame;
    private long mAverageBitrate;
    private long mAverageFps;
    Map<String, Object> mMediaInfoMap;
    Map<String, Object> mStatsMap;
    private int mSrcOutSide;
    private float mBrightnessValue;
    private float mContrastValue;
    private float mSaturationValue;
    private boolean mUseFilter;
    boolean mReleasePlayer;
    private QHVCSubtitleManager mQHVCSubtitleManager;
    private boolean mFirstWriteStream;
    private HandlerThread mHandlerThread;
    private EventHandler mEventHandler;
    private ListenerInfo mListenerInfo;
    QHVCPlayMonitor mPlayMonitor;
    private PreStartStatus mPreStartStatus;

    @Override
    public void onSeiMeta(long index, long type, byte[] data, int size) {
        // Only type 11 payloads are decoded as UTF-8, and only for the log; other types log the
        // array reference. The listener always gets the raw bytes.
        if (type == 11L) {
            String s = "";
            try {
                s = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            PlayerLogger.d("QHVCPlayer", mObjTag, "onSeiMeta type=" + type + " data=" + s);
        } else {
            PlayerLogger.d("QHVCPlayer", mObjTag, "onSeiMeta type=" + type + " data=" + data);
        }

        if (mListenerInfo != null) {

            final IQHVCPlayerAdvanced.OnSeiMetaListener livePlayerSeiMetaListener = mListenerInfo.onSeiMetaListener;
            if (livePlayerSeiMetaListener != null)
                livePlayerSeiMetaListener.onSeiMeta(getHandle(), type, data);
        }
    }

    @Override
    public void onUpdateGPPlayState(long index, long nt, long bvt, long bat) {
        // Logs only for live streams, and only when there are no settings or the settings do not
        // turn the upload value off.
        if (isLive() && (mPlayerSettings == null || mPlayerSettings.getGp_play_state_upload() != 0)) {
            PlayerLogger.d("QHVCPlayer", mObjTag, "onUpdateGPPlayerState nt = " + nt + ", bvt = " + bvt + ", bat = " + bat);
        }
    }

    @Override
        public void onUpdateStatus(long nativePlayerId, int vbps, int abps, int vfps, int afps, int fps, int bitrate, int param1, int param2, int ex) {
            // Status is accepted only in state 3; the fps and bitrate kept here are later sent to
            // statsSessionStop by release.
            if (mCurrentState == 3) {
                PlayerLogger.i("QHVCPlayer", mObjTag, "onUpdateStatus. NativePlayerId=" + nativePlayerId + " vbps=" + vbps + " abps=" + abps + " vfps=" + vfps + " afps=" + afps + " fps=" + fps + " bitrate=" + bitrate + " param1=" + param1 + " param2=" + param2 + " ex=" + ex);
                this.mAverageFps = fps;
                this.mAverageBitrate = bitrate;
                mListenerInfo.onPlayerNetStatsSafeCall(vbps, abps, vfps, afps, this.mAverageFps, this.mAverageBitrate, param1, param2, ex);
            }
        }

    @Override
    public void onUserDefineData(long playerId, byte[] data, int len) {
        PlayerLogger.d("QHVCPlayer", mObjTag, "onUserDefineData playerId=" + playerId + " length=" + len);
        mListenerInfo.onUserDefinedDataSafeCall(data);
    }

    @Override
    public int pause() {
        PlayerLogger.i("QHVCPlayer", mObjTag, "pause");
        boolean ret = false;

        // A live stream can be paused only when bit 4 of mPlayMode is set; otherwise 1007 is
        // returned before any state check.
        if (isLive()) {
            if ((mPlayMode & 4) == 0) {
                PlayerLogger.e("QHVCPlayer", mObjTag, "live or non iot mode not support 'pause()'");
                return 1007;
            }
        }
        // States -1, 0, 1, 2 and 5 reject pause; other states such as 3 or 6 go on.
        if (mCurrentState == -1 || mCurrentState == 2 || mCurrentState == 0
                || mCurrentState == 1 || mCurrentState == 5) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[pause] invalid status = " + mCurrentState);
            return 1007;
        }

        // The state moves to 4 only when a PlayerControl exists, and ret records whether the
        // engine was actually told to pause.
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                ret = true;
                mPlayerControl.pause(-1);
                setCurState(4);
            }
        } finally {
            mPlayerLock.unlock();
        }

        if (ret) {
            // Called with -3 only after a pause reached the engine, and called outside
            // mPlayerLock.
            switchResolutionStopInternal(-3);
        }

        // Returns 0 even when mPlayerControl was null, so a caller cannot tell whether the pause
        // happened.
        return 0;
    }

    /**
     * 暂停录制
     */
    public void pauseRecord() {
        if (mRecorderSDK != null && mRecorderSDK.isRecording()) {
            mRecorderSDK.pauseRecording();
        }
    }

    @Override
    public int prepareAsync() {
        PlayerLogger.i("QHVCPlayer", mObjTag, "prepareAsync");

        // Start time and first-frame flags are reset on every prepare, so each session's stats
        // start fresh.
        mStatBeginTick = System.currentTimeMillis();
        mFirstWriteStream = true;
        mIsFirstFrame = false;

        // A session id is made only if none was given: current millis and a random int are joined
        // as text and hashed with MD5, so "123" and "-42" give the MD5 of "123-42".
        if (TextUtils.isEmpty(mSessionId)) {
            String s = String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt());
            mSessionId = MD5.encryptMD5(s);
        }

        // The id in use at prepare time is kept separately and is the one passed to
        // statsSessionStart.
        mSessionIdInitValue = mSessionId;

        statsSessionStart(mSessionIdInitValue);

        // The scheduled path hands off to doPrepare; the direct path uses mSn as the URL, moves to
        // state 2 and tries to start the native engine at once.
        if (isNeedSchedule()) {
            mPreStartStatus.isCallPrepareAsync = true;
            doPrepare(0);
        } else {
            PlayerLogger.d("QHVCPlayer", mObjTag, "isNeedSchedule not mCallback");
            mPlayUrl = mSn;
            if (mSrcOutSide == 1) {
                mReturnProto = 2;
            } else {
                mReturnProto = 8;
            }
            setCurState(2);
            mPreStartStatus.isCallPrepareAsync = true;
            checkIfStartNativeEngine("prepareAsync");
        }
        return 0;
    }

    @Override
    public void release() {
        PlayerLogger.i("QHVCPlayer", mObjTag, "release");

        // Cancels the p2p tasks for every source and for mSn before anything else is torn down.
        if (mSource != null && mSource.length > 0 && mNetHelper != null) {
            for (int i = 0; i < mSource.length; i++) {
                mNetHelper.cancelP2pTask(mSource[i]);
            }
        }

        if (!TextUtils.isEmpty(mSn) && mNetHelper != null) {
            mNetHelper.cancelP2pTask(mSn);
        }

        mHandlerLock.lock();
        try {
            if (mEventHandler != null) {
                // Drops every pending message, including the repeating 107; the looper is quit
                // only when it is not the main looper, because Android refuses to quit the main
                // looper.
                mEventHandler.removeCallbacksAndMessages(null);
                if (mHandlerThread != null) {
                    final Looper looper = mEventHandler.getLooper();
                    if (looper != Looper.getMainLooper()) {
                        looper.quit();
                    }
                    mHandlerThread = null;
                }
                mEventHandler = null;
            }
        } finally {
            mHandlerLock.unlock();
        }

        mPlayerLock.lock();
        if (mScreenOnWhilePlaying) {
            if (mWakeLock != null) {
                mWakeLock.release();
            }
            mScreenOnWhilePlaying = false;
        }
        try {
            if (mPlayerControl != null) {
                // release may be called without stop; stop then runs with mPlayerLock held, which
                // a ReentrantLock allows.
                if (mCurrentState != 5) {
                    PlayerLogger.w("QHVCPlayer", mObjTag, "before release not call stop?");
                    stop();
                }

                mPlayerControl = null;
            }
        } finally {
            mPlayerLock.unlock();
        }

        // The schedule and stats session end only when a session id exists, using the averages
        // collected in onUpdateStatus.
        if (!TextUtils.isEmpty(mSessionId)) {
            Schedule.scheduleDestroy(mSessionId);
            statsSessionStop(mSessionId, true, mHwDecode,mMediaInfoMap,mStatsMap, mAverageBitrate, mAverageFps);
        }

        // After this the state is 0, displays and subtitles are released, and mReleasePlayer marks
        // the object as finished.
        setCurState(0);
        releaseDisplayList();
        mQHVCSubtitleManager.setPlayer(null);
        mQHVCSubtitleManager.destory();
        mCurrentDisplay = null;

        mUseSwapSurface = false;

        mOnRecordListener = null;

        mPlayBackRate = 1.0f;
        mSurfaceRenderListener = null;
        mReleasePlayer = true;
    }

    /**
     * 继续录制
     */
    public void resumerRecord() {
        if (mRecorderSDK != null && mRecorderSDK.isRecording()) {
            mRecorderSDK.resumeRecording();
        }
    }

    @Override
    public int seekTo(int seconds) {
        return seekTo(seconds, false);
    }

    @Override
    public int seekTo(int seconds, boolean accurate) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "seekTo=" + seconds + " accurate: " + accurate);
        boolean ret = false;
        // Live streams never seek and return 1007.
        if (isLive()) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "live not support 'seekTo(int millis)'");
            return 1007;
        }

        // States -1, 0, 1 and 5 reject seeking. A completed stream in state 6 is moved back to 3,
        // and isPlayComplete is cleared before the engine call.
        if (mCurrentState == -1 || mCurrentState == 0 || mCurrentState == 1 || mCurrentState == 5) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[seekTo] invalid status = " + mCurrentState);
            return 1007;
        }

        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                mSeekTo = seconds;
                mIsSeek = true;
                if (mCurrentState == 6) {
                    setCurState(3);
                }
                isPlayComplete = false;
                // The engine's return value is only logged; the result depends only on whether
                // mPlayerControl existed.
                int r = mPlayerControl.seekTo(seconds, accurate);
                ret = true;
                PlayerLogger.i("QHVCPlayer", mObjTag, "seekReturn=" + r);
            }
        } finally {
            mPlayerLock.unlock();
        }

        if (ret) {
            // The monitor and the resolution-stop call with -4 run only after a seek reached the
            // engine, outside the lock.
            if (mPlayMonitor != null) {
                mPlayMonitor.stat(6, 0, 0, null);
            }
            switchResolutionStopInternal(-4);
        }

        return ret ? 0 : 1007;
    }

    @Override
    public int setDataSource(int playType, String sn, String bkupStr) {
        // The overloads chain: three arguments pass null options, four arguments pass "" private
        // data, and five arguments pass null rids to the six-argument form.
        return setDataSource(playType, sn, bkupStr, null);
    }

    @Override
    public int setDataSource(int playType, String sn, String bkupStr, String privateData, Map<String, Object> options) {
        return this.setDataSource(playType, null, sn, bkupStr, privateData, options);
    }

    @Override
    public int setDataSource(int playType, String sn, String bkupStr, Map<String, Object> options) {
        return setDataSource(playType, sn, bkupStr, "", options);
    }

    @Override
    public int setDataSource(int playType, String[] rids, String[] sources, int defaultIndex, String bkupStr, String privateData, Map<String, Object> options) {
        // Only play type 1 is accepted. rids and sources must be non-null and of equal length, and
        // defaultIndex must lie inside them; any failure returns 1006.
        if (playType != 1) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] playType != IQHVCPlayerAdvanced.PLAYTYPE_VOD");
            return 1006;
        }

        if (rids == null || sources == null) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] rid or sn is null");
            return 1006;
        }

        if (rids.length != sources.length) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] rid.length != sn.length");
            return 1006;
        }

        if (defaultIndex < 0 || defaultIndex >= sources.length) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] defaultIndex < 0 || defaultIndex >= sources.length");
            return 1006;
        }

        // A non-empty mSn means a source was already set, so a second call is refused.
        if (!TextUtils.isEmpty(mSn)) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] cannot call many times!");
            return 1006;
        }

        PlayerLogger.i("QHVCPlayer", mObjTag, "setDataSource. rids = " + Arrays.toString(rids) + ", sources = " + Arrays.toString(sources));
        mSourceRids = rids;
        mSource = sources;
        mSourceIndex = defaultIndex;
        // Delegates with the entry at defaultIndex: rids {"a","b"}, sources {"x","y"} and index 1
        // pass "b" and "y". The monitor is notified even when the result is not 0.
        int result = setDataSource(playType, rids[defaultIndex], sources[defaultIndex], bkupStr, privateData, options);
        if (mPlayMonitor != null) {
            mPlayMonitor.stat(2, defaultIndex, 0, sources);
        }
        return result;
    }

    @Override
    public void setDisplay(ILiveCloudDisplay display) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "setDisplay");
        // A null display is ignored and the current one is kept.
        if (display == null) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "display is null");
            return;
        }
        if (mDisplayList == null) {
            mDisplayList = new LinkedList<>();
        }
        // First display: it is added to the list and gets the player handle at once if mPlayerId
        // is set; otherwise firstSetDisplay marks it for later.
        if (mCurrentDisplay == null) {
            if (!find(display)) {
                mDisplayList.add(display);
            }
            mCurrentDisplay = display;
            if (mPlayerId != 0) {
                mCurrentDisplay.setHandle(mPlayerId);
            } else {
                firstSetDisplay = true;
            }
            return;
        }
        if (mCurrentDisplay != null) {
            // Switching to a display already in the list stops the old one and starts the new one
            // only if the first frame was already seen; it does not set the handle again.
            if (find(display)) {
                if (mCurrentDisplay == display) {
                    return;
                }
                mCurrentDisplay.stopRender();
                mCurrentDisplay = display;
                if (mFirstFrame) {
                    mCurrentDisplay.startRender();
                }
                return;
            }
            // A new display is appended and gets the handle, and it renders at once if the first
            // frame has already been seen.
            mCurrentDisplay.stopRender();
            mDisplayList.add(display);
            mCurrentDisplay = display;
            if (mPlayerId != 0) {
                mCurrentDisplay.setHandle(mPlayerId);
            }
            if (mFirstFrame) {
                mCurrentDisplay.startRender();
            }
        }
    }
    @Override
    public void setFilterValues(float brightValue, float contrastValue, float saturationValue) {
        // Filters apply only when settings exist, filtering is enabled and the filter mode is 0.
        if (mPlayerSettings == null) {
            return;
        }
        if (mPlayerSettings.getFilter_enable() == 0) {
            return;
        }
        if (mPlayerSettings.getFilter_mode() != 0) {
            return;
        }

        // Allowed ranges are brightness -0.2 to 0.35, contrast 0.9 to 1.6 and saturation 0.15 to
        // 2.0; any value outside returns silently, so the previous values stay.
        if (brightValue < -0.2f || brightValue > 0.35f) {
            return;
        }
        if (contrastValue < 0.9f || contrastValue > 1.6f) {
            return;
        }
        if (saturationValue < 0.15f || saturationValue > 2.0f) {
            return;
        }
        this.mUseFilter = true;
        this.mBrightnessValue = brightValue;
        this.mContrastValue = contrastValue;
        this.mSaturationValue = saturationValue;
        // The values are stored even when no EGL surface exists yet, and are pushed to the surface
        // only when it is present.
        if (mSurfaceTextureEGLSurface != null) {
            mSurfaceTextureEGLSurface.setFilterValues(mBrightnessValue, mContrastValue, mSaturationValue);
        }
    }

    @Override
    public int setFontConfig(String config) {
        // Logs without mObjTag and returns the subtitle manager's result unchanged.
        PlayerLogger.i("QHVCPlayer", "setFontConfig" + config);
        return this.mQHVCSubtitleManager.setFontConfig(config);
    }
    @Override
    public int setMute(boolean mute) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "setMute mMute=" + mMute + " mute=" + mute);
        // Setting the same value is a no-op. mMute is updated before the engine check, so the
        // value is kept even when 1007 is returned because the player is not ready.
        if (mMute == mute) {
            return 0;
        }
        mMute = mute;
        //播放器初始化后再设置
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null && mPlayerId != 0) {
                mPlayerControl.setMute(mute);
                return 0;
            } else {
                PlayerLogger.w("QHVCPlayer", mObjTag, "play not init.");
            }
        } finally {
            mPlayerLock.unlock();
        }
        return 1007;
    }

    @Override
    public void setOnAudioPCMListener(IQHVCPlayerAdvanced.OnAudioPCMListener onAudioPCMListener) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "call setOnAudioPCMListener = " + onAudioPCMListener);
        // 将监听到的信息丢给外层
        if (onAudioPCMListener == null) {//置位控制采集 线程的开与关
            // Passing null stops AAC recording only if a listener was set; a non-null listener
            // replaces the old one and starts recording.
            if (mListenerInfo.onAudioPCMListener != null) {
                stopRecordAAC();
                mListenerInfo.onAudioPCMListener = null;
            }
        } else {
            mListenerInfo.onAudioPCMListener = onAudioPCMListener;
            startRecordAAC();
        }
    }

    @Override
    public int setOnAudioVolumeListener(IQHVCPlayerAdvanced.OnAudioVolumeListener audioVolumeListener, long timeInterval) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "setOnAudioVolumeListener listener=" + audioVolumeListener + " period=" + timeInterval);
        // Only live streams may use the volume listener; others get 1007.
        if (!isLive()) {
            PlayerLogger.w("QHVCPlayer", mObjTag, "only support live!");
            return 1007;
        }

        mHandlerLock.lock();
        try {
            // A listener needs a positive period. Message 107 is removed before it is sent again,
            // so only one is ever pending; a null listener or a period of 0 or less clears both
            // fields and the message.
            if (audioVolumeListener != null && (timeInterval > 0)) {
                mListenerInfo.onAudioVolumeListener = audioVolumeListener;
                mListenerInfo.onAudioVolumePeriod = timeInterval;
                removeHandlerMsg(107);
                sendMsg(107);
            } else {
                mListenerInfo.onAudioVolumeListener = null;
                mListenerInfo.onAudioVolumePeriod = 0;
                removeHandlerMsg(107);
            }
        } finally {
            mHandlerLock.unlock();
        }
        return 0;
    }

    /**
     * Register a callback to be invoked when the status of a network cache of media framework has changed.
     */
    @Override
    public void setOnBufferingEventListener(IQHVCPlayer.OnBufferingEventListener l) {
        // These setters store the listener in mListenerInfo without locking; passing null clears
        // it.
        mListenerInfo.onBufferingEventListener = l;
    }

    /**
     * Register a callback to be invoked when the status of a network cache of media framework has changed.
     */
    @Override
    public void setOnBufferingUpdateListener(IQHVCPlayer.OnBufferingUpdateListener l) {
        mListenerInfo.onBufferingUpdateListener = l;
    }

    /**
     * Register a callback to be invoked when the end of a media source has been reached during playback.
     */
    @Override
    public void setOnCompletionListener(IQHVCPlayer.OnCompletionListener l) {
        mListenerInfo.onCompletionListener = l;
    }

    @Override
    public void setOnCustomizeSeiMetaListener(IQHVCPlayerAdvanced.OnCustomizeSeiMetaListener l) {
        mListenerInfo.onCustomizeSeiMetaListener = l;
    }
}

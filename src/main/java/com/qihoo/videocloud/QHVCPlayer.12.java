/*
 * Drives a video player that forwards decoder callbacks into a Handler-based event loop, where
 * each message number selects one job: relaying listener callbacks, polling audio volume, checking
 * whether to switch resolution, watching audio/video drift, repeating stats, and waiting for a
 * surface before the native engine starts. Several jobs reschedule themselves with sendMsgDelayed,
 * so they run as timed loops on the handler's looper. Reads and calls on mPlayerControl are
 * wrapped in mPlayerLock, and audio-volume rescheduling is wrapped in mHandlerLock. Fields shared
 * with other threads are volatile because the handler reads them without a lock.
 */
package com.qihoo.videocloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.resolution.QHVCPlayMonitor;
import com.qihoo.videocloud.resolution.QHVCResolutionMgr;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements PlayerCallback, so the same object receives engine callbacks and holds the switching
 * and sync state that the handler loops read and update.
 */
public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {
    private Context mContext;
    private String mObjTag = "";
    /**
     * Read without a lock from the handler thread. The volume and sync polls only query the engine
     * while this is 3.
     */
    private volatile int mCurrentState = 0;
    private PlayerControl mPlayerControl;
    /**
     * Wraps the handler's reads from mPlayerControl, such as the volume and cache-duration
     * queries.
     */
    private final ReentrantLock mPlayerLock = new ReentrantLock();
    /**
     * Held while the audio-volume poll decides whether to reschedule itself.
     */
    private final ReentrantLock mHandlerLock = new ReentrantLock();
    private long mPlayerId = 0L;
    private String[] mSource; // 可选的不同清晰度的地址列表
    private String mStreamType = "all";
    private volatile int mSourceIndex; // 码率index
    private volatile boolean mHwDecode = false;
    private boolean mInBackground = false;
    private boolean mIsSeek = false;
    private volatile boolean isResolutionAdapt;

    private PreStartStatus mPreStartStatus;

    private Surface mSurfaceRead;

    private ListenerInfo mListenerInfo;

    //switch resolution
    private volatile IQHVCPlayerAdvanced.QHVCSwitchResolutionListener switchResolutionListener;
    private volatile boolean isPlayComplete;
    private volatile boolean mIsSwitchFastCheck; // 首帧卡顿进行码率二次选择策略
    private volatile boolean mIsPrevSwitchFailed; // 上次码率切换是否失败
    /**
     * Counts automatic switches that land on the last index. It is capped at 2 and reset to 0
     * whenever a switch targets any other index.
     */
    private int mLastIndexSwitchTryCount; // 已经尝试了的lastIndex切换次数
    private volatile boolean isRecording;

    // av sync statistics
    private int avSyncStatisticsInterval;
    /**
     * How long, in ms, the drift must stay above avDiffWarningThreshold before the 111 loop
     * reports it. avSyncStatisticsInterval is the delay between samples.
     */
    private int avSyncStatisticsDuration;
    private int avDiffWarningThreshold;
    private long avSyncStatisticsStartTime;
    /**
     * The previous absolute drift sample. Comparing it with the threshold tells whether the
     * current warning window has just opened.
     */
    private int avSyncLastAvDiff;

    QHVCPlayMonitor mPlayMonitor;
    QHVCResolutionMgr mResolutionMgr;

    /**
     * Carries the arguments of a message 100 from the posting side to onPlayerMsgHandle on the
     * handler thread.
     */
    public static class PlayerMsg {
        public long playerId;
        public int command;
        public long para1;
        public long para2;
        public int user;

        public PlayerMsg(long playerId, int command, long para1, long para2, int user) {
            this.playerId = playerId;
            this.command = command;
            this.para1 = para1;
            this.para2 = para2;
            this.user = user;
        }
    }

    /**
     * Source-retained, so it exists only at compile time and is not kept in class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PlayerState {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface StatsKey {
    }

    /**
     * Runs every job on the looper it is given, so listener callbacks are delivered on that
     * looper's thread.
     */
    private class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Object object = msg.obj;
                    // Messages 100 without a PlayerMsg payload are dropped silently.
                    if (object != null && object instanceof PlayerMsg) {
                        PlayerMsg playerMsg = (PlayerMsg) object;
                        onPlayerMsgHandle(playerMsg.playerId, playerMsg.command, playerMsg.para1, playerMsg.para2,
                                playerMsg.user);
                    }
                    break;
                case 101:
                    mListenerInfo.onPreparedSafeCall();
                    break;
                case 102:
                    mListenerInfo.setOnProgressChangeSafeCall(msg.arg1, msg.arg2);
                    break;
                case 103:
                    mListenerInfo.onCompletionSafeCall();
                    break;
                case 104:
                    mListenerInfo.onBufferingUpdateSafeCall(msg.arg1);
                    break;
                case 105:
                    mListenerInfo.onInfoSafeCall(msg.arg1, msg.arg2);
                    break;
                case 106:
                    mListenerInfo.onErrorSafeCall(msg.arg1, msg.arg2);
                    break;
                case 107: {
                    int v = -1;
                    // Only the engine query is done under the lock. The listener call below runs
                    // outside it.
                    mPlayerLock.lock();
                    try {
                        if (mPlayerControl != null && mCurrentState == 3) {
                            v = mPlayerControl.getAudioVolumeHeight();
                        }
                    } finally {
                        mPlayerLock.unlock();
                    }

                    PlayerLogger.d("QHVCPlayer", mObjTag, "onAudioVolume v = " + v);

                    // A negative value means the engine was not queried, so no volume is reported.
                    if (v >= 0) {
                        try {
                            mListenerInfo.onAudioVolumeSafeCall(v);
                        } catch (Exception ignore) {
                        }
                    }

                    mHandlerLock.lock();
                    try {
                        if (mListenerInfo.onAudioVolumeListener != null &&
                                mListenerInfo.onAudioVolumePeriod > 0) {
                            // Clears any pending 107 before queueing the next one. Polling stops
                            // once the listener is removed or the period is not positive.
                            removeHandlerMsg(107);
                            sendMsgDelayed(107, mListenerInfo.onAudioVolumePeriod);
                        }
                    } finally {
                        mHandlerLock.unlock();
                    }
                }
                break;

                // first screen switch resolution check
                case 108: {
                    PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer do first screen switch resolution check.");
                    if (!mIsSwitchFastCheck) {
                        // The check runs at most once per arming, because the flag is cleared
                        // straight after this test.
                        return;
                    }
                    mIsSwitchFastCheck = false;
                    boolean doSwitch = false;

                    // Every guard must hold: playing, software decoding, in the foreground, not
                    // finished, not seeking, adaptation on, no recording, and a switch status of
                    // 0. mSourceIndex + 1 < mSource.length requires that the current index is not
                    // already the last one.
                    if (isPlaying() && !mHwDecode && !mInBackground && !isPlayComplete && !mIsSeek && isResolutionAdapt && mSource != null && mSourceIndex + 1 < mSource.length &&
                            mResolutionMgr != null && mResolutionMgr.getSwitchStatus() == 0 && mPlayMonitor != null && !isRecording) {
                        long cacheDuration = -1;
                        mPlayerLock.lock();
                        try {
                            if (mPlayerControl != null) {
                                cacheDuration = mPlayerControl.getCacheDuration();
                            }
                        } finally {
                            mPlayerLock.unlock();
                        }
                        PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer first screen switch resolution check. cache duration = " + cacheDuration);
                        // Chooses the target by cached duration. For 4 sources at index 0, a cache
                        // of 150 jumps to index 3 and a cache of 500 moves to index 1. A cache of
                        // 2000 or more, or -1 when there is no control, leaves the stream as is.
                        if (cacheDuration >= 0 && cacheDuration < 200) {
                            int indexLowest = mSource.length - 1;
                            if (indexLowest > 0 && indexLowest != mSourceIndex) { // 当indexLowest != mSourceIndex才能做切换
                                switchResolutionImpl(indexLowest, switchResolutionListener, true, true);
                                doSwitch = true;
                            }
                        } else if (cacheDuration >= 200 && cacheDuration < 2000) {
                            int indexUpper2LastIndex = mSourceIndex + 1;
                            if (indexUpper2LastIndex < mSource.length) {
                                switchResolutionImpl(indexUpper2LastIndex, switchResolutionListener, true, true);
                                doSwitch = true;
                            }
                        }
                    }

                    if (doSwitch) {
                        statsSwitch(true, "1");
                    }

                    break;
                }
                case 109: {
                    boolean doSwitch = false;
                    // Same guards as the first-screen check, plus
                    // mPlayMonitor.needSwitchResolution must return true.
                    if (isPlaying() && !mHwDecode && !mIsSeek && !mInBackground && !isPlayComplete && isResolutionAdapt && mSource != null && mSourceIndex + 1 < mSource.length &&
                            mResolutionMgr != null && mResolutionMgr.getSwitchStatus() == 0 && mPlayMonitor != null && mPlayMonitor.needSwitchResolution(mContext, true, false) && !isRecording) {
                        PlayerLogger.i("QHVCPlayer", mObjTag, "handler msg player auto switch resolution check.");
                        int nextIndex = mSourceIndex + 1;
                        // After a failed switch, one index is skipped unless that would pass the
                        // last index. With 4 sources and a failure: index 0 targets 2, and index 1
                        // targets 3.
                        if (mIsPrevSwitchFailed && nextIndex < mSource.length - 1) {
                            nextIndex += 1;
                        }
                        // Switches onto the last index are limited to two attempts. Any other
                        // target resets that count.
                        if (nextIndex == mSource.length - 1) {
                            if (mLastIndexSwitchTryCount >= 2) {
                                // 已经尝试了的lastIndex切换次数达到上限，
                                PlayerLogger.i("QHVCPlayer", mObjTag, "last index switch retry " +
                                        mLastIndexSwitchTryCount + " do nothing.");
                            } else {
                                // 已尝试的lastIndex切换次数自增
                                mLastIndexSwitchTryCount += 1;
                                // 检测到满足码率自动切换的条件，进行相关码率自动切换操作
                                switchResolutionImpl(nextIndex, switchResolutionListener, true, false);
                                doSwitch = true;
                            }
                        } else {
                            mLastIndexSwitchTryCount = 0;
                            // 检测到满足码率自动切换的条件，进行相关码率自动切换操作
                            switchResolutionImpl(nextIndex, switchResolutionListener, true, false);
                            doSwitch = true;
                        }
                    }

                    if (doSwitch) {
                        statsSwitch(true, "2");
                    }

                    // Repeats once a second for as long as adaptation stays enabled, whether or
                    // not a switch happened.
                    if (isResolutionAdapt) {
                        // Enter auto switch resolution check every 1 s
                        removeHandlerMsg(109);
                        sendMsgDelayed(109, 1000);
                    }

                    break;
                }
                case 110:
                    switchResolutionDo();
                    break;
                case 200:
                    statsLiveFixedTime();
                    // Reschedules unconditionally, so the 60-second stats loop never stops by
                    // itself.
                    sendMsgDelayed(200, 60 * 1000);
                    break;
                case 111: {
                    int value = 0;
                    try {
                        // The engine's drift may be signed. Its absolute value is compared with
                        // the threshold.
                        if (mPlayerControl != null && mCurrentState == 3) {
                            value = Math.abs(mPlayerControl.getAVSync(mPlayerId));
                        }
                    } catch (Exception e) {
                        PlayerLogger.w("QHVCPlayer", mObjTag, "QHVCPlayer avSync. " + e.getMessage());
                        // A thrown query leaves without rescheduling, so the 111 loop ends here.
                        break;
                    }
                    if (mPlayerControl != null && mCurrentState == 3) {
                        // 初始化统计的开始时刻
                        if (avSyncStatisticsStartTime == 0) {
                            avSyncStatisticsStartTime = System.currentTimeMillis();
                        }
                        // With a threshold of 100 and a duration of 3000, a jump from 80 to 150
                        // opens a window. Later samples above 100 keep the window. Once more than
                        // 3000 ms have passed, info (2018, 20001) is sent and a new window starts.
                        if (value > avDiffWarningThreshold) {
                            if (avSyncLastAvDiff <= avDiffWarningThreshold) {
                                avSyncLastAvDiff = value;
                                avSyncStatisticsStartTime = System.currentTimeMillis();
                                PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer avSync. av diff = "
                                        + value + ", current time = " + avSyncStatisticsStartTime);
                            } else {
                                if (System.currentTimeMillis() - avSyncStatisticsStartTime >
                                        avSyncStatisticsDuration) {
                                    PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer avSync. report msg. av not sync");
                                    mListenerInfo.onInfoSafeCall(2018, 20001);
                                    avSyncLastAvDiff = value;
                                    avSyncStatisticsStartTime = System.currentTimeMillis();
                                } else {
                                    avSyncLastAvDiff = value;
                                }
                            }
                        } else {
                            // Any sample at or under the threshold restarts the window from now.
                            avSyncLastAvDiff = value;
                            avSyncStatisticsStartTime = System.currentTimeMillis();
                        }
                    }
                    // Reschedules even when the state is not 3, so sampling continues until an
                    // exception ends it.
                    sendMsgDelayed(111, avSyncStatisticsInterval);
                    break;
                }
                case 112: {
                    PlayerLogger.i("QHVCPlayer", mObjTag, "[STATE_PREPARING] QHVCPlayer check if trigger query surface");
                    // Nothing more to do once the native engine no longer needs starting.
                    if (!mPreStartStatus.isNeedStartNativeEngine) {
                        break;
                    }
                    // An audio-only stream does not wait for a surface and starts the engine path
                    // at once.
                    if (TextUtils.equals(mStreamType, "audio")) {
                        checkIfStartNativeEngine("only_audio_trigger");
                        break;
                    }

                    // While no surface exists, info (2010, 20001) is raised every 50 ms. Once a
                    // surface is read or already set, the loop ends without rescheduling.
                    if (mSurfaceRead == null &&
                            !mPreStartStatus.isAlreadySetSurface) {
                        PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer trigger query surface");
                        mListenerInfo.onInfoSafeCall(2010, 20001);
                        // extend loop
                        removeHandlerMsg(112);
                        sendMsgDelayed(112, 50);
                        break;
                    }
                }

            }
        }
    }
}

/*
 * Wraps a native PlayerControl behind one shared lock and changes resolution by preparing a second
 * player, then swapping it in for the current one. A switch begins in switchResolutionImpl, which
 * checks the request, stops the current player's cache and picks a start position.
 * QHVCResolutionMgr then opens the second player and calls back with its position, which schedules
 * handler message 110. switchResolutionDo runs on that message and moves control, id, session and
 * display over to the second player. The resolution manager's status number (5, 6, 7, 8) and
 * mSourceIndexCache carry the state between these steps, and any failure goes through
 * switchResolutionStopInternal. The file also covers group membership, background rendering,
 * buffering logic and undistort settings.
 */
package com.qihoo.videocloud;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.Surface;
import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.videocloud.resolution.QHVCPlayMonitor;
import com.qihoo.videocloud.resolution.QHVCResolutionMgr;
import com.qihoo.videocloud.view.QHVCTextureView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {

    // Execution thread lock for global synchronization
    private final ReentrantLock mPlayerLock = new ReentrantLock();
    /**
     * Set to 4 right after a resolution swap, before start() is called on the new control.
     */
    private volatile int mCurrentState = 0;
    private PlayerSettings mPlayerSettings = null;//Player configuration instance
    private long mPlayerId = 0;
    private String mPlayUrl;
    private String mObjTag = "";
    private int mPlayMode = 1;

    private boolean mAddToGroup = false;
    private int mGroup = 0;
    private boolean mMute = false;
    private boolean mInBackground = false;
    private float mPlayBackRate = 1;

    private PlayerControl mPlayerControl;//Player control
    private NetHelper mNetHelper;

    private String[] mSource;  // Original stream resolution array
    private String[] mSourceRids;  // rids array
    private volatile int mSourceIndex; // Currently used resolution index
    private String mSessionId;
    private String mSessionIdInitValue;
    private String mChannelId;
    private String mSn;
    private Context mContext;
    private boolean mEnableUndistort = false;

    private QHVCSdkConfig mConfig;

    private EventHandler mEventHandler;

    private long mAverageBitrate = 0;
    private long mAverageFps = 0;

    private ILiveCloudDisplay mCurrentDisplay;

    private List<Runnable> mUseSwapSurfaceRunnables;

    private volatile boolean isRecording;
    private volatile boolean mHwDecode = false;
    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;
    private Surface mSurfaceRead;
    private SurfaceTexture mSurfaceTextCache;
    private SurfaceTexture mSurfaceTextureCheck;
    Map<String, Object> mMediaInfoMap;
    Map<String, Object> mStatsMap;
    private Timer mTimer;
    private TimerTask mTimerTask;

    private volatile IQHVCPlayerAdvanced.QHVCSwitchResolutionListener switchResolutionListener;

    private volatile boolean mIsSwitchFastCheck;
    private volatile boolean isResolutionAdapt;
    private volatile boolean mIsPrevSwitchFailed;

    QHVCResolutionMgr mResolutionMgr;
    QHVCPlayMonitor mPlayMonitor;

    /**
     * Index requested by the pending switch. It is copied into mSourceIndex only when the swap
     * succeeds, so mSourceIndex keeps naming the resolution that is actually playing while the
     * second player is being prepared.
     */
    private volatile int mSourceIndexCache;
    /**
     * Runs when message 110 fires. It does nothing unless the manager status is 5, which
     * onPlayerOpened sets, so a stale or repeated message after a stop or success is ignored. The
     * swap happens only while playing, in the foreground and not recording; in every other case
     * the error path tears the switch down.
     */
    private void switchResolutionDo() {
        PlayerLogger.d("QHVCPlayer", mObjTag, "switch resolution do");

        if (mPlayerControl == null) {
            return;
        }

        if (mResolutionMgr == null || mResolutionMgr.getSwitchStatus() != 5) {
            return;
        }

        // Drops any further queued copy of 110 so the swap is attempted once.
        removeHandlerMsg(110);

        // Status 6 marks the real swap as under way, so a second message 110 now fails the
        // status-5 check above.
        mResolutionMgr.updateStatus(6);
        int ret = -1;
        if (isPlaying() && !mInBackground && !isRecording) {
            ret = switchResolutionDoImpl();
            if (ret == 0) {
                switchResolutionSuccess(ret, mPlayUrl);
            }else{
                // Any non-zero result from the swap is reported as -1.
                ret = -1;
                switchResolutionError(ret, "real switch error");
            }
        } else {
            switchResolutionError(ret, "real switch error. invalid state");
        }
    }

    /**
     * Holds mPlayerLock for the whole handoff so no other locked call sees a half-swapped player.
     * The old player is muted and paused, and the texture surface is paused, so neither player's
     * frames or audio overlap during the switch. Stats for the old session are closed, the second
     * player's control, id and session are adopted, the display is rebound, and then playback
     * starts and is aligned. Returns 0 on success and -1 if the second player is incomplete or
     * playback stopped.
     */
    private int switchResolutionDoImpl() {
        int result = -1;

        mPlayerLock.lock();
        try {
            Logger.i("QHVCPlayer", mObjTag, "switch resolution begin");
            QHVCResolutionMgr.SecondPlayerInfo info = mResolutionMgr.getSecondPlayer();
            final long secondPlayerId = info.playerId;
            final PlayerControl secondPlayerCtrl = info.control;
            final int secondPlayerPos = info.position;
            final String secondPlayerUrl = info.url;
            final String sessionId = info.sessionId;
            // An incomplete second player returns -1 before the current player is touched, so
            // playback continues unchanged.
            if (mPlayerControl == null
                || secondPlayerId == 0
                || secondPlayerCtrl == null
                || secondPlayerUrl == null) {
                return result;
            }

            if (!isPlaying()) {
                return result;
            }

            // Position and mute are read before pausing, so the seek target and the restored mute
            // state reflect what the user had.
            final int curPos = getCurrentPosition();
            final boolean isMute = mMute;

            mPlayerControl.setMute(true);
            mPlayerControl.pause(-1);
            if (mCurrentDisplay instanceof QHVCTextureView) {
                ((QHVCTextureView) mCurrentDisplay).pauseSurface();
            }

            if (!TextUtils.isEmpty(mSessionId)) {
                QHVCPlayer.statsSessionStop(mSessionId, false, mHwDecode,
                    mMediaInfoMap, mStatsMap, mAverageBitrate, mAverageFps);
                // The averages are zeroed so the new session's stats start fresh.
                mAverageBitrate = 0;
                mAverageFps = 0;
            }

            final PlayerControl cacheFirstPlayerCtrl = mPlayerControl;

            mPlayerControl = secondPlayerCtrl;
            // The callback is cleared and then set to this object, so the second control's events
            // now arrive here as those of the primary player.
            mPlayerControl.setCallback(null);
            mPlayerId = secondPlayerId;
            mPlayerControl.setCallback(this);
            mSessionId = sessionId;

            // The display is rebound to the new player id so it renders the second player's
            // frames.
            mCurrentDisplay.setHandle(secondPlayerId);

            // Play mode and mute are applied again because they were set on the old control, not
            // on this one.
            setPlayMode(mPlayMode);

            mPlayUrl = secondPlayerUrl;
            mPlayerControl.setMute(isMute);
            mMute = isMute;

            // The pending index is committed here, and mSn and the net helper follow it.
            mSourceIndex = mSourceIndexCache;

            if (mSourceIndex >= 0
                && mSourceIndex < mSourceRids.length) {
                mSn = mSource[mSourceIndex];
            }

            if (mNetHelper != null && mSourceRids != null &&
                    mSourceIndex >= 0 && mSourceIndex < mSourceRids.length) {
                mNetHelper.setDataSource(mSourceRids[mSourceIndex], mSource[mSourceIndex]);
            }
            mCurrentState = 4;
            start();
            if (curPos >= 0) {
                // Example: second player at 10300 ms and current at 10000 ms gives diff 300, which
                // is over 200, so it seeks to 10000. A diff of 150 skips the seek.
                int diff = secondPlayerPos - curPos;
                if (Math.abs(diff) > 200) {
                    Logger.e("QHVCPlayer", mObjTag, "do seekTo. position: "
                        + curPos + " second player position: " + secondPlayerPos
                        + " diff: " + diff);
                    mPlayerControl.seekTo(curPos, true);
                }
            }

            if (mCurrentDisplay instanceof QHVCTextureView) {
                ((QHVCTextureView) mCurrentDisplay).resumeSurface();
            }

            // The background flag is pushed again because the new control never received it.
            if (mInBackground) {
                mPlayerControl.setInBackground(mInBackground);
            }

            result = 0;
            PlayerLogger.d("QHVCPlayer", mObjTag, "second player playing... index = " + mSourceIndex);
            // Close the previous player off the calling thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Takes the same lock, so the old control is closed only after the enclosing
                    // method releases mPlayerLock in its finally block.
                    mPlayerLock.lock();
                    try {
                        if (cacheFirstPlayerCtrl != null) {
                            PlayerLogger.d("QHVCPlayer", mObjTag, "release switch. first player close: "
                                + String.valueOf(cacheFirstPlayerCtrl));
                            cacheFirstPlayerCtrl.close(0);
                        }
                    } finally {
                        mPlayerLock.unlock();
                    }
                }
            }).start();
            Logger.i("QHVCPlayer", mObjTag, "switch resolution end");
        } finally {
            mPlayerLock.unlock();
        }

        return result;
    }

    /**
     * Stops a switch that is in progress with reason -100, then reports a failed switch (3, -1) to
     * the monitor. When no switch is running, only the monitor stat is recorded.
     */
    private void switchResolutionError(int err, String msg) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "switch resolution failed. " +err+" "+msg);
        if (mResolutionMgr != null && !mResolutionMgr.isUnStart()) {
            switchResolutionStopInternal(-100);
        }

        if (mPlayMonitor != null) {
            mPlayMonitor.stat(3, -1, 0, null);
        }
    }

    /**
     * Checks run in a fixed order, and the first one that fails calls listener.onError and
     * returns: hardware decode, index range, not playing, monitor veto, switch already running.
     * Only after all of them pass does it call onPrepare, stop the cache under the lock and
     * compute the position for the second player to start from.
     */
    private void switchResolutionImpl(int index, QHVCSwitchResolutionListener listener, boolean isAdapt, boolean isErrReported) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "switch resolution impl. index: " + index + " isAdapt: " + isAdapt);
        mIsSwitchFastCheck = false;

        if (mHwDecode) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "failed. not support hw decode");
            if (listener != null) {
                listener.onError(-1,  "not support hw decode");
            }
            return;
        }

        // An index equal to the current one is rejected as well. Example: with 3 sources, index 3
        // fails because it is greater than 2.
        if (mSource == null || index < 0 || index > mSource.length - 1 || mSourceIndex == index) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "switch failed. invalid param"
                +" source = "+mSource
                +", index = "+index
                +", currentIndex = "+mSourceIndex);
            if (listener != null) {
                listener.onError(-1, "invalid param");
            }
            return;
        }

        if (!isPlaying()) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "failed. player not in playing...");
            if (listener != null) {
                listener.onError(-1,  "player not in playing...");
            }
            return;
        }

        if (mPlayMonitor != null) {
            if (!mPlayMonitor.needSwitchResolution(mContext, isAdapt, isErrReported)) {
                PlayerLogger.i("QHVCPlayer", mObjTag, "failed. not need switch");
                if (listener != null) {
                    listener.onError(-1,  "");
                }
                return;
            }
        }

        // Only one switch can run at a time; a manager that has already started blocks a new
        // request.
        if (mResolutionMgr != null && !mResolutionMgr.isUnStart()) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "failed. switch resolution doing...");
            if (listener != null) {
                listener.onError(-1,  "switch resolution doing...");
            }
            return;
        }

        if (listener != null) {
            listener.onPrepare();
        }

        int curPositionMs = getCurrentPosition();
        long timestampMs[] = new long[1];
        long cacheDuration = 0;
        int ret = -1;
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                cacheDuration = mPlayerControl.getCacheDuration();
            }
            // stopCache fills timestampMs[0]. A return of 0 is treated as success below.
            ret = mPlayerControl.stopCache(timestampMs, 1);
        } finally {
            mPlayerLock.unlock();
        }

        PlayerLogger.i("QHVCPlayer", mObjTag, "stop cache. ret: " + ret + " timestamp: " + timestampMs[0]);
        // In adaptive mode the stopCache timestamp is used as the start position, falling back to
        // the current position when it is negative. A failed stopCache aborts with -2 and resets
        // the monitor stats.
        if (isAdapt) {
            if (ret == 0) {
                if (timestampMs[0] >= 0) {
                    curPositionMs = (int)timestampMs[0];
                } else {
                    curPositionMs = getCurrentPosition();
                }
            } else {
                if (listener != null) {
                    listener.onError(-2,  "stop cache failed! " + ret);
                }
                if (mPlayMonitor != null) {
                    mPlayMonitor.resetStat();
                }
                return;
            }
        } else {
            // In manual mode the position moves ahead by 5000 ms scaled by rate, but only when the
            // cache holds more than that. Example: rate 1.5 gives 7500; with 9000 ms cached, 20000
            // becomes 27500, and with 6000 ms cached it stays 20000.
            int llevel = (int)(mPlayBackRate * 5000);
            if (cacheDuration > llevel) {
                curPositionMs += llevel;
            }
        }
        switchResolutionImplP2pConvertUrl(index, listener, curPositionMs, 0);
    }

    private void switchResolutionImplP2pConvertUrl(final int index,
                                                   final QHVCSwitchResolutionListener listener,
                                                   final int switchPosition,
                                                   long timeuse) {

        // An index above the range logs and returns without telling the listener.
        if (index > mSource.length - 1) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "switchResolutionBeginProxy index error!!!");
            return;
        }

        String url = mSource[index];
        switchResolutionStart(index, listener, switchPosition, timeuse, url);
    }

    /**
     * The counter key comes from the isResolutionAdapt field, not from the isAdapt argument of
     * switchResolutionImpl. The pending index and listener are stored before the manager starts,
     * because the callbacks and the later swap read them.
     */
    private void switchResolutionStart(int index,
                                       QHVCSwitchResolutionListener listener,
                                       int switchPosition,
                                       final long switchTimeMillis,
                                       String url) {
        statsCount(isResolutionAdapt?"sra":"srm");
        PlayerLogger.i("QHVCPlayer", mObjTag, "switch begin. index: " + index + " curPos: " + getCurrentPosition() + " switchPos: " + switchPosition + " switchTimeMillis: " + switchTimeMillis);
        mSourceIndexCache = index;
        switchResolutionListener = listener;
        mResolutionMgr.switchResolution(mContext, this, mConfig, mChannelId, mSessionIdInitValue,
                mPlayerSettings, index, url, switchPosition, new QHVCResolutionMgr.OnSwitchListener() {

                    @Override
                    public void onError(int ret, String msg) {
                        switchResolutionError(ret, msg);
                    }

                    @Override
                    public void onPlayerOpened(long playerId, PlayerControl playerControl,
                                               int position, String sessionId) {

                        // Status 5 lets switchResolutionDo accept message 110. If the player is
                        // paused, the switch is stopped. If it is playing, the swap is scheduled
                        // for when the current player reaches the second player's position.
                        statsCount("seq");

                        if (mResolutionMgr != null) {
                            mResolutionMgr.updateStatus(5);
                        }

                        if (mEventHandler == null || mPlayerControl == null) {
                            switchResolutionError(-1, "");
                            return;
                        }

                        if (isPaused()) {
                            switchResolutionStopInternal(-100);
                            return;
                        }

                        if (isPlaying()) {
                            long delay = 0;
                            long curPos = getCurrentPosition();
                            delay = position - curPos;

                            if (!isDefaultPlayBackRate(mPlayBackRate)) {
                                PlayerLogger.i("QHVCPlayer", mObjTag, "playback rate: " + mPlayBackRate + " old delay: " + delay);
                                // Wall-clock delay shrinks as rate rises. Example: position 12000,
                                // current 10000, rate 2 gives (12000 - 10000) / 2 = 1000 ms. A
                                // delay of zero or less sends the message at once.
                                delay = (int)((float)delay / mPlayBackRate);
                            }
                            PlayerLogger.i("QHVCPlayer", mObjTag, "second player pos: "
                                + position+ " current pos: " + curPos
                                + "real switch delay: " + delay);

                            if (delay > 0) {
                                sendMsgDelayed(110, delay);
                            } else {
                                sendMsgDelayed(110, 0);
                            }
                        } else {
                            switchResolutionError(-1, "");
                            return;
                        }
                    }
                }, isResolutionAdapt, switchTimeMillis, mPlayBackRate);
    }

    /**
     * Does nothing unless a switch is in progress, and always returns 0. It marks
     * mIsPrevSwitchFailed, counts an error, cancels message 110, sets status 8 and destroys the
     * manager's work. The listener then gets -2, and the current player's cache, which
     * switchResolutionImpl stopped, is resumed.
     */
    private int switchResolutionStopInternal(final int reason) {
        if (mResolutionMgr != null && !mResolutionMgr.isUnStart()) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "stop switch rsolution. reason: " + reason);

            mIsPrevSwitchFailed = true;
            statsCount(isResolutionAdapt?"sra_er":"srm_er");
            removeHandlerMsg(110);
            if (mResolutionMgr != null && !mResolutionMgr.isUnStart()) {
                mResolutionMgr.updateStatus(8);
                // Destroy runs on the event handler thread. From other threads it is posted to the
                // front of the queue so it runs before messages already waiting.
                if (isEventHandlerThread()) {
                    mResolutionMgr.destory(reason);
                } else {
                    postAtFrontOfQueueMsg(new Runnable() {
                        @Override
                        public void run() {
                            mResolutionMgr.destory(reason);
                        }
                    });
                }
            }

            if (mPlayMonitor != null) {
                mPlayMonitor.resetStat();
            }
            if (switchResolutionListener != null) {
                switchResolutionListener.onError(-2, "stop reason: " + reason);
            }

            mPlayerLock.lock();
            try {
                if (mPlayerControl != null) {
                    // Undoes stopCache from switchResolutionImpl so the current player keeps
                    // buffering.
                    int ret = mPlayerControl.resumeCache();
                    PlayerLogger.i("QHVCPlayer", mObjTag, "id: " + mPlayerId + " resumme cache ret: " + ret);
                }
            } finally {
                mPlayerLock.unlock();
            }
        }
        return 0;
    }

    /**
     * A URL that differs from the committed source is only logged, never treated as failure. It
     * sets status 7 and clears the manager's values. The listener receives onStart and then
     * onSuccess with the committed index and its source.
     */
    private void switchResolutionSuccess(int ret, String url) {

        PlayerLogger.i("QHVCPlayer", mObjTag, "switch resolution suc. idx:" + mSourceIndex + " url: " + mSource[mSourceIndex]);
        if (url == null || !url.equals(mSource[mSourceIndex])) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "switch resolution success. url not match!!!");
        }

        if (mResolutionMgr!= null) {
            mResolutionMgr.updateStatus(7);
        }

        if (mResolutionMgr != null) {
            mResolutionMgr.resetValue();
        }

        // The rate is applied again and media info refreshed only when isDefaultPlayBackRate holds
        // for mPlayBackRate.
        if (isDefaultPlayBackRate(mPlayBackRate)) {
            mPlayerLock.lock();
            try {
                if (mPlayerControl != null) {
                    mPlayerControl.setPlayBackRate(mPlayBackRate);
                    mMediaInfoMap = getMediaInformation();
                }
            } finally {
                mPlayerLock.unlock();
            }
        }

        if (switchResolutionListener != null) {
            switchResolutionListener.onStart();
            switchResolutionListener.onSuccess(mSourceIndex, mSource[mSourceIndex]);
        }

        if (mPlayMonitor != null) {
            mPlayMonitor.stat(3, 0, 0, null);
        }
    }

    /**
     * Both references are set to null after cancelling, so a second call does nothing.
     */
    private void unInitTimer() {
        if (mTimer != null) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "unInitTimer");
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    private boolean mUseSwapSurface;
    /**
     * On the first call only, the surface is detached, the flag is set, and the cached textures
     * and read Surface are dropped under the object monitor. After that, the task is queued in a
     * lazily created list when there is no EGL surface or its first frame is not yet available.
     * Otherwise the task is neither queued nor run here.
     */
    private void useSwapSurface(String url, Runnable task) {
        if (!mUseSwapSurface) {
            setSurface(url, null);
            synchronized (this) {
                mUseSwapSurface = true;
                mSurfaceTextureCheck = null;
                mSurfaceTextCache = null;
                if (mSurfaceRead != null) {
                    mSurfaceRead.release();
                    mSurfaceRead = null;
                }
            }
        }

        if (mSurfaceTextureEGLSurface == null || !mSurfaceTextureEGLSurface.isFirstFrameAvailable()) {
            if (task != null) {
                if (mUseSwapSurfaceRunnables == null) {
                    mUseSwapSurfaceRunnables = new ArrayList<Runnable>();
                }
                mUseSwapSurfaceRunnables.add(task);
            }
        }
    }

    /**
     * With a player present, it joins the group only when the settings report open_addgroup equal
     * to 1. Without a player, the group is stored in mAddToGroup and mGroup instead. Always
     * returns 0.
     */
    @Override
    public int addToGroup(final int group) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "call addToGroup=" + group);

        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                int open_addgroup = 0;
                if (mPlayerSettings != null) {
                    open_addgroup = mPlayerSettings.getOpen_addgroup();
                }

                if (open_addgroup == 1) {
                    PlayerLogger.i("QHVCPlayer", mObjTag, "do addToGroup=" + group);
                    mPlayerControl.addToGroup(group);
                }
            } else {
                // Remember the group until the player is created
                mAddToGroup = true;
                mGroup = group;
            }
        } finally {
            mPlayerLock.unlock();
        }

        return 0;
    }

    /**
     * Returns 1007 when no player exists. The background flag is stored and passed to the control
     * before the session check, so with an empty session the flag still applies and 1007 is
     * returned without any stats call.
     */
    @Override
    public int disableRender(final boolean isBackground) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "disableRender=" + isBackground);
        mPlayerLock.lock();
        try {
            if (mPlayerControl == null || mPlayerId == 0) {
                PlayerLogger.w("QHVCPlayer", mObjTag, "player not init.");
                return 1007;
            }

            mInBackground = isBackground;
            mPlayerControl.setInBackground(isBackground);
            if (TextUtils.isEmpty(mSessionId)) {
                return 1007;
            }
            if (isBackground) {
                Stats.userBackground(mSessionId);
            } else {
                Stats.userForeground(mSessionId);
            }
        } finally {
            mPlayerLock.unlock();
        }

        return 0;
    }

    @Override
    public int enableBufferingLogic(boolean enable) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "enableBufferingLogic enable=" + enable);

        mPlayerLock.lock();
        try {
            if (mPlayerControl != null && mPlayerId != 0) {
                // The boolean is passed as 1 or 0. Without a started player, 1007 is returned.
                mPlayerControl.enableBufferingLogic(mPlayerId, enable ? 1 : 0);
                return 0;
            }

            PlayerLogger.w("QHVCPlayer", mObjTag, "enableBufferingLogic set fail. native engine not start!");
        } finally {
            mPlayerLock.unlock();
        }

        return 1007;
    }

    @Override
    public void enableUndistort(boolean enable) {
        // The flag is kept in mEnableUndistort and pushed to the EGL surface only if one exists at
        // this moment.
        mEnableUndistort = enable;
        if (mSurfaceTextureEGLSurface != null) {
            mSurfaceTextureEGLSurface.enableUndistort(mEnableUndistort);
        }
    }
}

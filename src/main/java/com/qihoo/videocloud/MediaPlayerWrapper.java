/*
 * Adapts Android's MediaPlayer to the IQHVCPlayerAdvanced interface, for on-demand playback only.
 * It keeps its own copy of the MediaPlayer lifecycle state under mStateLock and checks that copy
 * before each player call, so a call in the wrong state returns an error code instead of throwing.
 * The normal call order is setDataSource, then prepareAsync (which installs the MediaPlayer
 * callbacks), then start. start launches a one-second Timer whose ticks post progress, and on old
 * API levels simulated rendering-start events, to an EventHandler on the main looper. Video goes
 * into a Surface created through SurfaceTextureEGLSurface from setSurface, and stop and release
 * tear that chain down again.
 */
package com.qihoo.videocloud;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Instances come only from the protected constructor, which creates the MediaPlayer at once, so a
 * new wrapper is in STATE_IDLE with a live player.
 */
final class MediaPlayerWrapper implements IQHVCPlayerAdvanced {

    private static final String TAG = "MediaPlayerWrapper";

    /**
     * Wrapper copy of the MediaPlayer lifecycle. Each value is also an index into PLAYER_STATES,
     * so the constants and that array must keep the same order and the same count of ten entries,
     * 0 through 9.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_STOPPED = 6;
    private static final int STATE_PLAYBACK_COMPLETED = 7;
    private static final int STATE_END = 8;
    private static final int STATE_ERROR = 9;

    /**
     * Has no members and source retention, so it only marks int parameters that carry one of the
     * state constants and does nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface MediaPlayerState {
    }

    /**
     * Log names indexed by state constant; getPlayerStateStr bounds-checks the index before
     * reading.
     */
    private static final String[] PLAYER_STATES = {
            "IDLE",
            "INITIALIZED",
            "PREPARING",
            "PREPARED",
            "STARTED",
            "PAUSED",
            "STOPPED",
            "PLAYBACK_COMPLETED",
            "END",
            "ERROR"
    };

    /**
     * Posted to EventHandler to deliver the buffering-stop and first-frame callbacks when
     * MediaPlayer itself does not report rendering start. Two paths post it: the old-API polling,
     * and the EGL helper's first-frame callback in setSurface.
     */
    private static final int MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START = 1000;

    /**
     * Polling message for API levels below 17: re-posted every 200 ms until a positive playing
     * position shows that video has started.
     */
    private static final int MSG_QUERY_PLAYING_POSITION = 1001;
    private static final int CONSTANT_MSG_QUERY_PLAYING_POSITION_DELAY = 200;

    /**
     * Carries duration in arg1 and position in arg2 from the timer thread to the main thread.
     */
    private static final int MSG_PROGRESS_CHANGE = 1002;

    /**
     * Guards every access to mMediaPlayer, which release() sets to null from another thread. Each
     * method therefore checks for null again after taking the lock. State fields are guarded
     * separately by mStateLock, through the getter and setter.
     */
    private final ReentrantLock mMediaPlayerLock = new ReentrantLock();

    /**
     * Monitor for mPlayerState and mPlayerStateStr only. It is separate from mMediaPlayerLock, so
     * the state can be read while another thread holds the player lock.
     */
    private final Object mStateLock = new Object();

    private MediaPlayer mMediaPlayer;

    /**
     * Created on the main looper by startTimer and set to null by release. Every post goes through
     * mHandlerLock and a null check, because release may clear it from another thread.
     */
    private EventHandler mHandler;

    /**
     * mTimer and mTimerTask are set and cleared together. Both non-null means the progress timer
     * is running, which startTimer uses to avoid scheduling a second one.
     */
    private Timer mTimer;

    private TimerTask mTimerTask;

    /**
     * True from prepareAsync until onPrepared; used to drop a 100 percent buffering update that
     * arrives during preparation.
     */
    private boolean mPreparing = false;

    /**
     * Always written together with mPlayerStateStr inside setPlayerState.
     */
    private int mPlayerState = STATE_IDLE;

    private String mPlayerStateStr = PLAYER_STATES[STATE_IDLE];

    /**
     * mMute and mVolume are kept apart. Muting writes 0 to the player while mVolume keeps the
     * level, so unmuting can restore it.
     */
    private boolean mMute = false;

    private float mVolume = 1.0f;

    /**
     * Starts at 0 and is filled from the MediaPlayer hash code the first time getPlayerId runs.
     * getHandle returns it as is, so listeners get 0 until getPlayerId has been called. release
     * resets it.
     */
    private int mPlayerId = 0;

    /**
     * Start position from the position option of setDataSource. onPrepared seeks to it only when
     * it is greater than 0.
     */
    private int mSeekToInitValue = 0;

    /**
     * Set by the first successful start. isPaused requires it, so a player that was prepared but
     * never started is not reported as paused.
     */
    private boolean mPlayedAtLeastOnce = false;

    /**
     * Only values 0 to 2 from the renderMode option are stored; the field is read back by
     * getRenderMode and reset to 0 by release.
     */
    private int mRenderMode = 0;

    /**
     * mSurfaceTextCache holds the last non-null texture given to setSurface. mSurface is released
     * and cleared only in release.
     */
    private SurfaceTexture mSurfaceTextCache = null;
    private Surface mSurface = null;

    /**
     * All sources from the multi-source setDataSource; stop cancels a P2P task for each of them.
     */
    private String[] mSource;
    /**
     * Surface built over the texture reported by the EGL helper's onSurfaceTextureCreated, and the
     * one MediaPlayer decodes into. It is released when that texture is destroyed, and in stop and
     * release.
     */
    private Surface mSurfaceRead = null;

    /**
     * Last texture passed to setSurface, null included; it lets two null textures in a row return
     * early.
     */
    private SurfaceTexture mSurfaceTextureCheck = null;

    /**
     * Passed to the EGL helper on each non-null setSurface.
     */
    private float mBrightnessValue = 0.0f;
    private float mContrastValue = 1.0f;
    private float mSaturationValue = 1.0f;


    /**
     * Handed to SurfaceTextureEGLSurface.init when the helper is created; release clears it.
     */
    private SurfaceRenderListener mSurfaceRenderListener;

    /**
     * Created lazily by the first setDataSource that reaches MediaPlayer.setDataSource without
     * throwing.
     */
    private NetHelper mNetHelper;

    /**
     * Viewport last given to setSurfaceViewport, applied again to the helper each time a non-null
     * texture arrives.
     */
    private int mSurfaceX;
    private int mSurfaceY;
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    /**
     * Guards creating, posting to and clearing mHandler across the timer thread, the main thread
     * and caller threads.
     */
    private final ReentrantLock mHandlerLock = new ReentrantLock();

    /**
     * mQueryPlayingPosition marks that old-API polling was started. mNotifyVideoRenderingMsg marks
     * that the simulated rendering message was queued. Each is set at most once per session, and
     * release resets both.
     */
    private boolean mQueryPlayingPosition = false;
    private boolean mNotifyVideoRenderingMsg = false;
    /**
     * Read and written from the MediaPlayer callback, the main handler and caller threads, so they
     * are volatile. mReceiveRenderMsg makes the two first-frame info callbacks fire once per
     * session. mVideoBuffering starts true, so the first rendering start also reports
     * onBufferingStop.
     */
    private volatile boolean mReceiveRenderMsg = false;
    private volatile boolean mVideoBuffering = true;

    /**
     * Only creates the player. Its callbacks are attached later, in prepareAsync.
     */
    protected MediaPlayerWrapper() {
        String tag = "MediaPlayerWrapper construction";
        mMediaPlayerLock.lock();
        try {
            PlayerLogger.i(TAG, tag);
            mMediaPlayer = new MediaPlayer();
        } finally {
            mMediaPlayerLock.unlock();
        }
    }

    // getter
    private int getHandle() {
        return mPlayerId;
    }

    private int getPlayerState() {
        synchronized (mStateLock) {
            return mPlayerState;
        }
    }

    /**
     * An out-of-range value yields an empty string rather than an exception.
     */
    private String getPlayerStateStr(@MediaPlayerState int playerState) {
        if (playerState < 0 || playerState >= PLAYER_STATES.length) {
            return "";
        }
        return PLAYER_STATES[playerState];
    }

    /**
     * Attaches seven MediaPlayer callbacks. Each one logs and forwards to the matching interface
     * listener with getHandle() as the first argument. The lock is reentrant, so prepareAsync can
     * call this while it already holds mMediaPlayerLock.
     */
    private void initListener() {
        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        PlayerLogger.d(TAG, "onPrepared");

                        // The state must be PREPARED before the seek and mute below: seekTo and
                        // setMute both refuse STATE_PREPARING.
                        setPlayerState(STATE_PREPARED);
                        mPreparing = false;

                        // 设置选项 position / mute
                        if (mSeekToInitValue > 0) {
                            seekTo(mSeekToInitValue);
                        }
                        if (mMute) {
                            setMute(mMute);
                        }

                        if (null != mOnPreparedListener) {
                            mOnPreparedListener.onPrepared();
                        }
                    }
                });

                mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        PlayerLogger.d(TAG, "onSeekComplete");
                        if (null != mOnSeekCompleteListener) {
                            mOnSeekCompleteListener.onSeekComplete(getHandle());
                        }
                    }
                });

                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        PlayerLogger.d(TAG, "onCompletion");

                        // MediaPlayer can report completion after an error when the error listener
                        // returns false. That completion is ignored here, so the state stays
                        // ERROR.
                        int playerState = getPlayerState();
                        if (playerState != STATE_ERROR) {
                            setPlayerState(STATE_PLAYBACK_COMPLETED);
                            if (mOnCompletionListener != null) {
                                mOnCompletionListener.onCompletion(getHandle());
                            }
                        } else {
                            PlayerLogger.w(TAG, "in error state receive complete msg, do nothing.");
                        }
                    }
                });

                mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        PlayerLogger.d(TAG, "onInfo" + ". what: " + what + " extra: " + extra);

                        switch (what) {
                            // Clears buffering and reports onBufferingStop if buffering was on. It
                            // then sends the two fixed info codes, but only the first time per
                            // session. The simulated message in EventHandler tests the same flags,
                            // so whichever of the real and simulated events arrives first
                            // delivers, and the other finds the flags already set.
                            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                                if (mVideoBuffering) {
                                    PlayerLogger.i(TAG, "receive MEDIA_INFO_VIDEO_RENDERING_START onBufferingStop");
                                    mVideoBuffering = false;
                                    if (mOnBufferingEventListener != null) {
                                        mOnBufferingEventListener.onBufferingStop(getHandle());
                                    }
                                }

                                if (!mReceiveRenderMsg) {
                                    mReceiveRenderMsg = true;
                                    if (null != mOnInfoListener) {
                                        PlayerLogger.i(TAG, "live first start.");
                                        mOnInfoListener.onInfo(getHandle(), 2001, 20001);

                                        PlayerLogger.i(TAG, "device render first frame.");
                                        mOnInfoListener.onInfo(getHandle(), 2012, 20001);
                                    }
                                }
                                break;
                            }
                            // Raising the flag makes the next BUFFERING_END or rendering start
                            // report onBufferingStop exactly once.
                            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                mVideoBuffering = true;
                                if (null != mOnBufferingEventListener) {
                                    mOnBufferingEventListener.onBufferingStart(getHandle());
                                }
                                break;
                            // Reports stop only if the flag is still set, so a rendering start
                            // that already reported stop is not followed by a second report.
                            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                if (mVideoBuffering) {
                                    mVideoBuffering = false;
                                    if (null != mOnBufferingEventListener) {
                                        mOnBufferingEventListener.onBufferingStop(getHandle());
                                    }
                                }
                                break;
                            // Any other info code is passed through unchanged. Rendering start and
                            // buffering events are never passed on in raw form.
                            default:
                                if (null != mOnInfoListener) {
                                    mOnInfoListener.onInfo(getHandle(), what, extra);
                                }
                                break;

                        }
                        return true;
                    }
                });

                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        PlayerLogger.w(TAG, "onError" + ". what: " + what + " extra: " + extra);
                        // The ERROR state makes every state-checked method refuse from now on. The
                        // user listener's return value goes back to MediaPlayer. Without a
                        // listener false is returned, which lets MediaPlayer follow with
                        // completion, and onCompletion ignores that.
                        setPlayerState(STATE_ERROR);
                        if (null != mOnErrorListener) {
                            return mOnErrorListener.onError(getHandle(), what, extra);
                        }
                        return false;
                    }
                });

                mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        PlayerLogger.d(TAG, "onVideoSizeChanged" + ". width: " + width + " height: " + height);

                        if (null != mOnVideoSizeChangedListener) {
                            mOnVideoSizeChangedListener.onVideoSizeChanged(getHandle(), width, height);
                        }
                    }
                });

                mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        PlayerLogger.d(TAG, "onBufferingUpdate" + ". percent: " + percent);
                        if (mOnBufferingUpdateListener != null) {
                            // Clamps to 0 to 100; for example, 105 becomes 100 and -3 becomes 0.
                            if (percent < 0) {
                                percent = 0;
                            } else if (percent > 100) {
                                percent = 100;
                            }
                            // While preparing, a 100 percent report is dropped; other values still
                            // pass.
                            if (mPreparing && percent == 100) {
                                PlayerLogger.w(TAG, "onBufferingUpdate(100) invoked while in " + "preparing state - ignoring");
                            } else {
                                mOnBufferingUpdateListener.onBufferingUpdate(getHandle(), percent);
                            }
                        }
                    }
                });
            }
        } finally {
            mMediaPlayerLock.unlock();
        }
    }

    /**
     * Any play type other than PLAYTYPE_VOD logs as LIVE.
     */
    private String playTypeStr(int playType) {
        return playType == PLAYTYPE_VOD ? "VOD" : "LIVE";
    }

    private void setPlayerState(@MediaPlayerState int playerState) {
        synchronized (mStateLock) {
            mPlayerState = playerState;
            mPlayerStateStr = getPlayerStateStr(playerState);
            PlayerLogger.i(TAG, "setPlayerState: " + mPlayerStateStr);
        }
    }

    /**
     * Called from each timer tick with a position of 0 or more, and does nothing on API 17 and
     * above. A positive position posts the simulated rendering message once. A position of 0
     * starts the 200 ms polling once, and EventHandler carries on with it. Example: a tick at
     * position 0 starts polling; a poll at position 350 sets mNotifyVideoRenderingMsg and posts
     * the message, so later ticks return early. duration is not used.
     */
    private void simulateMediaPlayerMsg(int duration, int position) {
        // below API 17 there is no MEDIA_INFO_VIDEO_RENDERING_START
        if (Build.VERSION.SDK_INT < 17) {
            if (position > 0) {
                if (mNotifyVideoRenderingMsg) {
                    return;
                }
                // The flag is set before the listener check, so with no info listener the
                // simulation is still counted as done and never retried.
                mNotifyVideoRenderingMsg = true;

                if (mOnInfoListener == null) {
                    return;
                }

                mHandlerLock.lock();
                try {
                    if (mHandler != null) {
                        PlayerLogger.i(TAG, "query video rending status start. position: " + position);
                        mHandler.obtainMessage(MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START).sendToTarget();
                    }
                } finally {
                    mHandlerLock.unlock();
                }
            } else {
                if (mNotifyVideoRenderingMsg || mQueryPlayingPosition) {
                    return;
                }
                mQueryPlayingPosition = true;
                mHandlerLock.lock();
                try {
                    if (mHandler != null) {
                        PlayerLogger.i(TAG, "query playing position start.");
                        mHandler.sendEmptyMessageDelayed(MSG_QUERY_PLAYING_POSITION, CONSTANT_MSG_QUERY_PLAYING_POSITION_DELAY);
                    }
                } finally {
                    mHandlerLock.unlock();
                }
            }
        }
    }

    /**
     * Runs only when no timer exists. Resuming after pause therefore keeps the first timer and
     * handler, and pause never stops the timer; a tick while not playing just returns. The first
     * run is immediate, then once every 1000 ms on the Timer thread. Results are posted to the
     * main looper, so listeners run on the main thread.
     */
    private void startTimer() {
        if (mTimer != null && mTimerTask != null) {
            return;
        }

        mHandlerLock.lock();
        try {
            mHandler = new EventHandler(Looper.getMainLooper());
        } finally {
            mHandlerLock.unlock();
        }

        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // This null check is a quick exit only; each post below checks mHandler again
                // under mHandlerLock.
                if (mHandler == null || !isPlaying()) {
                    return;
                }
                int duration = getDuration();
                int position = getCurrentPosition();
                // Skips ticks with an unknown duration of 0 or less, or a position of -1, which
                // getCurrentPosition returns when the player throws.
                if (duration <= 0 || position < 0) {
                    return;
                }

                // 为了适配API 17以下的android
                simulateMediaPlayerMsg(duration, position);

                // onProgressChange
                if (mOnProgressChangeListener != null) {
                    mHandlerLock.lock();
                    try {
                        if (mHandler != null) {
                            mHandler.obtainMessage(MSG_PROGRESS_CHANGE, duration, position).sendToTarget();
                        }
                    } finally {
                        mHandlerLock.unlock();
                    }
                }
            }
        };
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
    }

    /**
     * Cancels and clears both timer objects. In this class only release calls it, so stop and
     * pause leave the timer scheduled.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    @Override
    public int addToGroup(int i) {
        PlayerLogger.w(TAG, "addToGroup not support.");
        return -1;
    }


    /**
     * Refusal code 1010 is also returned by setOnAudioVolumeListener and setPlayBackRate; the
     * other unsupported methods return -1 or 0, or nothing.
     */
    @Override
    public int disableRender(boolean b) {
        PlayerLogger.w(TAG, "disableRender not support. " + b);
        return 1010;
    }

    @Override
    public int enableBufferingLogic(boolean b) {
        PlayerLogger.w(TAG, "enableBufferingLogic not support.");
        return -1;
    }


    @Override
    public void enableUndistort(boolean b) {
        PlayerLogger.w(TAG, "enableUndistort not support.");
    }


    @Override
    public long getCacheDuration() {
        PlayerLogger.w(TAG, "getCacheDuration not support.");
        return -1;
    }

    /**
     * Returns 0 without touching the player while preparing, in error or after release, and -1 if
     * the player throws. The null test outside the lock is only a fast path; it is repeated under
     * the lock because release may clear the player in between.
     */
    @Override
    public int getCurrentPosition() {
        int playerState = getPlayerState();
        int currentPosition = 0;
        if (mMediaPlayer == null || playerState == STATE_PREPARING
                || playerState == STATE_ERROR) {
            PlayerLogger.w(TAG, "do not getCurrentPosition. state: " + mPlayerStateStr);
            currentPosition = 0;
        } else {
            mMediaPlayerLock.lock();
            try {
                if (mMediaPlayer != null) {
                    currentPosition = mMediaPlayer.getCurrentPosition();
                }
            } catch (Exception e) {
                PlayerLogger.e(TAG, e.getMessage());
                currentPosition = -1;
            } finally {
                mMediaPlayerLock.unlock();
            }
        }
        return currentPosition;
    }

    @Override
    public long getCurrentStreamTime() {
        PlayerLogger.w(TAG, "getCurrentStreamTime not support.");
        return 0;
    }

    @Override
    public int getDecoderMode() {
        PlayerLogger.w(TAG, "getDecoderMode");
        return 11;
    }

    /**
     * Returns 0 in any state before PREPARED, in ERROR and after release; otherwise it asks the
     * player, with the same double null check as getCurrentPosition.
     */
    @Override
    public int getDuration() {
        int playerState = getPlayerState();
        if (mMediaPlayer == null || playerState == STATE_IDLE
                || playerState == STATE_INITIALIZED
                || playerState == STATE_PREPARING
                || playerState == STATE_ERROR) {
            PlayerLogger.w(TAG, "do not getDuration. state: " + mPlayerStateStr);
            return 0;
        }
        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer == null) {
                return 0;
            }
            return mMediaPlayer.getDuration();
        } finally {
            mMediaPlayerLock.unlock();
        }
    }

    @Override
    public long getLiveCurrentTimestamp() {
        PlayerLogger.w(TAG, "getLiveCurrentTimestamp not support.");
        return 0;
    }

    @Override
    public Map<String, Object> getMediaInformation() {
        PlayerLogger.w(TAG, "getMediaInformation not support.");
        return null;
    }

    /**
     * Assigns the id once from the player hash code and then keeps it. After release the player is
     * null and the id is reset to 0, so this returns 0.
     */
    @Override
    public long getPlayerId() {
        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer != null && mPlayerId == 0) {
                mPlayerId = mMediaPlayer.hashCode();
                PlayerLogger.d(TAG, "getPlayerId. " + mPlayerId);
            }
        } finally {
            mMediaPlayerLock.unlock();
        }
        return mPlayerId;
    }

    @Override
    public int getPropertyRotate() {
        return 0;
    }

    @Override
    public int getRenderMode() {
        return mRenderMode;
    }

    /**
     * Returns the stored level even while muted, not the 0 written to the player, and 0 after
     * release.
     */
    @Override
    public float getVolume() {
        PlayerLogger.d(TAG, "getVolume. ");
        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer == null) {
                return 0f;
            }
            return mVolume;
        } finally {
            mMediaPlayerLock.unlock();
        }
    }

    @Override
    public boolean isMute() {
        PlayerLogger.d(TAG, "isMute.");
        return mMute;
    }

    /**
     * Derived rather than read from the state: not playing, some progress made (a positive
     * position or a first frame seen), and started at least once. Example: prepared at position 0
     * and never started gives false; started, then paused at 5000 ms gives true. A finished video
     * also gives true, since it is not playing and its position is positive.
     */
    @Override
    public boolean isPaused() {
        PlayerLogger.d(TAG, "isPaused.");

        if (!isPlaying() && (getCurrentPosition() > 0 || mReceiveRenderMsg) && mPlayedAtLeastOnce) {
            return true;
        }
        return false;
    }

    /**
     * False while preparing, in error or after release. An IllegalStateException from the player
     * is logged and also gives false.
     */
    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        int playerState = getPlayerState();
        if (mMediaPlayer == null || playerState == STATE_PREPARING
                || playerState == STATE_ERROR) {
            PlayerLogger.w(TAG, "do not isPlaying. state: " + mPlayerStateStr);
        } else {
            mMediaPlayerLock.lock();
            try {
                if (mMediaPlayer == null) {
                    return false;
                }
                isPlaying = mMediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                PlayerLogger.w(TAG, e.getMessage());
            } finally {
                mMediaPlayerLock.unlock();
            }
        }
        return isPlaying;
    }

    @Override
    public boolean isSystemMediaPlayer() {
        return true;
    }

    /**
     * Only STARTED, PAUSED and PLAYBACK_COMPLETED get through; END is refused because release has
     * cleared the player. Every refusal, including a player exception, returns 1007.
     */
    @Override
    public int pause() {
        PlayerLogger.d(TAG, "pause.");

        int playerState = getPlayerState();
        if (mMediaPlayer == null || playerState == STATE_IDLE
                || playerState == STATE_INITIALIZED
                || playerState == STATE_PREPARING
                || playerState == STATE_PREPARED
                || playerState == STATE_STOPPED
                || playerState == STATE_ERROR) {
            PlayerLogger.w(TAG, "do not pause. state: " + mPlayerStateStr);
            return 1007;
        } else {
            mMediaPlayerLock.lock();
            try {
                if (mMediaPlayer == null) {
                    return 1007;
                }
                mMediaPlayer.pause();
                setPlayerState(STATE_PAUSED);
            } catch (IllegalStateException e) {
                PlayerLogger.w(TAG, e.getMessage());
                return 1007;
            } finally {
                mMediaPlayerLock.unlock();
            }
        }


        return 0;
    }

    /**
     * Only INITIALIZED and STOPPED get through, since END has no player. On success the state
     * becomes PREPARING, mPreparing is set and the callbacks are installed, all while holding the
     * player lock; onPrepared later moves the state to PREPARED.
     */
    @Override
    public int prepareAsync() {
        PlayerLogger.d(TAG, "prepareAsync.");

        int playerState = getPlayerState();
        if (mMediaPlayer == null || playerState == STATE_IDLE
                || playerState == STATE_PREPARING
                || playerState == STATE_PREPARED
                || playerState == STATE_STARTED
                || playerState == STATE_PAUSED
                || playerState == STATE_PLAYBACK_COMPLETED
                || playerState == STATE_ERROR) {
            PlayerLogger.w(TAG, "do not prepareAsync. state: " + mPlayerStateStr);
            return 1007;
        } else {
            mMediaPlayerLock.lock();
            try {
                if (mMediaPlayer == null) {
                    return 1007;
                }

                mMediaPlayer.prepareAsync();
                setPlayerState(STATE_PREPARING);

                mPreparing = true;

                initListener();
            } catch (IllegalStateException e) {
                PlayerLogger.w(TAG, e.getMessage());
                return 1007;
            } finally {
                mMediaPlayerLock.unlock();
            }
        }

        return 0;
    }

    /**
     * Order matters. The player is released under its lock, then the timer is cancelled, then
     * pending handler messages are removed and the handler cleared, so no queued progress or
     * simulated message fires afterwards. Then the flags return to their defaults, and the
     * surfaces are freed under the same monitor as setSurface. The player is not recreated, so
     * every later state-checked call is refused.
     */
    @Override
    public void release() {
        PlayerLogger.d(TAG, "release.");

        mMediaPlayerLock.lock();
        mSurfaceRenderListener = null;
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            setPlayerState(STATE_END);
        } finally {
            mMediaPlayerLock.unlock();
        }

        stopTimer();

        mHandlerLock.lock();
        try {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        } finally {
            mHandlerLock.unlock();
        }

        // restore default
        mMute = false;
        mVolume = 1.0f;
        mPlayerId = 0;
        mSeekToInitValue = 0;
        mPlayedAtLeastOnce = false;

        mNotifyVideoRenderingMsg = false;
        mQueryPlayingPosition = false;
        mReceiveRenderMsg = false;
        mVideoBuffering = true;

        mRenderMode = 0;

        // Same monitor as the synchronized setSurface and setSurfaceViewport, so surfaces are not
        // freed while being attached.
        synchronized (this) {
            if (null != mSurface) {
                mSurface.release();
                mSurface = null;
            }
            mSurfaceTextCache = null;
            if (null != mSurfaceRead) {
                mSurfaceRead.release();
                mSurfaceRead = null;
            }
            if (mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.release();
                mSurfaceTextureEGLSurface = null;
            }
        }
    }

    /**
     * Accepted in PREPARED, STARTED, PAUSED and PLAYBACK_COMPLETED. After completion, seeking also
     * restarts playback: for example, a finished video given seekTo(10000) seeks and then calls
     * start, which moves the state to STARTED. start takes the reentrant lock again without
     * blocking.
     */
    @Override
    public int seekTo(int position) {
        PlayerLogger.d(TAG, "seekTo. " + position);

        int playerState = getPlayerState();
        if (mMediaPlayer == null || playerState == STATE_IDLE
                || playerState == STATE_INITIALIZED
                || playerState == STATE_PREPARING
                || playerState == STATE_STOPPED
                || playerState == STATE_ERROR) {
            PlayerLogger.w(TAG, "do not seekTo. state: " + mPlayerStateStr);
            return 1007;
        } else {
            mMediaPlayerLock.lock();
            try {
                if (mMediaPlayer == null) {
                    return 1007;
                }

                PlayerLogger.d(TAG, "do seekTo.");

                mMediaPlayer.seekTo(position);

                playerState = getPlayerState();
                if (playerState == STATE_PLAYBACK_COMPLETED) {
                    start();
                }
            } catch (IllegalStateException e) {
                PlayerLogger.w(TAG, e.getMessage());
                return 1007;
            } finally {
                mMediaPlayerLock.unlock();
            }
        }

        return 0;
    }


    /**
     * The accuracy flag is only logged; the plain seekTo is used.
     */
    @Override
    public int seekTo(int i, boolean b) {
        PlayerLogger.w(TAG, "seekTo(not support accurate). " + i + " " + b);
        return seekTo(i);
    }


    @Override
    public int setDataSource(int playType, String sn, String filePath) {
        return setDataSource(playType, sn, filePath, null, null);
    }


    /**
     * Accepts only PLAYTYPE_VOD and a non-empty sn, and hands sn itself to
     * MediaPlayer.setDataSource; filePath and p2pUrl are not used. The options are read into
     * fields before the state check further down.
     */
    @Override
    public int setDataSource(int playType, final String sn, String filePath, String p2pUrl, Map<String, Object> option) {
        PlayerLogger.i(TAG, "setDataSource sn=" + sn + " playType=" + playTypeStr(playType));

        // 不支持直播
        if (playType != PLAYTYPE_VOD) {
            PlayerLogger.e(TAG, "playType != IQHVCPlayerAdvanced.PLAYTYPE_VOD");
            return 1006;
        }

        if (TextUtils.isEmpty(sn)) {
            PlayerLogger.e(TAG, "sn is empty!!!");
            return 1006;
        }

        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer == null) {
                PlayerLogger.e(TAG, "mMediaPlayer == null");
                return 1007;
            }
        } finally {
            mMediaPlayerLock.unlock();
        }


        if (option != null && !option.isEmpty()) {
            PlayerLogger.i(TAG, option.toString());
            // Only an Integer position is used. A Boolean mute is stored and applied in
            // onPrepared, and an Integer renderMode from 0 to 2 is stored; for example, 3 leaves
            // the previous mode. The other keys are only logged.
            Object position = option.get("com.qihoo.videocloud.QHVCPlayer.position");
            if (position != null && position instanceof Integer) {
                if (playType == PLAYTYPE_VOD) {
                    mSeekToInitValue = (Integer) position;
                } else {
                    PlayerLogger.e(TAG, "set data source. option position invalid!");
                }
            }
            Object positionAccurate = option.get("com.qihoo.videocloud.QHVCPlayer.positionAccurate");
            if (positionAccurate != null && positionAccurate instanceof Boolean) {
                PlayerLogger.w(TAG, "seekTo accurate not support!");
            }
            Object scheduleUrl = option.get("com.qihoo.videocloud.QHVCPlayer.scheduleUrl");
            if (scheduleUrl != null && scheduleUrl instanceof String) {
                PlayerLogger.w(TAG, "schedule not support!");
            }
            Object renderMode = option.get("com.qihoo.videocloud.QHVCPlayer.renderMode");
            if (renderMode != null && renderMode instanceof Integer && (Integer) renderMode >= 0 && (Integer) renderMode <= 2) {
                mRenderMode = (Integer) renderMode;
            }
            Object playMode = option.get("com.qihoo.videocloud.QHVCPlayer.playMode");
            if (playMode != null && playMode instanceof Integer) {
                PlayerLogger.w(TAG, "play mode not support!");
            }
            Object mute = option.get("com.qihoo.videocloud.QHVCPlayer.mute");
            if (mute != null && mute instanceof Boolean) {
                mMute = (Boolean) mute;
            }

            Object streamType = option.get("com.qihoo.videocloud.QHVCPlayer.streamType");
            if (streamType != null && streamType instanceof String) {
                PlayerLogger.w(TAG, "stream type not support!");
            }
            Object previewDuration = option.get("com.qihoo.videocloud.QHVCPlayer.previewDuration");
            if (previewDuration != null && previewDuration instanceof Integer) {
                PlayerLogger.w(TAG, "preview duration not support!");
            }
            Object decodeMode = option.get("com.qihoo.videocloud.QHVCPlayer.decodeMode");
            if (decodeMode != null && decodeMode instanceof Integer) {
                PlayerLogger.w(TAG, "decode mode not support!");
            }
        }

        // The data source can only be set in IDLE. MediaPlayer exceptions map to codes:
        // IOException gives 1008, IllegalArgumentException 1006, SecurityException 1009 and
        // IllegalStateException 1007.
        mMediaPlayerLock.lock();
        try {
            int playerState = getPlayerState();
            if (mMediaPlayer == null || playerState != STATE_IDLE) {
                PlayerLogger.w(TAG, "do not setDataSource. state: " + mPlayerStateStr);
                return 1007;
            } else {
                mMediaPlayer.setDataSource(sn);
                setPlayerState(STATE_INITIALIZED);

                if (null == mNetHelper && null == mNetHelper) {
                    mNetHelper = new NetHelper();
                }
            }
        } catch (IOException e) {
            PlayerLogger.w(TAG, e.getMessage());
            return 1008;
        } catch (IllegalArgumentException e) {
            PlayerLogger.w(TAG, e.getMessage());
            return 1006;
        } catch (SecurityException e) {
            PlayerLogger.w(TAG, e.getMessage());
            return 1009;
        } catch (IllegalStateException e) {
            PlayerLogger.w(TAG, e.getMessage());
            return 1007;
        } finally {
            mMediaPlayerLock.unlock();
        }

        return 0;
    }


    @Override
    public int setDataSource(int playType, String sn, String filePath, Map<String, Object> option) {
        return setDataSource(playType, sn, filePath, null, option);
    }


    /**
     * rids and sources must be non-null and the same length, and defaultIndex must be a valid
     * index; otherwise 1006. Example: 3 sources with defaultIndex 3 is refused. rids is only
     * checked for length. The whole sources array is kept so stop can cancel each P2P task, and
     * playback uses sources[defaultIndex].
     */
    @Override
    public int setDataSource(int playType, String[] rids, String[] sources, int defaultIndex, String filePath, String p2pUrl, Map<String, Object> option) {
        if (rids == null || sources == null) {
            PlayerLogger.w(TAG, "rid or sn is null");
            return 1006;
        }
        if (rids.length != sources.length) {
            PlayerLogger.w(TAG, "rid.length != sn.length");
            return 1006;
        }
        if (defaultIndex < 0 || defaultIndex >= sources.length) {
            PlayerLogger.w(TAG, "defaultIndex < 0 || defaultIndex >= sources.length");
            return 1006;
        }
        mSource = sources;
        return setDataSource(playType, sources[defaultIndex], filePath, p2pUrl, option);
    }


    /**
     * Only a QHVCTextureView whose texture is available is used; anything else is logged and
     * nothing changes.
     */
    @Override
    public void setDisplay(ILiveCloudDisplay display) {
        PlayerLogger.d(TAG, "setDisplay.");

        if (display == null || !(display instanceof QHVCTextureView)) {
            PlayerLogger.w(TAG, "display: " + (display == null ? "" : display.toString()));
            return;
        }

        QHVCTextureView textureView = (QHVCTextureView) display;
        if (textureView.isAvailable()) {
            setSurface("setDisplay", textureView.getSurfaceTexture());
        } else {
            PlayerLogger.w(TAG, "textureView not isAvailable.");
        }
    }


    @Override
    public void setFilterValues(float v, float v1, float v2) {
        PlayerLogger.w(TAG, "setFilterValues not support. " + v + " " + v1 + " " + v2);
    }

    @Override
    public int setFontConfig(String s) {
        PlayerLogger.w(TAG, "setFontConfig not support.");
        return 0;
    }

    /**
     * The state is read before taking the lock. Muting writes volume 0 to both channels but keeps
     * mVolume, and unmuting writes mVolume back. The call is refused while preparing, which is why
     * onPrepared applies a stored mute again.
     */
    @Override
    public int setMute(boolean mute) {
        PlayerLogger.d(TAG, "setMute. " + mute);

        int playerState = getPlayerState();
        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer == null || playerState == STATE_PREPARING
                    || playerState == STATE_ERROR) {
                PlayerLogger.w(TAG, "do not setMute. state: " + mPlayerStateStr);
                return 1007;
            } else {
                mMute = mute;
                if (mute) {
                    mMediaPlayer.setVolume(0, 0);
                } else {
                    mMediaPlayer.setVolume(mVolume, mVolume);
                }
            }
        } finally {
            mMediaPlayerLock.unlock();
        }

        return 0;
    }

    private OnAudioPCMListener mOnAudioPCMListener;

    @Override
    public void setOnAudioPCMListener(OnAudioPCMListener onAudioPCMListener) {
        PlayerLogger.w(TAG, "setOnAudioPCMListener not support.");
        mOnAudioPCMListener = onAudioPCMListener;
    }

    @Override
    public int setOnAudioVolumeListener(OnAudioVolumeListener onAudioVolumeListener, long l) {
        PlayerLogger.w(TAG, "setOnAudioVolumeListener not support.");
        return 1010;
    }

    private OnBufferingEventListener mOnBufferingEventListener;

    @Override
    public void setOnBufferingEventListener(OnBufferingEventListener onBufferingEventListener) {
        mOnBufferingEventListener = onBufferingEventListener;
    }

    private OnBufferingUpdateListener mOnBufferingUpdateListener;

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    private OnCompletionListener mOnCompletionListener;

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnCustomizeSeiMetaListener(OnCustomizeSeiMetaListener onCustomizeSeiMetaListener) {
        // TODO NOT SUPPORT
    }

    private OnErrorListener mOnErrorListener;

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    private OnInfoListener mOnInfoListener;

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnPacketListener(OnPacketListener onPacketListener) {
        PlayerLogger.w(TAG, "setOnPacketListener not support.");
    }

    private OnPlayerNetStatsListener mOnPlayerNetStatsListener;

    @Override
    public void setOnPlayerNetStatsListener(OnPlayerNetStatsListener listener) {
        PlayerLogger.w(TAG, "setOnPlayerNetStatsListener not support.");
        mOnPlayerNetStatsListener = listener;
    }

    private OnPreparedListener mOnPreparedListener;

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    private onProgressChangeListener mOnProgressChangeListener;

    @Override
    public void setOnProgressChangeListener(onProgressChangeListener listener) {
        mOnProgressChangeListener = listener;
    }

    private OnSeekCompleteListener mOnSeekCompleteListener;

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnSeiMetaListener(OnSeiMetaListener onSeiMetaListener) {
        PlayerLogger.w(TAG, "setOnSeiMetaListener not support.");
    }

    @Override
    public void setOnUserDefinedDataListener(OnUserDefinedDataListener onUserDefinedDataListener) {
        PlayerLogger.w(TAG, "setOnUserDefinedDataListener not support.");
    }

    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public int setPlayBackRate(float v) {
        PlayerLogger.w(TAG, "setPlayBackRate not support.");
        return 1010;
    }

    @Override
    public int setResolutionAdapt(boolean b, QHVCSwitchResolutionListener qhvcSwitchResolutionListener) {
        PlayerLogger.w(TAG, "setResolutionAdapt not support.");
        return -1;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        PlayerLogger.d(TAG, "setScreenOnWhilePlaying. " + screenOn);
        mMediaPlayerLock.lock();
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.setScreenOnWhilePlaying(screenOn);
            }
        } finally {
            mMediaPlayerLock.unlock();
        }
    }

    @Override
    public int setSubtitles(String[] strings, int i) {
        PlayerLogger.w(TAG, "setSubtitles not support.");
        return 0;
    }

    /**
     * Refused after END or ERROR. The first non-null texture creates the EGL helper. The helper
     * reports its own texture through onSurfaceTextureCreated, and that texture becomes
     * mSurfaceRead on the player. Later non-null textures only give the existing mSurfaceRead to
     * the player again. In each non-null case the caller's texture, viewport and filters are
     * passed to the helper. A null texture only detaches the helper's output.
     */
    @Override
    public synchronized void setSurface(String from, SurfaceTexture surfaceTexture) {
        PlayerLogger.d(TAG, "synchronized void setSurface" + " from = " + from + " texture = " + surfaceTexture + "");
        int playerState = getPlayerState();
        if (playerState == STATE_END || playerState == STATE_ERROR) {
            PlayerLogger.i(TAG, "MediaPlayerWrapper setSurface return. state == STATE_END || state == STATE_ERROR");
            return;
        }

        // A null texture right after a null, or as the first call, returns early. A null that
        // follows a non-null texture goes on to detach.
        if (this.mSurfaceTextureCheck == surfaceTexture && surfaceTexture == null) {
            PlayerLogger.i(TAG, "MediaPlayerWrapper mSurfaceTextureCheck == texture && texture == null. return???");
            return;
        }
        this.mSurfaceTextureCheck = surfaceTexture;

        if (surfaceTexture != null) {
            mSurfaceTextCache = surfaceTexture;
            if (mSurfaceRead != null) {
                mMediaPlayerLock.lock();
                try {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setSurface(mSurfaceRead);
                    }
                } finally {
                    mMediaPlayerLock.unlock();
                }
            } else {
                if (mSurfaceTextureEGLSurface == null) {
                    mSurfaceTextureEGLSurface = new SurfaceTextureEGLSurface();
                    mSurfaceTextureEGLSurface.init(new SurfaceTextureEGLSurface.SurfaceTextureListener() {
                        @Override
                        public void onFirstFrameAvailable() {
                            PlayerLogger.d(TAG, "MediaPlayerWrapper onFirstFrameAvailable");
                            mHandlerLock.lock();
                            try {
                                if (mHandler != null) {
                                    PlayerLogger.i(TAG, "MediaPlayerWrapper first frame render");
                                    mHandler.sendEmptyMessage(MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START);
                                }
                            } finally {
                                mHandlerLock.unlock();
                            }
                        }

                        @Override
                        public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                            mSurfaceRead = new Surface(surfaceTexture);
                            mMediaPlayerLock.lock();
                            try {
                                if (mMediaPlayer != null) {
                                    mMediaPlayer.setSurface(mSurfaceRead);
                                }
                            } finally {
                                mMediaPlayerLock.unlock();
                            }
                            PlayerLogger.d(TAG, "MediaPlayerWrapper onSurfaceTextureCreated" + surfaceTexture);
                        }

                        @Override
                        public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                            // Frees the decode surface when the helper's texture goes away.
                            if (mSurfaceRead != null) {
                                mSurfaceRead.release();
                                mSurfaceRead = null;
                            }

                        }
                    }, mSurfaceRenderListener);
                }
            }

            if (mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.setSurface(surfaceTexture);
                mSurfaceTextureEGLSurface.setSurfaceViewport(mSurfaceX, mSurfaceY, mSurfaceWidth, mSurfaceHeight);
                mSurfaceTextureEGLSurface.setFilterValues(mBrightnessValue, mContrastValue, mSaturationValue);
            }

        } else {
            if (mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.setSurface(null);
            }
        }
    }

    @Override
    public void setSurfaceRenderListener(SurfaceRenderListener surfaceRenderListener) {
        PlayerLogger.w(TAG, "setSurfaceRenderListener not support.");
    }

    /**
     * Stored even when no helper exists, so the next non-null setSurface applies it. Always
     * returns 0.
     */
    @Override
    public int setSurfaceViewport(int surfaceX, int surfaceY, int surfaceWidth, int surfaceHeight) {
        synchronized (this) {
            PlayerLogger.w(TAG, "setSurfaceViewport. " + surfaceX + " " + surfaceY + " " + surfaceWidth + " " + surfaceHeight);

            this.mSurfaceX = surfaceX;
            this.mSurfaceY = surfaceY;
            this.mSurfaceWidth = surfaceWidth;
            this.mSurfaceHeight = surfaceHeight;

            if (mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.setSurfaceViewport(this.mSurfaceX, this.mSurfaceY, this.mSurfaceWidth, this.mSurfaceHeight);
            }
        }
        return 0;
    }

    @Override
    public void setUndistorType(int undistType, Map<Integer, Integer> option) {
        PlayerLogger.w(TAG, "setUndistorType not support.");
    }

    @Override
    public int setVolume(float volume) {
        PlayerLogger.d(TAG, "setVolume. " + volume);

        int returnValue = 0;
        mMediaPlayerLock.lock();
        try {
            int playerState = getPlayerState();
            // Allowed in every state except ERROR. The new volume is stored, and applied
            // immediately unless muted.
            if (mMediaPlayer == null || playerState == STATE_ERROR) {
                PlayerLogger.w(TAG, "do not setVolume. state: " + mPlayerStateStr);
                returnValue = 1007;
            } else {
                // No range check; the value is stored and passed unchanged to both channels.
                mVolume = volume;
                if (!mMute) {
                    mMediaPlayer.setVolume(volume, volume);
                }
            }
        } finally {
            mMediaPlayerLock.unlock();
        }
        return returnValue;
    }

    @Override
    public boolean snapshot(QHVCSnapshotListener qhvcSnapshotListener) {
        return false;
    }


    @Override
    public boolean snapshot(String s) {
        PlayerLogger.w(TAG, "snapshot not support.");
        return false;
    }

    /**
     * Accepted in PREPARED, STARTED, PAUSED and PLAYBACK_COMPLETED. On success it marks the player
     * as started once and starts the timer, which a later start reuses. seekTo also calls it after
     * completion while already holding the player lock.
     */
    @Override
    public int start() {
        PlayerLogger.d(TAG, "start.");

        int playerState = getPlayerState();
        if (mMediaPlayer == null || playerState == STATE_IDLE
                || playerState == STATE_INITIALIZED
                || playerState == STATE_PREPARING
                || playerState == STATE_STOPPED
                || playerState == STATE_ERROR) {
            PlayerLogger.w(TAG, "do not start. state: " + mPlayerStateStr);
            return 1007;
        } else {
            mMediaPlayerLock.lock();
            try {
                if (mMediaPlayer == null) {
                    return 1007;
                }

                mMediaPlayer.start();
                setPlayerState(STATE_STARTED);
                mPlayedAtLeastOnce = true;

                startTimer();

            } catch (IllegalStateException e) {
                PlayerLogger.w(TAG, e.getMessage());
                return 1007;
            } finally {
                mMediaPlayerLock.unlock();
            }
        }


        return 0;
    }

    @Override
    public int startRecorder(String s, String s1, RecordConfig recordConfig, OnRecordListener onRecordListener) {
        PlayerLogger.w(TAG, "startRecorder not support.");
        return -1;
    }

    @Override
    public int stop() {
        return stop(0);
    }


    /**
     * mode is only logged. In a refused state the player is left alone, but the P2P cancel and
     * surface teardown below still run and 0 is returned. Only an IllegalStateException returns
     * 1007 and skips that teardown. The timer is not cancelled here.
     */
    @Override
    public int stop(int mode) {
        PlayerLogger.d(TAG, "stop. " + mode);

        int playerState = getPlayerState();
        if (mMediaPlayer == null || playerState == STATE_IDLE
                || playerState == STATE_INITIALIZED
                || playerState == STATE_PREPARING
                || playerState == STATE_ERROR) {
            PlayerLogger.w(TAG, "do not stop. state: " + mPlayerStateStr);
        } else {
            mMediaPlayerLock.lock();
            try {
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    setPlayerState(STATE_STOPPED);
                }
            } catch (IllegalStateException e) {
                PlayerLogger.w(TAG, e.getMessage());
                return 1007;
            } finally {
                mMediaPlayerLock.unlock();
            }
        }

        // 释放local P2P资源
        mMediaPlayerLock.lock();
        try {
            // mSource is set only by the multi-source setDataSource, so after a single-source
            // setDataSource this loop does nothing.
            if (mSource != null && mSource.length > 0 && mNetHelper != null) {
                for (int i = 0; i < mSource.length; i++) {
                    mNetHelper.cancelP2pTask(mSource[i]);
                }
            }

        } finally {
            mMediaPlayerLock.unlock();
        }

        // Frees the decode surface and helper and clears both texture records, so a new
        // setSurface, even a null one, starts again from scratch.
        synchronized (this) {
            if (null != mSurfaceRead) {
                mSurfaceRead.release();
                mSurfaceRead = null;
            }
            this.mSurfaceTextCache = null;
            this.mSurfaceTextureCheck = null;

            if (mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.release();
                mSurfaceTextureEGLSurface = null;
            }

        }
        return 0;
    }

    @Override
    public int stopRecorder() {
        PlayerLogger.w(TAG, "stopRecorder not support.");
        return -1;
    }

    @Override
    public void switchResolution(int i, QHVCSwitchResolutionListener qhvcSwitchResolutionListener) {
        PlayerLogger.w(TAG, "switchResolution not support.");
    }

    @Override
    public int switchResolutionStop(String s) {
        PlayerLogger.w(TAG, "switchResolutionStop not support.");
        return -1;
    }

    @Override
    public int switchSubtitles(int i) {
        PlayerLogger.w(TAG, "switchSubtitles not support.");
        return 0;
    }

    @Override
    public void useSwapSurface(boolean b) {
        PlayerLogger.w(TAG, "useSwapSurface not support.");
    }

    @Override
    public int writeStream(long l, int i, long l1, int i1, long l2, long l3, int i2, long l4) {
        PlayerLogger.w(TAG, "writeStream not support.");
        return -1;
    }

    /**
     * Runs on the main looper, so progress and simulated first-frame callbacks reach listeners on
     * the main thread.
     */
    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Same flag logic as the MEDIA_INFO_VIDEO_RENDERING_START case in onInfo, so only
                // the first of the real and simulated events reports.
                case MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START: {
                    PlayerLogger.i(TAG, "receive MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START.");

                    if (mVideoBuffering) {
                        PlayerLogger.i(TAG, "receive MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START onBufferingStop");
                        mVideoBuffering = false;
                        if (mOnBufferingEventListener != null) {
                            mOnBufferingEventListener.onBufferingStop(getHandle());
                        }
                    }

                    if (!mReceiveRenderMsg) {
                        mReceiveRenderMsg = true;
                        if (null != mOnInfoListener) {
                            PlayerLogger.i(TAG, "[simulate] live first start.");
                            mOnInfoListener.onInfo(getHandle(), 2001, 20001);

                            PlayerLogger.i(TAG, "[simulate] device render first frame.");
                            mOnInfoListener.onInfo(getHandle(), 2012, 20001);
                        }
                    }

                    break;
                }

                // Polling ends once the rendering message was queued. While playing with a
                // duration or position still 0 or less, it polls again in 200 ms; at a positive
                // position it sets the flag and posts the simulated message. When not playing,
                // pending polls are removed, and since mQueryPlayingPosition stays true, later
                // ticks with a positive position take the direct branch instead.
                case MSG_QUERY_PLAYING_POSITION: {
                    PlayerLogger.i(TAG, "query playing position.(for notify MEDIA_INFO_VIDEO_RENDERING_START)");

                    if (mNotifyVideoRenderingMsg) {
                        break;
                    }
                    if (isPlaying()) {
                        int duration = getDuration();
                        int position = getCurrentPosition();
                        if (duration <= 0 || position <= 0) {
                            mHandlerLock.lock();
                            try {
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessageDelayed(MSG_QUERY_PLAYING_POSITION, CONSTANT_MSG_QUERY_PLAYING_POSITION_DELAY);
                                }
                            } finally {
                                mHandlerLock.unlock();
                            }

                        } else {
                            mNotifyVideoRenderingMsg = true;
                            mHandlerLock.lock();
                            try {
                                if (mHandler != null) {
                                    PlayerLogger.i(TAG, "duration: " + duration + " position: " + position);
                                    mHandler.sendEmptyMessage(MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START);
                                }
                            } finally {
                                mHandlerLock.unlock();
                            }
                        }
                    } else {
                        mHandlerLock.lock();
                        try {
                            if (mHandler != null) {
                                mHandler.removeMessages(MSG_QUERY_PLAYING_POSITION);
                            }
                        } finally {
                            mHandlerLock.unlock();
                        }
                    }
                    break;
                }

                // arg1 holds the duration and arg2 the position, as packed by the timer task.
                case MSG_PROGRESS_CHANGE:
                    PlayerLogger.d(TAG, "onProgressChange. state: " + mPlayerStateStr + " duration : " + msg.arg1 + " position : " + msg.arg2);
                    if (null != mOnProgressChangeListener) {
                        mOnProgressChangeListener.onProgressChange(getHandle(), msg.arg1, msg.arg2);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Looks up a cancelP2pTask(String) method on QHVCNet by reflection. If the class or method is
     * missing, the failure is logged, the method stays null and every cancel does nothing.
     */
    private class NetHelper {
        private Method mCancelP2pTaskMethod;

        public NetHelper() {
            try {
                mCancelP2pTaskMethod = Class.forName("com.qihoo.videocloud.api.QHVCNet").getMethod("cancelP2pTask", String.class);
            } catch (Throwable e) {
                PlayerLogger.w(TAG, "ex: " + e.getMessage());
            }
        }

        public void cancelP2pTask(String sn) {
            if (mCancelP2pTaskMethod != null && !TextUtils.isEmpty(sn)) {
                try {
                    // Invoked with a null receiver, which requires cancelP2pTask to be static. Any
                    // exception from the call is swallowed.
                    mCancelP2pTaskMethod.invoke(null, sn);
                    PlayerLogger.v(TAG, "cancel p2p task: " + sn);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Created by the first non-null setSurface; stop and release free it and set it to null under
     * the object monitor.
     */
    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;
}

/*
 * Wraps a PlayerControl behind the IQHVCPlayerAdvanced interface, stores caller listeners in a
 * shared ListenerInfo, and guards the control and its player id with mPlayerLock. Playback-rate
 * and volume calls reach the control only when both the control and a nonzero player id exist, and
 * otherwise return 1007. Surface handling either hands the app's SurfaceTexture straight to the
 * decoder or routes frames through a SurfaceTextureEGLSurface, which is given the cached viewport,
 * filter, subtitle and undistort values each time a texture is attached. Snapshots need state 3 or
 * 4 and may first move the player onto the swap surface, with two atomic flags steering the
 * surface callbacks that follow. Resolution adaptation schedules handler message 109 and reports
 * to QHVCPlayMonitor.
 */
package com.qihoo.videocloud;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.videocloud.resolution.QHVCPlayMonitor;
import com.qihoo.videocloud.resolution.QHVCResolutionMgr;
import com.qihoo.videocloud.subtitle.QHVCSubtitleManager;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {

    /**
     * Zero means no native player yet; setPlayBackRate and setVolume check it together with
     * mPlayerControl while holding mPlayerLock.
     */
    private long mPlayerId = 0;

    /**
     * Compared against 2 in setPlayBackRate to choose the path that also flushes the media codec
     * on the GL side.
     */
    private int mReturnProto = 8;

    private PlayerControl mPlayerControl;
    private PlayerSettings mPlayerSettings = null;
    private String mPlayUrl;
    /**
     * Last texture passed to setSurface, null included; it lets a repeated null call return early.
     */
    private SurfaceTexture mSurfaceTextureCheck;
    /**
     * Last non-null texture; snapshot reattaches it after switching to the swap surface, and the
     * direct path compares against it to detect a new texture.
     */
    private SurfaceTexture mSurfaceTextCache;
    /**
     * Surface given to the decoder: it wraps the app texture on the direct path or the EGL
     * surface's input texture on the swap path, and is released when replaced or destroyed.
     */
    private Surface mSurfaceRead;
    /**
     * Makes the first-frame message 105 go out only once.
     */
    private boolean mIsFirstFrame = false;
    private long mStatBeginTick;

    /**
     * Read without the lock, hence volatile; the code treats 3 and 4 as snapshot-able states and 5
     * as a state in which setSurface is refused.
     */
    private volatile int mCurrentState = 0;

    QHVCResolutionMgr mResolutionMgr;
    /**
     * Volatile so values written by setResolutionAdapt are seen by other threads.
     */
    private volatile boolean isResolutionAdapt = false;
    private volatile IQHVCPlayerAdvanced.QHVCSwitchResolutionListener switchResolutionListener = null;
    QHVCPlayMonitor mPlayMonitor;

    private ListenerInfo mListenerInfo;
    private int mPlayMode = 1;

    private float mPlayBackRate = 1.0f;

    private QHVCSubtitleManager mQHVCSubtitleManager;

    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;
    private boolean mUseSwapSurface;
    /**
     * Cached render settings that are replayed onto the EGL surface on every non-null setSurface,
     * so values set before the surface exists are not lost.
     */
    private float mSaturationValue;
    private float mContrastValue;
    private float mBrightnessValue;
    private int mDistortType;
    private Map<Integer, Integer> mDistorParam;
    private boolean mEnableUndistort;
    private int mSurfaceX;
    private int mSurfaceY;
    private int mSurfaceHeight;
    private int mSurfaceWidth;
    private int videoWidth;
    private int videoHeight;

    private PreStartStatus mPreStartStatus;
    /**
     * When true, setSurface returns without touching any surface.
     */
    boolean mReleasePlayer;

    private boolean mScreenOnWhilePlaying;

    /**
     * Guards mPlayerControl and mPlayerId; callers release it before calling the resolution or
     * monitor code.
     */
    private final ReentrantLock mPlayerLock = new ReentrantLock();
    private String mObjTag = "";
    // Set while the surface is switched for a snapshot, suppresses the first-frame report
    private AtomicBoolean mSnapSwithSurface;
    /**
     * Set when snapshot switches surfaces while paused; onSurfaceTextureCreated clears it and
     * seeks so a frame is drawn again.
     */
    private AtomicBoolean mSnapPausing;

    /**
     * Each setter stores the listener in the shared ListenerInfo; passing null replaces the
     * previous listener.
     */
    @Override
    public void setOnErrorListener(IQHVCPlayer.OnErrorListener listener) {
        mListenerInfo.onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(IQHVCPlayer.OnInfoListener listener) {
        mListenerInfo.onInfoListener = listener;
    }

    @Override
    public void setOnPacketListener(IQHVCPlayerAdvanced.OnPacketListener listener) {
        mListenerInfo.onPacketListener = listener;
    }

    @Override
    public void setOnPlayerNetStatsListener(IQHVCPlayerAdvanced.OnPlayerNetStatsListener listener) {
        mListenerInfo.onPlayerNetStatsListener = listener;
    }

    @Override
    public void setOnPreparedListener(IQHVCPlayer.OnPreparedListener listener) {
        mListenerInfo.onPreparedListener = listener;
    }

    @Override
    public void setOnProgressChangeListener(IQHVCPlayer.onProgressChangeListener listener) {
        mListenerInfo.onProgressChangeListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IQHVCPlayer.OnSeekCompleteListener listener) {
        mListenerInfo.onSeekCompleteListener = listener;
    }

    @Override
    public void setOnSeiMetaListener(IQHVCPlayerAdvanced.OnSeiMetaListener listener) {
        mListenerInfo.onSeiMetaListener = listener;
    }

    @Override
    public void setOnUserDefinedDataListener(IQHVCPlayerAdvanced.OnUserDefinedDataListener listener) {
        mListenerInfo.onUserDefinedDataListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IQHVCPlayer.OnVideoSizeChangedListener listener) {
        mListenerInfo.onVideoSizeChangedListener = listener;
    }

    /**
     * Returns 0 when the rate reached the control and 1007 otherwise; for example rate 1.5 with
     * mPlayerId 0 returns 1007 and leaves mPlayBackRate unchanged.
     */
    @Override
    public int setPlayBackRate(final float rate) {
        PlayerLogger.i("QHVCPlayer",mObjTag,"setPlayBackRate rate=" + rate);

        boolean bCanSet = false;
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null && mPlayerId != 0) {
                bCanSet = true;
                mPlayBackRate = rate;

                // Relay protocol: flush the media codec on the GL thread together with the rate change
                if (mReturnProto == 2
                    && mSurfaceTextureEGLSurface != null) {
                    // Holding the GL thread manager's monitor makes the rate change and the flush
                    // notice one step for any code that synchronizes on the same object.
                    synchronized (mSurfaceTextureEGLSurface.getGLThreadManager()){
                        mPlayerControl.setPlayBackRate(rate);
                        mSurfaceTextureEGLSurface.notifyMediaCodecFlush();
                        PlayerLogger.i("QHVCPlayer",mObjTag,
                            "setPlayBackRate rate=" + rate + " mReturnProto == Constants.EProto.EPROTO_RELAY");
                    }
                }else {
                    mPlayerControl.setPlayBackRate(rate);
                }
            }
        } finally {
            mPlayerLock.unlock();
        }

        // Runs after unlocking so stopping a resolution switch (reason -6) and the stat 7 report
        // never run while mPlayerLock is held.
        if (bCanSet) {
            switchResolutionStopInternal(-6);
            if (mPlayMonitor != null) {
                mPlayMonitor.stat(7, 0, 0, mPlayBackRate);
            }
            return 0;
        } else {
            return 1007;
        }
    }

    /**
     * Ignored when the control is null or streamId is 0; otherwise applies the hardware-decoder
     * choice, passes false to both 265 decoder setters, then sets the stream type and play mode
     * (mPlayMode defaults to 1).
     */
    public void setPlayerControlConfig(PlayerControl playerControl, long streamId, String statKeyCookie) {

        PlayerLogger.i("QHVCPlayer", mObjTag, "set player control config.");
        if (playerControl == null || streamId == 0) {
            return;
        }
        setUseHw(playerControl, statKeyCookie);
        setUseQy265dec(playerControl, streamId, false);
        setUseLent265dec(playerControl, streamId, false);
        playerControl.setStreamType(cStreamType());
        playerControl.setPlayMode(mPlayMode);
    }

    /**
     * Does nothing without mResolutionMgr, yet still returns 0; any switch already running is
     * stopped before the new mode and listener are stored.
     */
    @Override
    public int setResolutionAdapt(boolean adapt, IQHVCPlayerAdvanced.QHVCSwitchResolutionListener listener) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "resolution adapt. isAdapt: " + adapt);

        if (mResolutionMgr != null) {
            if (mResolutionMgr.isUnStart() == false) {
                switchResolutionStop("resolution adapt. stop last switch!");
            }
            isResolutionAdapt = adapt;
            switchResolutionListener = listener;
            if (isResolutionAdapt == true) {
                if (isPlaying() == true) {
                    // Clearing a pending 109 first keeps a single switch check queued; when not
                    // playing, none is scheduled.
                    removeHandlerMsg(109);
                    // Delay the first switch check past the initial buffering
                    int delayMs = 3 * 1000 + 500;
                    if (mPlayerSettings != null) {
                        delayMs += mPlayerSettings.getSwitch_buffering_first();
                    }
                    sendMsgDelayed(109, delayMs);
                }
            } else {
                removeHandlerMsg(109);
            }
            if (mPlayMonitor != null) {
                mPlayMonitor.stat(5, 0, 0, null);
            }
        }
        return 0;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean onWhilePlaying) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "ScreenOnWhilePlaying=" + onWhilePlaying);
        mScreenOnWhilePlaying = onWhilePlaying;
    }

    /**
     * Returns -1 for null or empty paths; otherwise binds the subtitle manager to this player and
     * returns its result.
     */
    @Override
    public int setSubtitles(String[] paths, int selected) {
        if (paths == null || paths.length <= 0) {
            return -1;
        }

        for (int i = 0; i < paths.length; i++) {
            PlayerLogger.i("QHVCPlayer","setSubtitles" + paths[i] + " " + selected);
        }
        mQHVCSubtitleManager.setPlayer(this);
        return mQHVCSubtitleManager.setSubtitles(paths, selected);
    }

    @Override
    public synchronized void setSurface(final String from, SurfaceTexture texture) {
        PlayerLogger.d("QHVCPlayer",mObjTag,"QHVCPlayer synchronized void setSurface from = " + from + " texture = " + texture);
        // Synchronized on this, the same monitor as setSurfaceViewport; state 5 rejects the call
        // unless an internal restart is in progress.
        if (mCurrentState == 5 && mPreStartStatus.isInternalReStart == false) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer setSurface return mCurrentState == STATE_STOP");
            return;
        }

        PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer check swap surface" +
                " this=" + this +
                " getDecoderMode()=" + getDecoderMode() +
                " mUseSwapSurface=" + mUseSwapSurface +
                " isUseFilter()=" + isUseFilter() +
                " mSurfaceRenderListener=" + mSurfaceRenderListener);
        if (mReleasePlayer) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer setSurface return mReleasePlayer == true");
            return;
        }
        if (mSurfaceTextureCheck == texture &&
                texture == null) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "mSurfaceTextureCheck == texture && texture == null. return???");
            return;
        }

        // A real texture marks the surface as set and cancels pending message 112.
        if (texture != null) {
            mPreStartStatus.isAlreadySetSurface = true;
            removeHandlerMsg(112);
        }
        mSurfaceTextureCheck = texture;
        // Render through the EGL swap surface when filters, subtitles, a render listener or decoder mode 11 need it
        if (getDecoderMode() == 11 ||
            mUseSwapSurface ||
            isUseFilter() ||
            mQHVCSubtitleManager.useSubtitle() ||
            mSurfaceRenderListener != null) {
            // Once this path is chosen the flag is set, so later calls take the swap path even if
            // the triggering condition goes away.
            mUseSwapSurface = true;

            if (texture != null) {
                mSurfaceTextCache = texture;
                // An existing input surface is simply handed to the decoder again; otherwise the
                // EGL surface is created lazily and its input surface arrives later through
                // onSurfaceTextureCreated.
                if (mSurfaceRead != null) {
                    setSurfaceSync(from, mPlayerId, mSurfaceRead);
                } else {
                    if (mSurfaceTextureEGLSurface == null) {
                        mSurfaceTextureEGLSurface = new SurfaceTextureEGLSurface();
                        mSurfaceTextureEGLSurface.init(new SurfaceTextureEGLSurface.SurfaceTextureListener() {
                            @Override
                            public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                                mSurfaceRead = new Surface(surfaceTexture);
                                setSurfaceSync(from, mPlayerId, mSurfaceRead);
                                PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer onSurfaceTextureCreated" + surfaceTexture);

                                // Paused during a surface switch: seek to the current position to show a frame again
                                if (mSnapPausing.get() == true) {
                                    mSnapPausing.set(false);
                                    try{
                                        seekTo(getCurrentPosition(), true);
                                    }catch (Throwable e){
                                        //nothing to do.
                                    }
                                }
                            }

                            @Override
                            public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                                // Releases the input surface, but detaches the decoder only when
                                // getUseHwDecoder is not 1.
                                if (mSurfaceRead != null) {
                                    mSurfaceRead.release();
                                    mSurfaceRead = null;
                                    boolean bUseHw = false;
                                    mPlayerLock.lock();
                                    try {
                                        if (mPlayerControl != null && mPlayerControl.getUseHwDecoder() == 1) {
                                            bUseHw = true;
                                        }
                                    } finally {
                                        mPlayerLock.unlock();
                                    }

                                    if (!bUseHw) {
                                        setSurfaceSync(from, mPlayerId, null);
                                        PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer onSurfaceTextureDestroyed" + surfaceTexture);
                                    }
                                }
                            }

                            @Override
                            public void onFirstFrameAvailable() {
                                // Skipped while a snapshot surface switch is under way, so the
                                // switch does not report play start again; the posted task sends
                                // 105 with 2012/20001 once per mIsFirstFrame.
                                if (mSnapSwithSurface.get() == false) {
                                    PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer onFirstFrameAvailable");
                                    postMsg(new Runnable() {
                                        @Override
                                        public void run() {
                                            reportPlayStart();
                                            if (mIsFirstFrame == false) {
                                                PlayerLogger.i("QHVCPlayer",mObjTag,
                                                    "first frame render time=" + (System.currentTimeMillis() - mStatBeginTick) + ", url=" + mPlayUrl);
                                                sendMsg(105, 2012, 20001);
                                                mIsFirstFrame = true;
                                            }
                                        }
                                    });
                                }
                            }
                        }, mSurfaceRenderListener);
                    }
                }
                // Replays all cached viewport, filter, subtitle, undistort and video-size values
                // onto the newly attached texture.
                if (mSurfaceTextureEGLSurface != null) {
                    mSurfaceTextureEGLSurface.setSurface(texture);
                    mSurfaceTextureEGLSurface.setSurfaceViewport(mSurfaceX, mSurfaceY, mSurfaceWidth, mSurfaceHeight);
                    mSurfaceTextureEGLSurface.setFilterValues(mBrightnessValue, mContrastValue, mSaturationValue);
                    mSurfaceTextureEGLSurface.setSubtitleManager(mQHVCSubtitleManager);
                    mSurfaceTextureEGLSurface.enableUndistort(mEnableUndistort);
                    mSurfaceTextureEGLSurface.setUndistorType(mDistortType, mDistorParam);
                    mSurfaceTextureEGLSurface.setVideoWxH(videoWidth, videoHeight);
                }
            } else {
                // A null texture on the swap path detaches the decoder only when it is not
                // hardware decoding, then clears the EGL output surface.
                boolean bUseHw = false;
                mPlayerLock.lock();
                try {
                    if (mPlayerControl != null && mPlayerControl.getUseHwDecoder() == 1) {
                        bUseHw = true;
                    }
                } finally {
                    mPlayerLock.unlock();
                }

                if (!bUseHw) {
                    setSurfaceSync(from, mPlayerId, null);
                    PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer setSurface null");
                }
                if (mSurfaceTextureEGLSurface != null) {
                    mSurfaceTextureEGLSurface.setSurface(null);
                }
            }
        } else {
            PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer not use swap surface");
            if (texture != null) {
                // A different texture first detaches the decoder with "reset" and only then
                // releases the old Surface, so the decoder is not left holding a released one; for
                // example setSurface(A) then setSurface(B) ends with a fresh Surface(B), while
                // setSurface(A) twice reuses Surface(A).
                if (texture != mSurfaceTextCache) {
                    mSurfaceTextCache = texture;
                    if (mSurfaceRead != null) {
                        setSurfaceSync("reset", mPlayerId, null);
                        mSurfaceRead.release();
                        mSurfaceRead = null;
                    }
                }
                if (mSurfaceRead == null) {
                    mSurfaceRead = new Surface(texture);
                }
                setSurfaceSync(from, mPlayerId, mSurfaceRead);
            } else {
                setSurfaceSync(from, mPlayerId, null);
            }
        }
    }

    private IQHVCPlayerAdvanced.SurfaceRenderListener mSurfaceRenderListener;

    @Override
    public void setSurfaceRenderListener(IQHVCPlayerAdvanced.SurfaceRenderListener listener) {
        mSurfaceRenderListener = listener;
    }

    /**
     * Always stores the values and returns 0; without an EGL surface they are applied at the next
     * non-null setSurface.
     */
    @Override
    public int setSurfaceViewport(int left, int top, int width, int height) {
        synchronized (this) {
            mSurfaceX = left;
            mSurfaceY = top;
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            if (mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.setSurfaceViewport(
                        mSurfaceX, mSurfaceY, mSurfaceWidth, mSurfaceHeight);
            }
            return 0;
        }
    }

    /**
     * Stored for later replay and forwarded at once only if the EGL surface already exists.
     */
    @Override
    public void setUndistorType(int type, Map<Integer, Integer> param) {
        mDistortType = type;
        mDistorParam = param;
        if (mSurfaceTextureEGLSurface != null) {
            mSurfaceTextureEGLSurface.setUndistorType(mDistortType, mDistorParam);
        }
    }

    /**
     * Returns 1007 and logs a warning unless the player id and control both exist.
     */
    @Override
    public int setVolume(float volume) {
        PlayerLogger.i("QHVCPlayer",mObjTag,"[setVolume] volume = " + volume);
        int errno = 1007;
        mPlayerLock.lock();
        try {
            if (mPlayerId != 0 &&
                    mPlayerControl != null) {
                errno = 0;
                mPlayerControl.setVolume(volume);
            } else {
                PlayerLogger.w("QHVCPlayer", mObjTag, "[setVolume] play not init.");
            }
        } finally {
            mPlayerLock.unlock();
        }

        return errno;
    }

    @Override
    public boolean snapshot(final QHVCSnapshotListener listener){
        PlayerLogger.i("QHVCPlayer",mObjTag,"snapshot listener="+listener);

        // A null listener returns false without any callback; a bad state reports 1007 through
        // onError and also returns false.
        if ( listener == null){
            return false;
        }

        // Only a playing (3) or paused (4) player can be snapshotted
        if ( mCurrentState != 3 &&
             mCurrentState != 4){
            PlayerLogger.i("QHVCPlayer",mObjTag,"snapshot state="+mCurrentState);
            listener.onError(1007, "\u5f53\u524d\u64ad\u653e\u5668\u72b6\u6001\u65e0\u6548");
            return false;
        }

        // The texture-view path is tried first; the swap-surface snapshot is used only when it
        // returns false.
        if (snapshotWithTextureView(listener)){
            return true;
        }

        final Runnable runnable = new Runnable() {
            @Override public void run() {
                snapshotWithSwapSurface(listener);
            }
        };

        // Switch to the EGL swap surface first if it is not in use yet
        if (!mUseSwapSurface || mSurfaceTextureEGLSurface == null){
            PlayerLogger.i("QHVCPlayer",mObjTag,"snapshot egl_surface swap surface not valid");
            // The flag is set before switching so the first-frame callback of the rebuilt surface
            // does not report play start again.
            mSnapSwithSurface.set(true);
            // The cached texture is read before useSwapSurface, then sent back through setSurface
            // so it is attached on the EGL path.
            SurfaceTexture surfaceTexture = mSurfaceTextCache;
            useSwapSurface("snapshot", null);
            if (surfaceTexture != null) {
                setSurface("snapshot", surfaceTexture);
            }

            // A paused player would show no new frame, so mSnapPausing asks the surface-created
            // callback to seek to the current position.
            if (mCurrentState == 4) {
                mSnapPausing.set(true);
            }
        }
        // The snapshot runs at once on the calling thread, so true means it was started, not that
        // it succeeded.
        runnable.run();
        return true;
    }


    /**
     * Deprecated overload that only logs an error and always returns false.
     */
    @Override
    public boolean snapshot(String dstFile) {
        PlayerLogger.e("QHVCPlayer",mObjTag,"snapshot. api deprecated! use: " +
            "boolean snapshot(final QHVCSnapshotListener snapshotListener)");
        return false;
    }

}

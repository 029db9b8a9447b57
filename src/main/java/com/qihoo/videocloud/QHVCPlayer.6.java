/*
 * Wraps a native player control behind the player interface and receives its callbacks (player
 * messages, audio frames, packets, SEI metadata). Queries such as position, duration, volume and
 * media information call into the control under mPlayerLock and fall back to 0, -1 or an empty
 * result when no control or player id exists. Native player messages are filtered, partly applied
 * to the cached video size and SAR, and then handed to mEventHandler as code 100 under
 * mHandlerLock. The same lock is held when finalize tears the handler down. getTransformMatrix
 * turns the cached video size, rotation and render mode into a view matrix.
 */
package com.qihoo.videocloud;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.AudioInfo;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.recorder.hc.QHVCRecorderSDK;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.videocloud.model.MediaInformation;
import com.qihoo.videocloud.resolution.QHVCPlayMonitor;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {

    /**
     * Read through getRecordingState; volatile so readers on other threads see the latest value
     * without taking a lock.
     */
    private volatile boolean isRecording;
    AudioInfo mAudioInfo;
    /**
     * Only consulted for P2P statistics in getMediaInformation, and only when mPlayType is 1.
     */
    private NetHelper mNetHelper;
    private int mPlayType;
    private String mPlayUrl;
    private PlayerControl mPlayerControl;
    QHVCRecorderSDK mRecorderSDK;
    private String mSn;
    private int mSurfaceHeight;
    /**
     * When present, it receives the raw video size and MediaCodec flush notices, and its GL thread
     * manager is the monitor that liveFlushBuffer locks around the seek.
     */
    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;
    private int mSurfaceWidth;
    private int mSurfaceX;
    private int mSurfaceY;
    /**
     * Both video dimensions are written from size-change messages, with the width already
     * SAR-scaled; 0 for both makes getTransformMatrix return null.
     */
    private int videoHeight;
    private int videoWidth;
    private String mObjTag = "";
    /**
     * Volatile so the native callback threads and the caller threads see state changes; 3 is
     * reported as playing and 4 as paused.
     */
    private volatile int mCurrentState = 0;
    /**
     * Guards every call into mPlayerControl, so queries do not run while another thread is using
     * the control.
     */
    private final ReentrantLock mPlayerLock = new ReentrantLock();
    /**
     * Guards mEventHandler and mHandlerThread, so onPlayerMsg never posts to a handler that
     * finalize is clearing.
     */
    private final ReentrantLock mHandlerLock = new ReentrantLock();
    private long mPlayerId = 0L;
    private PlayerSettings mPlayerSettings = null;
    /**
     * Fallback for getDecoderMode when no control exists; getDecoderMode maps hardware decoding to
     * 11 and anything else to 10.
     */
    private int mDecodeMode = 10;
    private int mRenderMode = 0;
    private boolean mMute = false;
    private boolean mIsSeek = false;
    /**
     * Holds the AAC payload for type-1 messages in onMessage; while it is null, audio frames are
     * not forwarded to the listener or the recorder.
     */
    private ByteBuffer mAACByteBuffer = null;
    private volatile boolean isPlayComplete;
    private int mEnableAnalyzeSei;
    private int mEnableAnalyzeSeiDropSeiOutdate;
    /**
     * Sample aspect ratio from the SAR message (-991); values stay at 0 until that message
     * arrives, and then no width scaling happens.
     */
    private int mSarNum;
    private int mSarDen;
    private int mPropertyRotate;
    private HandlerThread mHandlerThread;
    private EventHandler mEventHandler;
    private ListenerInfo mListenerInfo;
    QHVCPlayMonitor mPlayMonitor;

    /**
     * Non-static holder that getMediaInformation creates and passes to mNetHelper.getP2pTaskInfo
     * to be filled in; its fields are copied into the map only when that call returns 0.
     */
    public class P2pTaskInfo{
        public long downSpeed;
        public long p2pDownSpeed;
        public long cdnDownSpeed;
        public long p2pDownSize;
        public long cdnDownSize;
        public long cachedSize;
        public long totalSize;
        public boolean cacheFinish;

        @Override
        public String toString() {
            return "TaskInfo{" +
                    "downSpeed=" + downSpeed +
                    ", p2pDownSpeed=" + p2pDownSpeed +
                    ", cdnDownSpeed=" + cdnDownSpeed +
                    ", p2pDownSize=" + p2pDownSize +
                    ", cdnDownSize=" + cdnDownSize +
                    ", cachedSize=" + cachedSize +
                    ", totalSize=" + totalSize +
                    ", cacheFinish=" + cacheFinish +
                    '}';
        }
    }

    /**
     * Bundles the native callback arguments so that they can travel as the obj of a handler
     * message with code 100.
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
     * Stops event delivery when the player is collected: it drops pending messages and quits the
     * looper of a dedicated thread, but never the main looper, because quitting that would stop
     * the app's UI thread.
     */
    @Override
    protected void finalize() {
        mHandlerLock.lock();
        try {
            if (mEventHandler != null) {
                // Passing null removes every pending callback and message, so nothing queued runs
                // after teardown.
                mEventHandler.removeCallbacksAndMessages(null);
                if (mHandlerThread != null) {
                    Looper looper = mEventHandler.getLooper();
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
    }

    @Override
    public long getCacheDuration() {
        long duration = 0L;
        try {
            if (mPlayerControl != null) {
                duration = mPlayerControl.getCacheDuration();
            }
        } catch (Exception e) {
            PlayerLogger.w("QHVCPlayer", mObjTag, "getCacheDuration = " + e.getMessage());
        }
        PlayerLogger.d("QHVCPlayer", mObjTag, "getCacheDuration = " + duration);
        return duration;
    }

    @Override
    public int getCurrentPosition() {
        PlayerLogger.d("QHVCPlayer", mObjTag, "getCurrentPosition");
        if (isVod()) {
            mPlayerLock.lock();
            long position;
            try {
                if (mPlayerControl != null) {
                    position = mPlayerControl.getPosition();
                } else {
                    position = 0L;
                }
            } finally {
                mPlayerLock.unlock();
            }
            // A packed value of 0 means there is no data, so the method returns 0.
            if (position != 0L) {
                // the high 32 bits hold the current position
                return (int) (position >> 32);
            }
        }
        return 0;
    }

    @Override
    public long getCurrentStreamTime() {
        PlayerLogger.d("QHVCPlayer", mObjTag, "getCurrentStreamTime");
        mPlayerLock.lock();
        try {
            return mPlayerControl != null ? mPlayerControl.getcurrentstreamtime() : 0L;
        } finally {
            mPlayerLock.unlock();
        }
    }

    @Override
    public int getDecoderMode() {
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                return mPlayerControl.getUseHwDecoder() == 1 ? 11 : 10;
            }
        } finally {
            mPlayerLock.unlock();
        }
        return mDecodeMode;
    }

    @Override
    public int getDuration() {
        PlayerLogger.d("QHVCPlayer", mObjTag, "getDuration");
        if (isVod()) {
            mPlayerLock.lock();
            long position;
            try {
                if (mPlayerControl != null) {
                    position = mPlayerControl.getPosition();
                } else {
                    position = 0L;
                }
            } finally {
                mPlayerLock.unlock();
            }
            if (position != 0L) {
                // the low 32 bits hold the duration
                return (int) position;
            }
        }
        return 0;
    }

    public String getHwDecoderName() {
        // Copies the field into a local without taking the lock, so a concurrent null assignment
        // cannot cause a null dereference between the check and the call.
        PlayerControl playerControl = this.mPlayerControl;
        if (playerControl == null) {
            return "";
        }
        return playerControl.getHwDecoderName();
    }

    @Override
    public long getLiveCurrentTimestamp() {
        PlayerLogger.d("QHVCPlayer", "getLiveCurrentPosition");
        if (isLive()) {
            mPlayerLock.lock();
            try {
                if (mPlayerControl != null) {
                    return mPlayerControl.getPosition();
                }
            } finally {
                mPlayerLock.unlock();
            }
        }
        return 0L;
    }

    @Override
    public Map<String, Object> getMediaInformation() {
        Map<String, Object> map = new HashMap<>();
        MediaInformation information = new MediaInformation();
        mPlayerLock.lock();
        boolean gotInformation;
        try {
            if (mPlayerControl != null && mPlayerId != 0L) {
                mPlayerControl.getMediaInformation(mPlayerId, information);
                gotInformation = true;
            } else {
                gotInformation = false;
            }
        } finally {
            mPlayerLock.unlock();
        }
        // The map is built after the lock is released; getDuration takes the lock again on its
        // own.
        if (gotInformation) {
            map.put("video_duration", getDuration());
            map.put("video_width", information.getVideoWidth());
            map.put("video_height", information.getVideoHeight());
            map.put("video_fps", information.getVideoFps());
            map.put("video_format", information.getVideoDecodeName());
            map.put("video_decode_pix_format", information.getVideoDecodePixFmt());
            map.put("audio_format", information.getAudioDecodeName());
            map.put("audio_channel", information.getAudioChannel());
            map.put("audio_sample_rate", information.getAudioSampleRate());
            map.put("bitrate", information.getBitrate());
            map.put("audio_bitrate", information.getAudioBitrate());
        }
        map.put("real_play_url", mPlayUrl);
        if (mNetHelper != null && mPlayType == 1) {
            P2pTaskInfo info = new P2pTaskInfo();
            if (mNetHelper.getP2pTaskInfo(mSn, info) == 0) {
                map.put("p2ptask_download_speed", info.downSpeed);
                map.put("p2ptask_p2p_download_speed", info.p2pDownSpeed);
                map.put("p2ptask_cdn_download_speed", info.cdnDownSpeed);
                map.put("p2ptask_p2p_download_size", info.p2pDownSize);
                map.put("p2ptask_cnd_download_size", info.cdnDownSize);
                map.put("p2ptask_cache_size", info.cachedSize);
                map.put("p2ptask_total_size", info.totalSize);
                map.put("p2ptask_cache_finish", info.cacheFinish);
            }
        }
        return map;
    }

    @Override
    public long getPlayerId() {
        return mPlayerId;
    }

    @Override
    public int getPropertyRotate() {
        return mPropertyRotate;
    }

    public boolean getRecordingState() {
        return isRecording;
    }

    @Override
    public int getRenderMode() {
        return mRenderMode;
    }

    /**
     * Returns null when no video size is known yet. Example with render mode 0, rotation 0, video
     * 1280x720 (aspect 1.778) and a 1080x1920 surface at the origin: the fitted size is 1080x608.
     * The target rectangle is centred at top (1920-608)/2 = 656, and the post scale is
     * max(1280/1080, 720/1920) = 1.185.
     */
    protected Matrix getTransformMatrix(View view) {
        if (videoWidth == 0 && videoHeight == 0) {
            return null;
        }
        float aspect = (float) videoWidth / videoHeight;
        int rotate = this.mPropertyRotate;
        int surfaceX = this.mSurfaceX;
        int surfaceY = this.mSurfaceY;
        int surfaceWidth = this.mSurfaceWidth;
        int surfaceHeight = this.mSurfaceHeight;
        // Explicit surface dimensions win; the view's size is used only when either dimension is
        // unset or non-positive.
        if ((surfaceWidth <= 0 || surfaceHeight <= 0) && view != null) {
            surfaceWidth = view.getWidth();
            surfaceHeight = view.getHeight();
        }
        // For quarter turns, the aspect ratio and the surface axes are swapped so that the fit is
        // computed in the rotated frame.
        if (rotate == 90 || rotate == 270) {
            aspect = 1.0F / aspect;
            int swap = surfaceHeight;
            surfaceHeight = surfaceWidth;
            surfaceWidth = swap;
        }
        int renderMode = this.mRenderMode;
        float width;
        float scaledHeight;
        int targetHeight;
        int targetWidth;
        // With the example above, surfaceHeight*aspect = 3413.3, which is at least the width of
        // 1080, so the height becomes (int)(1080/1.778+0.5) = 608.
        if (renderMode == 0) {
            // fit inside the surface
            width = surfaceWidth;
            scaledHeight = surfaceHeight * aspect;
            if (!(width <= scaledHeight)) {
                targetWidth = (int) (scaledHeight + 0.5F);
                targetHeight = surfaceHeight;
            } else {
                targetHeight = (int) (width / aspect + 0.5F);
                targetWidth = surfaceWidth;
            }
        } else if (renderMode != 1) {
            targetWidth = surfaceWidth;
            targetHeight = surfaceHeight;
        } else {
            // fill the surface
            width = surfaceWidth;
            scaledHeight = surfaceHeight * aspect;
            // Mirror of mode 0: with the same example, 1080 < 3413.3, so the width becomes 3413
            // and the height stays 1920, overflowing the surface horizontally.
            if (!(width >= scaledHeight)) {
                targetWidth = (int) (scaledHeight + 0.5F);
                targetHeight = surfaceHeight;
            } else {
                targetHeight = (int) (width / aspect + 0.5F);
                targetWidth = surfaceWidth;
            }
        }
        float left;
        float top;
        RectF previewRect = new RectF(left = surfaceX, top = surfaceY, surfaceWidth, surfaceHeight);
        float fitWidth = targetWidth;
        float fitHeight = targetHeight;
        // Centres the target size inside the preview rectangle, with equal margins on both sides
        // of each axis.
        RectF surfaceRect = new RectF((previewRect.width() - fitWidth) / 2.0F + left, (previewRect.height() - fitHeight) / 2.0F + top,
                left + (previewRect.width() - fitWidth) / 2.0F + fitWidth, top + (previewRect.height() - fitHeight) / 2.0F + fitHeight);
        PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer getTransformMatrix previewRect [%f, %f, %f, %f]",
                Float.valueOf(previewRect.left), Float.valueOf(previewRect.top), Float.valueOf(previewRect.right), Float.valueOf(previewRect.bottom));
        PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer getTransformMatrix surfaceDimensions [%f, %f, %f, %f]",
                Float.valueOf(surfaceRect.left), Float.valueOf(surfaceRect.top), Float.valueOf(surfaceRect.right), Float.valueOf(surfaceRect.bottom));
        float max = Math.max(videoWidth / previewRect.width(), videoHeight / previewRect.height());
        try {
            Matrix matrix = new Matrix();
            if (view != null) {
                Matrix rawMatrix = view.getMatrix();
                if (rawMatrix != null) {
                    PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer getTransformMatrix rawMatrix=" + rawMatrix);
                    // Starts from the view's own matrix when one exists. setRectToRect then
                    // replaces the matrix contents, and the scale and rotation are applied after
                    // it.
                    matrix.set(rawMatrix);
                }
            }
            matrix.setRectToRect(previewRect, surfaceRect, Matrix.ScaleToFit.FILL);
            matrix.postScale(max, max);
            // Rotation is about the preview centre and comes last, so it applies to the already
            // fitted and scaled image.
            matrix.postRotate(rotate, previewRect.centerX(), previewRect.centerY());
            PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer getTransformMatrix " + matrix);
            return matrix;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public float getVolume() {
        mPlayerLock.lock();
        try {
            // Returns -1 when no player or control exists, to mark that no volume is available.
            return mPlayerId != 0L && mPlayerControl != null ? mPlayerControl.getVolume() : -1.0F;
        } finally {
            mPlayerLock.unlock();
        }
    }

    public boolean isEnableAnalyzeSei() {
        return mEnableAnalyzeSei == 1;
    }

    public boolean isEnableAnalyzeSeiDropOutDate() {
        return mEnableAnalyzeSeiDropSeiOutdate == 1;
    }

    @Override
    public boolean isMute() {
        return mMute;
    }

    @Override
    public boolean isPaused() {
        PlayerLogger.d("QHVCPlayer", mObjTag, "isPaused");
        return mCurrentState == 4;
    }

    @Override
    public boolean isPlaying() {
        PlayerLogger.d("QHVCPlayer", mObjTag, "isPlaying");
        return mCurrentState == 3;
    }

    @Override
    public boolean isSystemMediaPlayer() {
        return false;
    }

    public boolean isUseHdRedord(int width, int height) {
        PlayerSettings playerSettings = this.mPlayerSettings;
        if (playerSettings == null) {
            return false;
        }
        int enableLiveHwEncodeH264 = GPWebrtcSettings.getInstance().getEnableLiveHwEncodeH264();
        int use_hw_record = this.mPlayerSettings.getUse_hw_record();
        boolean sizeFit;
        // The size fits in either orientation when the short side is at least 360 and the long
        // side at least 640. For example, 640x360 fits, but 480x270 does not.
        if (width >= 360 && height >= 640 || height >= 360 && width >= 640) {
            sizeFit = true;
        } else {
            sizeFit = false;
        }
        PlayerLogger.i("QHVCPlayer", mObjTag,
                "use_hw_record=" + use_hw_record + " --blackListSupport: " + enableLiveHwEncodeH264
                + "-- Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT + "--sizeFit:" + sizeFit + "--width:" + width
                + "--heigth:" + height);
        // With decoder mode 11, the size check is skipped and only the setting, the encoder flag
        // and API level 19 are required.
        if (getDecoderMode() == 11) {
            return use_hw_record != 0 && enableLiveHwEncodeH264 != 0 && Build.VERSION.SDK_INT >= 19;
        }
        return use_hw_record != 0 && enableLiveHwEncodeH264 != 0 && Build.VERSION.SDK_INT >= 19 && sizeFit;
    }

    /**
     * Returns 0 when the flush ran and 1007 otherwise, including when the state is -1, 0, 1 or 5
     * or when there is no surface or control.
     */
    public int liveFlushBuffer() {
        if (mCurrentState != -1 && mCurrentState != 0 && mCurrentState != 1 && mCurrentState != 5) {
            boolean flushed = false;
            mPlayerLock.lock();
            try {
                if (mPlayerControl != null) {
                    mIsSeek = true;
                    // State 6 is moved back to 3, and the completion flag is cleared, because the
                    // stream is about to restart from the flush.
                    if (mCurrentState == 6) {
                        setCurState(3);
                    }
                    isPlayComplete = false;
                    if (mSurfaceTextureEGLSurface != null) {
                        // Holds the GL thread manager's monitor so that the seek and the
                        // MediaCodec flush notice happen together with respect to the render
                        // thread.
                        synchronized (mSurfaceTextureEGLSurface.getGLThreadManager()) {
                            int seekReturn = mPlayerControl.seekTo(0, true);
                            PlayerLogger.i("QHVCPlayer", mObjTag, "liveFlushBuffer seekReturn=" + seekReturn);
                            mSurfaceTextureEGLSurface.notifyMediaCodecFlush();
                        }
                        // Only counts as flushed when a surface exists; without one, the method
                        // returns 1007 even though mIsSeek and the state were already updated.
                        flushed = true;
                    }
                }
            } finally {
                mPlayerLock.unlock();
            }
            // The statistic and the resolution-switch stop run after mPlayerLock is released.
            if (flushed) {
                QHVCPlayMonitor playMonitor = this.mPlayMonitor;
                if (playMonitor != null) {
                    playMonitor.stat(6, 0, 0, null);
                }
                switchResolutionStopInternal(-4);
            }
            return flushed ? 0 : 1007;
        }
        PlayerLogger.e("QHVCPlayer", mObjTag, "[liveFlushBuffer] invalid status = " + this.mCurrentState);
        return 1007;
    }

    @Override
    public void onCustomizeSeiMeta(long playerId, byte[] uuid, byte[] data) {
        PlayerLogger.d("QHVCPlayer", mObjTag,
                new StringBuilder().append("onCustomizeSeiMeta playerId=").append(playerId).append(" uuid_len=")
                .append(uuid != null ? uuid.length : 0).append(" data_len=").append(data != null ? data.length : 0).toString());
        mListenerInfo.onCustomizeSeiMetaSafeCall(uuid, data);
    }

    @Override
    public void onMessage(long playerId, int what, int type, int extra, int size, long reserved, long pts) {
        // type 1 carries AAC audio data
        if (1 == type) {
            ByteBuffer aacByteBuffer = this.mAACByteBuffer;
            if (aacByteBuffer != null) {
                // The listener gets the frame before the audio info is refreshed, and it is called
                // outside the try, so its exceptions are not caught here.
                mListenerInfo.onAudioFrameDataSafeCall(what, extra, size, aacByteBuffer, pts);
                // The AudioInfo is created once and reused for every later frame, then refreshed
                // from the control on each frame.
                if (mAudioInfo == null) {
                    mAudioInfo = new AudioInfo();
                }
                try {
                    if (mPlayerControl != null) {
                        mPlayerControl.getAudioInfo(playerId, mAudioInfo);
                    }
                    // The recorder gets the channel, bit-depth and sample-rate values that were
                    // just fetched; an exception from either call is only logged.
                    if (mRecorderSDK != null) {
                        mRecorderSDK.writeAudioData(this.mAACByteBuffer, size, pts, mAudioInfo.getChannel(),
                                mAudioInfo.getBitsPerSample(), mAudioInfo.getSampleRate());
                    }
                } catch (Exception e) {
                    PlayerLogger.d("QHVCPlayer", mObjTag, "audio aac data callback. e = " + e.getMessage());
                }
            }
        }
    }

    @Override
    public long onPacketCallBack(long playerId, long packet, long result) {
        ListenerInfo listenerInfo = this.mListenerInfo;
        if (listenerInfo != null) {
            IQHVCPlayerAdvanced.OnPacketListener onPacketListener = listenerInfo.onPacketListener;
            if (onPacketListener != null) {
                return onPacketListener.onPacket(getHandle(), packet, result);
            }
        }
        return result;
    }

    @Override
    public void onPlayerMsg(long playerId, int command, long para1, long para2, int user) {
        // Message -999 is accepted only in state 2, and -996 is dropped in state 6; all other
        // commands pass this filter.
        boolean accept = !(command == -999 && mCurrentState != 2);
        if (accept && !(command == -996 && mCurrentState == 6)) {
            mHandlerLock.lock();
            try {
                if (mEventHandler != null) {
                    if (command == -991) {
                        // The SAR is only stored here; it takes effect on the next size-change
                        // message, not on the current size.
                        mSarNum = (int) para1;
                        mSarDen = (int) para2;
                        PlayerLogger.i("QHVCPlayer", mObjTag,
                                "JPLAYER_MSG_VIDEO_SAR mSarNum=" + mSarNum + " mSarDen=" + mSarDen);
                    } else if (command == -995) {
                        videoWidth = (int) para1;
                        videoHeight = (int) para2;
                        if (mSurfaceTextureEGLSurface != null) {
                            // The surface receives the decoded size before SAR scaling, while the
                            // fields and the handler receive the scaled width.
                            mSurfaceTextureEGLSurface.setVideoWxH(videoWidth, videoHeight);
                        }
                        PlayerLogger.i("QHVCPlayer", mObjTag,
                                "JPLAYER_MSG_VIDEO_SIZE_CHANGE videoWidth=" + videoWidth + " videoHeight=" + videoHeight);
                        if (mSarNum > 0 && mSarDen > 0) {
                            // For example, a 720-pixel width with a SAR of 4:3 becomes 720*4/3 =
                            // 960; the height is never scaled.
                            videoWidth = videoWidth * mSarNum / mSarDen;
                        }
                        Message message = mEventHandler.obtainMessage(100,
                                new PlayerMsg(playerId, command, videoWidth, videoHeight, user));
                        // Posted at the front of the queue so that listeners see the new size
                        // before any messages already waiting.
                        mEventHandler.sendMessageAtFrontOfQueue(message);
                    } else {
                        mEventHandler.obtainMessage(100, new PlayerMsg(playerId, command, para1, para2, user)).sendToTarget();
                    }
                } else {
                    // After finalize clears the handler, incoming messages are logged and
                    // discarded.
                    PlayerLogger.d("QHVCPlayer", mObjTag,
                            "event handler is null. filter msg. playerId=" + playerId + " command=" + command + " para1=" + para1
                            + " para2=" + para2 + " user=" + user);
                }
            } finally {
                mHandlerLock.unlock();
            }
        }
    }

}

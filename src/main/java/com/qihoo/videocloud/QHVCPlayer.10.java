/*
 * Runs a media player that checks an app auth status, drives a native PlayerControl under
 * mPlayerLock, and tracks a volatile integer state that start, stop and writeStream read and
 * setCurState changes. start either resumes from state 4 by calling pause(0), or, from any state
 * above 1, builds the control and picks relay, VOD proxy or RTMP live playback by mReturnProto and
 * the play kind. Recording goes either through PlayerControl's own recorder or, when HD recording
 * is chosen for mp4, through QHVCRecorderSDK fed by a swap surface; stopRecorder follows whichever
 * path mUseHdRedord names. stop tears down the control, surfaces and flags so that a later start
 * rebuilds from state 2. NetHelper reads cache and P2P statistics through optional classes found
 * by reflection.
 */
package com.qihoo.videocloud;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.Surface;

import com.qihoo.livecloud.authentication.QHVCAppAuth;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.VideoRecordConfig;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.recorder.hc.QHVCRecorderSDK;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.videocloud.subtitle.QHVCSubtitleManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {
    private String mObjTag = "";

    /**
     * Read without mPlayerLock by start and writeStream, so it is volatile; only setCurState is
     * seen changing it.
     */
    private volatile int mCurrentState = 0;
    /**
     * Guards every call into mPlayerControl; surface fields are guarded separately by this
     * object's monitor in stop.
     */
    private final ReentrantLock mPlayerLock = new ReentrantLock();
    private PlayerControl mPlayerControl;
    /**
     * Zero means no active native player; stop resets it, and writeStream and both recorder paths
     * refuse to act while it is zero.
     */
    private long mPlayerId = 0;
    /**
     * A value of 2 makes start use relayPlay instead of the VOD or live paths.
     */
    private int mReturnProto = 8;

    private boolean mFirstFrame;
    private int videoHeight;
    private int videoWidth;

    private volatile boolean isResolutionAdapt;
    private volatile boolean isRecording;
    /**
     * Set only by the mp4 branch of startRecorder, so a gif request reuses the previous decision;
     * stopRecorder relies on it still matching the recording in progress.
     */
    private boolean mUseHdRedord;
    private int mPlayType;
    private Context mContext;

    private boolean mFailedHevcplayback = false;

    private boolean firstSetDisplay;
    /**
     * 媒体播放的模式
     */
    private int mPlayMode = 1;
    private int mSeekTo = 0;
    /**
     * Must be set before start, which clears its isNeedStartNativeEngine flag on every authorised
     * call.
     */
    private PreStartStatus mPreStartStatus;

    /**
     * Cleared at every startRecorder call and set again only once the recording preconditions
     * pass, so a rejected call leaves no stale listener.
     */
    private IQHVCPlayerAdvanced.OnRecordListener mOnRecordListener;
    QHVCRecorderSDK mRecorderSDK;
    private long mStatBeginTick;
    /**
     * The HD recorder's surface callback waits for this to exist; stop releases it and sets it to
     * null under this object's monitor.
     */
    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;
    private volatile boolean onlyAudioPlay;
    private volatile boolean videoReadyMsgReceive;
    private volatile boolean audioReadyMsgReceive;
    private volatile boolean isPlayComplete;
    private Surface mSurfaceRead;
    private SurfaceTexture mSurfaceTextCache;
    private SurfaceTexture mSurfaceTextureCheck;
    private boolean mUseSwapSurface;
    private QHVCSubtitleManager mQHVCSubtitleManager;
    private boolean mFirstWriteStream;
    /**
     * Receives the auth failure from start through onErrorSafeCall, so it must be non-null before
     * start.
     */
    private ListenerInfo mListenerInfo;


    @Override
    public int start() {
        PlayerLogger.i("QHVCPlayer", mObjTag, "play start");
        // check auth
        int authStatus = QHVCAppAuth.getInstance().getAuthStatus();
        // Any auth status other than 1 stops here: the status goes to the error listener and 1011
        // is returned without touching the state.
        if (authStatus != 1) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "QHVCPlayer auth fail! errCode=" + authStatus);
            mListenerInfo.onErrorSafeCall(1011, authStatus);
            return 1011;
        }
        mPreStartStatus.isNeedStartNativeEngine = false;
        isPlayComplete = false;

        if (QHVCPlayer.this.mCurrentState == 4) {
            // In state 4 a source that is neither VOD nor has bit 4 of mPlayMode set returns 0 and
            // is left untouched; with the default mPlayMode 1, 1 & 4 is 0, so a live stream stays
            // as it is, while mPlayMode 5 goes on to resume.
            if (!isVod() && (mPlayMode & 4) == 0) {
                return 0;
            } else {
                PlayerLogger.i("QHVCPlayer", mObjTag, "play start from pause " + isVod() + " isIot:" + ((mPlayMode & 4) != 0));
                mPlayerLock.lock();
                try {
                    if (mPlayerControl != null) {
                        PlayerLogger.d("QHVCPlayer", mObjTag, "play");
                        // resume from pause
                        mPlayerControl.pause(0);
                        setCurState(3);
                    }
                } finally {
                    mPlayerLock.unlock();
                }
            }
        } else {
            // States 0 and 1 return 1007 before any control is built.
            if (QHVCPlayer.this.mCurrentState <= 1) {
                return 1007;
            }
            // initPlayerControl runs before the lock is taken; the state checks and the playback
            // start below then run under mPlayerLock.
            initPlayerControl(mPlayType);
            mPlayerLock.lock();
            try {
                if (mPlayerControl != null) {
                    // A stopped or ended player (state 5 or 6, e.g. after stop() set 5) is moved
                    // back to 2 so the next check starts playback again.
                    if (QHVCPlayer.this.mCurrentState == 5 ||
                            QHVCPlayer.this.mCurrentState == 6) {
                        setCurState(2);
                    }
                    if (QHVCPlayer.this.mCurrentState == 2) {
                        // mReturnProto 2 takes the relay path whatever the source kind; otherwise
                        // VOD replays from mSeekTo, live uses RTMP, and a source that is neither
                        // starts nothing yet still returns 0.
                        if (mReturnProto == 2) {
                            relayPlay();
                        } else {
                            if (isVod()) {
                                replayProxy(mSeekTo);
                            } else if (isLive()) {
                                rtmpLive();
                            }
                        }
                    }
                }
            } finally {
                mPlayerLock.unlock();
            }
        }
        return 0;
    }

    @Override
    public int startRecorder(String filePath, String fmt, RecordConfig config, OnRecordListener listener) {
        statsCount("rec");
        PlayerLogger.i("QHVCPlayer", mObjTag, "startRecorder filePath=" + filePath + " fmt: " + fmt + " config: " +
                (config != null ? config.toString() : ""));
        // mov is turned into mp4 before any other check, so mov requests go through the mp4 HD
        // decision below.
        if (TextUtils.equals(fmt, "mov")) {
            fmt = "mp4";
        }

        int result = -1;
        mOnRecordListener = null;
        if ("mp4".equals(fmt)) {
            // The HD choice depends on the current videoWidth and videoHeight, so those should be
            // known before recording starts.
            mUseHdRedord = isUseHdRedord(videoWidth, videoHeight);
            PlayerLogger.i("QHVCPlayer", mObjTag, "startRecorder（）---isUseHdRedord ：" + mUseHdRedord + "--getVideoWidth():" + videoWidth
                    + "--getVideoHeight:" + videoHeight);
            PlayerLogger.i("QHVCPlayer", mObjTag, "ILiveCloudPlayer.RECORDER_FORMAT_MP4.equals(fmt):mUseHdRedord" + mUseHdRedord);
        }
        // HD recording reads frames from the swap surface, so it is switched on here if it is not
        // already on.
        if (!mUseSwapSurface && mUseHdRedord) {
            useSwapSurface("recored", null);
        }
        // Requires a control, a non-zero player id, a non-empty path and a supported format;
        // otherwise result stays -1 and is counted as rec_er.
        if (mPlayerControl != null && mPlayerId != 0 && !TextUtils.isEmpty(filePath) && (TextUtils.equals(fmt, "mov") || TextUtils.equals(fmt, "gif") || TextUtils.equals(fmt, "mp4"))) {
            mOnRecordListener = listener;
            if (!mUseHdRedord) {
                mPlayerLock.lock();
                try {
                    if (mPlayerControl != null) {
                        // Software path: startRecorder is called only when initRecorder returns 0,
                        // and a non-zero init code is returned as is.
                        result = mPlayerControl.initRecorder(filePath, fmt, config);
                        if (result == 0) {
                            result = mPlayerControl.startRecorder();
                        }
                    }
                } finally {
                    mPlayerLock.unlock();
                }
            } else {
                // Kept final so the success callback can check the written file afterwards.
                final File saveFile = new File(filePath);
                mRecorderSDK = QHVCRecorderSDK.getInstance();
                mRecorderSDK.setSurfaceTextureListener(new QHVCRecorderSDK.SurfaceTextureListener() {
                    @Override
                    public void onFrameAvailable() {
                        PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCRecorderSDK onFrameAvailable ");
                    }

                    @Override
                    public void onSurfaceTextureCreated(SurfaceTexture surface) {
                        PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCRecorderSDK onSurfaceTextureCreated");
                        // Blocks the calling thread, polling every 50 ms, until the EGL surface
                        // exists, then hands it the recorder's surface.
                        while (mSurfaceTextureEGLSurface == null) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        mSurfaceTextureEGLSurface.setRecordSurface(surface);
                    }

                    @Override
                    public void onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCRecorderSDK onSurfaceTextureDestroyed ");
                    }
                });

                mRecorderSDK.setRecordResultCallback(new QHVCRecorderSDK.RecordResultCallBack() {

                    @Override
                    public void onRecordFailed(int errCode) {
                        PlayerLogger.i("QHVCPlayer", mObjTag, "on record failed. use hw record= " + mUseHdRedord + "，errCode：" + errCode);
                        if (null != mOnRecordListener) {
                            mOnRecordListener.onRecordFailed(errCode);
                        }
                    }

                    @Override
                    public void onRecordSuccess() {
                        // A success with a missing file or one under 10240 bytes is turned into a
                        // failure: the file is deleted and onRecordFailed(-1) tells the listener.
                        if (!saveFile.exists() || saveFile.length() < 10240) {
                            PlayerLogger.i("QHVCPlayer", mObjTag, "on record success, but file is empty.");
                            saveFile.delete();
                            onRecordFailed(-1);
                        } else {
                            PlayerLogger.i("QHVCPlayer", mObjTag, "on record success. use hw record= " + mUseHdRedord);
                            if (null != mOnRecordListener) {
                                mOnRecordListener.onRecordSuccess();
                            }
                        }
                    }
                });
                Map<String, Object> info = getMediaInformation();
                VideoRecordConfig videoRecordConfig = null;
                // A VideoRecordConfig is used as given; a plain RecordConfig only passes on its
                // width and height.
                if (config != null && config instanceof VideoRecordConfig) {
                    videoRecordConfig = (VideoRecordConfig) config;
                }
                if (videoRecordConfig == null) {
                    videoRecordConfig = new VideoRecordConfig();
                    if (config != null) {
                        videoRecordConfig.setWidth(config.getWidth());
                        videoRecordConfig.setHeight(config.getHeight());
                    }
                }
                // Default bitrate is 100*1024*8 = 819200; with a media bitrate of 500 it becomes
                // 1024*8*500 = 4096000, and an hevc source doubles either value.
                if (videoRecordConfig.getVideoBitrate() == 0) {
                    int kBitrate = 100 * 1024 * 8;
                    if (info.containsKey("bitrate")) {
                        kBitrate = 1024 * 8 * (Integer) getMediaInformation().get("bitrate");
                    }
                    if (info.containsKey("video_format") &&
                            "hevc".compareToIgnoreCase((String) getMediaInformation().get("video_format")) == 0) {
                        kBitrate *= 2;
                    }
                    videoRecordConfig.setVideoBitrate(kBitrate);
                }
                // An interval of 0 means unset and becomes 2; a zero width or height falls back to
                // the current video size.
                if (videoRecordConfig.getiFrameInterval() == 0) {
                    videoRecordConfig.setiFrameInterval(2);
                }
                if (videoRecordConfig.getWidth() == 0) {
                    videoRecordConfig.setWidth(videoWidth);
                }
                if (videoRecordConfig.getHeight() == 0) {
                    videoRecordConfig.setHeight(videoHeight);
                }
                // Orientation is always taken from the player's rotate property, replacing any
                // value the caller set.
                videoRecordConfig.setOrientation(getPropertyRotate());
                // Directory and file name are passed apart, the directory with a trailing slash: a
                // path like dir/clip.mp4 gives dir/ and clip.mp4.
                mRecorderSDK.startRecord(mContext, saveFile.getParent() + "/", saveFile.getName(), videoRecordConfig);
                startRecordAAC();
                // The HD path reports 0 at once; any failure arrives later through the result
                // callback.
                result = 0;
            }
            if (result == 0) {
                isRecording = true;
            }
        }
        if (result < 0) {
            statsCount("rec_er");
        }
        return result;
    }

    @Override
    public int stop() {
        return stop(0);
    }

    @Override
    public int stop(int reason) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer stop. playerId = " + mPlayerId);
        // State 5 is set first, so writeStream rejects new data before the control is closed.
        setCurState(5);
        mFailedHevcplayback = false;
        unInitTimer();
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                // stop() passes reason 0 here.
                mPlayerControl.close(reason);
            }
        } finally {
            mPlayerLock.unlock();
        }
        // Ready flags and first-frame markers are reset so the next playback waits for fresh audio
        // and video ready messages.
        onlyAudioPlay = false;
        audioReadyMsgReceive = false;
        videoReadyMsgReceive = false;
        firstSetDisplay = true;
        mFirstFrame = false;
        mPlayerId = 0;
        // Surfaces are released under this object's monitor, not mPlayerLock, and each field is
        // set to null after its release.
        synchronized (this) {
            if (mSurfaceRead != null) {
                mSurfaceRead.release();
                mSurfaceRead = null;
            }
            mSurfaceTextCache = null;
            mSurfaceTextureCheck = null;
            if (mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.release();
                mSurfaceTextureEGLSurface = null;
            }
        }
        mUseSwapSurface = false;
        // Any pending resolution switch is ended with -5, unlike the -1 that switchResolution and
        // switchResolutionStop use.
        switchResolutionStopInternal(-5);
        PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer stop end");
        return 0;
    }

    @Override
    public int stopRecorder() {
        PlayerLogger.i("QHVCPlayer", mObjTag, "stopRecorder");
        int result = -1;
        // The path follows the mUseHdRedord value from the last startRecorder, so the same
        // recording path is stopped.
        if (!mUseHdRedord) {
            mPlayerLock.lock();
            try {
                if (mPlayerControl != null && mPlayerId != 0) {
                    // isRecording is cleared only when a control and a player id exist; a result
                    // below 0 is counted as rec_er.
                    isRecording = false;
                    result = mPlayerControl.stopRecorder();
                }
                if (result < 0) {
                    statsCount("rec_er");
                }
            } finally {
                mPlayerLock.unlock();
            }
        } else {
            if (mRecorderSDK != null) {
                mPlayerLock.lock();
                // The recorder is stopped and dropped while the player lock is held; AAC capture
                // then stops outside it.
                mRecorderSDK.stopRecording();
                mRecorderSDK = null;
                mPlayerLock.unlock();
                stopRecordAAC();
            }
            // Detaches the record surface so the EGL surface stops feeding frames to the recorder.
            if (mSurfaceTextureEGLSurface != null)
                mSurfaceTextureEGLSurface.setRecordSurface(null);
            isRecording = false;
            result = 0;
        }
        return result;
    }

    @Override
    public void switchResolution(int index, QHVCSwitchResolutionListener callback) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "switch resolution. index = " + index);
        // Ends any switch still in progress with -1 and clears the adapt flag and handler messages
        // 109 and 110 before the new switch begins.
        switchResolutionStopInternal(-1);
        isResolutionAdapt = false;
        removeHandlerMsg(109);
        removeHandlerMsg(110);
        switchResolutionImpl(index, callback, false, false);
        statsSwitch(false, "2");
    }

    @Override
    public int switchResolutionStop(String reason) {
        // The reason string is not used; the stop code is always -1.
        return switchResolutionStopInternal(-1);
    }

    @Override
    public int switchSubtitles(int index) {
        PlayerLogger.i("QHVCPlayer", "switchSubtitles " + index);
        // mQHVCSubtitleManager must be set before this is called.
        return mQHVCSubtitleManager.switchSubtitles(index);
    }

    public void test_hard_decoder_error() {
        PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer test_hard_decoder_error");
        // Sends command -800 with zero parameters through the same handler that native player
        // messages use.
        onPlayerMsgHandle(getPlayerId(), -800, 0, 0, 0);
    }
    @Override
    public int writeStream(long callId, int orientation, long rId, int userId, long taskId,
                           long startPos, int duration, long cacheDurationMs) {
        // Logs once, on the first packet with orientation 1 or 2, how long it took since
        // mStatBeginTick.
        if (mFirstWriteStream && (orientation == 1 || orientation == 2)) {
            mFirstWriteStream = false;
            PlayerLogger.d("QHVCPlayer", mObjTag, "first writeStream packaet arrive time " + (System.currentTimeMillis() - mStatBeginTick)+" "+duration);
        }
        // States 0 and 5 return -1 before the lock is taken.
        if (mCurrentState == 0 || mCurrentState == 5) return -1;
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null && mPlayerId != 0) {
                return mPlayerControl.writeStream(callId, orientation, rId, userId,
                        taskId, startPos, duration, cacheDurationMs);
            } else {
                return -1;
            }
        } finally {
            mPlayerLock.unlock();
        }

    }

    @Override
    public void useSwapSurface(boolean useSwapSurface) {
        mUseSwapSurface = useSwapSurface;
    }


    /**
     * Non-static inner class; NetHelper.getP2pTaskInfo fills it by copying fields that have the
     * same names.
     */
    public class P2pTaskInfo {
        public long downSpeed;//下载速度
        public long p2pDownSpeed;//p2p下载速度
        public long cdnDownSpeed;//cdn下载速度
        public long p2pDownSize;//p2p已经下载的数据大小
        public long cdnDownSize;//cdn已经下载的数据大小
        public long cachedSize;//已经缓存数据大小
        public long totalSize;//文件总大小
        public boolean cacheFinish;//是否已经下载完成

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
     * Holds one player message: its player id, command code, two long parameters and a user value.
     */
    public static class PlayerMsg {
        public long playerId;
        public int command;
        public long para1;
        public long para2;
        public int user;

        public PlayerMsg(long sId, int mCmd, long p1, long p2, int user) {
            playerId = sId;
            command = mCmd;
            para1 = p1;
            para2 = p2;
            this.user = user;
        }
    }

    /**
     * Finds QHVCNet methods by reflection; any method not found stays null, and each call then
     * returns its fallback value.
     */
    private class NetHelper {
        private Method mCancelP2pTaskMethod;
        private Method mGetP2pVendorByUrlMethod;
        private Method mGetFileAvailedSizeMethod;
        private Method mGetP2pTaskInfo;
        private String mRid;
        private String mUrl;

        public NetHelper() {
            try {
                // All lookups share one try, so the first failure skips the ones after it: a
                // missing TaskInfo class leaves only mGetP2pTaskInfo null.
                Class<?> qhvcNet = Class.forName("com.qihoo.videocloud.api.QHVCNet");
                mGetFileAvailedSizeMethod = qhvcNet.getMethod("getFileAvailedSize", String.class, String.class, int.class, int.class);
                mCancelP2pTaskMethod = qhvcNet.getMethod("cancelP2pTask", String.class);
                mGetP2pVendorByUrlMethod = qhvcNet.getMethod("getP2pVendorByUrl", String.class);

                //p2p cdn数据统计
                Class<?> taskInfoClass = Class.forName("com.qihoo.videocloud.p2p.P2PServerHelper$TaskInfo");
                mGetP2pTaskInfo = qhvcNet.getMethod("getP2pTaskInfo", String.class, taskInfoClass);

            } catch (Throwable e) {
                PlayerLogger.w("QHVCPlayer", mObjTag, "3ex: " + e.getMessage());
            }
        }

        public void cancelP2pTask(String tag) {
            // Does nothing without the method or with an empty tag; exceptions from invoke are
            // ignored.
            if (null == mCancelP2pTaskMethod || TextUtils.isEmpty(tag)) return;
            try {
                mCancelP2pTaskMethod.invoke(null, tag);
                PlayerLogger.d("QHVCPlayer", mObjTag, "cancel p2p task: " + tag);
            } catch (Exception e) {
            }
        }

        /**
         * Asks the local server first, using the rid and url from setDataSource; if that gives 0
         * or less, the control's own cache duration is used; -1 if neither answers.
         */
        public long getCacheDuration() {
            long duration = -1;
            if (null != mGetFileAvailedSizeMethod && !TextUtils.isEmpty(mRid) && !TextUtils.isEmpty(mUrl)) {
                try {
                    duration = (int) mGetFileAvailedSizeMethod.invoke(null, mRid, mUrl, getCurrentPosition(), getDuration());
                    PlayerLogger.v("QHVCPlayer", mObjTag, "cache duration localserver: " + duration);
                } catch (Exception e) {
                }
            }
            // The lock is taken in both cases and released in each branch.
            mPlayerLock.lock();
            if (duration <= 0) {
                try {
                    if (mPlayerControl != null) {
                        duration = mPlayerControl.getCacheDuration();
                        PlayerLogger.v("QHVCPlayer", mObjTag, "cache duration: " + duration);
                    }
                } finally {
                    mPlayerLock.unlock();
                }
            } else {
                mPlayerLock.unlock();
            }

            return duration;
        }

        public void setDataSource(String rid, String url) {
            mRid = rid;
            mUrl = url;
        }

        /**
         * Returns -1 when the method is missing or anything throws; taskInfo is filled only when
         * the call returns 0.
         */
        public int getP2pTaskInfo(String url, P2pTaskInfo taskInfo) {
            int result = -1;
            if (null != mGetP2pTaskInfo) {
                try {
                    ClassLoader classLoader = NetHelper.class.getClassLoader();
                    // A new TaskInfo object is created on each call through NetHelper's class
                    // loader.
                    Class<?> taskInfoClazz = classLoader.loadClass("com.qihoo.videocloud.p2p.P2PServerHelper$TaskInfo");

                    Object taskObject = taskInfoClazz.newInstance();
                    result = (int) mGetP2pTaskInfo.invoke(null, url, taskObject);
                    if (result == 0) {
                        // Fields are matched by exact name; unknown fields are ignored, and fields
                        // the object lacks leave taskInfo unchanged.
                        Field[] fields = taskInfoClazz.getFields();
                        for (Field field : fields) {
                            if ("downSpeed".compareTo(field.getName()) == 0) {
                                taskInfo.downSpeed = field.getLong(taskObject);
                            } else if ("p2pDownSpeed".compareTo(field.getName()) == 0) {
                                taskInfo.p2pDownSpeed = field.getLong(taskObject);
                            } else if ("cdnDownSpeed".compareTo(field.getName()) == 0) {
                                taskInfo.cdnDownSpeed = field.getLong(taskObject);
                            } else if ("p2pDownSize".compareTo(field.getName()) == 0) {
                                taskInfo.p2pDownSize = field.getLong(taskObject);
                            } else if ("cdnDownSize".compareTo(field.getName()) == 0) {
                                taskInfo.cdnDownSize = field.getLong(taskObject);
                            } else if ("cachedSize".compareTo(field.getName()) == 0) {
                                taskInfo.cachedSize = field.getLong(taskObject);
                            } else if ("totalSize".compareTo(field.getName()) == 0) {
                                taskInfo.totalSize = field.getLong(taskObject);
                            } else if ("cacheFinish".compareTo(field.getName()) == 0) {
                                taskInfo.cacheFinish = field.getBoolean(taskObject);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PlayerLogger.i("QHVCPlayer", mObjTag, "getTaskInfo error " + e.getMessage());
                }
            }
            return result;
        }

        public String getP2pVendorByUrl(String url) {
            // Returns an empty string when the method is missing, the url is empty or the call
            // throws.
            if (null == mGetP2pVendorByUrlMethod || TextUtils.isEmpty(url)) return "";
            try {
                String vendor = (String) mGetP2pVendorByUrlMethod.invoke(null, url);
                PlayerLogger.v("QHVCPlayer", mObjTag, "get p2p vendor=" + vendor + " from url=" + url);
                return vendor;
            } catch (Exception e) {
            }
            return "";
        }
    }



}

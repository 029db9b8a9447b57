/*
 * Turns native player engine messages, each a command code with two long parameters, into player
 * state changes, render and sound control, QoS reporting and listener callbacks. Every call into
 * the shared PlayerControl is made under mPlayerLock and skipped when the control is null. The
 * video-ready and audio-ready messages share onlyAudioPlay to decide which one moves the player
 * from state 2 to state 3, starts rendering once and starts sound. Hardware-decoder failures and
 * HEVC playback failures post work through the event handler that stops the current session and
 * restarts it, rewriting mPreStartStatus under the object monitor so the restart path sees it.
 */
package com.qihoo.videocloud;
import android.os.Looper;
import android.text.TextUtils;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.view.QHVCTextureView;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {
    //播放器相关
    private String mObjTag = "";
    /**
     * Volatile so a write from one thread is seen by others. In this handler it is set to -1 on
     * errors, 3 when playback data is ready and 6 on completion, and the move to 3 happens only
     * from state 2.
     */
    private volatile int mCurrentState = 0;

    private PlayerControl mPlayerControl;
    /**
     * Held only around single PlayerControl calls here, never while a listener is called back.
     */
    private final ReentrantLock mPlayerLock = new ReentrantLock();
    private ILiveCloudDisplay mCurrentDisplay;
    private long mPlayerId = 0;
    private PreStartStatus mPreStartStatus;
    /**
     * When this equals "audio", the audio-ready message takes the audio-only path even if the
     * stream reports video.
     */
    private String mStreamType = "all";//不设置，默认是all, 只拉音频audio, 只拉视频video

    private volatile boolean mHwDecode = false;//是否硬解，true:硬解，false:软解
    private String mPlayUrl;
    private String mChannelId;
    private int mIsHevc = 0;//0:h264 ; 1: h265

    /**
     * Static, so it is shared by every player instance; it is set only when a hardware-decoder
     * failure arrives with a non-empty encoded url and channel id and the codec is "h264".
     */
    private static boolean m264HwDecodeFailed = false;
    private static boolean m265HwDecodeFailed = false;
    /**
     * Set by the format-not-supported error so that the no-init failure which may follow is
     * swallowed once instead of raising a second error.
     */
    private boolean mFormatNotSupport = false;

    private boolean mInBackground = false;//app是否在后台
    private float mPlayBackRate = 1.0f;//播放速度
    /**
     * Start position used when the player is restarted; the hardware-failure restart may overwrite
     * it with the current position.
     */
    private int mSeekTo = 0; //seek到哪里就从哪里开始播放的

    /**
     * Keeps startRender to a single call even though both the audio-only branch and the normal
     * branch of video-ready can reach it.
     */
    private boolean mFirstFrame = false;  //是否第一次显示画面

    /**
     * 媒体播放信息
     */
    Map<String, Object> mMediaInfoMap;
    Map<String, Object> mStatsMap;

    /**
     * Set by audio-ready when there is no video, cleared when audio-ready reports video or when
     * video-ready arrives later.
     */
    private volatile boolean onlyAudioPlay = false;//只拉语音

    private volatile boolean audioReadyMsgReceive = false;//收到音频准备成功信息

    private EventHandler mEventHandler;
    private ListenerInfo mListenerInfo;
    private OnRecordListener mOnRecordListener;

    /**
     * Lets the completion callback fire only once even if the complete message repeats.
     */
    private volatile boolean isPlayComplete = false;//是否播放完成

    //qos打点相关
    private long mStatBeginTick;
    /**
     * Separate from mFirstFrame: this one tracks the render-engine first-frame message and gates
     * the one-time info 2012 and the first-frame time log.
     */
    private boolean mIsFirstFrame = false;//(=surface第一次画面贴上来)
    /**
     * The restart after a hardware failure builds mSessionId from this value, so a second failure
     * still yields value + "__hw_failed" rather than appending the suffix twice.
     */
    private String mSessionIdInitValue;
    private String mSessionId;
    private long mAverageBitrate = 0;
    private long mAverageFps = 0;

    /**
     * Taken from para1 of the file rotation property message; only stored and logged here.
     */
    private int mPropertyRotate = 0;

    /**
     * 播放器消息接收函数
     */
    @Override
    public void onPlayerMsgHandle(long playerId, int command, long para1, long para2, int user) {
        // Codes not listed fall to default and are only logged; several listed codes are also
        // log-only.
        switch (command) {
            case -998:
                PlayerLogger.d("QHVCPlayer", mObjTag, "JPLAYER_MSG_VIDEO_RESOLUTION");
                break;
            case -999:
                PlayerLogger.i("QHVCPlayer", mObjTag,
                        "JPLAYER_MSG_VIDEO_IS_READY. para1: " + para1);
                //视频准备好播放
                if (onlyAudioPlay) {
                    onlyAudioPlay = false;
                    if (isPlaying()) {
                        if (mCurrentDisplay != null) {
                            PlayerLogger.i("QHVCPlayer", mObjTag,
                                    "startRender playerId : " + mPlayerId);
                            if (!mFirstFrame) {
                                mCurrentDisplay.startRender();
                                mFirstFrame = true;
                            }
                        }
                    }
                } else {
                    // 视频准备好后, 开始视频数据播放
                    if (mCurrentState == 2) {
                        setCurState(3);
                        if (mCurrentDisplay != null) {

                            PlayerLogger.i("QHVCPlayer", mObjTag,
                                    "startRender playerId : " + mPlayerId);
                            if (!mFirstFrame) {
                                mCurrentDisplay.startRender();
                                mFirstFrame = true;
                            }
                        }

                        //开始出声
                        mPlayerLock.lock();
                        try {
                            if (null != mPlayerControl) {
                                mPlayerControl.playSound();
                            }
                        } finally {
                            mPlayerLock.unlock();
                        }
                        // Reported here rather than at start, so play start marks the arrival of
                        // data.
                        reportPlayStart();//数据到达后才上报播放开始
                        PlayerLogger.i("QHVCPlayer", mObjTag, "mIsHevc=" + mIsHevc);
                        // HEVC streams additionally raise info 2007 with extra 20004.
                        if (1 == mIsHevc) {
                            mListenerInfo.onInfoSafeCall(2007, 20004);
                        }
                    }
                }
                break;
            case -997:
                PlayerLogger.d("QHVCPlayer", mObjTag,
                        "JPLAYER_MSG_AUDIO_IS_SILENT");
                break;
            case -992:
                PlayerLogger.i("QHVCPlayer", mObjTag,
                        "JPLAYER_MSG_AUDIO_IS_READY para1: " + para1);
                // A non-default playback rate is pushed to the engine on every audio-ready
                // message.
                if (isDefaultPlayBackRate(this.mPlayBackRate) == false) {
                    PlayerLogger.i("QHVCPlayer", mObjTag,
                            "receive audio is ready, set playback rate: " + this.mPlayBackRate);

                    mPlayerLock.lock();
                    try {
                        if (null != mPlayerControl) {
                            mPlayerControl.setPlayBackRate(this.mPlayBackRate);
                        }
                    } finally {
                        mPlayerLock.unlock();
                    }
                }
                // 设置音频准备好标记
                audioReadyMsgReceive = true;
                // 0 = audio only 1 = audio + video
                if (0 == para1 || TextUtils.equals(mStreamType, "audio")) {
                    // 只有音频时, 直接开始播放
                    onlyAudioPlay = true;
                    // This break leaves the whole switch, skipping the state change and play-start
                    // report.
                    if (mCurrentState != 2) {
                        break;
                    }
                    setCurState(3);
                    mPlayerLock.lock();
                    try {
                        if (null != mPlayerControl) {
                            mPlayerControl.playSound();
                        }
                    } finally {
                        mPlayerLock.unlock();
                    }
                    reportPlayStart();
                    PlayerLogger.i("QHVCPlayer", mObjTag, "mIsHevc=" + mIsHevc);
                    if (1 == mIsHevc) {
                        mListenerInfo.onInfoSafeCall(2007, 20004);
                    }
                } else {
                    onlyAudioPlay = false;
                }
                break;
            case 10:
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_START_SUCCESS");
                mListenerInfo.onInfoSafeCall(2017, 20001);
                break;
            case -978:
                PlayerLogger.e("QHVCPlayer", mObjTag, "JPLAYER_MSG_SESSION_CONNECTED");
                break;
            case -979:
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_SESSION_CLOSED");
                mListenerInfo.onInfoSafeCall(2004, 20001);
                break;
            case -975:
                setCurState(-1);
                PlayerLogger.e("QHVCPlayer", mObjTag,
                        "JPLAYER_MSG_CONNECT_FAILED. para1: " + para1 + " param2: " + para2);
                //收到拉流错误消息
                int errorCode;
                // para1 picks the error extra: 0 gives 10006, 1 gives 10009, anything else 10000,
                // always with error 1002.
                if (para1 == 0) {
                    errorCode = 10006;
                } else if (para1 == 1) {
                    errorCode = 10009;
                } else {
                    errorCode = 10000;
                }
                mListenerInfo.onErrorSafeCall(1002, errorCode);
                break;
            case -974:
                // 播放结束
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_CONNECT_COMPLETE");
                // Only VOD playback in state 3 reports final progress; live streams or other
                // states skip straight to completion.
                if (mCurrentState == 3) {
                    if (isVod()) {
                        long prevProgress = 0;
                        mPlayerLock.lock();
                        try {
                            if (null != mPlayerControl) {
                                prevProgress = mPlayerControl.getPosition();
                            }
                        } finally {
                            mPlayerLock.unlock();
                        }

                        // The log reads the low 32 bits as total and the high 32 bits as progress,
                        // so a position of 0x00001388_0000EA60 logs total 60000 and progress 5000.
                        if (prevProgress != 0) {
                            PlayerLogger.i("QHVCPlayer", mObjTag, "msg complete. onProgressChange total : "
                                    + (int) prevProgress + " pro : " + (int) (prevProgress >> 32));
                        }
                        PlayerLogger.i("QHVCPlayer", mObjTag, "msg complete. vod. handle progress 100%");
                        int duration = getDuration();
                        // Progress is forced to full, so a duration of 60000 is reported as
                        // (60000, 60000) regardless of the last real position.
                        mListenerInfo.setOnProgressChangeSafeCall(duration, duration);
                    }
                }
                // State 6 is set whether or not the player had reached state 3.
                setCurState(6);
                if (this.isPlayComplete == false) {
                    this.isPlayComplete = true;
                    mListenerInfo.onCompletionSafeCall();
                }
                break;
            case -1001:
                PlayerLogger.e("QHVCPlayer", mObjTag,
                        "JPLAYER_MSG_NO_INIT_FAIL");
                // The format-not-supported error already reported error 1003, so this failure is
                // swallowed once and the flag reset.
                if (mFormatNotSupport) {
                    mFormatNotSupport = false;
                    break;
                }
                setCurState(-1);
                mListenerInfo.onErrorSafeCall(1002, 10004);
                break;
            case -995: {
                // Width and height arrive as longs and are narrowed to int.
                int width = (int) para1;
                int height = (int) para2;
                try {
                    // The ratio is applied only when the handler runs on the main looper and the
                    // display is a QHVCTextureView; a zero height gives an infinite or NaN float
                    // ratio rather than an exception, and any exception is ignored so the size
                    // callback still runs.
                    if (mEventHandler != null && mEventHandler.getLooper() == Looper.getMainLooper()
                            && mCurrentDisplay != null && mCurrentDisplay instanceof QHVCTextureView) {
                        ((QHVCTextureView) mCurrentDisplay).setVideoRatio((float) width / height);
                    }
                } catch (Exception e) {
                    // 设置画面比例失败时忽略
                }
                mListenerInfo.onVideoSizeChangedSafeCall(width, height);
                break;
            }
            case -994:
                PlayerLogger.i("QHVCPlayer", mObjTag,
                        "JPLAYER_MSG_DVRENDER playerId=" + playerId
                                + " para1=" + para1 + " para2=" + para2);
                // Render sub-events 1, 2 and 4 map to info 2010, 2011 and 2013 on each arrival,
                // while 3 raises 2012 only once; other values are ignored.
                if (para1 == 1L) {
                    PlayerLogger.w("QHVCPlayer", mObjTag,
                            "JPLAYER_MSG_DVRENDER QUERY_SURFACE");
                    mListenerInfo.onInfoSafeCall(2010, 20001);
                } else if (para1 == 2L) {
                    mListenerInfo.onInfoSafeCall(2011, 20001);
                } else if (para1 == 3L) {
                    if (!mIsFirstFrame) {
                        PlayerLogger.i("QHVCPlayer", mObjTag, "first frame render time=" + (System.currentTimeMillis() - mStatBeginTick) + ", url=" + mPlayUrl);
                        mIsFirstFrame = true;
                        mListenerInfo.onInfoSafeCall(2012, 20001);
                    }
                } else if (para1 == 4L) {
                    mListenerInfo.onInfoSafeCall(2013, 20001);
                }
                break;
            case -948:
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_FILE_OPEN. para1=" + para1 + " para2=" + para2);
                mListenerInfo.onInfoSafeCall(2019, 20001);
                break;
            case -601:
                mPropertyRotate = (int) para1;
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_FILE_PROPERTY_ROTATE mPropertyRotate=" + mPropertyRotate);
                break;
            case -996:
                PlayerLogger.v("QHVCPlayer", mObjTag,
                        "JPLAYER_MSG_STATUS_UPDATE=" + playerId
                                + " command=" + command + " para1=" + para1
                                + " para2=" + para2 + " user=" + user);
                replayStatusUpdate(para1, para2, user);
                break;
            case -972:
                PlayerLogger.i("QHVCPlayer", mObjTag,
                        "JPLAYER_MSG_STATUS_SEEK. " + para1);
                // Only a seek status of -1 reaches the listener; other seek results are just
                // logged.
                if (para1 == -1L) {
                    mListenerInfo.onInfoSafeCall(2009, 20001);
                }
                break;
            case -950:
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_STARTBUFFERING");
                // Buffering start and stop are ignored unless the player is in state 3.
                if (mCurrentState != 3) {
                    break;
                }
                internalBufferingEventStart();
                break;
            case -949:
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_STOPBUFFERING");
                if (mCurrentState != 3) {
                    break;
                }
                internalBufferingEventStop();
                break;
            case -930:
                setCurState(-1);
                PlayerLogger.e("QHVCPlayer", mObjTag,
                        "JPLAYER_MSG_ERROR_FORMATNOTSUPPORT");
                // Set after the error state so the no-init failure that may follow is recognised
                // and swallowed.
                mFormatNotSupport = true;
                mListenerInfo.onErrorSafeCall(1003, (int) para1);
                break;
            case -931:
                PlayerLogger.e("QHVCPlayer", mObjTag,
                        "JPLAYER_MSG_ERROR_FILENOTOPEN playerId=" + playerId + " command=" + command + " para1=" + para1 + " para2=" + para2 + " user=" + user);
                // para1 is passed through as the error extra.
                mListenerInfo.onErrorSafeCall(1004, (int) para1);//扩展错误
                break;
            case -1000:
                PlayerLogger.e("QHVCPlayer", mObjTag,
                        "JPLAYER_MSG_SUBSCRIBE_FAILED");
                setCurState(-1);
                mListenerInfo.onErrorSafeCall(1002, 10007);
                break;
            case -973:
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_CONNECT_INBACKGOURND");
                mListenerInfo.onInfoSafeCall(2005, 20001);
                break;
            case -500:
                PlayerLogger.i("QHVCPlayer", mObjTag,
                        "JPLAYER_MSG_RECORD_SUCCUSS playerId=" + playerId);
                if (mOnRecordListener != null){
                    mOnRecordListener.onRecordSuccess();
                }
                break;
            case -700:
                PlayerLogger.d("QHVCPlayer", mObjTag,
                        "JPLAYER_MSG_DVRENDER_RESETSURFACE playerId=" + playerId
                                + " para1=" + para1 + " para2=" + para2);
                mListenerInfo.onInfoSafeCall(2014, 20001);
                break;
            case -800:
                PlayerLogger.e("QHVCPlayer", mObjTag,
                        "JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT playerId=" + playerId
                                + " para1=" + para1 + " para2=" + para2);
                // If encoding fails, url stays empty and the stats report and static failure flags
                // are skipped, but the soft-decode restart below still runs.
                String url = "";
                try {
                    url = URLEncoder.encode(mPlayUrl, "utf-8");
                } catch (UnsupportedEncodingException e1) {
                    PlayerLogger.e("QHVCPlayer", e1.getMessage());
                }

                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(mChannelId)) {
                    Map<String, Object> metaInfo;
                    metaInfo = getMediaInformation();
                    String codecName = (String) metaInfo.get("video_format");
                    if (codecName == null) {
                        codecName = "";
                    }
                    String hwCodecName = getHwDecoderName();

                    // For example an encoded url "a%3Fb", HEVC flag 1 and codec "hevc" give
                    // "b_url=a%3Fb&b_ishevc=1&codec=hevc", with "&hwdecoder=" plus the name
                    // appended when one is known.
                    String params = "b_url=" + url + "&b_ishevc=" + mIsHevc + "&codec=" + codecName;

                    if (!TextUtils.isEmpty(hwCodecName)) {
                        params = params + "&hwdecoder=" + hwCodecName;
                    }
                    // para2 is sent as the stat value alongside code 403.
                    Stats.notifyCommonStat(mSessionId, "hwdecodefail", 403, (int) para2, params);
                    if (TextUtils.equals(codecName, "h264")) {
                        m264HwDecodeFailed = true;
                    } else if (TextUtils.equals(codecName, "hevc")) {
                        m265HwDecodeFailed = true;
                    }
                }

                //硬解失败, 切换为软解后重新播放
                postMsg(new Runnable() {
                    public void run() {
                        PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT stop");
                        int seekTo = mSeekTo;
                        // A para2 of -807 resumes from the current position; any other value
                        // restarts from the previous mSeekTo.
                        if (para2 == -807) {  //para2 为 -807 时从当前位置重新播放
                            seekTo = getCurrentPosition();
                        }

                        // The hardware-decoded session is closed in stats before stop, so the
                        // restarted session is counted separately.
                        statsSessionStop(mSessionId, false, mHwDecode, mMediaInfoMap, mStatsMap, mAverageBitrate, mAverageFps);
                        try {
                            // Stop failures are logged and the restart still proceeds.
                            stop(0);
                        } catch (IllegalStateException e) {
                            Logger.e("QHVCPlayer", e.getMessage());
                        }

                        try {
                            // Mode 10 selects soft decoding, per the log text; it is set after
                            // stop and before the restart flags.
                            setDecoderMode(10);
                            PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer setDecoderMode(LIVECLOUD_SOFT_DECODE_MODE) seekValue = " + seekTo);

                            // In the background, rendering is disabled again for the new session.
                            if (mInBackground) {
                                try {
                                    disableRender(true);
                                } catch (IllegalStateException e) {
                                    Logger.e("QHVCPlayer", e.getMessage());
                                }
                                PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer setInBackground(true)");
                            }

                            mSeekTo = seekTo;
                            mSessionId = mSessionIdInitValue + "__hw_failed";
                            statsSessionStart(mSessionId);

                            // The restart flags are written under the object monitor; clearing
                            // isAlreadySetSurface forces a surface query, and sendMsg(112) queries
                            // the surface before restarting.
                            synchronized (QHVCPlayer.this) {
                                mPreStartStatus.isNeedStartNativeEngine = true;
                                mPreStartStatus.isAlreadySetSurface = false;//use query to set surface
                                mPreStartStatus.isInternalReStart = true;
                            }

                            PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT ----> query surface ---> restart");
                            //先查询surface, 再重新开始
                            sendMsg(112);

                        } catch (IllegalStateException e) {
                            Logger.e("QHVCPlayer", e.getMessage());
                        }
                    }
                });
                break;
            case -920:
                PlayerLogger.e("QHVCPlayer", mObjTag,
                        "JPLAYER_MSG_FAILED_HEVCPLAYBACK");
                // The HEVC failure info goes out only for HEVC streams, but the stop and resume
                // below run for any stream.
                if (mIsHevc == 1) {
                    mListenerInfo.onInfoSafeCall(2007, 20005);
                }
                // Without an event handler nothing is posted, so there is neither stop nor retry.
                if (mEventHandler != null) {
                    postMsg(new Runnable() {
                        public void run() {
                            PlayerLogger.i("QHVCPlayer", mObjTag, "stop play h265");
                            statsSessionStop(mSessionId, false, mHwDecode, mMediaInfoMap, mStatsMap, mAverageBitrate, mAverageFps);
                            // Rendering is stopped before the player so the display is released
                            // first.
                            mCurrentDisplay.stopRender();
                            try {
                                stop(0);
                            } catch (IllegalStateException e) {
                                Logger.e("QHVCPlayer", e.getMessage());
                            }
                        }
                    });
                    // The retry waits 2500 ms after the stop was posted, then sets the same
                    // restart flags as the hardware path and calls resumePlay.
                    postDelayedMsg(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (QHVCPlayer.this) {
                                mPreStartStatus.isNeedStartNativeEngine = true;
                                mPreStartStatus.isAlreadySetSurface = false;//query new surface to resume
                                mPreStartStatus.isInternalReStart = true;
                            }
                            resumePlay();
                        }
                    }, 2500);
                }
                break;
            case -899:
                PlayerLogger.d("QHVCPlayer", mObjTag,
                        "JPLAYER_MSG_BUSY");
                break;
            case -929:
                PlayerLogger.d("QHVCPlayer", mObjTag,
                        "JPLAYER_MSG_VIDEOCACHE playerId=" + playerId
                                + " para1=" + para1);
                // A cache result of 1 reports info 2006 with 20002; any other value reports 2006
                // with 20003.
                if (para1 == 1L) {
                    mListenerInfo.onInfoSafeCall(2006, 20002);
                } else {
                    PlayerLogger.e("QHVCPlayer", mObjTag,
                            "JPLAYER_MSG_VIDEOCACHE FAILED");
                    mListenerInfo.onInfoSafeCall(2006, 20003);
                }
                break;
            default:
                PlayerLogger.d("QHVCPlayer", mObjTag,
                        "JPLAYER_MSG_OTHER playerId=" + playerId
                                + " command=" + command + " para1=" + para1
                                + " para2=" + para2 + " user=" + user);
                break;
        }
    }
}

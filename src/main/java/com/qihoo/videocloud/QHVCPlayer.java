/*
 * Drives a media player through a scheduling step and a deferred native-engine start, and routes
 * player events to a Handler. The constructor picks the Looper that event messages run on: the
 * caller's, then the main one, then a private HandlerThread. It also reads the global SDK config
 * and builds the listener, monitor, resolution and pre-start helpers. doPrepare asks the scheduler
 * for a play address. Its callback stores the address, protocol and HEVC flag, then calls
 * checkIfStartNativeEngine. That gate starts the engine exactly once, and only after prepareAsync
 * has been called, scheduling has succeeded and a surface exists; audio-only streams skip the
 * surface check.
 *
 * Wraps a native PlayerControl engine behind a public player class that also receives the engine's
 * callbacks. Setup pulls cloud-controlled settings into mPlayerSettings, then opens a native
 * player: a live player through relayPlay or an HLS player through replay. Each of these records
 * the returned id, pushes settings, decryption key, SEI options and surface, and then starts
 * playback. mPlayerLock guards every use of mPlayerControl and mPlayerId; mHandlerLock guards
 * mEventHandler, which carries messages and delayed runnables to listeners. A one-second timer
 * polls VOD position and cache duration and forwards them as messages and monitor stats.
 *
 * Drives a native playback engine and turns its callbacks into listener events and handler
 * messages. setDataSource checks the source identifiers, copies the option map into fields and
 * builds player settings, which moves the state to IDLE. rtmpLive then opens the URL under the
 * player lock and pushes those fields into the engine before starting it. Engine status reaches
 * replayStatusUpdate, which raises buffering start, progress and stop events and completes a
 * pending seek; reportPlayStart fires the play-start info and schedules delayed checks.
 * mPlayerLock guards the engine control object and mHandlerLock guards the event handler.
 *
 * Wraps a native player handle (PlayerControl and JPlayer) with decoder selection, snapshots, AAC
 * recording and statistics reporting. Once the native player id is known, setPlayerId pushes the
 * stored mute, hardware-decode, H.265 decoder, stream type, render, group and play-mode settings
 * to the native side in one pass. mPlayerLock serialises calls that touch the native handle.
 * Static flags carry hardware-decode failures and the loaded decoder library path across every
 * instance in the process. Statistics are collected in mStatsMap and sent through Stats at session
 * start, at fixed times, on switches and at session stop.
 *
 * Wraps a native PlayerControl behind one shared lock and changes resolution by preparing a second
 * player, then swapping it in for the current one. A switch begins in switchResolutionImpl, which
 * checks the request, stops the current player's cache and picks a start position.
 * QHVCResolutionMgr then opens the second player and calls back with its position, which schedules
 * handler message 110. switchResolutionDo runs on that message and moves control, id, session and
 * display over to the second player. The resolution manager's status number (5, 6, 7, 8) and
 * mSourceIndexCache carry the state between these steps, and any failure goes through
 * switchResolutionStopInternal. The file also covers group membership, background rendering,
 * buffering logic and undistort settings.
 *
 * Wraps a native player control behind the player interface and receives its callbacks (player
 * messages, audio frames, packets, SEI metadata). Queries such as position, duration, volume and
 * media information call into the control under mPlayerLock and fall back to 0, -1 or an empty
 * result when no control or player id exists. Native player messages are filtered, partly applied
 * to the cached video size and SAR, and then handed to mEventHandler as code 100 under
 * mHandlerLock. The same lock is held when finalize tears the handler down. getTransformMatrix
 * turns the cached video size, rotation and render mode into a view matrix.
 *
 * Turns native player engine messages, each a command code with two long parameters, into player
 * state changes, render and sound control, QoS reporting and listener callbacks. Every call into
 * the shared PlayerControl is made under mPlayerLock and skipped when the control is null. The
 * video-ready and audio-ready messages share onlyAudioPlay to decide which one moves the player
 * from state 2 to state 3, starts rendering once and starts sound. Hardware-decoder failures and
 * HEVC playback failures post work through the event handler that stops the current session and
 * restarts it, rewriting mPreStartStatus under the object monitor so the restart path sees it.
 *
 * A video player that implements both the advanced player API and the callback interface of the
 * native playback engine. Calls such as prepareAsync, pause, seekTo and release first check the
 * integer state in mCurrentState, then drive mPlayerControl while holding mPlayerLock. Engine
 * callbacks (SEI metadata, status updates, user data) are logged and passed on to the listeners
 * kept in mListenerInfo. A data source must be set before prepareAsync, which either schedules
 * through doPrepare or plays mSn directly. Timed work such as the periodic audio-volume message
 * 107 runs on mEventHandler, guarded by mHandlerLock, and release tears all of this down and
 * resets the state to 0.
 *
 * Wraps a PlayerControl behind the IQHVCPlayerAdvanced interface, stores caller listeners in a
 * shared ListenerInfo, and guards the control and its player id with mPlayerLock. Playback-rate
 * and volume calls reach the control only when both the control and a nonzero player id exist, and
 * otherwise return 1007. Surface handling either hands the app's SurfaceTexture straight to the
 * decoder or routes frames through a SurfaceTextureEGLSurface, which is given the cached viewport,
 * filter, subtitle and undistort values each time a texture is attached. Snapshots need state 3 or
 * 4 and may first move the player onto the swap surface, with two atomic flags steering the
 * surface callbacks that follow. Resolution adaptation schedules handler message 109 and reports
 * to QHVCPlayMonitor.
 *
 * Runs a media player that checks an app auth status, drives a native PlayerControl under
 * mPlayerLock, and tracks a volatile integer state that start, stop and writeStream read and
 * setCurState changes. start either resumes from state 4 by calling pause(0), or, from any state
 * above 1, builds the control and picks relay, VOD proxy or RTMP live playback by mReturnProto and
 * the play kind. Recording goes either through PlayerControl's own recorder or, when HD recording
 * is chosen for mp4, through QHVCRecorderSDK fed by a swap surface; stopRecorder follows whichever
 * path mUseHdRedord names. stop tears down the control, surfaces and flags so that a later start
 * rebuilds from state 2. NetHelper reads cache and P2P statistics through optional classes found
 * by reflection.
 *
 * Bridges player engine callbacks to application listeners for a QHVCPlayer. QHVCPlayer implements
 * PlayerCallback and keeps a PlayerControl, a player id and a mute flag. Its nested ListenerInfo
 * holds one slot per listener and routes each event through a SafeCall method that skips an absent
 * listener and, for most events, a zero handle. Completion, buffering start and stop, and seek
 * completion also act on the player itself before or after notifying. Two locks split the shared
 * state: mPlayerLock covers the control and id while mute is reapplied, and mHandlerLock covers
 * audio-volume delivery.
 *
 * Drives a video player that forwards decoder callbacks into a Handler-based event loop, where
 * each message number selects one job: relaying listener callbacks, polling audio volume, checking
 * whether to switch resolution, watching audio/video drift, repeating stats, and waiting for a
 * surface before the native engine starts. Several jobs reschedule themselves with sendMsgDelayed,
 * so they run as timed loops on the handler's looper. Reads and calls on mPlayerControl are
 * wrapped in mPlayerLock, and audio-volume rescheduling is wrapped in mHandlerLock. Fields shared
 * with other threads are volatile because the handler reads them without a lock.
 */
package com.qihoo.videocloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import com.qihoo.livecloud.authentication.QHVCAppAuth;
import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.AudioInfo;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.VideoRecordConfig;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.play.jni.JPlayer;
import com.qihoo.livecloud.recorder.hc.QHVCRecorderSDK;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.LocalSoLoadManager;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.ModuleVersion;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.ScheduleCallBack;
import com.qihoo.livecloud.tools.ServerAddrs;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.Version;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.videocloud.model.MediaInformation;
import com.qihoo.videocloud.resolution.QHVCPlayMonitor;
import com.qihoo.videocloud.resolution.QHVCResolutionMgr;
import com.qihoo.videocloud.subtitle.QHVCSubtitleManager;
import com.qihoo.videocloud.view.QHVCTextureView;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Acts as both the public advanced player API and the PlayerCallback that receives events from the
 * playback layer.
 * 播放器组件对外的业务类.
 * Implements PlayerCallback, so the same object receives engine callbacks and holds the switching
 * and sync state that the handler loops read and update.
 */
public class QHVCPlayer implements IQHVCPlayerAdvanced , PlayerCallback {
    private final static String TAG = "QHVCPlayer";

    private static final String VERSION = "0.0.0.0";

    private static final String VIDEO_FORMAT_H264 = "h264";
    private static final String VIDEO_FORMAT_H265 = "hevc";

    public static final int FILTER_MODE_USER = 0;
    public static final int FILTER_MODE_CLOUD = 1;

    public static final float FLOAT_EPSINON = 0.05f;
    public static final float PLAYBACK_RATE_DEFAULT = 1.0f;

    private static final String JNI_RELAY_PARAM_SRC_OUTSIDE = "relay_param_src_outside";
    private static final String JNI_START_LIVE_PARAM_SET_PACKET_CALLBACK = "start_live_param_set_packet_callback";

    public static final String SESSION_ID_SUFFIX_HEVC_FAILED = "__hevc_failed";
    public static final String SESSION_ID_SUFFIX_HW_FAILED = "__hw_failed";
    public static final String SESSION_ID_SUFFIX_SWITCH = "__switch";
    //播放器相关
    /**
     *  设置日志输出的标签名称
     */
    private String mObjTag = "";

    /**
     * Static, so a decode failure recorded by one player instance is seen by every instance in the
     * process.
     *
     * Static, so the flag is shared by every player in the process: once it is true, setUseHw
     * stops requesting H.264 hardware decoding for all later players.
     *
     * Static, so it is shared by every player instance; it is set only when a hardware-decoder
     * failure arrives with a non-empty encoded url and channel id and the codec is "h264".
     */
    private static boolean m264HwDecodeFailed = false;

    private static boolean m265HwDecodeFailed = false;

    /**
     * Starts at STATE_UNINIT (0). It is volatile because it is read by the start gate, which can
     * run from the scheduling callback as well as from caller threads.
     *
     * Volatile because the timer thread reads it without taking a lock. A value of -1 makes the
     * timer task cancel itself, and only 3 and 4 let it report VOD progress.
     *
     * Written only through setCurState; -1 is ERROR, 1 through 6 run from IDLE to COMPLETED, and 0
     * or any other value logs as UNINIT.
     *
     * Set to 4 right after a resolution swap, before start() is called on the new control.
     *
     * Volatile so the native callback threads and the caller threads see state changes; 3 is
     * reported as playing and 4 as paused.
     *
     * Volatile so a write from one thread is seen by others. In this handler it is set to -1 on
     * errors, 3 when playback data is ready and 6 on completion, and the move to 3 happens only
     * from state 2.
     *
     * Read without a lock by the API guards and by engine callbacks, so it is volatile; writes go
     * through setCurState.
     *
     * Read without the lock, hence volatile; the code treats 3 and 4 as snapshot-able states and 5
     * as a state in which setSurface is refused.
     *
     * Read without mPlayerLock by start and writeStream, so it is volatile; only setCurState is
     * seen changing it.
     *
     * Read without a lock from the handler thread. The volume and sync polls only query the engine
     * while this is 3.
     */
    private volatile int mCurrentState = STATE_UNINIT;
    // Execution thread lock for global synchronization
    /**
     * Held around every use of mPlayerControl and mPlayerId, including from the timer thread, so a
     * native call never sees them swapped halfway through.
     *
     * Held around every use of mPlayerControl here, so its checks and calls run as one step.
     *
     * Guards calls that use mPlayerId or mPlayerControl so native setters do not run at the same
     * time.
     *
     * Guards every call into mPlayerControl, so queries do not run while another thread is using
     * the control.
     *
     * Held only around single PlayerControl calls here, never while a listener is called back.
     *
     * mPlayerLock guards every mPlayerControl call and mHandlerLock guards mEventHandler; release
     * takes them one after the other, never nested.
     *
     * Guards mPlayerControl and mPlayerId; callers release it before calling the resolution or
     * monitor code.
     *
     * Guards every call into mPlayerControl; surface fields are guarded separately by this
     * object's monitor in stop.
     *
     * Held while ListenerInfo reads mPlayerControl and mPlayerId to reapply mute, so the pair is
     * checked and used together.
     *
     * Wraps the handler's reads from mPlayerControl, such as the volume and cache-duration
     * queries.
     */
    private final ReentrantLock mPlayerLock = new ReentrantLock();
    /**
     * Guards mEventHandler. Every post and remove helper below takes it and quietly does nothing
     * while the handler is null.
     *
     * Held while posting messages, so a message is sent only while mEventHandler is non-null.
     *
     * Guards mEventHandler and mHandlerThread, so onPlayerMsg never posts to a handler that
     * finalize is clearing.
     *
     * Held around each audio-volume listener call, so anything taking the same lock cannot
     * interleave with a delivery.
     *
     * Held while the audio-volume poll decides whether to reschedule itself.
     */
    private final ReentrantLock mHandlerLock = new ReentrantLock();
    /**
     * Native player handle. 0 means no player is open, and the getters below return -1 in that
     * case.
     *
     * Zero means no native player yet; setPlayBackRate and setVolume check it together with
     * mPlayerControl while holding mPlayerLock.
     *
     * Zero means no active native player; stop resets it, and writeStream and both recorder paths
     * refuse to act while it is zero.
     *
     * Zero means no engine instance; onBufferingEventStopSafeCall skips setMute in that case.
     */
    private long mPlayerId = 0;
    /**
     * When above zero, a buffering start is reported only after this many milliseconds, through
     * delayBufferingEventStartRunable. Progress and stop are then passed on only once that start
     * was delivered.
     */
    private int bufferingEventNotifyDelayMS = 0;
    /**
     * Read by the buffering progress and stop paths; stop always clears it back to false.
     */
    private boolean isBufferingEventNotify = false;

    /**
     * Default scheduling address; the constructor replaces it when the SDK config supplies a
     * non-empty one.
     */
    private String mScheduleUrl = "http://schedule.example/";
    private Context mContext;
    private String mChannelId;
    // stats
    private String mSn;
    private int mDelaySecond = 0;
    private int mRenderMode = 0;
    private String mSign;

    /**
     * Overwritten with the scheduler's getProto() result when scheduling succeeds.
     *
     * prepareAsync's direct path sets this to 2 when mSrcOutSide is 1 and to 8 otherwise.
     *
     * Compared against 2 in setPlayBackRate to choose the path that also flushes the media codec
     * on the GL side.
     *
     * A value of 2 makes start use relayPlay instead of the VOD or live paths.
     */
    private int mReturnProto = 8;
    /**
     * Passed to the scheduling request as the requested encoding.
     */
    private String mScheduleEncodeType = "h265";

    private QHVCSdkConfig mConfig;
    private int mPlayType;
    // config
    private PlayerSettings mPlayerSettings = null;  //Player configuration instance
    private PlayerControl mPlayerControl;  //Player control
    AudioInfo mAudioInfo;
    // view
    /**
     * The display that is rendering now; setDisplay replaces it and release clears it.
     */
    private ILiveCloudDisplay mCurrentDisplay;
    /**
     * Besides "all", the value "audio" lets the start gate skip the surface requirement, and
     * cStreamType maps the string to the native numbering.
     *
     * When this equals "audio", the audio-ready message takes the audio-only path even if the
     * stream reports video.
     */
    private String mStreamType = "all";  //不设置，默认是all, 只拉音频audio, 只拉视频video
    /**
     * The default of 10 is also the value setDecoderMode falls back to when hardware decoding is
     * off or unsupported.
     *
     * setUseHw requests hardware decoding only when this is 11; with the default of 10, both codec
     * flags stay 0.
     *
     * Fallback for getDecoderMode when no control exists; getDecoderMode maps hardware decoding to
     * 11 and anything else to 10.
     */
    private int mDecodeMode = 10;
    // a flag to know whether the stream is playing with HW decoding
    // 仅当前播放器是否实际硬件解码
    //是否硬解，true:硬解，false:软解
    /**
     * Set by setUseHw to whether the flags it last sent were non-zero, and read when the
     * session-stop "hw" field is built.
     */
    private volatile boolean mHwDecode = false;
    /**
     * Starts at 1 and becomes 0 when the cloud settings have use_ffmpeg_hw_decode equal to 1.
     */
    private int mHwDecodeType = PLAYER_HW_FLAG_H264;
    private final static int PLAYER_HW_FLAG_H264 = 1;
    private final static int PLAYER_HW_FLAG_H265 = 2;

    /**
     * Set from the scheduler's getIsH265() result when scheduling succeeds.
     *
     * resumePlay prepares again only when this is 1.
     */
    private int mIsHevc = 0;  //0:h264 ; 1: h265

    /**
     * In the shown code this only changes the caller label that doPrepare passes to the start
     * gate.
     */
    private boolean mFailedHevcplayback = false;
    private HandlerThread mHandlerThread;
    private EventHandler mEventHandler;
    /**
     * Receives the auth failure from start through onErrorSafeCall, so it must be non-null before
     * start.
     */
    private ListenerInfo mListenerInfo;
    /**
     * Bit 4 of this mask decides whether pause is allowed on a live stream.
     *
     * 媒体播放的模式
     */
    private int mPlayMode = 1;
    // multi
    private int previewDurationMillis = 0;
    private int previewLoopTimes = -1;
    private boolean mAddToGroup = false;
    private int mGroup = 0;
    /**
     * Set by the format-not-supported error so that the no-init failure which may follow is
     * swallowed once instead of raising a second error.
     */
    private boolean mFormatNotSupport = false;
    // buffering state: set on START, cleared on STOP
    private boolean mBufferingUpdate = false;
    // common
    /**
     * Requested mute state, pushed to the engine again every time buffering stops.
     */
    private boolean mMute = false;
    /**
     * -1 means unset, so relayPlay leaves the engine's transport as it is.
     *
     * -1 means unset; setDataSource accepts only 0, 1 or 2, and rtmpLive forwards it only when it
     * is not -1.
     */
    private int mTransportProtocol = -1;
    private boolean mInBackground = false;  //app是否在后台
    private float mPlayBackRate = 1.0f;  //播放速度
    //qos打点相关
    private long mStatBeginTick;
    /**
     * Filled only from the position option, and only when playType is 1.
     *
     * Start position used when the player is restarted; the hardware-failure restart may overwrite
     * it with the current position.
     */
    private int mSeekTo = 0;  //seek到哪里就从哪里开始播放的
    private boolean mSeekToAccurate = false;
    /**
     * Cleared, and onSeekComplete fired, the next time buffering stops.
     */
    private boolean mIsSeek = false;
    private Map<Integer, Integer> mDistorParam;
    // Original stream resolution array
    // 可选的不同清晰度的地址列表
    /**
     * mSource and mSourceRids are parallel arrays of equal length, filled by the multi-source
     * setDataSource; mSourceIndex is volatile and points at the active entry.
     */
    private String[] mSource;
    private String[] mSourceRids;  // rids array
    // Currently used resolution index
    // 码率index
    private volatile int mSourceIndex;
    /**
     * Index requested by the pending switch. It is copied into mSourceIndex only when the swap
     * succeeds, so mSourceIndex keeps naming the resolution that is actually playing while the
     * second player is being prepared.
     */
    private volatile int mSourceIndexCache;
    /**
     * Volatile so values written by setResolutionAdapt are seen by other threads.
     */
    private volatile boolean isResolutionAdapt = false;
    private String mHttpHeader;
    private String mHlsReferer;
    // records
    /**
     * Holds the AAC payload for type-1 messages in onMessage; while it is null, audio frames are
     * not forwarded to the listener or the recorder.
     */
    private ByteBuffer mAACByteBuffer = null;
    private final int AAC_BUFFER_SIZE = 40960;
    /**
     * Only consulted for P2P statistics in getMediaInformation, and only when mPlayType is 1.
     */
    private NetHelper mNetHelper;

    private String mPlayUrl;
    // av
    private int videoWidth;
    /**
     * Both video dimensions are written from size-change messages, with the width already
     * SAR-scaled; 0 for both makes getTransformMatrix return null.
     */
    private int videoHeight;
    /**
     * Guarded by synchronizing on the list object itself. releaseDisplayList can set the field to
     * null, so readers must allow for that.
     *
     * Holds every display ever passed to setDisplay, without duplicates; firstSetDisplay records
     * that a display arrived before mPlayerId was known.
     */
    private LinkedList<ILiveCloudDisplay> mDisplayList = null;
    private boolean firstSetDisplay = false;
    /**
     * Keeps startRender to a single call even though both the audio-only branch and the normal
     * branch of video-ready can reach it.
     */
    private boolean mFirstFrame = false;  //是否第一次显示画面
    private boolean mScreenOnWhilePlaying = false;
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Set by audio-ready when there is no video, cleared when audio-ready reports video or when
     * video-ready arrives later.
     */
    private volatile boolean onlyAudioPlay = false;  //只拉语音
    private volatile boolean videoReadyMsgReceive = false;
    private volatile boolean audioReadyMsgReceive = false;  //收到音频准备成功信息
    /**
     * Lets the completion callback fire only once even if the complete message repeats.
     */
    private volatile boolean isPlayComplete = false;  //是否播放完成
    /**
     * While this is null, a non-audio stream cannot pass the start gate.
     *
     * Surface given to the decoder: it wraps the app texture on the direct path or the EGL
     * surface's input texture on the swap path, and is released when replaced or destroyed.
     */
    private Surface mSurfaceRead = null;

    private int mSurfaceHeight;
    private int mSurfaceWidth;
    private int mSurfaceX;
    private int mSurfaceY;
    /**
     * When present, it receives the raw video size and MediaCodec flush notices, and its GL thread
     * manager is the monitor that liveFlushBuffer locks around the seek.
     *
     * The HD recorder's surface callback waits for this to exist; stop releases it and sets it to
     * null under this object's monitor.
     */
    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;
    /**
     * Last non-null texture; snapshot reattaches it after switching to the swap surface, and the
     * direct path compares against it to detect a new texture.
     */
    private SurfaceTexture mSurfaceTextCache = null;
    /**
     * Last texture passed to setSurface, null included; it lets a repeated null call return early.
     */
    private SurfaceTexture mSurfaceTextureCheck = null;

    private boolean mUseSwapSurface = false;
    /**
     * Separate from mFirstFrame: this one tracks the render-engine first-frame message and gates
     * the one-time info 2012 and the first-frame time log.
     *
     * Makes the first-frame message 105 go out only once.
     */
    private boolean mIsFirstFrame = false;  //(=surface第一次画面贴上来)
    /**
     * Runs deferred until reportPlayStart; each runs once there and the list is then cleared.
     */
    private List<Runnable> mUseSwapSurfaceRunnables;
    private long mAverageBitrate = 0;
    private long mAverageFps = 0;
    /**
     * 媒体播放信息
     */
    Map<String, Object> mMediaInfoMap = null;
    /**
     * Hashtable rejects null keys and values, so a stats entry cannot be stored with a null value.
     *
     * Counters keyed by names such as "seek" or "rec", filled by statsCount and read by
     * statsSessionStop; it may be null, and both methods then do nothing with it.
     */
    Map<String, Object> mStatsMap = new Hashtable<String, Object>();

    /**
     * Static and volatile: one flag shared by all instances and visible across threads.
     *
     * Volatile and static: the native library path is passed to the native side at most once per
     * process, by setUseLent265dec.
     */
    private static volatile boolean mIsSetLent265SoPath = false;

    private int mSrcOutSide = 0;
    // av sync statistics
    private int avSyncStatisticsInterval = 1000;
    /**
     * How long, in ms, the drift must stay above avDiffWarningThreshold before the 111 loop
     * reports it. avSyncStatisticsInterval is the delay between samples.
     */
    private int avSyncStatisticsDuration = 10000;
    private int avDiffWarningThreshold = 300;

    private long avSyncStatisticsStartTime = 0;
    /**
     * The previous absolute drift sample. Comparing it with the threshold tells whether the
     * current warning window has just opened.
     */
    private int avSyncLastAvDiff = 0;

    private int decryptType = 0;

    private int mEnableAnalyzeSei = 0;
    private int mEnableAnalyzeSeiDropSeiOutdate = 1;
    //switch resolution
    private volatile IQHVCPlayerAdvanced.QHVCSwitchResolutionListener switchResolutionListener;
    private volatile boolean mIsSwitchFastCheck = true;  // 首帧卡顿进行码率二次选择策略
    private volatile boolean mIsPrevSwitchFailed = false;  // 上次码率切换是否失败
    /**
     * Counts automatic switches that land on the last index. It is capped at 2 and reset to 0
     * whenever a switch targets any other index.
     */
    private int mLastIndexSwitchTryCount = 0;  // 已经尝试了的lastIndex切换次数
    /**
     * Set only by the mp4 branch of startRecorder, so a gif request reuses the previous decision;
     * stopRecorder relies on it still matching the recording in progress.
     */
    private boolean mUseHdRedord = false;
    /**
     * Sample aspect ratio from the SAR message (-991); values stay at 0 until that message
     * arrives, and then no width scaling happens.
     */
    private int mSarNum = 0;
    private int mSarDen = 0;
    /**
     * Taken from para1 of the file rotation property message; only stored and logged here.
     */
    private int mPropertyRotate = 0;

    private float mBrightnessValue = 0f;
    private float mContrastValue = 1.0f;
    /**
     * Cached render settings that are replayed onto the EGL surface on every non-null setSurface,
     * so values set before the surface exists are not lost.
     */
    private float mSaturationValue = 1.0f;
    private boolean mUseFilter = false;

    private boolean mEnableUndistort = false;
    private int mDistortType = 0;
    /**
     * Set when snapshot switches surfaces while paused; onSurfaceTextureCreated clears it and
     * seeks so a frame is drawn again.
     */
    private AtomicBoolean mSnapPausing = new AtomicBoolean(false);
    // Set while the surface is switched for a snapshot, suppresses the first-frame report
    private AtomicBoolean mSnapSwithSurface = new AtomicBoolean(false);

    QHVCRecorderSDK mRecorderSDK;
    /**
     * Cleared at every startRecorder call and set again only once the recording preconditions
     * pass, so a rejected call leaves no stale listener.
     */
    private IQHVCPlayerAdvanced.OnRecordListener mOnRecordListener;
    /**
     * Read through getRecordingState; volatile so readers on other threads see the latest value
     * without taking a lock.
     *
     * Volatile so a write from one thread is seen by the buffering callbacks that read it to pause
     * or resume recording.
     */
    private volatile boolean isRecording;

    private String decryptKey;

    private IQHVCPlayerAdvanced.SurfaceRenderListener mSurfaceRenderListener;
    /**
     * When true, setSurface returns without touching any surface.
     */
    boolean mReleasePlayer = false;
    /**
     * The restart after a hardware failure builds mSessionId from this value, so a second failure
     * still yields value + "__hw_failed" rather than appending the suffix twice.
     */
    private String mSessionIdInitValue;
    // common
    private String mSessionId;

    private QHVCSubtitleManager mQHVCSubtitleManager = new QHVCSubtitleManager();
    /**
     * Created lazily by initTimer together with mTimerTask; both stay null until playback polling
     * is needed.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    /**
     * Posted with a delay so that short stalls never reach the listener; the delay value is logged
     * when it fires.
     */
    private Runnable delayBufferingEventStartRunable = new Runnable() {
        @Override
        public void run() {
            PlayerLogger.i(TAG, mObjTag, "buffering start event. notify delay: " + bufferingEventNotifyDelayMS);
            // Set before the listener is called, so other code can tell that a buffering-start
            // event was actually delivered.
            isBufferingEventNotify = true;
            mListenerInfo.onBufferingEventStartSafeCall();
        }
    };

    private boolean mFirstWriteStream = true;

    QHVCPlayMonitor mPlayMonitor;
    QHVCResolutionMgr mResolutionMgr;

    /**
     * Player states. Only ERROR is negative; the rest run from UNINIT (0) to COMPLETED (6).
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_UNINIT = 0;
    private static final int STATE_IDLE = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOP = 5;
    private static final int STATE_COMPLETED = 6;

    /**
     * Message codes from 100 to 112 for the event Handler; they are posted through sendMsg.
     */
    private static final int MSG_PLAYER_NOTIFY = 100;

    private static final int MSG_PLAYER_PREPARE = 101;

    private static final int MSG_PLAYER_PROGRESS_CHANGE = 102;

    private static final int MSG_PLAYER_COMPLETE = 103;

    // 缓冲数据返回
    private static final int MSG_PLAYER_CACHE = 104;

    private static final int MSG_PLAYER_INFO = 105;

    private static final int MSG_PLAYER_ERROR = 106;

    private static final int MSG_PLAYER_AUDIO_VOLUME_HEIGHT = 107;

    private static final int MSG_PLAYER_FIRST_SCREEN_SWITCH_RESOLUTION_CHECK = 108;

    private static final int MSG_PLAYER_AUTO_SWITCH_RESOLUTION_CHECK = 109;

    private static final int MSG_PLAYER_SWITCH_DO = 110;

    private static final int MSG_PLAYER_MONITOR_AV_SYNC = 111;
    private static final int MSG_PLAYER_CHECK_IF_TRIGGER_QUERY_SURFACE = 112;


    /**
     * 播放器会话上线状态上报
     */
    private static final int MSG_STATS_LIVE = 200;

    /**
     * Resolution-switch failure reasons are all negative: -1 to -8, with -100 for anything else.
     */
    public static final int SWI_ERR_CLOSE_BY_USER = -1;

    public static final int SWI_ERR_INVALID_PARAM = -2;

    public static final int SWI_ERR_PAUSE = -3;

    public static final int SWI_ERR_SEEK = -4;

    public static final int SWI_ERR_STOP = -5;

    public static final int SWI_ERR_PLAYBACK_RATE = -6;

    public static final int SWI_ERR_OPEN_TIMEOUT = -7;

    public static final int SWI_ERR_SECOND_PLAYER_OPEN_FAILED = -8;

    public static final int SWI_ERR_OTHER = -100;

    public static final String KEY_STATS_SWITCH_FAILED_REASON_INT = "swi_er";


    /**
     * 首屏后分辨率自适应检测间隔
     */
    private static final int AUTO_SWITCH_CHECK_DELAY = 3500;


    private static final long STATS_LIVE_DELAY = 60000;

    /**
     * Short keys used in the stats map.
     */
    private static final String KEY_STATS_CREATE_NATIVE_INST_COUNT_INT = "seq";
    private static final String KEY_STATS_SEEK_COUNT_INT = "seek";
    private static final String KEY_STATS_AUTO_SWITCH_COUNT_INT = "sra";
    private static final String KEY_STATS_AUTO_SWITCH_FAILED_COUNT_INT = "sra_er";
    private static final String KEY_STATS_HAND_SWITCH_COUNT_INT = "srm";
    private static final String KEY_STATS_HAND_SWITCH_FAILED_COUNT_INT = "srm_er";
    private static final String KEY_STATS_RECORD_COUNT_INT = "rec";
    private static final String KEY_STATS_RECORD_FAILED_COUNT_INT = "rec_er";

    private static final int DATA_SOURCE_TYPE_NONE = 0;
    private static final int DATA_SOURCE_TYPE_AUDIO = 1;
    private static final int DATA_SOURCE_TYPE_VIDEO = 2;

    /**
     * Holds the conditions that checkIfStartNativeEngine waits on; a single instance lives for the
     * whole player.
     *
     * Must be set before start, which clears its isNeedStartNativeEngine flag on every authorised
     * call.
     */
    private PreStartStatus mPreStartStatus;

    public QHVCPlayer(Context context) {
        // super.hashCode() gives an identity-based tag, so log lines from different player
        // instances can be told apart.
        mObjTag = "" + super.hashCode();
        PlayerLogger.i(TAG, mObjTag, "QHVCPlayer construction");

        Version.check("2.0.3.0");
        // 设置模块版本
        ModuleVersion.setPlayerVersion(getVersion());

        // Keeping the application context rather than the one passed in stops the player from
        // holding a reference to an Activity.
        mContext = context.getApplicationContext();
        setAppContext(mContext);
        mConfig = QHVCSdk.getInstance().getConfig();

        // When no global config exists, the constructor returns here. Every field assigned below,
        // including the event handler, listener info and mPreStartStatus, is then left null.
        if(mConfig == null) {
            PlayerLogger.e(TAG, mObjTag, "global config not init!");
            return;
        }

        String scheduleUrl = mConfig.getScheduleUrl();
        if (!TextUtils.isEmpty(scheduleUrl)) {
            mScheduleUrl = scheduleUrl;
            PlayerLogger.i(TAG, mObjTag, "schedule url: " + mScheduleUrl);
        }

        // 选择处理事件所用的Looper
        Looper looper = Looper.myLooper();
        if (looper != null) {
            // 当前线程有Looper则直接使用
            mEventHandler = new EventHandler(looper);
        } else {
            // 子线程中创建找主线程Looper
            looper = Looper.getMainLooper();
            if (looper != null) {
                mEventHandler = new EventHandler(looper);
            } else {
                // 主线程为空则单独开启线程
                // 先创建一个handler线程
                mHandlerThread = new HandlerThread("QHVCPlayerEventThread",
                        Process.THREAD_PRIORITY_FOREGROUND);  //是为mEventHandler服务的子线程
                mHandlerThread.start();
                //设置到mEventHandler
                looper = mHandlerThread.getLooper();
                //指定到子线程中
                mEventHandler = new EventHandler(looper);
            }
        }
        mListenerInfo = new ListenerInfo(this);
        mPlayMonitor = new QHVCPlayMonitor();
        mResolutionMgr = new QHVCResolutionMgr();
        mPreStartStatus = new PreStartStatus();
    }

    /**
     * "audio" maps to 0, "video" to 1, and any other value to 2. For example, the default "all"
     * maps to 2.
     */
    private int cStreamType() {
        //java层的数字和cpp层的数字对应不上，转换一下
        if(mStreamType.equals("audio")) {
            return 0;
        } else if (mStreamType.equals("video")) {
            return 1;
        } else {
            return 2; //默认为all
        }
    }

    /**
     * 非所有流程需要surface, 音频流不检查surface
     */
    private void checkIfStartNativeEngine(String caller) {
        if (mPreStartStatus.isCallPrepareAsync && mPreStartStatus.isScheduleSuc) {
            if (mPreStartStatus.isNeedStartNativeEngine) {
                if (mSurfaceRead != null) {
                    // The flag is cleared before start() or the message is sent, so a second
                    // caller arriving later, such as a surface being set, takes the "already
                    // notify start" branch instead of starting twice.
                    mPreStartStatus.isNeedStartNativeEngine = false;
                    // An internal restart calls start() directly instead of posting
                    // MSG_PLAYER_PREPARE.
                    if (mPreStartStatus.isInternalReStart) {//类内部重启
                        mPreStartStatus.isInternalReStart = false;
                        PlayerLogger.i(TAG, mObjTag, "[" + caller + "] checkIfStartNativeEngine" +
                                " -- internal restart");
                        start();
                    } else if (mCurrentState == STATE_PREPARING) {//stop、error都不会到这里来
                        PlayerLogger.i(TAG, mObjTag, "[" + caller + "] checkIfStartNativeEngine" +
                                " -- notify start native player engine");
                        //通知开始创建prepare消息
                        sendMsg(MSG_PLAYER_PREPARE);
                    } else {
                        PlayerLogger.i(TAG, mObjTag, "[" + caller + "] checkIfStartNativeEngine. " +
                                "mCurrentState = " + mCurrentState);
                    }
                } else {
                    // TextUtils.equals accepts null, so a null stream type counts as non-audio and
                    // waits for a surface.
                    if (!TextUtils.equals(mStreamType, "audio")) {
                        PlayerLogger.i(TAG, mObjTag, "[" + caller + "] checkIfStartNativeEngine." +
                                " surface = " + mSurfaceRead);
                        // isNeedStartNativeEngine stays true here, so a later call made after a
                        // surface arrives can still start the engine.
                        sendMsg(MSG_PLAYER_CHECK_IF_TRIGGER_QUERY_SURFACE);
                    } else {//audio 类型不检测surface
                        // Mirrors the surface branch above, so audio-only streams follow the same
                        // restart-versus-prepare choice.
                        mPreStartStatus.isNeedStartNativeEngine = false;
                        if (mPreStartStatus.isInternalReStart) {//类内部重启
                            mPreStartStatus.isInternalReStart = false;
                            PlayerLogger.i(TAG, mObjTag, "[" + caller + "] checkIfStartNativeEngine -- internal restart");
                            start();
                        } else if (mCurrentState == STATE_PREPARING) {//stop、error都不会到这里来
                            PlayerLogger.i(TAG, mObjTag, "[" + caller + "] checkIfStartNativeEngine -- notify start native player engine");
                            //通知开始创建prepare消息
                            sendMsg(MSG_PLAYER_PREPARE);
                        } else {
                            PlayerLogger.i(TAG, mObjTag, "[" + caller + "] checkIfStartNativeEngine. " +
                                    "mCurrentState = " + mCurrentState);
                        }
                    }
                }
            } else {
                PlayerLogger.i(TAG, mObjTag, "[" + caller + "] checkIfStartNativeEngine." +
                        " already notify start");
            }
        } else {
            //调度和prepare调用尚未都完成
            PlayerLogger.i(TAG, mObjTag, "[" + caller + "] checkIfStartNativeEngine. param not ready." +
                    " " + mPreStartStatus.toString() + " surface = " + mSurfaceRead);
        }
    }

    /**
     * Sends an asynchronous scheduling request for this session. The native engine is never
     * started here; that happens only through the callback and the start gate.
     */
    private void doPrepare(final int prepareType) {
        Schedule.scheduleDoscheduling(mSessionId, mScheduleUrl
                , mDelaySecond, "0", null, 0, 1, null, null, mSign
                , mScheduleEncodeType, "sd", mStreamType, new ScheduleCallBack() {
                    @Override
                    public void scheduleState(int i, int i1, String s, ServerAddrs serverAddress) {
                        PlayerLogger.i(TAG, mObjTag, "enent=" + i + " sid="
                                + s + " serverAddress: " + (serverAddress != null ? serverAddress.toString() : " null"));
                        // 4: 调度成功, 5: 调度失败
                        if(i == 4 && serverAddress != null){
                            PlayerLogger.d(TAG, serverAddress.toString());
                            mReturnProto = serverAddress.getProto();

                            mPlayUrl = serverAddress.getMainAddr();
                            mIsHevc = serverAddress.getIsH265();
                            //预备阶段
                            setCurState(STATE_PREPARING);
                            //判断流程是否该继续
                            mPreStartStatus.isScheduleSuc = true;
                            // Both branches run the same gate; only the log label differs.
                            if(mFailedHevcplayback) {
                                checkIfStartNativeEngine("scheduleSucCallback_FailedHevcplayback");
                            } else {
                                checkIfStartNativeEngine("scheduleSucCallback");
                            }
                        } else if(i == 5){
                            // Scheduling failure moves the player to STATE_ERROR and posts
                            // MSG_PLAYER_ERROR with two integer arguments.
                            setCurState(STATE_ERROR);
                            sendMsg(MSG_PLAYER_ERROR, 1001, 10002);
                        }
                    }
                });
    }

    /**
     * Volatile flags that track how far the start sequence has got, so a write on one thread is
     * seen by readers on another.
     */
    private class PreStartStatus {
        volatile boolean isInternalReStart = false;
        volatile boolean isNeedStartNativeEngine = true;
        volatile boolean isScheduleSuc = false;
        volatile boolean isCallPrepareAsync = false;//sdk是否调过prarectAsync
        volatile boolean isAlreadySetSurface = false;

        /**
         * Used for logging the start state.
         */
        @Override
        public String toString() {
            return "PreStartStatus{" +
                    "isNeedStartNativeEngine=" + isNeedStartNativeEngine +
                    ", isScheduleSuc=" + isScheduleSuc +
                    ", isCallPrepareAsync=" + isCallPrepareAsync +
                    ", isAlreadySetSurface=" + isAlreadySetSurface +
                    '}';
        }
    }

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

            if (mScreenOnWhilePlaying && (mWakeLock == null || !mWakeLock.isHeld())) {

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

    /**
     * 设置播放模式（实际使用当前成员 mPlayMode）
     */
    private int setPlayMode(int mPlayMode) {
        // Returns 0 once the mode is forwarded, or 1007 while there is no native player id or
        // control.
        PlayerLogger.i("QHVCPlayer", mObjTag, "setPlayMode mode=" + mPlayMode);
        mPlayerLock.lock();
        try {
            if (mPlayerId != 0 && mPlayerControl != null) {
                mPlayerControl.setPlayMode(this.mPlayMode);
                return 0;
            }
            PlayerLogger.w("QHVCPlayer", mObjTag, "player not init.");
            return 1007;
        } finally {
            mPlayerLock.unlock();
        }
    }

    /**
     * Applies every setting stored before the native id existed; the steps must run in this order
     * because setUseQy265dec, setUseLent265dec and setPlayMode all check that mPlayerId is
     * non-zero.
     */
    private void setPlayerId(long id) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "setPlayerId playerId=" + id);
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                mPlayerControl.setPlayerId(id);

                PlayerLogger.i("QHVCPlayer", mObjTag, "setPlayerId mMute= " + mMute);
                // Mute may have been set before the id existed, so the stored value is reapplied
                // here.
                mPlayerControl.setMute(mMute);
            }
            setUseHw(mPlayerControl, mSessionId);
            mPlayerId = id;
            // checkSettings is false, so both H.265 helpers work with flags 0: Qy265 is switched
            // off explicitly and Lent265 receives no native call.
            setUseQy265dec(mPlayerControl, mPlayerId, false);
            setUseLent265dec(mPlayerControl, mPlayerId, false);
            mPlayerControl.setStreamType(cStreamType());
        } finally {
            mPlayerLock.unlock();
        }

        // The display handle is passed only on the first id that arrives after firstSetDisplay is
        // raised; later ids leave the display as it is.
        if (firstSetDisplay) {
            if (mCurrentDisplay != null) {
                mCurrentDisplay.setHandle(mPlayerId);
            }
            firstSetDisplay = false;
        }
        try {
            // disableRender can throw IllegalStateException; it is logged so the remaining setup
            // still runs.
            disableRender(mInBackground);
        } catch (IllegalStateException e) {
            Logger.e("QHVCPlayer", e.getMessage());
        }
        // A group join requested before the id existed is deferred through mAddToGroup and is
        // carried out once here.
        if (mAddToGroup) {
            mAddToGroup = false;
            addToGroup(mGroup);
        }
        setPlayMode(mPlayMode);
    }

    private void setPreviewDurationMillis(int previewDurationMillis) {
        this.previewDurationMillis = previewDurationMillis;
    }

    /**
     * The native surface change runs under the lock, but the engine start check runs after the
     * lock is released and only for a non-null surface, so clearing the surface never starts the
     * engine.
     */
    private void setSurfaceSync(String sessionId, final long playerId, final Surface surface) {
        mPlayerLock.lock();
        try {
            JPlayer.setSurface(sessionId, playerId, surface);
        } finally {
            mPlayerLock.unlock();
        }

        if (null != surface) {
            checkIfStartNativeEngine("setSurfaceSync");
        }
    }

    /**
     * Builds a bit mask of codecs allowed to use hardware decoding: bit 0 (1) for H.264 and bit 1
     * (2) for H.265.
     */
    private void setUseHw(PlayerControl control, String sessionId) {
        String packageName = "";
        try {
            // If the package lookup fails, the empty string is passed on as the package name.
            packageName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        PlayerLogger.d("QHVCPlayer", mObjTag, "packageName=" + packageName);

        int flags = 0;
        int h264Flag = flags;
        int h265Flag = flags;
        // Each codec passes two gates: the device-level setting from GPWebrtcSettings, then the
        // process-wide failure flag.
        if (mDecodeMode == 11) {
            // 设备级降级
            if (GPWebrtcSettings.getInstance().getEnableLiveHwDecodeH264() != 0) {
                // 进程级降级
                if (!m264HwDecodeFailed) {
                    h264Flag = 1;
                } else {
                    PlayerLogger.w("QHVCPlayer", mObjTag, "app lifecycle h264 already hw decode failed. not try");
                }
            } else {
                PlayerLogger.w("QHVCPlayer", mObjTag, "device in h264 blacklist. " + Build.BRAND + "_" + Build.MODEL);
            }
            // 设备级降级
            if (GPWebrtcSettings.getInstance().getEnableLiveHwDecodeH265() != 0) {
                // 进程级降级
                if (!m265HwDecodeFailed) {
                    h265Flag = 2;
                } else {
                    PlayerLogger.w("QHVCPlayer", mObjTag, "app lifecycle h265 already hw decode failed. not try");
                }
            } else {
                PlayerLogger.w("QHVCPlayer", mObjTag, "device in h265 blacklist. " + Build.BRAND + "_" + Build.MODEL);
            }
        }

        // For example, with both codecs allowed, 1 | 2 gives 3, logged as 0b11; with only H.265
        // allowed the result is 2, logged as 0b10.
        flags = h264Flag | h265Flag;
        PlayerLogger.i("QHVCPlayer", mObjTag, "hw decode flag: 0b" + Integer.toBinaryString(flags));

        // Without a control nothing is sent and mHwDecode keeps its previous value.
        if (control != null) {
            if (!TextUtils.isEmpty(sessionId)) {
                // The stat reports only whether any hardware decoding was requested, not which
                // codecs.
                Stats.notifyCommonStat(sessionId, "decodemd", 402, 0, "b_hwdecode=" + ((flags == 0) ? "0" : "1"));
            }
            mHwDecode = (flags != 0);
            control.setUseHwDecoderPriority(flags, mHwDecodeType, packageName);
        }
    }

    /**
     * Decides whether this player uses the Lent H.265 decoder: the stored setting is read only
     * when checkSettings is true, and an unsupported device starts a download instead of enabling
     * the decoder.
     */
    private void setUseLent265dec(PlayerControl control, long playId, boolean checkSettings) {
        if (playId == 0 || control == null) {
            return;
        }
        int flags = 0;
        if (checkSettings) {
            if (mPlayerSettings != null) {
                flags = mPlayerSettings.getUse_lent265decode();
            }
        }
        if (flags != 0) {
            // A non-zero setting counts only when the codec is reported as supported; otherwise
            // flags drops to 0 and the decoder is not enabled for this player, though a later call
            // may find it installed.
            flags = (QHVCLentCodec.supportLent265dec(mContext)) ? 1 : 0;
            if (flags == 0) {
                QHVCLentCodec.downloadAndInstall(mContext);
            }
        }
        PlayerLogger.i("QHVCPlayer", mObjTag, "setUseLent265dec playerId: " + playId + " flags: " + flags);
        mPlayerLock.lock();
        try {
            // With flags 0, nothing is sent to the native side.
            if (playId != 0 && control != null && flags == 1) {
                // The library path is sent once per process; if the bundled install path is empty,
                // the flag stays false and the next call tries again.
                if (!mIsSetLent265SoPath) {
                    if (QHVCLentCodec.isLentSoInApk(mContext)) {
                        String lentInstallPath = QHVCLentCodec.getLentSoInstallPath(mContext);
                        if (!TextUtils.isEmpty(lentInstallPath)) {
                            mPlayerControl.setUseLent265SoPath(playId, lentInstallPath);
                            mIsSetLent265SoPath = true;
                        }
                    } else {
                        // Without a bundled library, the path is the plugin directory plus the
                        // "lenthevcdec" subdirectory with a trailing separator.
                        String defaultLentSoPath = QHVCLentCodec.getPluginDir() + "lenthevcdec" + File.separator;
                        mPlayerControl.setUseLent265SoPath(playId, defaultLentSoPath);
                        mIsSetLent265SoPath = true;
                    }
                }
                mPlayerControl.setUseLent265dec(playId, flags);
            }
        } finally {
            mPlayerLock.unlock();
        }
    }

    /**
     * Same setting and support checks as setUseLent265dec.
     */
    private void setUseQy265dec(PlayerControl control, long playId, boolean checkSettings) {
        if (playId == 0 || control == null) {
            return;
        }
        int flags = 0;
        if (checkSettings) {
            if (mPlayerSettings != null) {
                flags = mPlayerSettings.getUse_qy265dec();
            }
        }
        if (flags != 0) {
            flags = QHVCQyCodec.supportQy265dec(mContext) ? 1 : 0;
            if (flags == 0) {
                QHVCQyCodec.downloadAndInstall(mContext);
            }
        }
        PlayerLogger.i("QHVCPlayer", mObjTag, "setUseQy265dec playerId: " + playId + " flags: " + flags);
        mPlayerLock.lock();
        try {
            // Unlike the Lent case, the native call is made even when flags is 0, so the Qy
            // decoder is explicitly switched off.
            if (playId != 0 && control != null) {
                mPlayerControl.setUseQy265dec(playId, flags);
            }
        } finally {
            mPlayerLock.unlock();
        }
    }

    /**
     * Takes a snapshot from the EGL surface; it is accepted only in states 3 and 4, and every
     * other state reports error 1007 at once.
     */
    private void snapshotWithSwapSurface(final QHVCSnapshotListener snapshotListener) {
        if (mCurrentState == 3 || mCurrentState == 4) {
            if (mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.snapshot(new SurfaceTextureEGLSurface.SurfaceTextureSnapshotListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        PlayerLogger.i("QHVCPlayer", mObjTag, "snapshot egl_surface bitmap=" + bitmap);
                        // 变换bitmap
                        long t = System.currentTimeMillis();
                        // The transform is taken from the display only when it is a View; a null
                        // matrix leaves the bitmap unchanged.
                        Matrix matrix = getTransformMatrix((mCurrentDisplay != null && mCurrentDisplay instanceof View) ? ((View) mCurrentDisplay) : null);
                        if (matrix != null) {
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        }
                        PlayerLogger.d("QHVCPlayer", mObjTag, "snapshot egl_surface transform bitmap=" + bitmap + ", time=" + (System.currentTimeMillis() - t));
                        PlayerLogger.d("QHVCPlayer", mObjTag, "snapshot egl_surface scale bitmap=" + bitmap + ", time=" + (System.currentTimeMillis() - t));
                        final Bitmap finalBitmap = bitmap;
                        // Success and error results are both passed to postMsg rather than called
                        // directly on the snapshot thread.
                        postMsg(new Runnable() {
                            @Override
                            public void run() {
                                snapshotListener.onSuccess(finalBitmap);
                            }
                        });
                    }

                    @Override
                    public void onError(final int err, final String msg) {
                        PlayerLogger.i("QHVCPlayer", mObjTag, "snapshot egl_surface err=" + err + ", msg=" + msg);
                        postMsg(new Runnable() {
                            @Override
                            public void run() {
                                snapshotListener.onError(err, msg);
                            }
                        });
                    }
                });
                // In state 4, the cached SurfaceTexture is fed to onFrameAvailable so a frame is
                // processed for the pending snapshot.
                if (mCurrentState == 4) {
                    mSurfaceTextureEGLSurface.onFrameAvailable(mSurfaceTextCache);
                }
            } else {
                PlayerLogger.i("QHVCPlayer", mObjTag, "snapshot egl_surface not support");
                // Without an EGL surface, the error is reported synchronously, with a null
                // message.
                snapshotListener.onError(1007, null);
            }
        } else {
            PlayerLogger.i("QHVCPlayer", mObjTag, "snapshot egl_surface state=" + mCurrentState);
            snapshotListener.onError(1007, "\u5f53\u524d\u64ad\u653e\u5668\u72b6\u6001\u65e0\u6548");
        }
    }

    /**
     * Returns true only after a bitmap has been captured and its delivery posted, and false when
     * the display is not a TextureView or no bitmap results.
     */
    private boolean snapshotWithTextureView(final QHVCSnapshotListener snapshotListener) {
        if (mCurrentDisplay != null && mCurrentDisplay instanceof TextureView) {

            int width = videoWidth;
            int height = videoHeight;
            int rotate = getPropertyRotate();
            PlayerLogger.i("QHVCPlayer", mObjTag, "snapshot video source rotate=" + rotate);
            // 宽高旋转
            if (rotate == 90 || rotate == 270) {
                width = videoHeight;
                height = videoWidth;
            }

            TextureView textureView = (TextureView) mCurrentDisplay;
            long t = System.currentTimeMillis();
            Bitmap bitmap = textureView.getBitmap(width, height);
            // 旋转bitmap
            if (bitmap != null) {
                final Bitmap finalBitmap = rotaingBitmap(rotate, bitmap);
                PlayerLogger.i("QHVCPlayer", mObjTag, "snapshot texture_view bitmap=" + finalBitmap + ", time=" + (System.currentTimeMillis() - t));
                if (finalBitmap != null) {
                    postMsg(new Runnable() {
                        @Override
                        public void run() {
                            snapshotListener.onSuccess(finalBitmap);
                        }
                    });
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reuses one direct 40960-byte buffer across recordings; it is allocated on the first call and
     * kept after stopRecordAAC.
     */
    private void startRecordAAC() {
        PlayerLogger.i("QHVCPlayer", mObjTag, "startRecordAAC");
        if (mAACByteBuffer == null) {
            mAACByteBuffer = ByteBuffer.allocateDirect(40960);
        }
        try {
            if (mPlayerControl != null && mPlayerId != 0) {
                // Does nothing without a native player; exceptions from the native call are logged
                // and not rethrown.
                mPlayerControl.startRecordAAC(mAACByteBuffer, 40960, System.currentTimeMillis());
            }
        } catch (Exception e) {
            PlayerLogger.e("QHVCPlayer", e.getMessage());

        }
    }


    /**
     * 用于统计的计数工具
     *
     * @param key  计数名称，传入已有名称时会做自增操作，不存在时会先设置为1
     */
    private void statsCount(String key) {
        if (mStatsMap != null) {
            Object object = mStatsMap.get(key);
            Integer currentCount = null;
            // A missing key, or one holding a non-Integer value, is set to 1; an Integer is
            // increased by one. For example, three calls for "seek" leave 3.
            if (object != null && object instanceof Integer) {
                currentCount = (Integer) object;
                currentCount += 1;
                mStatsMap.put(key, currentCount);
            } else {
                mStatsMap.put(key, 1);
            }
        }
    }

    /**
     * Sends a "live_info" stat with code 411 from the current media information; if it is null or
     * empty, an empty map is still sent.
     */
    private void statsLiveFixedTime() {

        Map<String, String> stats = new HashMap<>();

        Map<String, Object> mediaInfo = getMediaInformation();
        if (mediaInfo != null && !mediaInfo.isEmpty()) {
            //vbr abr fps w h codec
            Integer bitrate = (Integer) mediaInfo.get("bitrate");
            // If the reported bitrate is missing or not positive, mAverageBitrate divided by 1000
            // is used; for example, 2500000 gives "2500".
            stats.put("vbr", (bitrate != null && bitrate instanceof Integer && bitrate > 0) ? bitrate.toString() : Long.toString(mAverageBitrate / 1000));

            Integer audioBitrate = (Integer) mediaInfo.get("audio_bitrate");
            stats.put("abr", (audioBitrate != null && audioBitrate instanceof Integer && audioBitrate > 0) ? audioBitrate.toString() : "0");

            Integer fps = (Integer) mediaInfo.get("video_fps");
            // The fps fallback is mAverageFps as it stands, without scaling.
            stats.put("fps", (fps != null && fps instanceof Integer && fps > 0) ? fps.toString() : Long.toString(mAverageFps));

            Integer width = (Integer) mediaInfo.get("video_width");
            Integer height = (Integer) mediaInfo.get("video_height");
            // Width and height are reported together, so if either is missing the value is "0x0".
            stats.put("wh",
                    (width != null && height != null && width instanceof Integer && height instanceof Integer) ?
                            width.toString() + "x" + height.toString() : "0x0");

            String vFormat = (String) mediaInfo.get("video_format");
            stats.put("codec", (vFormat != null && vFormat instanceof String) ? vFormat : "");

        }

        Stats.notifyCommonStat(mSessionId,
                "live_info",
                411,
                0,
                stats
        );
    }

    /**
     * Needs mConfig to be set, since its user id and network type are read without a null check.
     */
    private void statsSessionStart(String sessionId) {
        Map<String, String> info = new HashMap<>();
        info.put("module", "player");
        info.put("sdk_ver", getVersion());
        info.put("so_ver", getNativeVersion());

        Stats.sessionStart(sessionId,
                mConfig.getUserId(),
                mChannelId,
                mConfig.getNetworkType(),
                mSn,
                info);
    }

    /**
     * Static, so the caller passes all state: the player's media parameters, the counter map and
     * the averages used when the parameters lack a bitrate or fps.
     */
    public static void statsSessionStop(
            String sessionId,
            boolean isLivePlayerStopTime,
            boolean hwDecode,
            Map<String, Object> playerParams,
            Map<String, Object> stats,
            long averageBitrate,
            long averageFps
    ) {
        Map<String, String> params = new HashMap<>();
        // If playerParams is null, none of the du, vbr, abr, fps, wh or codec keys are sent.
        if(playerParams != null) {
            //du vbr abr fps w h
            Object duration = playerParams.get("video_duration");
            if(duration != null && duration instanceof Integer) {
                params.put("du", duration.toString());
            } else {
                params.put("du", "0");
            }

            Object bitrate = playerParams.get("bitrate");
            // Same fallback as statsLiveFixedTime: average bitrate divided by 1000 when no
            // positive bitrate is reported.
            params.put("vbr", (bitrate != null && bitrate instanceof Integer && ((int)bitrate > 0)) ? bitrate.toString() : Long.toString(averageBitrate / 1000));

            Object audioBitrate = playerParams.get("audio_bitrate");
            if(audioBitrate != null && audioBitrate instanceof Integer && ((int)audioBitrate > 0)) {
                params.put("abr", audioBitrate.toString());
            } else {
                params.put("abr", "0");
            }

            Object fps = playerParams.get("video_fps");
            params.put("fps", (fps != null && fps instanceof Integer && ((int)fps > 0)) ? fps.toString() : Long.toString(averageFps));

            Object width = playerParams.get("video_width");
            Object height = playerParams.get("video_height");
            if(width != null && height != null && width instanceof Integer && height instanceof Integer) {
                params.put("wh", width.toString() + "x" + height.toString());
            } else {
                params.put("wh", "0x0");
            }

            Object format = playerParams.get("video_format");
            if(format != null && format instanceof String) {
                params.put("codec", format.toString());
            } else {
                params.put("codec", "");
            }
        }
        // Missing or non-Integer counters are reported as "0", so the keys from here to "srm_er"
        // are always present when stats is not null.
        if(stats != null) {
            //seek rec sr swi
            Object seek = stats.get("seek");
            if(seek != null && seek instanceof Integer) {
                params.put("seek", seek.toString());
            } else {
                params.put("seek", "0");
            }

            Object rec = stats.get("rec");
            if(rec != null && rec instanceof Integer) {
                params.put("rec", rec.toString());
            } else {
                params.put("rec", "0");
            }

            Object recEr = stats.get("rec_er");
            if(recEr != null && recEr instanceof Integer) {
                params.put("rec_er", recEr.toString());
            } else {
                params.put("rec_er", "0");
            }

            // A stop at live-player stop time reports the sequence as "last" instead of the
            // counter value.
            if(isLivePlayerStopTime) {
                params.put("seq", "last");
            } else {
                Object seq = stats.get("seq");
                if(seq != null && seq instanceof Integer) {
                    params.put("seq", seq.toString());
                } else {
                    params.put("seq", "0");
                }
            }

            Object sraET = stats.get("sra");
            if(sraET != null && sraET instanceof Integer) {
                params.put("sra", sraET.toString());
            } else {
                params.put("sra", "0");
            }

            Object sraERO = stats.get("sra_er");
            if(sraERO != null && sraERO instanceof Integer) {
                params.put("sra_er", sraERO.toString());
            } else {
                params.put("sra_er", "0");
            }

            // SRM
            Object smrET = stats.get("srm");
            if(smrET != null && smrET instanceof Integer) {
                params.put("srm", smrET.toString());
            } else {
                params.put("srm", "0");
            }

            Object smrERO = stats.get("srm_er");
            if(smrERO != null && smrERO instanceof Integer) {
                params.put("srm_er", smrERO.toString());
            } else {
                params.put("srm_er", "0");
            }

            // SWI
            Object sra_er = stats.get("swi_er");
            // "swi_er" is sent only when present and is then removed from the caller's map, so the
            // same value is not reported at the next stop.
            if(sra_er != null && sra_er instanceof Integer) {
                params.put("swi_er", sra_er.toString());
                try {
                    stats.remove("swi_er");
                } catch (UnsupportedOperationException e) { }
            }
        }
        if(hwDecode) {
            params.put("hw", "1");
        } else {
            params.put("hw", "0");
        }

        Stats.sessionStop(
                sessionId,
                params
        );
    }

    /**
     * Sends a "switch" stat with code 410: sw_auto is "1" when stopOrAutoOff is true, and sw_fg
     * carries the caller's text unchanged.
     */
    private void statsSwitch(boolean stopOrAutoOff, String info) {
        Map<String, String> stats = new HashMap<>();
        stats.put("sw_auto", stopOrAutoOff ? "1" : "0");
        stats.put("sw_fg", info);

        Stats.notifyCommonStat(mSessionId,
                "switch",
                410,
                0,
                stats
        );
    }

    /**
     * Stops recording only while a native player exists and leaves mAACByteBuffer allocated for
     * the next startRecordAAC; exceptions are logged.
     */
    private void stopRecordAAC() {
        PlayerLogger.i("QHVCPlayer", mObjTag, "stopRecordAAC");
        try {
            if (mPlayerControl != null && mPlayerId != 0) {
                mPlayerControl.stopRecordAAC();
            }
        } catch (Exception e) {
            PlayerLogger.e("QHVCPlayer", e.getMessage());
        }
    }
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
        // With no viewport and no view the surface size is unknown, like the video size above.
        if (surfaceWidth <= 0 || surfaceHeight <= 0) {
            return null;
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
        RectF previewRect = new RectF(left = surfaceX, top = surfaceY, surfaceX + surfaceWidth, surfaceY + surfaceHeight);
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
        mUseHdRedord = false;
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
            SurfaceTexture surfaceTexture = mSurfaceTextCache;
            useSwapSurface("recored", null);
            if (surfaceTexture != null) {
                setSurface("recored", surfaceTexture);
            }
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
        mSnapSwithSurface.set(false);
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
     * One holder per player for all listener slots plus cached audio info; the back reference to
     * the owning player supplies the handle and its locks.
     */
    static class ListenerInfo {
        private volatile IQHVCPlayerAdvanced.OnAudioPCMListener onAudioPCMListener;
        public IQHVCPlayerAdvanced.OnPacketListener onPacketListener;
        QHVCPlayer qhvcPlayer;
        public IQHVCPlayerAdvanced.OnSeiMetaListener onSeiMetaListener;
        public IQHVCPlayerAdvanced.OnCustomizeSeiMetaListener onCustomizeSeiMetaListener;
        private AudioInfo audioInfo;
        private IQHVCPlayerAdvanced.OnUserDefinedDataListener onUserDefinedDataListener;
        private IQHVCPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
        private IQHVCPlayerAdvanced.OnAudioVolumeListener onAudioVolumeListener;
        private IQHVCPlayer.OnCompletionListener onCompletionListener;
        private IQHVCPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
        private IQHVCPlayer.OnBufferingEventListener onBufferingEventListener;
        private IQHVCPlayer.OnSeekCompleteListener onSeekCompleteListener;
        private IQHVCPlayer.onProgressChangeListener onProgressChangeListener;
        private IQHVCPlayer.OnErrorListener onErrorListener;
        private IQHVCPlayer.OnInfoListener onInfoListener;
        private IQHVCPlayer.OnPreparedListener onPreparedListener;
        private IQHVCPlayerAdvanced.OnPlayerNetStatsListener onPlayerNetStatsListener;
        private long onAudioVolumePeriod = 0;

        public ListenerInfo(QHVCPlayer player) {
            qhvcPlayer = player;
        }

        /**
         * Yields 0 when no player is attached. Every SafeCall treats 0 as "do not deliver", except
         * errors, prepared, and info code 2010.
         */
        private int getHandle() {
            if (qhvcPlayer != null) {
                return qhvcPlayer.getHandle();
            } else {
                return 0;
            }
        }

        private void onVideoSizeChangedSafeCall(int i, int i1) {
            if (onVideoSizeChangedListener != null) {
                int handle = getHandle();
                if (handle != 0) {
                    PlayerLogger.i("QHVCPlayer", "onVideoSizeChangedSafeCall" + i + " " + i1);
                    onVideoSizeChangedListener.onVideoSizeChanged(handle, i, i1);
                }
            }
        }

        private void onUserDefinedDataSafeCall(byte[] data) {
            if (onUserDefinedDataListener != null) {
                int handle = getHandle();
                if (handle != 0) {
                    onUserDefinedDataListener.onUserDefinedData(handle, data);
                }
            }
        }

        private void onCustomizeSeiMetaSafeCall(byte[] seiData, byte[] startCode) {
            if (onCustomizeSeiMetaListener != null) {
                int handle = getHandle();
                if (handle != 0) {
                    onCustomizeSeiMetaListener.onCustomizeSeiMeta(handle, seiData, startCode);
                }
            }
        }

        /**
         * Unlike the other calls, the listener is read only under mHandlerLock, so the null check
         * and the call see the same listener.
         */
        private void onAudioVolumeSafeCall(int i) {
            int handle = getHandle();
            if (handle == 0) {
                return;
            }
            if (qhvcPlayer == null) {
                return;
            }
            qhvcPlayer.mHandlerLock.lock();
            try {
                if (onAudioVolumeListener != null) {
                    onAudioVolumeListener.onAudioVolume(handle, i);
                }
            } finally {
                qhvcPlayer.mHandlerLock.unlock();
            }
        }

        /**
         * For on-demand playback, switchResolutionStopInternal(-100) runs before the listener,
         * even when no listener is set or the handle is 0.
         */
        private void onCompletionSafeCall() {
            if (qhvcPlayer != null && qhvcPlayer.isVod()) {
                qhvcPlayer.switchResolutionStopInternal(-100);
            }
            if (onCompletionListener != null) {
                int handle = getHandle();
                if (handle != 0) {
                    onCompletionListener.onCompletion(handle);
                }
            }
        }

        private void onBufferingUpdateSafeCall(int i) {
            if (onBufferingUpdateListener != null) {
                int handle = getHandle();
                if (handle != 0) {
                    onBufferingUpdateListener.onBufferingUpdate(handle, i);
                }
            }
        }

        private void onBufferingEventStartSafeCall() {
            if (onBufferingEventListener != null) {
                int handle = getHandle();
                if (handle != 0) {
                    onBufferingEventListener.onBufferingStart(handle);
                }
            }
            // Recording is paused after the listener hears that buffering started;
            // onBufferingEventStopSafeCall resumes it.
            if (qhvcPlayer.isRecording) {
                qhvcPlayer.pauseRecord();
            }
        }

        private void onBufferingEventProgressSafeCall(int i) {
            if (onBufferingEventListener != null) {
                int handle = getHandle();
                if (handle != 0) {
                    onBufferingEventListener.onBufferingProgress(handle, i);
                }
            }
        }

        /**
         * The order is: reapply mute under mPlayerLock, then notify, then resume recording. Any
         * Throwable from the mute step is logged and swallowed, so the stop event still reaches
         * the listener.
         */
        private void onBufferingEventStopSafeCall() {
            try {
                qhvcPlayer.mPlayerLock.lock();
                try {
                    if (qhvcPlayer.mPlayerControl != null && qhvcPlayer.mPlayerId != 0) {
                        qhvcPlayer.mPlayerControl.setMute(qhvcPlayer.mMute);
                        PlayerLogger.i("QHVCPlayer", "BufferingEventStop. setMute=" + qhvcPlayer.mMute);
                    }
                } finally {
                    qhvcPlayer.mPlayerLock.unlock();
                }
            } catch (Throwable e) {
                PlayerLogger.i("QHVCPlayer", "BufferingEventStop. setMute exception:" + e.toString());
            }
            if (onBufferingEventListener != null) {
                int handle = getHandle();
                if (handle != 0) {
                    onBufferingEventListener.onBufferingStop(handle);
                }
            }
            if (qhvcPlayer.isRecording) {
                qhvcPlayer.resumerRecord();
            }
        }

        /**
         * The seek is counted through statsCount first, whether or not a listener is set.
         */
        private void onSeekCompleteSafeCall() {
            qhvcPlayer.statsCount("seek");
            if (onSeekCompleteListener != null) {
                int handle = getHandle();
                if (handle != 0) {
                    onSeekCompleteListener.onSeekComplete(handle);
                }
            }
        }

        private void setOnProgressChangeSafeCall(int i, int i1) {
            if (onProgressChangeListener != null) {
                int handle = getHandle();
                if (handle != 0) {
                    onProgressChangeListener.onProgressChange(handle, i, i1);
                }
            }
        }

        /**
         * Returns false when no listener is set. The handle is passed through even when it is 0.
         */
        private boolean onErrorSafeCall(int i, int i1) {
            boolean onError = false;
            if (onErrorListener != null) {
                onError = onErrorListener.onError(getHandle(), i, i1);
            }
            return onError;
        }

        private void onInfoSafeCall(int i, int i1) {
            if (onInfoListener != null) {
                int handle = getHandle();
                // Code 2010 is delivered even with a zero handle; all other codes need a live
                // handle.
                if (handle != 0 || i == 2010) {
                    onInfoListener.onInfo(handle, i, i1);
                }
            }
        }

        /**
         * Fires without a handle check, since onPrepared takes no handle.
         */
        private void onPreparedSafeCall() {
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
        }

        private void onAudioFrameDataSafeCall(int pcmFmt, int planeNb, int planeSize, ByteBuffer pcmData, long timeUs) {
            if (onAudioPCMListener != null) {
                int handle = getHandle();
                if (handle == 0) {
                    return;
                }
                // Audio info is fetched on the first frame and cached for later frames; a non-zero
                // result from getAudioInfo is only logged.
                if (audioInfo == null) {
                    audioInfo = new AudioInfo();
                    int ret = qhvcPlayer.getAudioInfo(audioInfo);
                    if (ret != 0) {
                        PlayerLogger.d("QHVCPlayer", "get audio info failed. ret = " + ret);
                    }
                }
                // Casting to Buffer binds position and limit to Buffer's own signatures, so the
                // calls link on runtimes where ByteBuffer has no covariant overrides. The window
                // becomes [0, planeSize); for example, planeSize 4096 exposes bytes 0 through
                // 4095.
                if (audioInfo != null) {
                    ((Buffer) pcmData).position(0);
                    ((Buffer) pcmData).limit(planeSize);
                    // The volatile listener is read again because it may have been cleared since
                    // the first check.
                    if (onAudioPCMListener != null) {
                        onAudioPCMListener.onAudioPCM(handle, pcmFmt, pcmData, timeUs, audioInfo.getChannel(),
                                audioInfo.getSampleRate(), audioInfo.getBitsPerSample());
                    }
                }
            }
        }

        private void onPlayerNetStatsSafeCall(long recv_kbps, long lossrate, long width, long fps,
                                              long video_bitrate, long audio_bitrate, long caton_count,
                                              long caton_duration, long current_quality) {
            if (onPlayerNetStatsListener != null) {
                int handle = getHandle();
                if (handle != 0) {
                    onPlayerNetStatsListener.onPlayerNetStats(handle, recv_kbps, lossrate, width, fps,
                            video_bitrate, audio_bitrate, caton_count, caton_duration, current_quality);
                }
            }
        }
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

    /**
     * Source-retained, so it exists only at compile time and is not kept in class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PlayerState {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface StatsKey {
    }
}

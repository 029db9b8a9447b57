/*
 * Drives a media player through a scheduling step and a deferred native-engine start, and routes
 * player events to a Handler. The constructor picks the Looper that event messages run on: the
 * caller's, then the main one, then a private HandlerThread. It also reads the global SDK config
 * and builds the listener, monitor, resolution and pre-start helpers. doPrepare asks the scheduler
 * for a play address. Its callback stores the address, protocol and HEVC flag, then calls
 * checkIfStartNativeEngine. That gate starts the engine exactly once, and only after prepareAsync
 * has been called, scheduling has succeeded and a surface exists; audio-only streams skip the
 * surface check.
 */
package com.qihoo.videocloud;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;
import android.view.Surface;
import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.AudioInfo;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.recorder.hc.QHVCRecorderSDK;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.ModuleVersion;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.ScheduleCallBack;
import com.qihoo.livecloud.tools.ServerAddrs;
import com.qihoo.livecloud.tools.Version;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.videocloud.resolution.QHVCPlayMonitor;
import com.qihoo.videocloud.resolution.QHVCResolutionMgr;
import com.qihoo.videocloud.subtitle.QHVCSubtitleManager;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Acts as both the public advanced player API and the PlayerCallback that receives events from the
 * playback layer.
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

    private String mObjTag = "";

    /**
     * Static, so a decode failure recorded by one player instance is seen by every instance in the
     * process.
     */
    private static boolean m264HwDecodeFailed = false;

    private static boolean m265HwDecodeFailed = false;

    /**
     * Starts at STATE_UNINIT (0). It is volatile because it is read by the start gate, which can
     * run from the scheduling callback as well as from caller threads.
     */
    private volatile int mCurrentState = STATE_UNINIT;

    private final ReentrantLock mPlayerLock = new ReentrantLock();
    private final ReentrantLock mHandlerLock = new ReentrantLock();

    private long mPlayerId = 0;

    private int bufferingEventNotifyDelayMS = 0;
    private boolean isBufferingEventNotify = false;

    /**
     * Default scheduling address; the constructor replaces it when the SDK config supplies a
     * non-empty one.
     */
    private String mScheduleUrl = "http://schedule.example/";
    private Context mContext;
    private String mChannelId;
    private String mSn;
    private int mDelaySecond = 0;
    private int mRenderMode = 0;
    private String mSign;

    /**
     * Overwritten with the scheduler's getProto() result when scheduling succeeds.
     */
    private int mReturnProto = 8;
    /**
     * Passed to the scheduling request as the requested encoding.
     */
    private String mScheduleEncodeType = "h265";

    private QHVCSdkConfig mConfig;
    private int mPlayType;

    private PlayerSettings mPlayerSettings = null;
    private PlayerControl mPlayerControl;
    AudioInfo mAudioInfo;

    private ILiveCloudDisplay mCurrentDisplay;
    /**
     * Besides "all", the value "audio" lets the start gate skip the surface requirement, and
     * cStreamType maps the string to the native numbering.
     */
    private String mStreamType = "all";

    private int mDecodeMode = 10;

    private volatile boolean mHwDecode = false;

    private int mHwDecodeType = PLAYER_HW_FLAG_H264;
    private final static int PLAYER_HW_FLAG_H264 = 1;
    private final static int PLAYER_HW_FLAG_H265 = 2;

    /**
     * Set from the scheduler's getIsH265() result when scheduling succeeds.
     */
    private int mIsHevc = 0;

    /**
     * In the shown code this only changes the caller label that doPrepare passes to the start
     * gate.
     */
    private boolean mFailedHevcplayback = false;
    private HandlerThread mHandlerThread;
    private EventHandler mEventHandler;

    private ListenerInfo mListenerInfo;
    private int mPlayMode = 1;
    private int previewDurationMillis = 0;
    private int previewLoopTimes = -1;
    private boolean mAddToGroup = false;
    private int mGroup = 0;
    private boolean mFormatNotSupport = false;
    private boolean mBufferingUpdate = false;
    private boolean mMute = false;
    private int mTransportProtocol = -1;
    private boolean mInBackground = false;
    private float mPlayBackRate = 1.0f;
    private long mStatBeginTick;
    private int mSeekTo = 0;
    private boolean mSeekToAccurate = false;
    private boolean mIsSeek = false;
    private Map<Integer, Integer> mDistorParam;
    private String[] mSource;
    private String[] mSourceRids;
    private volatile int mSourceIndex;
    private volatile int mSourceIndexCache;
    private volatile boolean isResolutionAdapt = false;
    private String mHttpHeader;
    private String mHlsReferer;

    private ByteBuffer mAACByteBuffer = null;
    private final int AAC_BUFFER_SIZE = 40960;

    private NetHelper mNetHelper;

    private String mPlayUrl;

    private int videoWidth;
    private int videoHeight;

    private LinkedList<ILiveCloudDisplay> mDisplayList = null;
    private boolean firstSetDisplay = false;

    private boolean mFirstFrame = false;
    private boolean mScreenOnWhilePlaying = false;
    private PowerManager.WakeLock mWakeLock = null;
    private volatile boolean onlyAudioPlay = false;
    private volatile boolean videoReadyMsgReceive = false;
    private volatile boolean audioReadyMsgReceive = false;
    private volatile boolean isPlayComplete = false;
    /**
     * While this is null, a non-audio stream cannot pass the start gate.
     */
    private Surface mSurfaceRead = null;

    private int mSurfaceHeight;
    private int mSurfaceWidth;
    private int mSurfaceX;
    private int mSurfaceY;

    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;
    private SurfaceTexture mSurfaceTextCache = null;
    private SurfaceTexture mSurfaceTextureCheck = null;

    private boolean mUseSwapSurface = false;
    private boolean mIsFirstFrame = false;
    private List<Runnable> mUseSwapSurfaceRunnables;
    private long mAverageBitrate = 0;
    private long mAverageFps = 0;

    Map<String, Object> mMediaInfoMap = null;
    /**
     * Hashtable rejects null keys and values, so a stats entry cannot be stored with a null value.
     */
    Map<String, Object> mStatsMap = new Hashtable<String, Object>();

    /**
     * Static and volatile: one flag shared by all instances and visible across threads.
     */
    private static volatile boolean mIsSetLent265SoPath = false;

    private int mSrcOutSide = 0;

    private int avSyncStatisticsInterval = 1000;
    private int avSyncStatisticsDuration = 10000;
    private int avDiffWarningThreshold = 300;

    private long avSyncStatisticsStartTime = 0;
    private int avSyncLastAvDiff = 0;

    private int decryptType = 0;

    private int mEnableAnalyzeSei = 0;
    private int mEnableAnalyzeSeiDropSeiOutdate = 1;

    private volatile IQHVCPlayerAdvanced.QHVCSwitchResolutionListener switchResolutionListener;
    private volatile boolean mIsSwitchFastCheck = true;
    private volatile boolean mIsPrevSwitchFailed = false;

    private int mLastIndexSwitchTryCount = 0;
    private boolean mUseHdRedord = false;
    private int mSarNum = 0;
    private int mSarDen = 0;

    private int mPropertyRotate = 0;

    private float mBrightnessValue = 0f;
    private float mContrastValue = 1.0f;
    private float mSaturationValue = 1.0f;
    private boolean mUseFilter = false;

    private boolean mEnableUndistort = false;
    private int mDistortType = 0;

    private AtomicBoolean mSnapPausing = new AtomicBoolean(false);
    private AtomicBoolean mSnapSwithSurface = new AtomicBoolean(false);

    QHVCRecorderSDK mRecorderSDK;

    private IQHVCPlayerAdvanced.OnRecordListener mOnRecordListener;

    private volatile boolean isRecording;

    private String decryptKey;

    private IQHVCPlayerAdvanced.SurfaceRenderListener mSurfaceRenderListener;

    boolean mReleasePlayer = false;

    private String mSessionIdInitValue;
    private String mSessionId;

    private QHVCSubtitleManager mQHVCSubtitleManager = new QHVCSubtitleManager();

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
     * The fields are volatile because they are written by prepare, the scheduling callback and
     * surface handling, which may run on different threads before the gate reads them.
     */
    private class PreStartStatus {
        volatile boolean isInternalReStart = false;
        volatile boolean isNeedStartNativeEngine = true;
        volatile boolean isScheduleSuc = false;
        volatile boolean isCallPrepareAsync = false;
        volatile boolean isAlreadySetSurface = false;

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

}

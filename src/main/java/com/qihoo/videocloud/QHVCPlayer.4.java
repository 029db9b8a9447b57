/*
 * Wraps a native player handle (PlayerControl and JPlayer) with decoder selection, snapshots, AAC
 * recording and statistics reporting. Once the native player id is known, setPlayerId pushes the
 * stored mute, hardware-decode, H.265 decoder, stream type, render, group and play-mode settings
 * to the native side in one pass. mPlayerLock serialises calls that touch the native handle.
 * Static flags carry hardware-decode failures and the loaded decoder library path across every
 * instance in the process. Statistics are collected in mStatsMap and sent through Stats at session
 * start, at fixed times, on switches and at session stop.
 */
package com.qihoo.videocloud;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.play.jni.JPlayer;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {
    /**
     * Static, so the flag is shared by every player in the process: once it is true, setUseHw
     * stops requesting H.264 hardware decoding for all later players.
     */
    private static boolean m264HwDecodeFailed = false;
    private static boolean m265HwDecodeFailed = false;
    /**
     * Volatile and static: the native library path is passed to the native side at most once per
     * process, by setUseLent265dec.
     */
    private static volatile boolean mIsSetLent265SoPath = false;
    private Context mContext;

    // view
    private ILiveCloudDisplay mCurrentDisplay;
    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;
    private SurfaceTexture mSurfaceTextCache;

    // common
    private String mSessionId;
    private String mObjTag = "";
    private volatile int mCurrentState = 0;
    /**
     * Guards calls that use mPlayerId or mPlayerControl so native setters do not run at the same
     * time.
     */
    private final ReentrantLock mPlayerLock = new ReentrantLock();

    // av
    private int videoWidth;
    private int videoHeight;
    private PlayerControl mPlayerControl;
    private long mPlayerId = 0;

    // config
    private PlayerSettings mPlayerSettings = null;
    private QHVCSdkConfig mConfig;
    /**
     * setUseHw requests hardware decoding only when this is 11; with the default of 10, both codec
     * flags stay 0.
     */
    private int mDecodeMode = 10;
    /**
     * Set by setUseHw to whether the flags it last sent were non-zero, and read when the
     * session-stop "hw" field is built.
     */
    private volatile boolean mHwDecode = false; // 仅当前播放器是否实际硬件解码
    private int mHwDecodeType = 1;
    private int mPlayMode = 1;

    // multi
    private int previewDurationMillis = 0;
    private boolean mAddToGroup = false;
    private int mGroup = 0;

    // common
    private boolean mMute = false;
    private boolean mInBackground = false;
    // stats
    private String mSn;
    private String mChannelId;

    private long mAverageBitrate, mAverageFps;
    /**
     * Counters keyed by names such as "seek" or "rec", filled by statsCount and read by
     * statsSessionStop; it may be null, and both methods then do nothing with it.
     */
    Map<String, Object> mStatsMap;

    // records
    private ByteBuffer mAACByteBuffer = null;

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

    private boolean firstSetDisplay;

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

}

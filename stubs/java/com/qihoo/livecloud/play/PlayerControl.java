/*
 * Stand-in for the native player engine (libtranscore, viewer, ffmpeg and jplayer behind
 * com.qihoo.livecloud.play.PlayerControl). It decodes and draws nothing. It takes the calls, keeps
 * the state the Java side reads back (position and duration, volume, mute, the media information
 * of the opened URL) and posts the player messages the Java side waits for, from its own engine
 * thread: audio ready (-992), video size (-995), video ready (-999), buffering (-996), completion
 * (-974), a connect failure (-975) for a URL it cannot reach and a finished recording (-500). Media information comes from
 * Android's MediaMetadataRetriever; what that does not give (pixel format, audio codec and channels)
 * reads empty or 0. A recording is the opened source's bytes written to the file.
 */
package com.qihoo.livecloud.play;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.Surface;

import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.videocloud.model.MediaInformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PlayerControl {

    private static final AtomicLong sNextId = new AtomicLong(1);
    private static final Map<Long, PlayerControl> sPlayers = new ConcurrentHashMap<>();
    private static Handler sEngine;

    private volatile PlayerCallback mCallback;
    private long mPlayerId;
    private String mUrl;
    private boolean mVod;
    private Surface mSurface;
    private volatile boolean mReady;
    private boolean mRunning;
    private int mDuration;
    private long mPosBase;
    private long mPosTime;
    private float mRate = 1.0f;
    private float mVolume = 1.0f;
    private boolean mMute;
    private boolean mHasVideo;
    private final Map<String, Object> mInfo = new HashMap<>();
    private String mRecordPath;
    private boolean mRecording;
    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            checkCompletion();
        }
    };

    /** The open player of that id, for JPlayer.setSurface; null when none is open. */
    public static PlayerControl player(long playerId) {
        return sPlayers.get(playerId);
    }

    public static void setAppContext(Context context) {
    }

    public static String getNativeVersion() {
        return "0.0.0.0";
    }

    private static synchronized Handler engine() {
        if (sEngine == null) {
            HandlerThread thread = new HandlerThread("PlayerControlEngine");
            thread.start();
            sEngine = new Handler(thread.getLooper());
        }
        return sEngine;
    }

    public void setUid(String uid) {
    }

    public void setCid(String cid) {
    }

    public void setSN(String sn) {
    }

    public void setSid(String sid) {
    }

    private long open(String url, boolean vod, int seekMs) {
        mPlayerId = sNextId.getAndIncrement();
        mUrl = url;
        mVod = vod;
        mPosBase = Math.max(0, seekMs);
        sPlayers.put(mPlayerId, this);
        return mPlayerId;
    }

    /** A live player fed by writeStream. */
    public long openLivePlayer(int a, int b, int hevc, Map<String, Object> params) {
        return open(null, false, 0);
    }

    public long openHls(String url, int type, int seekMs, boolean b, int accurate) {
        return open(url, true, seekMs);
    }

    public long openVideoUrl(String url) {
        return open(url, false, 0);
    }

    public void playerSetting(PlayerSettings settings) {
    }

    public void setCallback(PlayerCallback callback) {
        mCallback = callback;
    }

    public void setDecryptKey(long playerId, String key, int type) {
    }

    public void setPreviewDuration(long playerId, int millis) {
    }

    public void setTransport(int protocol) {
    }

    public void enableAnalyzeSei(long playerId, int enable, int dropOutdate) {
    }

    public void setReferer(long playerId, String referer) {
    }

    public void setHttpHeader(long playerId, String header) {
    }

    public void setSurface(String from, long playerId, Surface surface) {
        mSurface = surface;
    }

    /** Opens the source on the engine thread and reports it, or the failure to reach it. */
    public void startLive(Map<String, Object> params) {
        if (mUrl == null) {
            return;
        }
        final long id = mPlayerId;
        engine().post(new Runnable() {
            @Override
            public void run() {
                post(id, -996, 0, 0, 1);
                if (!reachable(mUrl)) {
                    post(id, -975, 0, 0, 0);
                    return;
                }
                readInformation();
                synchronized (PlayerControl.this) {
                    mReady = true;
                    mRunning = true;
                    mPosTime = SystemClock.uptimeMillis();
                }
                post(id, -992, mHasVideo ? 1 : 0, 0, 0);
                post(id, -996, mDuration, mDuration, 0);
                if (mHasVideo) {
                    post(id, -995, intInfo("video_width"), intInfo("video_height"), 0);
                    post(id, -999, 0, 0, 0);
                }
                armCompletion();
            }
        });
    }

    private void post(long id, int command, long p1, long p2, int user) {
        PlayerCallback callback = mCallback;
        if (callback != null && sPlayers.containsKey(id)) {
            callback.onPlayerMsg(id, command, p1, p2, user);
        }
    }

    private static InputStream openStream(String url) throws Exception {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            if (c.getResponseCode() >= 400) {
                c.disconnect();
                throw new java.io.IOException("HTTP " + c.getResponseCode());
            }
            return c.getInputStream();
        }
        return new FileInputStream(url.startsWith("file://") ? url.substring(7) : url);
    }

    private static boolean reachable(String url) {
        try {
            openStream(url).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void readInformation() {
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        try {
            if (mUrl.startsWith("http")) {
                m.setDataSource(mUrl, new HashMap<String, String>());
            } else {
                m.setDataSource(mUrl.startsWith("file://") ? mUrl.substring(7) : mUrl);
            }
            mHasVideo = !"no".equals(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
            mDuration = number(m, MediaMetadataRetriever.METADATA_KEY_DURATION);
            mInfo.put("video_width", number(m, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mInfo.put("video_height", number(m, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            mInfo.put("video_fps", mDuration > 0 ? number(m, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT) * 1000 / mDuration : 0);
            mInfo.put("bitrate", number(m, MediaMetadataRetriever.METADATA_KEY_BITRATE));
            mInfo.put("audio_sample_rate", number(m, MediaMetadataRetriever.METADATA_KEY_SAMPLERATE));
            mInfo.put("bits", number(m, MediaMetadataRetriever.METADATA_KEY_BITS_PER_SAMPLE));
            String mime = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            mInfo.put("video_format", mime == null ? "" : mime);
        } catch (Exception e) {
            mHasVideo = true;
        } finally {
            try {
                m.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int number(MediaMetadataRetriever m, int key) {
        try {
            return (int) Float.parseFloat(m.extractMetadata(key));
        } catch (Exception e) {
            return 0;
        }
    }

    private int intInfo(String key) {
        Object v = mInfo.get(key);
        return v instanceof Integer ? (Integer) v : 0;
    }

    private synchronized int position() {
        long pos = mPosBase;
        if (mRunning) {
            pos += (long) ((SystemClock.uptimeMillis() - mPosTime) * mRate);
        }
        return (int) (mDuration > 0 ? Math.min(pos, mDuration) : pos);
    }

    /** Restarts the clock from the current position, e.g. on pause, seek and rate changes. */
    private synchronized void rebase(Long newPos, Boolean running) {
        mPosBase = newPos != null ? newPos : position();
        mPosTime = SystemClock.uptimeMillis();
        if (running != null) {
            mRunning = running;
        }
        armCompletion();
    }

    private void armCompletion() {
        Handler engine = engine();
        engine.removeCallbacks(mCompletion);
        if (mVod && mRunning && mDuration > 0) {
            engine.postDelayed(mCompletion, (long) ((mDuration - position()) / mRate) + 1);
        }
    }

    private void checkCompletion() {
        if (mRunning && position() >= mDuration) {
            synchronized (this) {
                mPosBase = mDuration;
                mRunning = false;
            }
            post(mPlayerId, -974, 0, 0, 0);
        } else {
            armCompletion();
        }
    }

    /** VOD: position in the high 32 bits and duration in the low ones, in ms; 0 before the source opens. */
    public long getPosition() {
        if (!mReady) {
            return 0;
        }
        return ((long) position() << 32) | (mDuration & 0xffffffffL);
    }

    public long getCacheDuration() {
        return mReady ? Math.max(0, mDuration - position()) : 0;
    }

    public long getcurrentstreamtime() {
        return position();
    }

    public int getAudioInfo(long playerId, AudioInfo info) {
        if (!mReady) {
            return -1;
        }
        fill(info, "channel", 2);
        fill(info, "sampleRate", intInfo("audio_sample_rate"));
        fill(info, "bitsPerSample", intInfo("bits") > 0 ? intInfo("bits") : 16);
        return 0;
    }

    public int getMediaInformation(long playerId, MediaInformation info) {
        if (!mReady) {
            return -1;
        }
        fill(info, "videoWidth", intInfo("video_width"));
        fill(info, "videoHeight", intInfo("video_height"));
        fill(info, "videoFps", intInfo("video_fps"));
        fill(info, "videoDecodeName", mInfo.get("video_format"));
        fill(info, "videoDecodePixFmt", "");
        fill(info, "audioDecodeName", "");
        fill(info, "audioChannel", 0);
        fill(info, "audioSampleRate", intInfo("audio_sample_rate"));
        fill(info, "bitrate", intInfo("bitrate"));
        fill(info, "audioBitrate", 0);
        return 0;
    }

    /** Sets a field as the native side does through JNI, whatever its access. */
    private static void fill(Object target, String name, Object value) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getUseHwDecoder() {
        return 0;
    }

    public String getHwDecoderName() {
        return "";
    }

    public float getVolume() {
        return mVolume;
    }

    public int getAudioVolumeHeight() {
        return mRunning && !mMute ? (int) (mVolume * 100) : 0;
    }

    public int getAVSync(long playerId) {
        return 0;
    }

    public int getUseLent265dec(long playerId) {
        return 0;
    }

    public void setUseLent265dec(long playerId, int flags) {
    }

    public void setUseLent265SoPath(long playerId, String path) {
    }

    public int getUseQy265dec(long playerId) {
        return 0;
    }

    public void setUseQy265dec(long playerId, int flags) {
    }

    public void setPlayMode(int mode) {
    }

    public void setPlayerId(long id) {
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public void setStreamType(int type) {
    }

    public void setUseHwDecoderPriority(int flags, int type, String packageName) {
    }

    public void startRecordAAC(ByteBuffer buffer, int size, long time) {
    }

    public void stopRecordAAC() {
    }

    /** -1 pauses, 0 resumes. */
    public int pause(int flag) {
        rebase(null, flag == 0);
        return 0;
    }

    public void close(int reason) {
        sPlayers.remove(mPlayerId);
        engine().removeCallbacks(mCompletion);
        mReady = false;
        mRunning = false;
    }

    public int seekTo(int millis, boolean accurate) {
        rebase((long) millis, null);
        final long id = mPlayerId;
        engine().post(new Runnable() {
            @Override
            public void run() {
                post(id, -996, 0, mDuration, 1);
                post(id, -996, mDuration, mDuration, 0);
            }
        });
        return 0;
    }

    public void setInBackground(boolean background) {
    }

    public int stopCache(long[] timestampMs, int flag) {
        timestampMs[0] = position();
        return 0;
    }

    public int resumeCache() {
        return 0;
    }

    public void setPlayBackRate(float rate) {
        rebase(null, null);
        mRate = rate;
        rebase(null, null);
    }

    public void addToGroup(int group) {
    }

    public void enableBufferingLogic(long playerId, int enable) {
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }

    public void playSound() {
    }

    public int initRecorder(String path, String format, RecordConfig config) {
        if (!mReady || mUrl == null) {
            return -1;
        }
        mRecordPath = path;
        return 0;
    }

    public int startRecorder() {
        if (mRecordPath == null) {
            return -1;
        }
        mRecording = true;
        return 0;
    }

    /** Writes what was recorded, the source as received, to the file. */
    public int stopRecorder() {
        if (!mRecording) {
            return -1;
        }
        mRecording = false;
        try (InputStream in = openStream(mUrl); OutputStream out = new FileOutputStream(new File(mRecordPath))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            post(mPlayerId, -500, 0, 0, 0);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** The first data written reports the outside source as ready. */
    public int writeStream(long callId, int orientation, long rId, int userId, long taskId, long startPos,
                           int duration, long cacheDurationMs) {
        if (!mReady) {
            mReady = true;
            mRunning = true;
            mHasVideo = true;
            final long id = mPlayerId;
            engine().post(new Runnable() {
                @Override
                public void run() {
                    post(id, -992, 1, 0, 0);
                    post(id, -999, 0, 0, 0);
                }
            });
        }
        return 0;
    }
}

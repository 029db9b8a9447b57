/*
 * A process-wide singleton that runs at most one recording at a time. startRecord creates and
 * starts an HCTextureMovieEncoder wired to the stored listener and result callback, then a
 * single-thread scheduler calls its frameAvailable at the chosen rate. stopRecording shuts the
 * scheduler down and stops the encoder. The listener and callback must be set before startRecord,
 * because they are passed to the encoder only there. Start, stop, pause, resume and isRecording
 * share the instance lock, while writeAudioData reads the encoder field without it.
 */
package com.qihoo.livecloud.recorder.hc;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;

import com.qihoo.livecloud.play.VideoRecordConfig;
import com.qihoo.livecloud.utils.PlayerLogger;

import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * HD (MP4) recording of what the player draws: startRecord starts an HCTextureMovieEncoder, whose
 * SurfaceTexture the listener hands to the player's renderer, and asks it for a frame at the
 * configured rate; the player's AAC audio comes in through writeAudioData. The result reaches the
 * RecordResultCallBack when the recording stops.
 */
public class QHVCRecorderSDK {
    private static final String TAG = "QHVCRecorderSDK";
    private static final int DEFAULT_FPS = 25;
    private static final QHVCRecorderSDK sInstance = new QHVCRecorderSDK();

    private SurfaceTextureListener mSurfaceTextureListener;
    private RecordResultCallBack mRecordResultCallBack;
    private HCTextureMovieEncoder mEncoder;
    private ScheduledExecutorService mFrameTicker;

    public interface SurfaceTextureListener {
        void onFrameAvailable();

        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

        void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture);
    }

    public interface RecordResultCallBack {
        void onRecordSuccess();

        void onRecordFailed(int errCode);
    }

    public interface EncoderReleaseFinishCallBack {
        void finishSuccess();
    }

    public static QHVCRecorderSDK getInstance() {
        return sInstance;
    }

    public void setSurfaceTextureListener(SurfaceTextureListener listener) {
        mSurfaceTextureListener = listener;
    }

    public void setRecordResultCallback(RecordResultCallBack callBack) {
        mRecordResultCallBack = callBack;
    }

    /**
     * Records into saveDir + fileName with the config's size, bitrate, fps, key-frame interval and
     * orientation.
     */
    public synchronized void startRecord(Context context, String saveDir, String fileName, VideoRecordConfig config) {
        // Returning early keeps the running encoder untouched when startRecord is called twice.
        if (isRecording()) {
            PlayerLogger.w(TAG, "startRecord: already recording");
            return;
        }
        final HCTextureMovieEncoder encoder = new HCTextureMovieEncoder();
        encoder.setSurfaceTextureListener(mSurfaceTextureListener);
        encoder.setRecordResultCallBack(mRecordResultCallBack);
        encoder.setreleaseSuccessListener(new EncoderReleaseFinishCallBack() {
            @Override
            public void finishSuccess() {
                PlayerLogger.i(TAG, "encoder released");
            }
        });
        encoder.start(context);
        // An fps of zero or below falls back to DEFAULT_FPS (25).
        int fps = config.getVideoFps() > 0 ? config.getVideoFps() : DEFAULT_FPS;
        encoder.startRecording(new HCTextureMovieEncoder.EncoderConfig(saveDir + fileName,
                config.getWidth(), config.getHeight(), config.getVideoBitrate(), fps,
                config.getiFrameInterval(), EGL14.EGL_NO_CONTEXT, config.getOrientation()));
        mEncoder = encoder;
        // Any leftover ticker is shut down before a new one replaces it, so two schedulers never
        // request frames at once.
        if (mFrameTicker != null) {
            mFrameTicker.shutdownNow();
        }
        mFrameTicker = Executors.newSingleThreadScheduledExecutor();
        // The period uses integer division and the first tick fires at once. At 25 fps it is 40
        // ms; at 30 fps it is 33 ms, which gives about 30.3 frames per second.
        mFrameTicker.scheduleAtFixedRate(encoder::frameAvailable, 0, 1000 / fps, TimeUnit.MILLISECONDS);
    }

    public synchronized void stopRecording() {
        if (mFrameTicker != null) {
            // The ticker stops first, so no frame request reaches the encoder once it has begun
            // stopping.
            mFrameTicker.shutdownNow();
            mFrameTicker = null;
        }
        if (mEncoder != null) {
            mEncoder.stopRecording();
            mEncoder = null;
        }
    }

    public synchronized boolean isRecording() {
        return mEncoder != null && mEncoder.isRecording();
    }

    public synchronized void pauseRecording() {
        if (mEncoder != null) {
            // Pausing runs pauseEncoder then pauseRecord, and resumeRecording calls their
            // counterparts in the reverse order.
            mEncoder.pauseEncoder();
            mEncoder.pauseRecord();
        }
    }

    public synchronized void resumeRecording() {
        if (mEncoder != null) {
            mEncoder.resumeRecrod();
            mEncoder.resumeEncoder();
        }
    }

    /**
     * One AAC frame of the player's audio, with its channel count, bits per sample and sample rate.
     */
    public void writeAudioData(ByteBuffer data, int size, long ptsUs, int channels, int bitsPerSample, int sampleRate) {
        // The local copy means a concurrent stopRecording that clears the field between the null
        // check and the call cannot cause a NullPointerException.
        HCTextureMovieEncoder encoder = mEncoder;
        if (encoder != null) {
            encoder.writeAudioData(data, size, ptsUs, channels, bitsPerSample, sampleRate);
        }
    }
}

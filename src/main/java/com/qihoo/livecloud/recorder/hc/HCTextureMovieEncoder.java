/*
 * Records an MP4-style movie on a dedicated Looper thread. The thread reads frames from a
 * SurfaceTexture that it creates itself and redraws each frame through EGL into the input surface
 * of a video encoder. start() launches the thread and blocks until its EncoderHandler exists.
 * startRecording() then builds the encoder, the EGL objects and the SurfaceTexture on that thread.
 * Each frameAvailable() call posts a timestamped draw, shifted back by the total time spent
 * paused. stopRecording() clears the queue, releases everything, reports success or failure on the
 * main thread, and quits the looper. mReadyFence guards the ready and running state that links the
 * calling thread and the encoder thread.
 */
package com.qihoo.livecloud.recorder.hc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo.livecloud.utils.PlayerLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Encode a movie from frames rendered from an external texture image. */
@SuppressLint("NewApi")
public class HCTextureMovieEncoder implements Runnable, SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "TextureMovieEncoder";

    private static final int QUEUE_FRAME = 5;
    private static final int QUEUE_NUM = 7;

    /**
     * Message codes dispatched by EncoderHandler.handleMessage on the encoder thread; any code not
     * listed there throws.
     */
    private static final int MSG_START_RECORDING = 1;
    private static final int MSG_STOP_RECORDING = 2;
    private static final int MSG_FRAME_AVAILABLE = 3;
    private static final int MSG_SET_TEXTURE_ID = 4;
    private static final int MSG_SET_MIRRO = 6;
    private static final int MSG_QUIT = 20;

    /**
     * Holds the config last passed to startRecording; the encoder thread uses the copy carried in
     * the message, not this field.
     */
    EncoderConfig m_config;

    /**
     * Volatile because run() assigns it on the encoder thread while callers read it from their own
     * threads; it is null before the thread is ready and after its looper exits.
     */
    private volatile EncoderHandler mHandler;

    private Object mReadyFence = new Object();      // guards ready/running
    /**
     * mRunning is set by start() before the thread exists, and mReady once the handler is created;
     * run() clears both when the loop ends, so start() can launch a new thread.
     */
    private boolean mReady;
    private boolean mRunning;

    private Context context;

    private String mSavePath;

    /**
     * The encoder, EGL and drawing objects are created in prepareEncoder and released in
     * releaseEncoder, both on the encoder thread.
     */
    private HCVideoEncoderCore mVideoEncoder;
    private HCWindowSurface mInputWindowSurface;

    private HCEglCore mEglCore;
    private HCFullFrameRect mFullScreen;

    /**
     * The texture drawn for every frame, set through MSG_SET_TEXTURE_ID;
     * handleCreateSurfaceTexture sends mReadTextureId this way.
     */
    private int mTextureId;
    private int mReadTextureId;

    private ExecutorService mEncodeExecutor = null;

    private QHVCRecorderSDK.RecordResultCallBack mRecordResultCallback;

    private QHVCRecorderSDK.SurfaceTextureListener surfaceTextureListener;
    private QHVCRecorderSDK.EncoderReleaseFinishCallBack mEncoderReleaseFinishCallBack;
    private Handler mUiThreadHandler;
    private boolean hasUpdateResolution = false;
    /**
     * While true, handleFrameAvailable skips draining, drawing and swapping, so those frames never
     * reach the encoder.
     */
    private boolean pauseEncoderFlag = false;

    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoBitrate;
    private int mVideoFps;
    private int mVideoiframeInterval;
    private AudioInputByMediaCodec mAudioInput;
    /**
     * Consumer surface created on the encoder thread; frameAvailable and handleFrameAvailable do
     * nothing while it is null.
     */
    private SurfaceTexture mReadSurfaceTexture = null;

    /**
     * mFrameAvailable marks an image not yet latched and is cleared after updateTexImage;
     * mFirstFrameAvailable stays true once the producer has delivered any frame and gates
     * frameAvailable().
     */
    private AtomicBoolean mFrameAvailable = new AtomicBoolean(false);
    private AtomicBoolean mFirstFrameAvailable = new AtomicBoolean(false);
    /**
     * The same array is sent as msg.obj for every frame and filled by getTransformMatrix on the
     * encoder thread, so a frame without a new image reuses the last matrix.
     */
    float[] transform_matrix = new float[16];

    /**
     * All in System.nanoTime units; pauseToResumeCoastTime is the running total of paused time,
     * e.g. a 2 s pause then a 1 s pause gives 3,000,000,000 subtracted from later timestamps.
     */
    private long pauseStartTime = 0;
    private long pauseToResumeCoastTime = 0;
    private long lastPauseToResumeCoastTime = 0;

    public static class EncoderConfig {
        final String savePath;
        int mWidth;
        int mHeight;
        final int mBitRate;
        final int mFps;
        final int mIframeInterval;
        final EGLContext mEglContext;
        final int orientation;
        int bitrateMode = -1;
        public EncoderConfig(String savePath, int width, int height, int bitRate, int fps, int iframeInterval, EGLContext sharedEglContext, int orientation) {
            this(savePath, width, height, bitRate, fps, iframeInterval,  sharedEglContext, orientation, -1);
        }

        public EncoderConfig(String savePath, int width, int height, int bitRate, int fps, int iframeInterval, EGLContext sharedEglContext, int orientation, int bitrateMode) {
            this.savePath = savePath;
            // Width and height are rounded up to even values here, e.g. 721x405 becomes 722x406.
            mWidth = alignPixels(width);
            mHeight = alignPixels(height);
            mBitRate = bitRate;
            mFps = fps;
            mIframeInterval = iframeInterval;
            mEglContext = sharedEglContext;
            this.orientation = orientation;
            this.bitrateMode = bitrateMode;
        }

        /**
         * Adds one to any odd value; since Java's % keeps the sign, -3 % 2 is -1, so -3 becomes
         * -2.
         */
        synchronized public static int alignPixels(int value) {
            if (value % 2 != 0) {
                value += 1;
            }
            return value;
        }

        @Override
        public String toString() {
            return "EncoderConfig [mWidth=" + mWidth + ", mHeight=" + mHeight
                    + ", mBitRate=" + mBitRate + ", mFps=" + mFps
                    + ", mIframeInterval=" + mIframeInterval;
        }
    }

    /**
     * Holds the encoder only weakly so queued messages do not keep it alive; if it has been
     * collected, messages are logged and dropped.
     */
    private static class EncoderHandler extends Handler {
        private WeakReference<HCTextureMovieEncoder> mWeakEncoder;

        public EncoderHandler(HCTextureMovieEncoder encoder) {
            mWeakEncoder = new WeakReference<HCTextureMovieEncoder>(encoder);
        }

        @Override  // runs on encoder thread
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;

            HCTextureMovieEncoder encoder = mWeakEncoder.get();
            if (encoder == null) {
                PlayerLogger.d(TAG, "EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch (what) {
                case MSG_START_RECORDING:
                    encoder.handleStartRecording((EncoderConfig) obj);
                    break;
                case MSG_STOP_RECORDING:
                    encoder.handleStopRecording();
                    break;
                case MSG_FRAME_AVAILABLE:
                    // Rebuilds the 64-bit timestamp from arg1 (high half) and arg2 (low half); the
                    // mask stops sign extension, e.g. arg1=1, arg2=0x80000000 gives 0x180000000.
                    long timestamp = (((long) msg.arg1) << 32) |
                            (((long) msg.arg2) & 0xffffffffL);
                    encoder.handleFrameAvailable((float[]) obj, timestamp);
                    break;
                case MSG_SET_TEXTURE_ID:
                    encoder.handleSetTexture(msg.arg1);
                    break;
                case MSG_SET_MIRRO:
                    encoder.handleSetMirro(msg.arg1);
                    break;
                // Runs the release callback, then quits the looper so run() continues past
                // Looper.loop() and resets state.
                case MSG_QUIT:
                    encoder.handleReleaseSuccess();
                    Looper.myLooper().quit();
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

    //用于外部传入的反转标志状态值 0:不反转   1：反转
    boolean m_b_mirro = false;
    public HCTextureMovieEncoder() {
    }

    public boolean isRecording() {
        synchronized (mReadyFence) {
            return mRunning;
        }
    }

    /**
     * Blocks the caller until run() has created the handler; wait() releases the monitor so run()
     * can take it, and an interrupt only retries the wait. If a thread is already running it
     * returns at once.
     */
    public void start(Context context) {
        this.context = context;
        synchronized (mReadyFence) {
            if (mRunning) {
                PlayerLogger.i(TAG, "Encoder thread already running");
                return;
            }
            mRunning = true;

            new Thread(this, "TextureMovieEncoder").start();
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }
    }

    public void setSurfaceTextureListener(QHVCRecorderSDK.SurfaceTextureListener listener) {
        this.surfaceTextureListener = listener;
    }

    /**
     * If the thread is not ready or has exited, the config is only logged and dropped; otherwise
     * prepareEncoder runs on the encoder thread.
     */
    public void startRecording(EncoderConfig config) {
        PlayerLogger.i(TAG, "Encoder: startRecording()");
        m_config = config;
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_START_RECORDING, config));
        } else {
            PlayerLogger.e(TAG, "TextureMovieEncoder, startRecording failed, mHandler is null...");
        }
    }

    /**
     * Removing pending messages first discards queued frames; stop is queued before quit, so the
     * encoder is released and results are reported before the looper ends.
     */
    public void stopRecording() {
        if (mHandler == null)
            return;

        PlayerLogger.i(TAG, "send handler to stop recording");
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_RECORDING));
        mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT));
    }
    /**
     * Only records when the pause began; a later resumeRecrod turns it into elapsed paused time.
     */
    public void pauseRecord() {
        pauseStartTime = System.nanoTime();
        if (mAudioInput != null) {
            mAudioInput.pauseRecord();
        }
    }

    /**
     * Adds the time since pauseStartTime to the previous total, e.g. a total of 2 s plus a 1 s
     * pause gives 3 s. The sum is kept in lastPauseToResumeCoastTime so the next resume builds on
     * it.
     */
    public void resumeRecrod() {
        if (pauseStartTime != 0) {
            pauseToResumeCoastTime = System.nanoTime() - pauseStartTime + lastPauseToResumeCoastTime;
            lastPauseToResumeCoastTime = pauseToResumeCoastTime;
            if (mAudioInput != null) {
                mAudioInput.resumeRecrod();
            }
        }
    }


    /**
     * Forwards audio to the muxer only once initAudio has created the input; before that the data
     * is dropped.
     */
    public void writeAudioData(ByteBuffer data, int size, long ptsUs, int len, int type, int audiosrc) {
        if(mAudioInput != null) {
            PlayerLogger.i(TAG, "*****writeAudioData*****size：" + size);
            mAudioInput.muxerWriteData(data, size, ptsUs, len, type, audiosrc);
        }
    }

    /**
     * Replaces any previous audio input; prepareEncoder calls this so the video encoder and
     * writeAudioData share one instance.
     */
    public AudioInputByMediaCodec initAudio() {
        mAudioInput = new AudioInputByMediaCodec();
        return mAudioInput;
    }

    public void pauseEncoder() {
        pauseEncoderFlag = true;
    }

    public void resumeEncoder() {
        pauseEncoderFlag = false;
    }

    /**
     * Called on the producer's side; the frame is dropped until the thread is ready, the
     * SurfaceTexture exists and a first image has arrived. The timestamp is the current nanoTime
     * minus the total paused time.
     */
    public void frameAvailable() {
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
        }
        if (mReadSurfaceTexture == null) {
            return;
        }
        if (!mFirstFrameAvailable.get()) {
            return;
        }

        long timestamp = System.nanoTime();
        if (pauseToResumeCoastTime != 0) {
            timestamp -= pauseToResumeCoastTime;
            PlayerLogger.d(TAG,"TimeStamp------video-----pauseToResumeCoastTime:"+pauseToResumeCoastTime+"---timestamp:"+timestamp);
        }
        // Message args are ints, so the 64-bit timestamp is split into high and low halves, which
        // handleMessage joins again.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_FRAME_AVAILABLE,
                (int) (timestamp >> 32), (int) timestamp, transform_matrix));
    }


    /**
     * Silently ignored before the thread is ready; otherwise the id is applied later on the
     * encoder thread.
     */
    public void setTextureId(int id) {
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TEXTURE_ID, id, 0, null));
    }

    boolean canPrintFps = true;
    int frameNumber = 0;
    long startTime = 0;

    /**
     * Averages over whole seconds, e.g. 95 frames after 3.9 s gives elapsed=3 and logs 31; nothing
     * is logged during the first second.
     */
    private void printAverageFps() {
        if (!canPrintFps) {
            return;
        }
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        ++frameNumber;
        long elapsed = (System.currentTimeMillis() - startTime) / 1000;
        if (elapsed > 0) {
            PlayerLogger.d(TAG, "TextureMovieEncoder, averageFps : " + (int)(frameNumber/elapsed));
        }
    }

    public void setRecordResultCallBack(QHVCRecorderSDK.RecordResultCallBack recordResultCallBack) {
        mRecordResultCallback = recordResultCallBack;
    }

    public void setreleaseSuccessListener(QHVCRecorderSDK.EncoderReleaseFinishCallBack encoderReleaseFinishCallBack){
        mEncoderReleaseFinishCallBack = encoderReleaseFinishCallBack;
    }

    /**
     * Encoder thread entry point.  Establishes Looper/Handler and waits for messages.
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        // The looper must exist on this thread before the Handler is built, since the Handler
        // binds to the current thread's looper; notify then wakes start().
        Looper.prepare();
        // We need to create the Handler before reporting ready.
        synchronized (mReadyFence) {
            mHandler = new EncoderHandler(this);
            mReady = true;
            mReadyFence.notify();
        }
        Looper.loop();

        PlayerLogger.d(TAG, "Encoder thread exiting");
        synchronized (mReadyFence) {
            mReady = mRunning = false;
            mHandler = null;
        }
    }


    /**
     * Marks that the read texture has a new frame ready to be latched.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // The first-frame flag is set before the listener is told, so frameAvailable() calls made
        // from the listener are not dropped by that gate.
        mFirstFrameAvailable.set(true);

        if(surfaceTextureListener != null) {
            surfaceTextureListener.onFrameAvailable();
        }

        mFrameAvailable.set(true);
    }

    /**
     * Runs with the encoder's EGL surface current, so the new texture belongs to that context. The
     * buffer size matches the encoder so producer images fit the encoded frame, and the listener
     * receives the SurfaceTexture to render into.
     */
    private void handleCreateSurfaceTexture() {
        mReadTextureId = mFullScreen.createTextureObject();
        mReadSurfaceTexture = new SurfaceTexture(mReadTextureId);
        mReadSurfaceTexture.setDefaultBufferSize(mVideoWidth, mVideoHeight);
        mReadSurfaceTexture.setOnFrameAvailableListener(this);

        if (surfaceTextureListener != null) {
            surfaceTextureListener.onSurfaceTextureCreated(mReadSurfaceTexture);
        }
        setTextureId(mReadTextureId);
    }

    private void handleSetMirro(int mirro) {
        // An argument of 1 enables mirroring; any other value disables it.
        m_b_mirro = mirro == 1? true : false;
    }

    private void handleSetTexture(int id) {
        PlayerLogger.i(TAG, "handleSetTexture " + id);
        mTextureId = id;
    }

    /**
     * Latches a new image only when one has arrived; otherwise the previous image is drawn again
     * with the new timestamp. Pending output is drained before each frame is submitted, and the
     * presentation time in nanoseconds must be set before swapBuffers queues the frame.
     */
    private void handleFrameAvailable(float[] transform, long timestamp) {
        if (!hasUpdateResolution && !pauseEncoderFlag && mReadSurfaceTexture != null) {
            if (mFrameAvailable.get()) {
                mReadSurfaceTexture.updateTexImage();
                mReadSurfaceTexture.getTransformMatrix(transform_matrix);
                mFrameAvailable.set(false);
            }
            long s = System.currentTimeMillis();
            mVideoEncoder.drainEncoder(false);
            mFullScreen.drawFrame(mTextureId, transform_matrix, m_b_mirro);
            mInputWindowSurface.setPresentationTime(timestamp);
            mInputWindowSurface.swapBuffers();
        }
    }

    private void handleStartRecording(EncoderConfig config) {
        prepareEncoder(config.mEglContext, config.mWidth, config.mHeight,
                config.mBitRate, config.mFps, config.mIframeInterval, config.savePath, config.orientation, config.bitrateMode);
    }

    /**
     * If the audio input or video encoder cannot be created, onRecordFailed(2) is posted to the
     * main thread and no EGL objects or SurfaceTexture are made, so later frames are dropped.
     */
    private void prepareEncoder(EGLContext sharedContext, int width, int height, int bitRate, int fps, int iframeInterval, String savePath, int orientation, int bitrateMode) {
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoBitrate = bitRate;
        mVideoFps = fps;
        mVideoiframeInterval = iframeInterval;
        mSavePath = savePath;

        try {
            mAudioInput = initAudio();
            mVideoEncoder = new HCVideoEncoderCore(mVideoWidth, mVideoHeight, mVideoBitrate, mVideoFps
                    , mVideoiframeInterval, mSavePath, mAudioInput, orientation, bitrateMode);
            PlayerLogger.i(TAG, "*****create  HCVideoEncoderCore*****"
                    + "mVideoWidth：" + mVideoWidth + "---mVideoHeight:"+mVideoHeight
                    + "---mVideoBitrate:"+mVideoBitrate + "---mVideoFps:"+mVideoFps
                    + "---mVideoiframeInterval:"+mVideoiframeInterval + "---mSavePath:"+mSavePath
                    + ",orientation"+orientation
                    + ",bitrateMode:"+bitrateMode);
        } catch (Throwable t){
            PlayerLogger.e(TAG, t.getMessage());

            if (mRecordResultCallback != null) {
                if (mUiThreadHandler == null) {
                    mUiThreadHandler = new Handler(Looper.getMainLooper());
                }
                mUiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecordResultCallback != null) {
                            mRecordResultCallback.onRecordFailed(2);
                        }
                    }
                });
            }

            return;
        }

        // The EGL context is shared with the caller's context; the window surface wraps the
        // encoder's input surface and must be current before the GL program and texture are
        // created.
        mEglCore = new HCEglCore(sharedContext, 1);
        mInputWindowSurface = new HCWindowSurface(mEglCore, mVideoEncoder.getInputSurface(), true);
        mInputWindowSurface.makeCurrent();

        mFullScreen = new HCFullFrameRect(
                new HCTexture2dProgram(HCTexture2dProgram.ProgramType.TEXTURE_EXT));

        handleCreateSurfaceTexture();
    }


    /**
     * Releases first so the output file is finished, then reports success only if mSavePath exists
     * as a regular file, and otherwise onRecordFailed(-1); callbacks run on the main thread.
     */
    private void handleStopRecording() {
        releaseEncoder();
        PlayerLogger.i(TAG, "handleStopRecording");
        if (mRecordResultCallback != null) {
            if (mUiThreadHandler == null) {
                mUiThreadHandler = new Handler(Looper.getMainLooper());
            }
            File file = new File(mSavePath);
            if (file.exists() && file.isFile()) {
                mUiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecordResultCallback != null) {
                            mRecordResultCallback.onRecordSuccess();
                        }
                    }
                });
            } else {
                mUiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecordResultCallback != null) {
                            mRecordResultCallback.onRecordFailed(-1);
                        }
                    }
                });
            }
        }
    }

    private void handleReleaseSuccess() {
        if (mEncoderReleaseFinishCallBack != null) {
            PlayerLogger.i(TAG, "handleReleaseSuccess");
            mEncoderReleaseFinishCallBack.finishSuccess();
        }
    }

    @SuppressLint("NewApi")
    private void releaseEncoder() {
        PlayerLogger.i(TAG, "*****releaseEncoder*****");
        if (mVideoEncoder != null) {
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        if (mInputWindowSurface != null) {
            mInputWindowSurface.release();
            mInputWindowSurface = null;
        }
        if (mFullScreen != null) {
            mFullScreen.release(false);
            mFullScreen = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }

        if(surfaceTextureListener != null) {
            surfaceTextureListener.onSurfaceTextureDestroyed(mReadSurfaceTexture);
            surfaceTextureListener = null;
        }

        if (mReadSurfaceTexture != null) {
            mReadSurfaceTexture.release();
            mReadSurfaceTexture = null;
        }


        if (mEncodeExecutor != null) {
            mEncodeExecutor.shutdown();
            try {
                mEncodeExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mEncodeExecutor = null;
        }
    }
}

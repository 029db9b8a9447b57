/*
 * Records H.264 video drawn onto an encoder input Surface into an MPEG-4 file, sharing one
 * MediaMuxer with an audio input. The constructor configures and starts a MediaCodec encoder and
 * opens the muxer at the save path. Each drainEncoder call queues a task on a single worker thread
 * that pulls encoded output. The first format-changed status adds the video track, hands the muxer
 * to the audio input and starts it; after that, samples are written under the audio input's lock.
 * release stops audio on its own thread, then tears down the worker, encoder and muxer, deleting
 * the file if the muxer cannot stop.
 */
package com.qihoo.livecloud.recorder.hc;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.view.Surface;

import com.qihoo.livecloud.utils.PlayerLogger;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class HCVideoEncoderCore {
    private static final String TAG = "VideoEncoderCore";
    private static final String MIME_TYPE = "video/avc";// H.264 Advance Video

    private Surface mInputSurface;
    private MediaMuxer mMuxer;
    private MediaCodec mEncoder;
    private MediaCodec.BufferInfo mBufferInfo;
    /**
     * Stays -1 until startRecordeAndMuxer adds the video track.
     */
    private int mTrackIndex;
    /**
     * Set only by startRecordeAndMuxer; until then the drain loop releases encoded frames without
     * writing them.
     */
    private boolean mMuxerStarted;

    AudioInputByMediaCodec mAudioInput;
    /**
     * Single worker, so drain tasks run one at a time in submission order and never touch
     * mBufferInfo or writeTimeStamp concurrently with each other.
     */
    ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

    /**
     * Presentation time of the last video sample written, used to keep video timestamps strictly
     * increasing.
     */
    private long writeTimeStamp = 0;
    private String savePath;
    /**
     * Copy of the most recent non-empty codec-config buffer seen while draining.
     */
    byte[] sps_pps = null;

    public HCVideoEncoderCore(int width, int height, int bitRate, int frameRate, int iframeInterval, String savePath, AudioInputByMediaCodec mAudioInput,int orientation) {
        // A bitrateMode of -1 leaves bitrate mode, quality, profile and level unset in the format.
        this(width,height,bitRate,frameRate,iframeInterval,savePath,mAudioInput,orientation,-1);
    }

    public HCVideoEncoderCore(int width, int height, int bitRate, int frameRate, int iframeInterval, String savePath, AudioInputByMediaCodec mAudioInput,int orientation, int bitrateMode) {
        // Any Throwable during encoder setup is rethrown as a RuntimeException, so construction
        // never continues with a null mEncoder or mInputSurface.
        try {
            this.mAudioInput = mAudioInput;
            mBufferInfo = new MediaCodec.BufferInfo();

            PlayerLogger.d(TAG, "VideoEncoderCore width : " + width + " --height : " + height + "---fps:" + frameRate + "---iframeInterval:" + iframeInterval + "----savePath:" + savePath + "----bitRate:" + bitRate+",bitrateMode:"+bitrateMode);

            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            // Surface colour format means frames arrive through createInputSurface rather than
            // queued byte buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);

            if (-1 != bitrateMode) {
                // Above API level 27 the bitrate mode key is only logged, not set; quality,
                // profile and level below are still applied.
                if(Build.VERSION.SDK_INT > 27){
                    PlayerLogger.d(TAG, "HCVideoEncoderCore Build.VERSION.SDK_INT > 27 \uff0cVERSION: "+Build.VERSION.SDK_INT);
                } else {
                    format.setInteger(MediaFormat.KEY_BITRATE_MODE, bitrateMode);
                    PlayerLogger.d(TAG, "HCVideoEncoderCore bitrateMode : "+bitrateMode);
                }
                format.setInteger(MediaFormat.KEY_QUALITY, 8);
                format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
                // 1920x1080 gives 2,073,600 pixels, above 921,600, so level 4; 1280x720 equals
                // 921,600, not greater, so level 3.1.
                format.setInteger(MediaFormat.KEY_LEVEL, width * height > 1280 * 720 ? MediaCodecInfo.CodecProfileLevel.AVCLevel4 : MediaCodecInfo.CodecProfileLevel.AVCLevel31);
            }

            PlayerLogger.i(TAG, "format: " + format);

            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec requires the input surface to be created after configure and before
            // start.
            mInputSurface = mEncoder.createInputSurface();
            mEncoder.start();
        } catch (Throwable e) {
            throw new RuntimeException("MediaCodec creation failed", e);
        }

        try {
            PlayerLogger.d("TAG", "----------path:" + savePath);
            // Like encoder errors, a muxer creation IOException propagates as a
            // RuntimeException.
            mMuxer = new MediaMuxer(savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mMuxer.setOrientationHint(orientation);
        } catch (IOException ioe) {
            throw new RuntimeException("MediaMuxer creation failed", ioe);
        }
        // Kept so checkFile can later delete the same output file.
        this.savePath = savePath;
        mTrackIndex = -1;
        mMuxerStarted = false;
    }


    /**
     * Deletes the output only when it exists as a regular file; release calls it when the muxer
     * fails to stop.
     */
    public void checkFile() {
        File file = new File(savePath);
        PlayerLogger.d(TAG, " checkFile---");
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * Drains the encoder output on the worker thread and writes it to the muxer.
     *
     * @param endOfStream signal end of input and wait for the EOS buffer
     */
    public void drainEncoder(final boolean endOfStream) {
        // The caller returns at once; the actual draining happens later on the worker thread.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // End of input is signalled before polling so that this pass can wait for the
                // end-of-stream flag.
                if (endOfStream) {
                    mEncoder.signalEndOfInputStream();
                }

                ByteBuffer[] encoderOutputBuffers = null;

                try {
                    encoderOutputBuffers = mEncoder.getOutputBuffers();
                } catch (Throwable e) {
                }

                while (true) {
                    int encoderStatus = -1;
                    try {
                        // Waits up to 10 ms; if the call throws, this pass ends.
                        encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, 10000);
                    } catch (Throwable e) {
                        break;
                    }
                    // Without end of stream, an empty poll ends this pass; with it, the loop keeps
                    // polling until the EOS buffer arrives.
                    if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        if (!endOfStream) {
                            break;
                        } else {
                            if (Thread.currentThread().isInterrupted()) {
                                break;
                            }
                            PlayerLogger.i(TAG, "no output available, spinning to await EOS");
                        }
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        try {
                            encoderOutputBuffers = mEncoder.getOutputBuffers();
                        } catch (Throwable e) {
                            encoderOutputBuffers = null;
                        }
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        try {
                            // The format change comes before the first encoded frame, so the track
                            // is added and the muxer started before any sample write.
                            startRecordeAndMuxer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (encoderStatus < 0) {
                    } else {
                        ByteBuffer encodedData = encoderOutputBuffers != null ? encoderOutputBuffers[encoderStatus] : null;
                        if (encodedData != null) {

                            // 将SPS、PPS帧暂存起来
                            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                if (mBufferInfo.size > 0) {
                                    byte[] ppsSpsBytes = new byte[mBufferInfo.size];
                                    encodedData.get(ppsSpsBytes);
                                    sps_pps = new byte[ppsSpsBytes.length];
                                    System.arraycopy(ppsSpsBytes, 0, sps_pps, 0, ppsSpsBytes.length);
                                }
                                mBufferInfo.size = 0;
                            }

                            if (mBufferInfo.size != 0) {

                                // Restricts the buffer to the valid region the muxer should read.
                                encodedData.position(mBufferInfo.offset);
                                encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                                if (mMuxerStarted) {
                                    // Frames are written only when an audio input exists;
                                    // otherwise they are released unwritten.
                                    if (null != mAudioInput) {

                                        // The first video frame written after muxer start also
                                        // starts audio encoding.
                                        if (!mAudioInput.isEncoding()) {
                                            mAudioInput.start();
                                        }

                                        synchronized (mAudioInput.saveAudioAndVideo_lock) {
                                            // Forces strictly increasing times: with the last
                                            // write at 5000 µs, a frame at 4990 or 5000 is
                                            // rewritten to 5001.
                                            if (mBufferInfo.presentationTimeUs <= writeTimeStamp) {
                                                PlayerLogger.e(TAG, "-----mBufferInfo.presentationTimeUs <writeTimeStamp:---mBufferInfo.presentationTimeU:" + mBufferInfo.presentationTimeUs + "----writeTimeStamp:" + writeTimeStamp);
                                                mBufferInfo.presentationTimeUs = writeTimeStamp + 1;
                                            }

                                            try {
                                                mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            }
                                            // Updated even if writeSampleData threw, so the next
                                            // frame is still compared against this time.
                                            writeTimeStamp = mBufferInfo.presentationTimeUs;
                                            PlayerLogger.d(TAG, "-----mMuxer.writeSampleData---video+mBufferInfo.size: "
                                                    + mBufferInfo.size + "-----mBufferInfo.presentationTimeUs:"
                                                    + mBufferInfo.presentationTimeUs);
                                        }
                                    }
                                }
                            }

                            try {
                                // Every dequeued buffer is returned to the codec whether or not it
                                // was written, so the encoder does not run out of output buffers.
                                mEncoder.releaseOutputBuffer(encoderStatus, false);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }

                            // 识别到EOS标识，表示应该停止编码
                            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                if (!endOfStream) {
                                    PlayerLogger.d(TAG, "reached end of stream unexpectedly");
                                } else {
                                    PlayerLogger.d(TAG, "end of stream reached");
                                }
                                break;
                            }
                        } else {
                            // Without an output buffer array the frame cannot be read, so this
                            // pass ends.
                            break;
                        }
                    }
                }
            }
        });
    }

    //获得输入源
    public Surface getInputSurface() {
        return mInputSurface;
    }

    public void release() {
        // Audio shutdown runs on a separate thread; release does not wait for it.
        new Thread() {
            @Override
            public void run() {
                if (null != mAudioInput) {
                    mAudioInput.stop();
                    mAudioInput.unInit();
                    mAudioInput = null;
                }
            }
        }.start();
        try {
            // Interrupts the running drain task, discards queued ones and waits for the worker
            // to finish before the encoder is stopped.
            mThreadPool.shutdownNow();
            mThreadPool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            if (null != mEncoder) {
                try {
                    mEncoder.stop();
                } catch (Throwable e) {
                    PlayerLogger.e(TAG, " mEncoder.stop()" + e.toString());
                }
                mEncoder.release();
                mEncoder = null;
            }
        } catch (Throwable e) {
            // On any failure both references are dropped so later null checks skip them.
            mEncoder = null;
            mThreadPool = null;
        }

        if (null != mMuxer) {
            try {
                mMuxer.stop();
                mMuxer.release();
                mMuxer = null;
            } catch (IllegalStateException e) {
                PlayerLogger.e(TAG, " mMuxer.stop()" + e.toString());
                // MediaMuxer.stop throws IllegalStateException, for example when it was never
                // started, and the incomplete file is then deleted.
                checkFile();
                mMuxer.release();
                mMuxer = null;
            }

        }
    }

    public void startRecordeAndMuxer() {
        // Must run after INFO_OUTPUT_FORMAT_CHANGED, when the output format carries the codec
        // configuration the track needs.
        MediaFormat newFormat = mEncoder.getOutputFormat();
        mTrackIndex = mMuxer.addTrack(newFormat);
        PlayerLogger.i(TAG, "-----addTrack------mTrackIndex:video" + mTrackIndex);
        // The muxer is handed to the audio input before start, since MediaMuxer accepts no new
        // tracks once started.
        mAudioInput.setMuxer(mMuxer);
        mMuxer.start();
        // Read by the drain thread to decide whether samples may be written.
        mMuxerStarted = true;
    }
}

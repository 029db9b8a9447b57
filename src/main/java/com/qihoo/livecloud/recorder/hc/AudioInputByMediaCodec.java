package com.qihoo.livecloud.recorder.hc;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.qihoo.livecloud.utils.PlayerLogger;

import java.nio.ByteBuffer;

/**
 * The audio track of an HD recording: the player hands in AAC frames (muxerWriteData), which are
 * written into the MP4 muxer the video encoder shares, timed on the same System.nanoTime clock as
 * the video frames. setMuxer adds the AAC track at once (the muxer starts right after); frames are
 * written between start and stop, and dropped while paused.
 */
public class AudioInputByMediaCodec {
    private static final String TAG = "AudioInputByMediaCodec";
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    /** Held while a sample of either track is written, so the two never write at once. */
    public final Object saveAudioAndVideo_lock = new Object();

    private MediaMuxer mMuxer;
    private int mTrackIndex = -1;
    private volatile boolean mEncoding = false;
    private volatile boolean mPaused = false;
    private long mPauseStartUs = 0;
    private long mPausedTotalUs = 0;
    private long mLastPtsUs = 0;
    private int mSampleRate = 44100;
    private int mChannels = 2;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    public void setMuxer(MediaMuxer muxer) {
        mMuxer = muxer;
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, mSampleRate, mChannels);
        int rateIndex = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == mSampleRate) {
                rateIndex = i;
            }
        }
        // AudioSpecificConfig: object type 2 (AAC LC), sample-rate index, channel count.
        int config = (2 << 11) | (rateIndex << 7) | (mChannels << 3);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{(byte) (config >> 8), (byte) config}));
        mTrackIndex = muxer.addTrack(format);
        PlayerLogger.i(TAG, "addTrack audio " + mTrackIndex + " rate=" + mSampleRate + " channels=" + mChannels);
    }

    public boolean isEncoding() {
        return mEncoding;
    }

    public void start() {
        mEncoding = true;
    }

    public void stop() {
        mEncoding = false;
    }

    public void unInit() {
        synchronized (saveAudioAndVideo_lock) {
            mMuxer = null;
            mTrackIndex = -1;
        }
    }

    public void pauseRecord() {
        mPaused = true;
        mPauseStartUs = System.nanoTime() / 1000;
    }

    public void resumeRecrod() {
        if (mPaused) {
            mPausedTotalUs += System.nanoTime() / 1000 - mPauseStartUs;
            mPaused = false;
        }
    }

    /**
     * One AAC frame of size bytes (an ADTS header, if any, is skipped); the channel count and sample
     * rate describe the track while it is not yet added.
     */
    public void muxerWriteData(ByteBuffer data, int size, long ptsUs, int channels, int bitsPerSample, int sampleRate) {
        if (mTrackIndex < 0) {
            if (channels > 0) mChannels = channels;
            if (sampleRate > 0) mSampleRate = sampleRate;
        }
        if (!mEncoding || mPaused || data == null || size <= 0) {
            return;
        }
        synchronized (saveAudioAndVideo_lock) {
            if (mMuxer == null || mTrackIndex < 0) {
                return;
            }
            int offset = 0;
            if (size > 7 && (data.get(0) & 0xff) == 0xff && (data.get(1) & 0xf0) == 0xf0) {
                offset = (data.get(1) & 0x01) == 0 ? 9 : 7;
            }
            long pts = System.nanoTime() / 1000 - mPausedTotalUs;
            if (pts <= mLastPtsUs) {
                pts = mLastPtsUs + 1;
            }
            mLastPtsUs = pts;
            ByteBuffer frame = data.duplicate();
            frame.position(offset);
            frame.limit(size);
            mBufferInfo.set(0, size - offset, pts, 0);
            try {
                mMuxer.writeSampleData(mTrackIndex, frame.slice(), mBufferInfo);
            } catch (IllegalStateException | IllegalArgumentException e) {
                PlayerLogger.e(TAG, "write audio failed: " + e);
            }
        }
    }
}

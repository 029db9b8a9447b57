/*
 * Extends IQHVCPlayer with further controls: rendering and viewport, decoding and undistortion,
 * filter values, playback rate, subtitles, resolution switching, snapshots, recording and
 * writeStream. It also adds setters for listeners that deliver packets, SEI metadata, user data,
 * audio volume and PCM, and network statistics, each receiving the player handle first.
 */
package com.qihoo.videocloud;

import android.graphics.Bitmap;

import com.qihoo.livecloud.play.RecordConfig;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * The full player: beyond IQHVCPlayer, the engine's extra controls (rendering, decoding, streams
 * written from outside, recording, snapshots, resolution switching, subtitles) and their listeners.
 */
public interface IQHVCPlayerAdvanced extends IQHVCPlayer {

    int addToGroup(int group);

    int disableRender(boolean disable);

    int enableBufferingLogic(boolean enable);

    void enableUndistort(boolean enable);

    void setUndistorType(int type, Map<Integer, Integer> param);

    long getCacheDuration();

    long getCurrentStreamTime();

    int getDecoderMode();

    long getLiveCurrentTimestamp();

    Map<String, Object> getMediaInformation();

    long getPlayerId();

    int getPropertyRotate();

    int getRenderMode();

    boolean isSystemMediaPlayer();

    /**
     * Overloads IQHVCPlayer.seekTo with an accurate flag.
     */
    int seekTo(int position, boolean accurate);

    /**
     * Overloads IQHVCPlayer.stop with a reason code.
     */
    int stop(int reason);

    void setFilterValues(float brightness, float contrast, float saturation);

    int setFontConfig(String config);

    int setSubtitles(String[] paths, int selected);

    int switchSubtitles(int index);

    int setPlayBackRate(float rate);

    /**
     * setResolutionAdapt and switchResolution report through the same QHVCSwitchResolutionListener
     * type.
     */
    int setResolutionAdapt(boolean adapt, QHVCSwitchResolutionListener listener);

    void switchResolution(int index, QHVCSwitchResolutionListener listener);

    int switchResolutionStop(String reason);

    void setSurfaceRenderListener(SurfaceRenderListener listener);

    int setSurfaceViewport(int left, int top, int width, int height);

    void useSwapSurface(boolean useSwapSurface);

    /**
     * Two snapshot forms: one hands a Bitmap to the listener, the other takes a destination file
     * path; both return a boolean.
     */
    boolean snapshot(QHVCSnapshotListener listener);

    boolean snapshot(String dstFile);

    int startRecorder(String filePath, String format, RecordConfig config, OnRecordListener listener);

    int stopRecorder();

    /**
     * Takes ids, a start position, a duration and a cache duration in milliseconds, as its
     * parameter names show.
     */
    int writeStream(long callId, int orientation, long rId, int userId, long taskId, long startPos, int duration,
                    long cacheDurationMs);

    void setOnPacketListener(OnPacketListener listener);

    void setOnSeiMetaListener(OnSeiMetaListener listener);

    void setOnCustomizeSeiMetaListener(OnCustomizeSeiMetaListener listener);

    void setOnUserDefinedDataListener(OnUserDefinedDataListener listener);

    /**
     * The only listener setter that takes an extra argument, an interval, and returns an int.
     */
    int setOnAudioVolumeListener(OnAudioVolumeListener listener, long timeInterval);

    void setOnAudioPCMListener(OnAudioPCMListener listener);

    void setOnPlayerNetStatsListener(OnPlayerNetStatsListener listener);

    /**
     * The only listener in this interface whose callback returns a value, a long.
     */
    interface OnPacketListener {
        long onPacket(int handle, long packet, long result);
    }

    interface OnSeiMetaListener {
        void onSeiMeta(int handle, long type, byte[] data);
    }

    interface OnCustomizeSeiMetaListener {
        /**
         * The SEI payload and its start code arrive as separate arrays.
         */
        void onCustomizeSeiMeta(int handle, byte[] seiData, byte[] startCode);
    }

    interface OnUserDefinedDataListener {
        void onUserDefinedData(int handle, byte[] data);
    }

    interface OnAudioVolumeListener {
        void onAudioVolume(int handle, int volume);
    }

    interface OnAudioPCMListener {
        /**
         * PCM data comes as a ByteBuffer with its format, timeUs, channel count, sample rate and
         * bits per sample.
         */
        void onAudioPCM(int handle, int format, ByteBuffer data, long timeUs, int channels, int sampleRate,
                        int bitsPerSample);
    }

    interface OnPlayerNetStatsListener {
        /**
         * Every statistic is passed as a long.
         */
        void onPlayerNetStats(int handle, long recvKbps, long lossRate, long width, long fps, long videoBitrate,
                              long audioBitrate, long catonCount, long catonDuration, long currentQuality);
    }

    /**
     * onSuccess carries the resolution index and URL; onError carries a code and a message.
     */
    interface QHVCSwitchResolutionListener {
        void onPrepare();

        void onStart();

        void onSuccess(int index, String url);

        void onError(int errorCode, String errorMsg);
    }

    /**
     * Result of snapshot(QHVCSnapshotListener); the file form reports only through its boolean
     * return.
     */
    interface QHVCSnapshotListener {
        void onSuccess(Bitmap bitmap);

        void onError(int errorCode, String errorMsg);
    }

    /** Handed to the swap surface's renderer; the player calls none of its methods. */
    interface SurfaceRenderListener {
    }

    /**
     * A failed recording reports only an error code, with no message.
     */
    interface OnRecordListener {
        void onRecordSuccess();

        void onRecordFailed(int errorCode);
    }
}

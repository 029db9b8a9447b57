/*
 * Holds a read-only snapshot of a player's media: video size, frame rate, decoder and pixel
 * format, audio decoder, channels, sample rate and two bitrates. Every field is private and
 * exposed only through its getter. Nothing in the class sets the fields, so an instance nobody has
 * filled reports 0 for the numbers and null for the names.
 */
package com.qihoo.videocloud.model;

/**
 * What the engine knows of an open player's media (PlayerControl.getMediaInformation fills it in).
 */
public class MediaInformation {

    private int videoWidth;
    private int videoHeight;
    private int videoFps;
    private String videoDecodeName;
    private String videoDecodePixFmt;
    private String audioDecodeName;
    private int audioChannel;
    private int audioSampleRate;
    private int bitrate;
    private int audioBitrate;

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoFps() {
        return videoFps;
    }

    public String getVideoDecodeName() {
        return videoDecodeName;
    }

    public String getVideoDecodePixFmt() {
        return videoDecodePixFmt;
    }

    public String getAudioDecodeName() {
        return audioDecodeName;
    }

    public int getAudioChannel() {
        return audioChannel;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }
}

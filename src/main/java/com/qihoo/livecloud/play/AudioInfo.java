package com.qihoo.livecloud.play;

/**
 * The audio format of an open player's stream, filled in by the engine (PlayerControl.getAudioInfo).
 */
public class AudioInfo {

    private int channel;
    private int sampleRate;
    private int bitsPerSample;

    public int getChannel() {
        return channel;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }
}

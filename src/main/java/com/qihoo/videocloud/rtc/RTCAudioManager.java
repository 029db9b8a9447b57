package com.qihoo.videocloud.rtc;

import android.content.Context;
import android.media.AudioManager;

/**
 * Puts the device's audio into call mode on the speaker while a talk runs, and restores the
 * previous mode and speaker state afterwards.
 */
class RTCAudioManager {
    private final AudioManager audioManager;
    private int savedMode;
    private boolean savedSpeakerphone;

    private RTCAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    static RTCAudioManager create(Context context) {
        return new RTCAudioManager(context);
    }

    void start() {
        savedMode = audioManager.getMode();
        savedSpeakerphone = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    void stop() {
        audioManager.setSpeakerphoneOn(savedSpeakerphone);
        audioManager.setMode(savedMode);
    }
}

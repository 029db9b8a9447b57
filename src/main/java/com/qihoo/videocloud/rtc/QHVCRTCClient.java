package com.qihoo.videocloud.rtc;

import android.content.Context;

import com.qihoo.livecloud.tools.Logger;

/**
 * Static entry to the talk's RTC client (RTCClient's single instance).
 */
public class QHVCRTCClient {
    private static final String TAG = "QHVCRTCClient";

    public static void startWithSessionId(Context context, String sessionId, int gatewayInAudioFmt, int gatewayOutAudioFmt, RTCClient.QHVCOneToOneRTCCallBack rtcFrameCallback, QHVCCallback<String> callback) {
        Logger.i(TAG, "start rtc for session " + sessionId);
        RTCClient.getInstance().start(context, gatewayInAudioFmt, gatewayOutAudioFmt, rtcFrameCallback, callback);
    }

    public static void stop(QHVCCallback<String> callback) {
        RTCClient.getInstance().stop(callback);
    }

    /**
     * Hands a device audio frame to the gateway: frame is its native address, length its size.
     */
    public static void sendAudioFrame(long frame, int length, long pts, int type, int sampleRate) {
        RTCClient.getInstance().senFrame(type, pts, length, frame, sampleRate, 0);
    }
}

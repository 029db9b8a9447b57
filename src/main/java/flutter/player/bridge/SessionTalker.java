/*
 * Runs two-way talk for one session by bridging QHVCNetGodSees and the RTC client. start sets the
 * started flag, configures audio and opens talk on the session, starts RTC, and registers a frame
 * listener with GodSeesRegistry. From then on, RTC frames are sent to the session, and type-3
 * frames from the session are passed to RTC as audio. stop clears the flag first, so both
 * callbacks stop forwarding, and then unregisters the listener and stops talk and RTC.
 */
package flutter.player.bridge;

import android.content.Context;

import com.qihoo.videocloud.api.QHVCNetGodSees;
import com.qihoo.videocloud.rtc.QHVCRTCClient;
import com.qihoo.videocloud.rtc.RTCClient;

/**
 * 对讲
 */
public final class SessionTalker {

    private final String sessionId;
    private final Context context;
    private final QHVCNetGodSees.OnGodSeesReceiveFrameDataListener listener;
    /**
     * Volatile because it is read on SDK callback threads and written by start and stop.
     */
    private volatile boolean started;

    public SessionTalker(Context context, String sessionId) {
        this.context = context;
        this.sessionId = sessionId;
        this.listener = new QHVCNetGodSees.OnGodSeesReceiveFrameDataListener() {

            @Override
            public final void onGodSeesReceiveFrameData(String sid, int avtype, long size, int length, long timestamp, long currentPts, int channel, long callId) {
                if (!started) {
                    return;
                }

                // 类型 3 的帧作为音频帧转发给 RTC
                if (avtype == 3) {
                    QHVCRTCClient.sendAudioFrame(size, length, currentPts, 1, 16000);
                }
            }
        };
    }

    public final void start(int channel) {
        started = true;
        QHVCNetGodSees.setSendAudioParam(sessionId, 4, 16000, 16, 1);
        QHVCNetGodSees.startTalk(sessionId, channel);

        QHVCRTCClient.startWithSessionId(context, sessionId, 4, 3, new RTCClient.QHVCOneToOneRTCCallBack() {
            @Override
            public void onRtcFrameCallback(int avtype, long size, int length, long timestamp, int channel, int callId) {
                if (started) {
                    QHVCNetGodSees.sendAudio(sessionId, avtype, size, length, timestamp, channel, callId);
                }
            }

            @Override
            public void onVolume(int i, int i1) {

            }


        }, new StartCallback());

        GodSeesRegistry.INSTANCE.addListener(sessionId, listener);
    }

    public final void stop() {
        // A repeated stop returns early, so stopTalk and the RTC stop run once per start.
        if (!started) {
            return;
        }

        started = false;
        GodSeesRegistry.INSTANCE.removeListener(sessionId, listener);
        QHVCNetGodSees.stopTalk(sessionId);
        QHVCRTCClient.stop(new StopCallback());
    }

}

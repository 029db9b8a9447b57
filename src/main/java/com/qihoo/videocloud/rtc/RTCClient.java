/*
 * Runs a one-to-one audio call between a local WebRTC peer connection and a native gateway
 * session, so audio frames move between WebRTC and the gateway's frame callbacks. Public calls
 * such as start, stop, the mute calls and setLocalAudioCallback post work to one background
 * HandlerThread, and EventHandler runs each step there in order. On start, the code builds the
 * factory, the connection and one local audio track, then creates an offer; each SDP observer
 * posts the next step code (200, 201, 202) back to the same thread. The gateway session is built
 * from the local offer and supplies the answer SDP and the only ICE candidate.
 * nativeGatewaySession is shared with senFrame under the instance lock, and isRtcStart gates frame
 * delivery and the stats poll.
 */
package com.qihoo.videocloud.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.qihoo.livecloud.tools.LocalSoLoadManager;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.videocloud.gateway.QHVCRtcGateway;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.AudioPcmObserver;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.Loggable;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

/**
 * Singleton holding the state of one call at a time. Connection, track and mute fields are changed
 * on the work thread, while start, stop and senFrame run on the caller's thread under the instance
 * lock.
 */
public class RTCClient {
    private static final String TAG = "[RTCClient] ";

    private Context context;
    /**
     * Handle of the native gateway session, where 0 means none. It is created, destroyed and reset
     * to 0 inside the instance lock, and senFrame reads it under the same lock, so a send cannot
     * overlap the destroy.
     */
    private long nativeGatewaySession;
    private RTCAudioManager audioManager;
    private AudioTrack remoteAudioTrack;
    private AudioTrack localAudioTrack;
    private QHVCOneToOneRTCCallBack qhvcOneToOneRTCCallBack;
    private QHVCCallback<String> notifyCallback;
    private PeerConnectionFactory factory;
    private PeerConnection connection;
    private EventHandler eventHandler;
    /**
     * Requested mute states are kept apart from the tracks so that a track created or received
     * later is enabled to match. A handled stop resets both to false.
     */
    private boolean capturerAudioMute = false;
    private boolean remoteAudioMute = false;

    /**
     * True between a handled start and a handled stop. It is written only on the work thread but
     * read on WebRTC and gateway callback threads to drop late frames and end the stats poll,
     * hence the atomic.
     */
    private AtomicBoolean isRtcStart = new AtomicBoolean(false);
    public interface QHVCOneToOneRTCCallBack {
        void onVolume(int inputVolume, int outputVolume);
        void onRtcFrameCallback(int pkt_type, long pts, int pkt_size,
                                long pkt_buf, int len, int flag);
    }
    /**
     * Format codes copied from the start request and passed unchanged to
     * QHVCRtcGateway.createSession.
     */
    private int gatewayInAudioFmt = 0;
    private int gatewayOutAudioFmt = 0;
    static final String kARDAudioTrackId = "ARDAMSa0";
    private static final String kARDMediaStreamId = "ARDAMS";
    /**
     * Delay in milliseconds between two stats polls.
     */
    private static final int REQUEST_STATS_INTERVAL = 1000;


    static {
        // Loads the native libraries when the class is first initialised, before any instance
        // exists, so gateway calls made through the instance can find them.
        LocalSoLoadManager.getInstance().loadSo("transcore","ffmpeg","gateway");
    }
    private static volatile RTCClient instance;
    protected RTCClient() {
    }
    /**
     * Double-checked locking: the volatile field lets a thread that sees a non-null instance also
     * see it fully constructed, and the second check stops two racing callers from each creating
     * one.
     */
    public static RTCClient getInstance() {
        if (instance == null) {
            synchronized (RTCClient.class) {
                if (instance == null) {
                    instance = new RTCClient();
                }
            }
        }
        return instance;
    }
    /**
     * Each message's what equals its param's action code, and the switch dispatches on that field.
     * Any message whose obj is not a Param.BaseParam is ignored.
     */
    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj == null || !(msg.obj instanceof Param.BaseParam))
                return;
            Param.BaseParam param = (Param.BaseParam)msg.obj;
            switch (param.action) {
                // Error posted by notifyError; onFailed on the start callback therefore runs on
                // the work thread.
                case -1: {
                    Param.ApiRtcError rtcErr = (Param.ApiRtcError)param;
                    if (notifyCallback != null) {
                        notifyCallback.onFailed(rtcErr.errCode, rtcErr.errMsg);
                    }
                    break;
                }
                case 100: {
                    Logger.i(TAG, TAG + " [on thread] do start rtc");
                    // A second start while running is ignored, so the first call's formats and
                    // callbacks stay in effect until stop.
                    if(!isRtcStart.get()){
                        isRtcStart.set(true);
                        QHVCRtcGateway.setLogLevel(4);
                        QHVCRtcGateway.init();
                        Param.ApiRtcStart siv = (Param.ApiRtcStart)param;
                        gatewayInAudioFmt = siv.gatewayInAudioFmt;
                        gatewayOutAudioFmt = siv.gatewayOutAudioFmt;
                        notifyCallback = siv.callback;
                        qhvcOneToOneRTCCallBack = siv.rtcFrameCallback;

                        // The frame callback argument here is null; gateway frames reach
                        // qhvcOneToOneRTCCallBack through the callback given to createSession in
                        // step 201.
                        rtcInitWithCreateOffer(siv.context, null);
                    }
                    break;
                }
                case 101: {
                    Logger.i(TAG, TAG + " [on thread] do stop rtc");
                    Param.ApiRtcStop stp = (Param.ApiRtcStop)param;
                    // Teardown order is connection and factory first, then the gateway session
                    // under the lock so senFrame cannot use the handle while it is freed, then the
                    // gateway itself.
                    if (isRtcStart.get()) {
                        isRtcStart.set(false);
                        rtcDestory();
                        synchronized (RTCClient.this) {
                            if (nativeGatewaySession != 0) {
                                QHVCRtcGateway.destorySession(nativeGatewaySession);
                                nativeGatewaySession = 0;
                            }
                            QHVCRtcGateway.destory();
                        }
                    }
                    synchronized (RTCClient.this) {
                        // A start queued behind this stop has been posted to this thread, so it stays.
                        if (!eventHandler.hasMessages(100)) {
                            threadDestory();
                        }
                    }
                    // Tracks and mute flags are cleared and the callback succeeds even if rtc was
                    // not running, so the next start begins unmuted.
                    localAudioTrack = null;
                    capturerAudioMute = false;
                    remoteAudioTrack = null;
                    remoteAudioMute = false;
                    if (stp.callback != null) {
                        stp.callback.onSuccess("success");
                    }
                    break;
                }
                // Steps 200, 201 and 202 form the connect chain: offer created, offer set as
                // local, gateway answer set as remote, gateway candidate added. Each step is
                // posted by the previous step's SDP observer, so all run on this thread in that
                // order.
                case 200: {
                    Param.ApiRtcConnectStep apiRtcConnectStep = (Param.ApiRtcConnectStep)param;
                    createOfferOnCreateSuccess((SessionDescription)apiRtcConnectStep.param);
                    break;
                }
                case 201: {
                    Param.ApiRtcConnectStep apiRtcConnectStep = (Param.ApiRtcConnectStep)param;
                    setLocalDescriptionOnSetSuccess((SessionDescription)apiRtcConnectStep.param);
                    break;
                }
                case 202: {
                    Param.ApiRtcConnectStep apiRtcConnectStep = (Param.ApiRtcConnectStep)param;
                    setRemoteDescriptionOnSetSuccess();
                    break;
                }
                default:
                    break;
            }
        }
    }
    /**
     * If the work thread is gone, addEvent returns false and the error is dropped without reaching
     * the callback.
     */
    private void notifyError(int code, String msg) {
        addEvent(new Param.ApiRtcError(code, msg));
    }
    private void notifySuccess() {

    }
    /**
     * Returns false when no work thread exists or the send is refused, for example after the
     * looper has quit. Callers can tell from this that the request was dropped.
     */
    private boolean addEvent(Param.BaseParam action) {
        try {
            if (eventHandler != null) {
                return eventHandler.sendMessage(eventHandler.obtainMessage(action.action, action));
            }
        }
        catch (Exception e) {
            Logger.e(TAG, TAG + " " + e.getMessage());
        }
        return false;
    }

    /**
     * Same as addEvent for plain runnables. It keeps track and factory changes on the work thread,
     * ordered with the connect steps.
     */
    private boolean addRunnable(Runnable action) {
        try {
            if (eventHandler != null) {
                return eventHandler.post(action);
            }
        }
        catch (Exception e) {
            Logger.e(TAG, TAG + " " + e.getMessage());
        }
        return false;
    }

    /**
     * Creates the work thread only once and stores the given context. The looper runs until
     * threadDestory quits it.
     */
    private void threadInit(Context context) {
        this.context = context;
        if (eventHandler == null) {
            HandlerThread handlerThread = new HandlerThread("MPlayerManagerEventThread", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            Looper looper = handlerThread.getLooper();
            eventHandler = new EventHandler(looper);
            Logger.i(TAG, TAG + " rtc work thread init");
        }
    }

    /**
     * Looper.quit discards messages still queued. Afterwards eventHandler is null, so addEvent and
     * addRunnable return false until threadInit runs again.
     */
    private void threadDestory() {
        if (eventHandler != null) {
            Logger.i(TAG, TAG + " rtc work thread destory");
            eventHandler.removeCallbacks(null);
            eventHandler.getLooper().quit();
            eventHandler = null;
        }
    }

    /**
     * Runs on the caller's thread from start, not on the work thread. The null check makes
     * repeated starts reuse one manager until stop.
     */
    private void audioManagerStart(Context context) {
        if (audioManager == null) {
            audioManager = RTCAudioManager.create(context);
            audioManager.start();
        }
    }

    private void audioManagerStop() {
        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }
    }
    /**
     * Runs on the work thread. It initialises WebRTC with verbose logs sent to Logger and
     * encryption off, creates a unified-plan connection with an empty ICE server list, adds one
     * local audio track, requests an offer that receives audio but not video, and starts the stats
     * poll.
     */
    private void rtcInitWithCreateOffer(final Context context, QHVCRtcGateway.onFrameDataCallback onFrameDataCallback) {
        Logger.i(TAG, TAG + " webrtc init");
        MediaConstraints audioConstraints = new MediaConstraints();
        // Keeps DTLS-SRTP key agreement off on the connection, in line with
        // options.disableEncryption below.
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "false"));
        MediaConstraints videoConstraints = new MediaConstraints();
        MediaConstraints connectConstraints = new MediaConstraints();
        connectConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        connectConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        options.disableEncryption = true;
        PeerConnectionFactory.Builder factoryBuilder = PeerConnectionFactory.builder();
        factoryBuilder.setOptions(options);
        PeerConnectionFactory.InitializationOptions.Builder initBuilder = PeerConnectionFactory.InitializationOptions.builder(context);
        initBuilder.setInjectableLogger(new Loggable() {
            @Override
            public void onLogMessage(String message, Logging.Severity severity, String tag) {
                Logger.v("qhvc", "webrtc [" + severity + "][" + tag + "] " + message);
            }
        }, Logging.Severity.LS_VERBOSE);
        PeerConnectionFactory.initialize(initBuilder.createInitializationOptions());
        factory = factoryBuilder.createPeerConnectionFactory();
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        // Caps the receive jitter buffer at 200 audio packets.
        rtcConfig.audioJitterBufferMaxPackets = 200;
        connection = factory.createPeerConnection(rtcConfig, audioConstraints, new PeerConnection.Observer() {
            @Override
            public void onAddStream(final MediaStream mediaStream) {
                Logger.i(TAG, TAG + "[createPeerConnection] onAddStream: " + mediaStream.toString());
                // onAddStream arrives on a WebRTC thread. The track is taken on the work thread so
                // it is ordered with the mute runnables; a stream arriving after stop, or with
                // other than exactly one audio track, is ignored.
                addRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if(isRtcStart.get() && mediaStream.audioTracks.size() == 1) {
                            remoteAudioTrack = mediaStream.audioTracks.get(0);
                            Logger.i(TAG, TAG + "set remote audio mute: " + remoteAudioMute);
                            // Applies a remote mute that was requested before this track existed.
                            remoteAudioTrack.setEnabled(!remoteAudioMute);
                        }
                    }
                });
            }

            @Override
            public void onRemoveStream(MediaStream mediaStream) {
                Logger.i(TAG, TAG + "[createPeerConnection] onRemoveStream: " + mediaStream.toString());
            }

            @Override
            public void onDataChannel(DataChannel dataChannel) {
                Logger.i(TAG, TAG + "[createPeerConnection] onDataChannel: " + dataChannel.toString());
            }

            @Override
            public void onIceCandidate(IceCandidate candidate) {
                Logger.i(TAG, TAG + "[createPeerConnection] onIceCandidate: " + candidate.toString());
            }

            @Override
            public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
                Logger.i(TAG, TAG + "[createPeerConnection] onIceCandidatesRemoved: " + iceCandidates.toString());
            }

            @Override
            public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
                Logger.i(TAG, TAG + "[createPeerConnection] onIceConnectionChange: " + iceConnectionState.toString());
            }

            @Override
            public void onIceConnectionReceivingChange(boolean b) {
                Logger.i(TAG, TAG + "[createPeerConnection] onIceConnectionReceivingChange: " + b);
            }

            @Override
            public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
                Logger.i(TAG, TAG + "[createPeerConnection] onIceGatheringChange: " + iceGatheringState.toString());
            }

            @Override
            public void onSignalingChange(PeerConnection.SignalingState signalingState) {
                Logger.i(TAG, TAG + "[createPeerConnection] onSignalingChange: " + signalingState.toString());
            }

            @Override
            public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
                Logger.i(TAG, TAG + "[createPeerConnection] onAddTrack " + rtpReceiver.toString() + " " + mediaStreams.toString());
            }

            @Override
            public void onRenegotiationNeeded() {
                Logger.i(TAG, TAG + "[createPeerConnection] onRenegotiationNeeded");
            }
        });
        AudioSource audioSource = factory.createAudioSource(videoConstraints);
        localAudioTrack = factory.createAudioTrack(kARDAudioTrackId, audioSource);
        // Applies the local mute flag at creation, so the track starts in the requested state.
        localAudioTrack.setEnabled(!capturerAudioMute);
        List<String> mediaStreamLabels = new ArrayList<>();
        mediaStreamLabels.add(kARDMediaStreamId);
        connection.addTrack(localAudioTrack, mediaStreamLabels);
        connection.createOffer(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                Logger.i(TAG, TAG + "[createOffer] onCreateSuccess type=" + sessionDescription.type + " description=\n" + sessionDescription.description);
                // Hands the offer to the work thread as step 200. Failures in this chain are only
                // logged, so the connect sequence stops and notifyCallback hears nothing.
                addEvent(new Param.ApiRtcConnectStep(200, sessionDescription));
            }

            @Override
            public void onSetSuccess() {
                Logger.i(TAG, TAG + "[createOffer] onSetSuccess");
            }

            @Override
            public void onCreateFailure(String s) {
                Logger.e(TAG, TAG + "[createOffer] onCreateFailure: " + s);
            }

            @Override
            public void onSetFailure(String s) {
                Logger.e(TAG, TAG + "[createOffer] onSetFailure： " + s);
            }
        }, connectConstraints);
        // Starts the audio level poll, which reschedules itself once per second while isRtcStart
        // stays true.
        if (requestRtcStats != null) {
            eventHandler.postDelayed(requestRtcStats, REQUEST_STATS_INTERVAL);
        }
    }

    /**
     * Step 200 applies the offer as the local description. On success it posts step 201 with the
     * same offer, since the gateway session is built from that SDP.
     */
    private void createOfferOnCreateSuccess(final SessionDescription origSdp) {
        connection.setLocalDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                Logger.i(TAG, TAG + "[setLocalDescription] onCreateSuccess type=" + sessionDescription.type + " description=\n" + sessionDescription.description);
            }

            @Override
            public void onSetSuccess() {
                Logger.i(TAG, TAG + "[setLocalDescription] onSetSuccess ");
                addEvent(new Param.ApiRtcConnectStep(201, origSdp));
            }

            @Override
            public void onCreateFailure(String s) {
                Logger.e(TAG, TAG + "[setLocalDescription] onCreateFailure: " + s);
            }

            @Override
            public void onSetFailure(String s) {
                Logger.e(TAG, TAG + "[setLocalDescription] onSetFailure: " + s);
            }
        }, origSdp);
    }

    /**
     * Step 201 creates the gateway session from the local offer, asks it for an answer and sets
     * that answer as the remote description; success then posts step 202. The handle is stored
     * under the lock, so senFrame sees either 0 or a finished session.
     */
    private void setLocalDescriptionOnSetSuccess(SessionDescription sessionDescription) {
        String answerSdp = "";
        synchronized (this) {
            nativeGatewaySession = QHVCRtcGateway.createSession(sessionDescription.description,
                    new QHVCRtcGateway.onFrameDataCallback() {
                        @Override
                        public void onRtcFrameCallback(int pkt_type, long pts, int pkt_size, long pkt_buf, int len, int flag) {
                            // Frames that arrive after stop are logged and dropped instead of
                            // reaching the caller's callback.
                            if (isRtcStart.get()) {
                                if (qhvcOneToOneRTCCallBack != null) {
                                    qhvcOneToOneRTCCallBack.onRtcFrameCallback(pkt_type, pts, pkt_size, pkt_buf, len, flag);
                                }
                            }
                            else {
                                Logger.w(TAG, TAG + "[onRtcFrameCallback] already rtc stop. drop drame");
                            }
                        }
                    }, gatewayInAudioFmt,gatewayOutAudioFmt);
        }
        // Runs outside the lock but on the work thread, which also runs stop, so the handle cannot
        // be destroyed between the lock and this call.
        answerSdp = QHVCRtcGateway.createAnswer(nativeGatewaySession);
        SessionDescription sdSrc =
                new SessionDescription(SessionDescription.Type.ANSWER, answerSdp);
        connection.setRemoteDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                Logger.i(TAG, TAG + "[setRemoteDescription] onCreateSuccess type=" + sessionDescription.type + " description=\n" + sessionDescription.description);
            }

            @Override
            public void onSetSuccess() {
                Logger.i(TAG, TAG + "[setRemoteDescription] onSetSuccess");
                addEvent(new Param.ApiRtcConnectStep(202, null));
            }

            @Override
            public void onCreateFailure(String s) {
                Logger.e(TAG, TAG + "[setRemoteDescription] onCreateFailure: " + s);
            }

            @Override
            public void onSetFailure(String s) {
                Logger.e(TAG, TAG + "[setRemoteDescription] onSetFailure: " + s);
            }
        }, sdSrc);
    }

    /**
     * Step 202 adds the gateway's single candidate for sdpMid "0" and m-line index 0, the only
     * media section, because the offer has one audio track. The ICE server list is empty, so this
     * is the only remote candidate.
     */
    private void setRemoteDescriptionOnSetSuccess() {
        String candidateSdp = QHVCRtcGateway.createCandidate(nativeGatewaySession);
        IceCandidate candidate = new IceCandidate("0", 0, candidateSdp);
        connection.addIceCandidate(candidate);
    }

    /**
     * Clearing mLocalAudioCallback first ends PCM delivery before the factory is disposed.
     */
    private void rtcDestory() {
        mLocalAudioCallback = null;
        if (connection != null) {
            connection.close();
        }
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
    }

    /**
     * Synchronized with stop, so one call's thread creation, audio manager start and queued
     * request do not interleave with another's. The actual start runs later on the work thread,
     * and callbacks fire from there.
     */
    public synchronized void start(Context context, int gatewayInAudioFmt, int gatewayOutAudioFmt, QHVCOneToOneRTCCallBack rtcFrameCallback, QHVCCallback<String> callback)
    {
        Logger.i(TAG, TAG + " call start rtc");
        threadInit(this.context);
        audioManagerStart(context);
        addEvent(new Param.ApiRtcStart(context, gatewayInAudioFmt, gatewayOutAudioFmt, rtcFrameCallback, callback));
    }

    /**
     * The audio manager stops right away on the caller's thread. Teardown and the callback follow
     * when the work thread handles the request.
     */
    public synchronized void stop(QHVCCallback<String> callback) {
        Logger.i(TAG, TAG + " call stop rtc");
        audioManagerStop();
        addEvent(new Param.ApiRtcStop(callback));
    }

    /**
     * Runs on the caller's thread. A frame is dropped silently when no session exists, which
     * covers both before step 201 has run and after stop.
     */
    public void senFrame(int pkt_type, long pts, int pkt_size, long pkt_buf, int len, int flag) {
        synchronized (this) {
            if (nativeGatewaySession != 0) {
                QHVCRtcGateway.sendFrame(nativeGatewaySession, pkt_type, pts, pkt_size, pkt_buf, len, flag);
            }
        }
    }

    /**
     * The return value only says whether the request was queued; the result of setEnabled is only
     * logged. The flag is stored even when no track exists yet, so a track created later picks it
     * up.
     */
    public boolean muteLocalAudioStream(boolean mute) {
        Logger.i(TAG, TAG + " muteLocalAudioStream mute=" + mute);
        return addRunnable(new Runnable() {
            @Override
            public void run() {
                capturerAudioMute = mute;
                if (localAudioTrack != null) {
                    boolean ret = localAudioTrack.setEnabled(!mute);
                    Logger.i(TAG, TAG + " local " + localAudioTrack.kind() + " track(" + localAudioTrack.id() + ") setEnabled=" + !mute + " ret=" + ret);
                    if (ret)
                        return;
                }
                Logger.e(TAG, TAG + " muteLocalAudioStream mute=(" + mute + ") failed" + (localAudioTrack == null ? ". local audio track is null" : ""));
            }
        });
    }

    /**
     * The remote track usually arrives after the connect chain, so a mute set earlier is kept in
     * remoteAudioMute and applied in onAddStream.
     */
    public boolean muteRemoteAudioStream(boolean mute) {
        Logger.i(TAG, TAG + " muteRemoteAudioStream mute=" + mute);
        return addRunnable(new Runnable() {
            @Override
            public void run() {
                remoteAudioMute = mute;
                if (remoteAudioTrack != null) {
                    boolean ret = remoteAudioTrack.setEnabled(!mute);
                    Logger.i(TAG, TAG + " remote " + remoteAudioTrack.kind() + " track(" + remoteAudioTrack.id() + ") setEnabled=" + !mute + " ret=" + ret);
                    if (ret)
                        return;
                }
                Logger.e(TAG, TAG + " muteRemoteAudioStream mute=(" + mute + ") failed" + (remoteAudioTrack == null ? ". remote audio track is null" : ""));
            }
        });
    }

    // Polls the input and output audio levels while rtc is running
    private final Runnable requestRtcStats = new Runnable() {
        @Override
        public void run() {
            // getStats delivers its report asynchronously on a WebRTC thread, so onVolume is
            // called from that thread and may arrive after rescheduling.
            if (connection != null) {
                connection.getStats(new RTCStatsCollectorCallback() {
                    @Override
                    public void onStatsDelivered(RTCStatsReport rtcStatsReport) {
                        // Both levels must be found in one report before onVolume fires. If either
                        // is missing, or audioLevel is absent or not a Double, this poll reports
                        // nothing.
                        double inputA = 0;
                        boolean inputF = false;
                        double outputA = 0;
                        boolean outputF = false;
                        for (Map.Entry<String, RTCStats> entry : rtcStatsReport.getStatsMap().entrySet()) {
                            RTCStats rtcStats = entry.getValue();
                            Map<String, Object> members = rtcStats.getMembers();
                            String kind = (String)members.get("kind");
                            // An audio media-source entry supplies inputVolume and an audio track
                            // entry supplies outputVolume; the scan stops at the first point both
                            // are set.
                            if (rtcStats.getType().equals("media-source") && kind != null && kind.equals("audio")) {
                                Object al = members.get("audioLevel");
                                if (al != null && al instanceof Double) {
                                    inputA = (double)al;
                                    inputF = true;
                                }
                            }
                            else if (rtcStats.getType().equals("track") && kind != null && kind.equals("audio")) {
                                Object al = members.get("audioLevel");
                                if (al != null && al instanceof Double) {
                                    outputA = (double)al;
                                    outputF = true;
                                }
                            }
                            if (inputF && outputF) {
                                Logger.i(TAG, "find input output v " + inputA + " " + outputA);
                                if (qhvcOneToOneRTCCallBack != null) {
                                    // Levels from 0 to 1 are scaled to 0 to 255 and truncated. For
                                    // example, 0.5 gives 127 (127.5 truncated) and 1.0 gives 255.
                                    qhvcOneToOneRTCCallBack.onVolume((int)(inputA * 255), (int)(outputA * 255));
                                }
                                break;
                            }
                        }
                    }
                });
            }
            // Removing before reposting keeps only one poll pending, even when start also posted
            // one. Once isRtcStart is false the poll is not rescheduled and ends.
            if (isRtcStart.get())
            {
                eventHandler.removeCallbacks(requestRtcStats);
                eventHandler.postDelayed(requestRtcStats, REQUEST_STATS_INTERVAL);
            }
        }
    };
    /**
     * Forwards PCM frames from the factory observer to mLocalAudioCallback. The field is read on
     * every frame, so clearing it stops delivery without unregistering the observer.
     */
    class LocalAudioPcmObserver implements AudioPcmObserver{
        public void OnData(ByteBuffer buffer, int bits_per_sample, int sample_rate, int number_of_channels, int len){
            Logger.v(TAG, TAG + ", OnData, bits_per_sample: " + bits_per_sample
                    + ", sample_rate:" + sample_rate + ", number_of_channels: " + number_of_channels + ",len:" + len);
            if(mLocalAudioCallback != null){
                mLocalAudioCallback.onAudioCaptureData(buffer,bits_per_sample,sample_rate,number_of_channels,len);
            }
        }
    }
    /**
     * The callback is stored at once, but the observer is registered on the work thread and only
     * if the factory already exists, that is, after start has been handled. The return value only
     * says whether the registration was queued.
     */
    public boolean setLocalAudioCallback(LocalAudioCallback cb) {
        mLocalAudioCallback = cb;
        return addRunnable(new Runnable() {
            @Override
            public void run() {
                if (factory != null) {
                    mLocalAudioPcmObserver =  new LocalAudioPcmObserver();
                    factory.setAudioFrameMixObserver(mLocalAudioPcmObserver,1);
                }
                else {
                    Logger.e(TAG,TAG +",setPitch failed, PeerConnectionFactory is NULL!");
                }
            }
        });
    }
    private LocalAudioCallback    mLocalAudioCallback;
    private LocalAudioPcmObserver mLocalAudioPcmObserver;

    public interface LocalAudioCallback {
        void onAudioCaptureData(ByteBuffer data, int bits_per_sample, int sample_rate, int number_of_channels, int len);
    }

    /**
     * Replaces the frame and volume callback; each handled start replaces it again with its own.
     */
    public void setQhvcOneToOneRTCCallBack(QHVCOneToOneRTCCallBack qhvcOneToOneRTCCallBack) {
        this.qhvcOneToOneRTCCallBack = qhvcOneToOneRTCCallBack;
    }

    public interface StatsCallback {
        void onStats(Map<String, String> reports);
    }
    private StatsCallback statsCallback;

    public void setStatsCallback(StatsCallback statsCallback) {
        this.statsCallback = statsCallback;
    }

    /**
     * Scans legacy StatsReport values for the given names. When several reports hold the same
     * name, the last one scanned wins: for keys {"bytesReceived"} and reports holding 10 then 20,
     * the map is {bytesReceived=20}. Names not found are absent from the map.
     */
    private Map<String, String> getRtcReportsByKey(StatsReport[] statsReports, String[] rtcStatsKeys) {
        Map<String, String> reports = new HashMap<>(rtcStatsKeys.length);
        for (StatsReport report : statsReports) {
            for (StatsReport.Value value : report.values) {
                for (String key : rtcStatsKeys) {
                    if (TextUtils.equals(value.name, key)) {
                        reports.put(key,value.value);
                    }
                }
            }
        }
        return reports;
    }

    /**
     * Returns the values of the first legacy receive ssrc report whose mediaType is audio, or null
     * if there is none. Names containing Decoding, TrackId, transportId, ssrc or googCodecName are
     * skipped, and googJitterBufferMs is stored under the key "--googJitterBufferMs".
     */
    private Map<String, String> getRtcReportsAudio(StatsReport[] statsReports) {
        for (StatsReport report : statsReports) {
            if (report.id.startsWith("ssrc_") && report.id.endsWith("_recv") && TextUtils.equals(report.type, "ssrc")) {
                boolean checkAudio = false;
                for (StatsReport.Value value : report.values) {
                    if (TextUtils.equals(value.name, "mediaType") && TextUtils.equals(value.value, "audio")) {
                        checkAudio = true;
                        break;
                    }
                }
                if (checkAudio) {
                    Map<String, String> reports = new HashMap<>();
                    for (StatsReport.Value value : report.values) {
                        final String key = value.name;
                        if (key.contains("Decoding") || key.contains("TrackId") || key.contains("transportId") || key.contains("ssrc") || key.contains("googCodecName")) {
                            continue;
                        }
                        reports.put(TextUtils.equals(key, "googJitterBufferMs") ? "--" + key : key, value.value);
                    }
                    return reports;
                }
            }
        }
        return null;
    }
}

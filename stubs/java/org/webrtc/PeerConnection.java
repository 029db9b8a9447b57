/*
 * Keeps a WebRTC-style negotiation in memory and calls back each SdpObserver before returning,
 * while WebRTC answers on its own thread; getStats delivers an empty report. Any local description
 * reports HAVE_LOCAL_OFFER, whatever its type. A remote description fails unless a local one was
 * set first, while WebRTC also accepts a remote offer first.
 */
package org.webrtc;

/* Stand-in for the WebRTC Android library (org.webrtc, an AAR with native code that cannot run here): the called members only. */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Negotiation only, in memory: an offer names the added tracks, descriptions are kept as set; no media flows. */
public class PeerConnection {
    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public static class IceServer {
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.PLAN_B;
        public int audioJitterBufferMaxPackets = 50;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState state);

        void onIceConnectionChange(IceConnectionState state);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState state);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] streams);
    }

    private final Observer observer;
    private final List<MediaStreamTrack> tracks = new ArrayList<>();
    private final List<IceCandidate> candidates = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    /**
     * Ignores streamIds and returns true, while WebRTC's addTrack returns an RtpSender.
     */
    public boolean addTrack(MediaStreamTrack track, List<String> streamIds) {
        tracks.add(track);
        observer.onRenegotiationNeeded();
        return true;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed) {
            sdpObserver.onCreateFailure("closed");
            return;
        }
        StringBuilder sdp = new StringBuilder("v=0\r\no=- 0 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (MediaStreamTrack track : tracks) {
            sdp.append("m=").append(track.kind()).append(" 9 RTP/AVP 0\r\na=msid:").append(track.id()).append("\r\na=sendrecv\r\n");
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        observer.onSignalingChange(SignalingState.HAVE_LOCAL_OFFER);
        sdpObserver.onSetSuccess();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (sdp == null || sdp.description == null || localDescription == null) {
            sdpObserver.onSetFailure("no description");
            return;
        }
        remoteDescription = sdp;
        observer.onSignalingChange(SignalingState.STABLE);
        sdpObserver.onSetSuccess();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null) {
            return false;
        }
        candidates.add(candidate);
        return true;
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        callback.onStatsDelivered(new RTCStatsReport(new HashMap<String, RTCStats>()));
    }

    public void close() {
        closed = true;
        observer.onSignalingChange(SignalingState.CLOSED);
    }
}

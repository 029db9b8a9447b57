package org.webrtc;

/* Stand-in for the WebRTC Android library (org.webrtc, an AAR with native code that cannot run here): the called members only. */
import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
}

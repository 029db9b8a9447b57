package org.webrtc;

/* Stand-in for the WebRTC Android library (org.webrtc, an AAR with native code that cannot run here): the called members only. */
import java.nio.ByteBuffer;

public interface AudioPcmObserver {
    void OnData(ByteBuffer buffer, int bitsPerSample, int sampleRate, int channels, int length);
}

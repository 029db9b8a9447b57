package org.webrtc;

/* Stand-in for the WebRTC Android library (org.webrtc, an AAR with native code that cannot run here): the called members only. */
public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }
}

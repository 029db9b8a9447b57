/*
 * Creates the peer connections, sources and tracks with no native library. initialize only sets
 * the flag the builder checks. Configuration, constraints, options and the logger are ignored,
 * while WebRTC loads its native code and uses them.
 */
package org.webrtc;

/* Stand-in for the WebRTC Android library (org.webrtc, an AAR with native code that cannot run here): the called members only. */
import android.content.Context;

public class PeerConnectionFactory {
    private static boolean initialized;
    private AudioPcmObserver mixObserver;

    public static class Options {
        public boolean disableEncryption;
    }

    public static class InitializationOptions {
        final Context context;

        InitializationOptions(Context context) {
            this.context = context;
        }

        public static Builder builder(Context context) {
            return new Builder(context);
        }

        public static class Builder {
            private final Context context;

            Builder(Context context) {
                this.context = context;
            }

            public Builder setInjectableLogger(Loggable logger, Logging.Severity severity) {
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(context);
            }
        }
    }

    public static class Builder {
        private Options options;

        public Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called");
            }
            return new PeerConnectionFactory();
        }
    }

    public static void initialize(InitializationOptions options) {
        initialized = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration config, MediaConstraints constraints, PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public void setAudioFrameMixObserver(AudioPcmObserver observer, int type) {
        mixObserver = observer;
    }

    public void dispose() {
        mixObserver = null;
    }
}

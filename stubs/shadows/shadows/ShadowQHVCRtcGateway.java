package shadows;

import com.qihoo.videocloud.gateway.QHVCRtcGateway;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native RTC gateway (libgateway with libffmpeg): no library is loaded and no
 * media is relayed. A session keeps the offer it was made from; the answer takes its media lines
 * as receive-only and the candidate is a loopback host candidate. Frames are accepted (0) and
 * dropped; the frame callback (native pointers) is never fired.
 */
@Implements(value = QHVCRtcGateway.class, isInAndroidSdk = false)
public class ShadowQHVCRtcGateway {
    private static final Map<Long, String> sSessions = new HashMap<>();
    private static long sNextSession = 1;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized long CreateSession(String offer, QHVCRtcGateway.onFrameDataCallback callback, int width, int height) {
        long sid = sNextSession++;
        sSessions.put(sid, offer);
        return sid;
    }

    @Implementation
    protected static synchronized String CreateAnswer(long sid) {
        String offer = sSessions.get(sid);
        return offer == null ? null : offer.replace("a=sendrecv", "a=recvonly");
    }

    @Implementation
    protected static synchronized String CreateCandidate(long sid) {
        return sSessions.containsKey(sid) ? "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host" : null;
    }

    @Implementation
    protected static synchronized int SendFrame(long sid, int type, long ntp, int length, long addr, int stamp, int extLength) {
        return sSessions.containsKey(sid) ? 0 : 1;
    }

    @Implementation
    protected static synchronized int DestorySession(long sid) {
        return sSessions.remove(sid) != null ? 0 : 1;
    }

    @Implementation
    protected static synchronized int Destory() {
        sSessions.clear();
        return 0;
    }
}

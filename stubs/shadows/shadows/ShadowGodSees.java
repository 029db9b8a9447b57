package shadows;

import com.qihoo.videocloud.godsees.GodSees;
import com.qihoo.videocloud.godsees.QHVCNetGodSeesRecordTimeline;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

/**
 * Stand-in for the native camera-session core in liblocalserver (GodSees): no library is loaded
 * and no device is reached. Calls report success (0, the default of every native left out here),
 * play and download urls point at the local server stand-in, and the events the Java side waits
 * for are fired back at once: timeline (one span over the asked range), seek complete, play rate,
 * pause, resume, verify token, session destroyed. Frame data (native pointers) is never sent.
 */
@Implements(value = GodSees.class, isInAndroidSdk = false)
public class ShadowGodSees {
    private static GodSees.EventCallback sCallback;
    public static int sReconnects;

    /** The callback the Java side registered, for events a device would send. */
    public static GodSees.EventCallback callback() {
        return sCallback;
    }

    @Implementation
    protected static int Init(GodSees.EventCallback callback) {
        sCallback = callback;
        return GodSees.NVDERR_SUCCESS;
    }

    @Implementation
    protected static int CoreOnAppStart(String bid, String pid, String appVersion, String os, String mid, String model, String cloudString, Map<String, Object> initMap) {
        return GodSees.NVDERR_SUCCESS;
    }

    @Implementation
    protected static String GetPlayUrl(String sid) {
        return ShadowLocalServer.baseUrl() + "&cmd=live&sid=" + sid;
    }

    @Implementation
    protected static String GetDeviceFileDownloadUrl(String fileKey, String clientId, String appId, String userId, String serialNumber, String appSign, String ops, long startTime, long endTime, int streamType, int maxReconnectCount) {
        return ShadowLocalServer.baseUrl() + "&cmd=file&sn=" + serialNumber + "&key=" + fileKey + "&start=" + startTime + "&end=" + endTime;
    }

    @Implementation
    protected static int GetRecordTimeline(String sid, long rangeStart, long rangeEnd) {
        sCallback.onRecordTimeline(sid, new QHVCNetGodSeesRecordTimeline[]{new QHVCNetGodSeesRecordTimeline(rangeStart, rangeEnd - rangeStart)});
        return GodSees.NVDERR_SUCCESS;
    }

    @Implementation
    protected static int RecordSeek(String sid, long position) {
        sCallback.onSeekComplete(sid);
        return GodSees.NVDERR_SUCCESS;
    }

    @Implementation
    protected static int SetRecordPlaySpeed(String sid, double speed) {
        sCallback.onRecordPlaybackRate(sid, speed);
        return GodSees.NVDERR_SUCCESS;
    }

    @Implementation
    protected static int RecordPause(String sid) {
        sCallback.onRecordPause(sid);
        return GodSees.NVDERR_SUCCESS;
    }

    @Implementation
    protected static int RecordCancelPause(String sid) {
        sCallback.onRecordResume(sid);
        return GodSees.NVDERR_SUCCESS;
    }

    @Implementation
    protected static int TransferTokenToDevice(String sid, String token) {
        sCallback.onVerifyToken(sid, GodSees.NVDERR_SUCCESS);
        return GodSees.NVDERR_SUCCESS;
    }

    @Implementation
    protected static void DestroySession(String sid) {
        sCallback.onSessionDestroy(sid);
    }

    @Implementation
    protected static long DecryptMediaData(int streamType, String sid, long data, long timestamp) {
        return data;
    }

    @Implementation
    protected static int Reconnect(int reason, int newNetInfo) {
        sReconnects++;
        return GodSees.NVDERR_SUCCESS;
    }
}

/*
 * Robolectric tests that call the player plugin's three method channels, "sdk", "player" and
 * "sofiles". The tests look up the handlers that MainActivity's Flutter engine registered on its
 * DartExecutor and call them directly, as the Dart side would. A Reply collects what each call
 * reports, whether it answers at once or later from the main looper or another thread. await()
 * idles the looper until a reply arrives. The player test also listens on a per-player event
 * channel with a Reply. The activity is built before each test and destroyed after it.
 */
package flutter.player.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alradex.education_app.MainActivity;
import com.qihoo.livecloud.authentication.QHVCAppAuth;
import com.qihoo.videocloud.api.QHVCNetGodSees;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import standin.AuthServer;

/** The player plugin's three channels, called as the Dart UI calls them on MainActivity's engine. */
@RunWith(RobolectricTestRunner.class)
public class QhvcPlayerPluginTest {
    /**
     * Kept as a controller so stop() and the player test can destroy the activity and build it
     * again.
     */
    private ActivityController<MainActivity> activity;
    /**
     * The engine's executor, where each channel's method-call handler and each event channel's
     * stream handler is looked up by name.
     */
    private DartExecutor dart;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        dart = activity.get().getFlutterEngine().getDartExecutor();
    }

    @After
    public void stop() {
        activity.destroy();
    }

    /** The replies one call gets: a value, "error <code>" or "notImplemented". */
    private static class Reply implements MethodChannel.Result, EventChannel.EventSink {
        /**
         * Replies in arrival order. The adding methods are synchronized because some handlers
         * answer from other threads.
         */
        final List<Object> values = new ArrayList<>();

        public synchronized void success(Object value) {
            values.add(value);
        }

        public synchronized void error(String code, String message, Object details) {
            // Only the code is kept, so tests compare strings such as "error -899".
            values.add("error " + code);
        }

        public synchronized void notImplemented() {
            values.add("notImplemented");
        }

        /**
         * An end of stream is not recorded.
         */
        public void endOfStream() {
        }

        synchronized List<Object> await() throws InterruptedException {
            // Waits up to 200 rounds of idling the main looper and waiting 25 ms, about 5 s in
            // all, for a first reply. wait() releases the monitor so another thread can add one.
            // It returns the live list, so replies that come later still appear in it.
            for (int i = 0; i < 200 && values.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                wait(25);
            }
            return values;
        }
    }

    private Reply call(String channel, String method, Object arguments) {
        // Handlers that answer at once have filled the reply before this returns, so tests read
        // values directly. Replies that come later are read through await().
        Reply reply = new Reply();
        dart.getMethodCallHandler("com.qihoo.smarthome/qhvcplayer/" + channel)
                .onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    private static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments come in key-value pairs: args("a", 1, "b", 2) gives {a=1, b=2}. An odd count
        // fails on the last key, and a key that is not a String fails its cast.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private Reply initialize() {
        // debugUtils is passed as a nested map of its own.
        return call("sdk", "initialize", args("appId", "bid1", "appVersion", "1.0", "machineId", "m1", "uid", "u1",
                "debugUtils", args("writeLogs", false, "playerLogLevel", 1, "transportLogLevel", 1)));
    }

    @Test
    public void initializeAndValidityCheckRefusedOnce() throws Exception {
        // initialize answers 0 before the call returns.
        assertEquals(List.of(0), initialize().values);
        try (AuthServer server = new AuthServer()) {
            Reply reply = call("sdk", "validityCheck", args("appId", "bid1", "authorization", "token",
                    "authTime", 1700000000L, "randomNum", 42));
            // The check is refused with code 1, and the refusal is reported later, so it is
            // awaited.
            assertEquals(List.of("error 1"), reply.await());
            // Waiting and idling again shows that no second reply follows the refusal.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, reply.values.size());
        } finally {
            // App auth is one per process: the next test starts as a new process does.
            ReflectionHelpers.setStaticField(Class.forName(QHVCAppAuth.class.getName() + "$QHVCAppAuthHolder"),
                    "instance", new QHVCAppAuth());
        }
        // Calls made after initialize: an unknown method gets notImplemented, and the two
        // null-argument calls get their own negative codes.
        assertEquals(List.of("notImplemented"), call("sdk", "unknown", null).values);
        assertEquals(List.of("error -999"), call("sdk", "disposeSession", null).values);
        assertEquals(List.of("error -998"), call("sdk", "setGodSeesRecordPause", null).values);
    }

    @Test
    public void netServiceSessionsAndTalk() throws Exception {
        initialize();
        // Robolectric's default network has no type name, which no device reports.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true);
        // newInstance leaves the type name unset, so the field is set by reflection before the
        // network is made the active one.
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        shadowOf(activity.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        String cacheDir = activity.get().getCacheDir().getPath();
        // The net service answers later, so this reply is awaited.
        assertEquals(List.of(0), call("sdk", "startNetService", args("serviceCacheSize", 64, "cacheDir", cacheDir,
                "deviceId", "device1", "businessId", "bid1")).await());
        assertEquals(List.of(0), call("sdk", "preConnectGodSeesDevice",
                args("serialNumber", "sn1", "deviceChannelNumber", 1)).values);
        Map<String, Object> product = args("productId", "p1", "authTime", 1000L, "randomNum", 7, "productSign", "sign",
                "sn", "sn1");
        // preConnect with only the product fields reports an error.
        assertTrue(call("sdk", "preConnect", product).await().get(0).toString().startsWith("error"));
        // The same map is extended with the session fields for createSession.
        product.putAll(args("sessionId", "s1", "userId", "u1", "deviceChannelNumber", 1, "sessionType", 1,
                "streamType", "main", "receiveDataType", "flv"));
        // The relay licence is refused, so no session and no event channel.
        assertTrue(call("sdk", "createSession", product).await().get(0).toString().startsWith("error"));
        // The failed session registered no event channel under its id.
        assertNull(dart.getStreamHandler("com.qihoo.smarthome/qhvcplayer/sdk/events#s1"));

        // Session s2 is created through the native API directly, not through the channel, so the
        // following channel calls have a live session to act on.
        assertEquals(0, QHVCNetGodSees.createGodSeesSession("s2", "m1", "sname", "u1", "sn1", 1, "sign",
                QHVCNetGodSees.QHVC_NET_GODSEES_SESSION_TYPE_RECORD, new HashMap<>()));
        Map<String, Object> session = args("sessionId", "s2");
        List<String> resumed = new ArrayList<>();
        // Resumes are reported on the main looper, so the list is checked only after the loop and
        // an idle.
        QHVCNetGodSees.setOnGodSeesRecordResumeListener("s2", resumed::add);
        assertTrue(call("sdk", "getGodSeesPlayUrl", session).values.get(0).toString().startsWith("http://127.0.0.1:"));
        // Each row holds a method and its arguments. Some rows pass a bare session id or boolean,
        // and every call must answer 0 at once. The method name is the failure message.
        for (Object[] c : new Object[][]{
                {"getGodSeesRecordTimeline", args("sessionId", "s2", "startTimeMs", 1000, "endTimeMs", 5000L)},
                {"seekGodSeesRecord", args("sessionId", "s2", "timeMs", 2000)},
                {"setGodSeesRecordPlayRate", args("sessionId", "s2", "rate", 2.0)},
                {"setGodSeesRecordPause", "s2"}, {"setGodSeesRecordResume", "s2"},
                {"sendGodSeesBusinessTokenToDevice", args("sessionId", "s2", "token", "t")},
                {"mediaDataCallbackSwitch", args("sessionId", "s2", "on", true)},
                {"enableGodSeesMonitorVideoState", true}, {"setMonitorVideoState", args("isOpen", false)},
                {"updateSecurityKey", args("sn", "sn1", "securityKeys", List.of(args("key", 1, "value", "k1")), "expire", 60)},
                {"startRtcTalk", args("sessionId", "s2", "talkType", "halfDuplex")},
                {"stopRtcTalk", session}, {"disposeSession", session}}) {
            assertEquals((String) c[0], List.of(0), call("sdk", (String) c[0], c[1]).values);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("s2"), resumed);
        // The talk on s2 was already stopped, so a second stop gets -1.
        assertEquals(List.of("error -1"), call("sdk", "stopRtcTalk", session).values);
        // Keys given as plain strings rather than key-value maps get -997.
        assertEquals(List.of("error -997"), call("sdk", "updateSecurityKey",
                args("sn", "sn1", "securityKeys", List.of("k1"), "expire", 60)).values);
        // The decrypt call replies with the nativePlayerCtx value it was given.
        assertEquals(List.of(0x1234L), call("sdk", "decryptGodSeesMediaData", args("decryptionRules", 1,
                "secretKey", "sn1", "nativePlayerCtx", 0x1234L, "nativePlayerPkt", 0x10L)).values);
        // This call sends no reply at all, so the list stays empty.
        assertEquals(List.of(), call("sdk", "receiveSignalingData", "{}").values);
        String url = (String) call("sdk", "getDeviceFileDownloadUrlWithFileKey", args("fileKey", "file1",
                "clientId", "m1", "appId", "app1", "uid", "u1", "sn", "sn1", "bussinessSign", "sign", "token", "t",
                "rangeStart", 0, "rangeEnd", 100, "maxReconnectCount", 3)).await().get(0);
        assertTrue(url, url.contains("file1"));
        // These two calls reply with Kotlin's Unit instead of 0.
        assertEquals(List.of(kotlin.Unit.INSTANCE), call("sdk", "setDebugUtils", args("writeLogs", false, "playerLogLevel", 1,
                "transportLogLevel", 1)).values);
        assertEquals(List.of(kotlin.Unit.INSTANCE), call("sdk", "stopNetService", null).values);
        // After stopNetService, a direct preConnect returns 102, where the channel call earlier
        // returned 0.
        assertEquals(102, QHVCNetGodSees.preConnectGodSeesDevice("sn1", 1));
    }

    @Test
    public void playerOnTextureUntilReleased() throws Exception {
        initialize();
        // The clip is loaded from the test classpath.
        File clip = new File(getClass().getResource("/clip.mp4").toURI());
        // The reply is the texture id. It names the player's event channel and is passed as
        // "textureId" in later calls.
        Long id = (Long) call("player", "createPlayer", args("videoType", 1, "url", clip.getPath(), "channelId", "c1",
                "playMode", 0, "decodeMode", "soft", "enableAnalyzeSei", false, "cloudControlMode", "default",
                "writeStream", false)).values.get(0);
        Reply events = new Reply();
        // Listening gives a buffering-start event at once.
        dart.getStreamHandler("com.qihoo.smarthome/qhvcplayer/player/events#" + id).onListen(null, events);
        assertEquals(Map.of("event", "bufferingEventStart"), events.values.get(0));
        Map<String, Object> player = args("textureId", id);
        assertEquals(List.of(0), call("player", "prepareAsync", player).values);
        // Events are matched by the text of the whole list, for up to 200 rounds of 25 ms.
        for (int i = 0; i < 200 && !events.values.toString().contains("event=info"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(events.values.toString(), events.values.toString().contains("event=info"));
        assertEquals(List.of(0), call("player", "pause", player).values);
        shadowOf(Looper.getMainLooper()).idle();
        // The list is cleared after the pause so the progress check sees only events sent after
        // play.
        events.values.clear();
        assertEquals(List.of(0), call("player", "play", player).values);
        // The pattern needs a digit from 1 to 9 after "progress=": "progress=12" matches and
        // "progress=0" does not.
        for (int i = 0; i < 200 && !events.values.toString().matches(".*progress=[1-9].*"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        assertTrue("play resumes the paused player", events.values.toString().matches(".*progress=[1-9].*"));
        // handleIntResult sends any position but 0 as an error whose code is the position
        assertTrue(call("player", "getCurrentPosition", player).values.get(0).toString().matches("error [1-9][0-9]*"));
        // One map carries the arguments for all three setters.
        player.putAll(args("duration", 0, "volume", 0.5, "mute", true));
        for (String method : new String[]{"seekto", "setVolume", "setMute"}) {
            assertEquals(method, List.of(0), call("player", method, player).values);
        }
        // getVolume returns the 0.5 set just before, as a float.
        assertEquals(List.of(0.5f), call("player", "getVolume", player).values);
        Map<?, ?> info = (Map<?, ?>) call("player", "getMediaInformation", player).values.get(0);
        assertEquals(info.toString(), 32, info.get("video_width"));
        File shot = File.createTempFile("shot", ".png");
        // The snapshot is written later, so the reply is awaited and the file must then be
        // non-empty.
        assertEquals(List.of(true), call("player", "snapshot", args("textureId", id, "path", shot.getPath())).await());
        assertTrue(shot.length() > 0);
        File record = File.createTempFile("record", ".mp4");
        // Without a texture id the recorder is refused at once with -788.
        assertEquals(List.of("error -788"), call("player", "startRecorder", args("recordFormat", 2)).values);
        // Its reply is awaited only after stopRecorder, by which point the recorded file must
        // already hold data.
        Reply recording = call("player", "startRecorder", args("textureId", id, "recordFormat", 1,
                "config", args("type", "video", "width", 0, "height", 0), "filePath", record.getPath()));
        assertEquals(List.of(0), call("player", "stopRecorder", player).values);
        assertTrue(record.length() > 0);
        assertEquals(List.of(0), recording.await());
        assertEquals(List.of(0), call("player", "release", player).values);
        // After release the id is no longer known, so play gets -899.
        assertEquals(List.of("error -899"), call("player", "play", player).values);

        Long basic = (Long) call("player", "createBasicPlayer", args("videoType", 1, "url", clip.getPath(),
                "channelId", "c1", "decryptMethod", 0)).values.get(0);
        // Destroying the activity makes a later call on the basic player get the same -899 as a
        // released player.
        activity.destroy();
        assertEquals(List.of("error -899"), call("player", "pause", args("textureId", basic)).values);
        // Built again so stop() has an activity to destroy.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void nativePluginState() {
        // Setting the default plugin installed makes the install check return true. Loading the
        // plugin then makes the load check return true.
        assertEquals(List.of(0), call("sofiles", "setDefaultPluginInstalled", true).values);
        assertEquals(List.of(true), call("sofiles", "isPluginInstalled", null).values);
        assertEquals(List.of(0), call("sofiles", "loadPlugin", null).values);
        assertEquals(List.of(true), call("sofiles", "isPluginLoaded", null).values);
    }
}

/*
 * Starts the net service before each test and stops it after, with the Robolectric network set to
 * a named Wi-Fi connection and the SDK initialised for app bid1. The tests cover VOD play URLs
 * routed through the local server, session creation against a local relay sign server, signalling
 * decrypted with per-index security keys, network-change broadcasts, and device messaging through
 * a real MQTT broker process. Listener results go into events as strings, and waitFor polls a
 * condition while idling the main looper.
 */
package com.qihoo.videocloud.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;

import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.RC4;
import com.qihoo.videocloud.godsees.MqttManager;
import com.sun.net.httpserver.HttpServer;

import net.renrira.videocloud.relaysign.LicenseManager;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import shadows.ShadowGodSees;
import standin.RelaySignServer;
import shadows.ShadowLocalServer;

/** The net service and camera sessions, called as the Flutter bridge calls QHVCNetGodSees and QHVCNet. */
@RunWith(RobolectricTestRunner.class)
public class QHVCNetGodSeesTest {
    private static final String SN = "sn1";
    private static final String SID = "session1";
    /**
     * Holds listener results in arrival order; the signalling test reads index 1, after the entry
     * that the service start adds.
     */
    private final List<String> events = new ArrayList<>();
    private Context context;

    @Before
    public void startService() {
        context = RuntimeEnvironment.getApplication();
        setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI");
        QHVCSdk.getInstance().init(new QHVCSdkConfig.Builder(context).setAppId("bid1").setAppVersion("1.0")
                .setMachineId("m1").setUserId("u1").build());
        HashMap<String, Object> params = new HashMap<>();
        params.put("qhvc_net_param_cache_size", 64);
        // startService must return true; the success listener records "started" and failures are
        // ignored.
        assertTrue(QHVCNetGodSees.startService(context, context.getCacheDir().getPath(), "device1", "bid1", params,
                new QHVCNetGodSees.OnGodSeesCompletionListener() {
                    public void onSuccess() {
                        events.add("started");
                    }

                    public void onFailed(int reason, String extra) {
                    }
                }));
    }

    @After
    public void stopService() {
        QHVCNetGodSees.stopService();
    }

    /** Robolectric's default network has no type name, which no device reports. */
    private void setNetwork(int type, String typeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
        // The type name field is set by reflection because the shadow factory takes no name.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean reached = false;
        // The assignment keeps the last result, so the final assert needs no extra call. It runs
        // up to 200 rounds of a looper idle and a 25 ms sleep, about 5 seconds.
        for (int i = 0; i < 200 && !(reached = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(reached);
    }

    @Test
    public void vodPlayUrlGoesThroughLocalServer() throws Exception {
        // Port 0 lets the system pick a free port, and the handler answers every request to /v.mp4
        // with the five bytes "video".
        HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/v.mp4", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("video".getBytes());
            exchange.close();
        });
        origin.start();
        try {
            String source = "http://127.0.0.1:" + origin.getAddress().getPort() + "/v.mp4";
            String url = QHVCNet.getPlayUrl("rid1", source);
            // The returned URL must point at the local server rather than the origin, and reading
            // it must still give the origin's body.
            assertTrue(url, url.contains("localserver") && !url.startsWith(source));
            try (InputStream in = new URL(url).openStream()) {
                assertEquals("video", new String(in.readAllBytes()));
            }
        } finally {
            // The origin is stopped in finally, so a failed assertion does not leave it bound.
            origin.stop(0);
        }
    }

    @Test
    public void sessionStopsAtRefusedRelayLicenceAndOldRuleSessionIsDestroyed() throws Exception {
        try (RelaySignServer server = new RelaySignServer()) {
            // Creating a session by product id needs a relay licence from the sign server, whose
            // refusal must reach onFailed as code 1 with its message.
            QHVCNetGodSees.createGodSeesSessionByProductId("product1", 1000L, 7, "productSign", SID, "u1", SN, 1,
                    QHVCNetGodSees.QHVC_NET_GODSEES_SESSION_TYPE_LIVE, new HashMap<>(),
                    new QHVCNetGodSees.OnCreateSessionCompletionListener<Integer>() {
                        public void onSuccess(Integer code) {
                            events.add("created");
                        }

                        public void onFailed(int code, String message) {
                            events.add(code + " " + message);
                        }
                    });
            waitFor(() -> events.contains("1 relay sign refused"));
        }
        assertFalse(events.contains("created"));
        // After the refusal, no licence is cached for these product values and this serial number.
        assertNull(LicenseManager.getInstance().getLicense(1000L, 7, "productSign", SN));

        // The call that takes a ready sign creates a record session with result 0, and a play URL
        // exists for it right away.
        assertEquals(0, QHVCNetGodSees.createGodSeesSession(SID, "m1", "sname", "u1", SN, 1, "sign",
                QHVCNetGodSees.QHVC_NET_GODSEES_SESSION_TYPE_RECORD, new HashMap<>()));
        assertNotNull(QHVCNetGodSees.getGodSeesPlayUrl(SID));
        // The destroy listener is set before the destroy call, and the session id arrives through
        // it later, so the test waits for it.
        QHVCNetGodSees.setOnGodSeesDestroyListener(SID, sid -> events.add("destroyed " + sid));
        assertEquals(0, QHVCNetGodSees.destroyGodSeesSession(SID));
        waitFor(() -> events.contains("destroyed " + SID));
    }

    @Test
    public void securityKeysDecryptSignallingAndMediaIsDecrypted() throws Exception {
        // Keys k1 to k3 are registered under indexes 1 to 3 for this serial number.
        assertEquals(0, QHVCNetGodSees.updateGodSeesVideoStreamSecurityKeys(SN, new int[]{1, 2, 3}, new String[]{"k1", "k2", "k3"}, 60));
        // The listener returns 0 when its add succeeds.
        QHVCNetGodSees.addOnGodSeesSignallingReceiveDataListener(msg -> events.add(msg) ? 0 : 1);
        // The payload is RC4-encrypted with k2 and Base64-encoded without line breaks, and index 2
        // in the JSON points at that key.
        String data = Base64.encodeToString(RC4.encry_RC4_byte("hello", "k2"), Base64.NO_WRAP);
        ShadowGodSees.callback().onTrackerMessage(SN, "{\"model\":\"app\",\"sn\":\"" + SN + "\",\"index\":2,\"algo\":1,\"data\":\"" + data + "\"}");
        // The listener must receive the message with its data field replaced by the plaintext.
        assertTrue(events.get(1), events.get(1).contains("\"data\":\"hello\""));
        // With these arguments, media decryption must return the third argument, 0x1234,
        // unchanged.
        assertEquals(0x1234L, QHVCNetGodSees.decryptGodSeesMediaDataWithSecretKey(1, SN, 0x1234L, 0x10L));
    }

    @Test
    public void networkChangeReachesLocalServerAndGodSees() throws Exception {
        // The shadow counters are static, so the test compares them with the values read before
        // the broadcasts.
        int clears = ShadowLocalServer.sDnsCacheClears;
        int reconnects = ShadowGodSees.sReconnects;
        // One broadcast goes out before and one after the switch from Wi-Fi to mobile; afterwards
        // both counters must have risen and precache must read 0.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        setNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE");
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLocalServer.sDnsCacheClears > clears);
        assertTrue(ShadowGodSees.sReconnects > reconnects);
        assertEquals(0, ShadowLocalServer.sPrecacheEnabled);
    }

    @Test
    public void deviceMessagesGoThroughMqttBroker() throws Exception {
        // An MQTT broker is started as a separate process on port 1883 from that fixed path.
        Process broker = new ProcessBuilder("/usr/sbin/mosquitto", "-p", "1883").start();
        MqttClient device = new MqttClient("tcp://127.0.0.1:1883", "device", new MemoryPersistence());
        try {
            // Connecting is retried until the broker accepts, because the process needs time to
            // start listening.
            waitFor(() -> {
                try {
                    device.connect();
                    return true;
                } catch (Exception e) {
                    return false;
                }
            });
            device.subscribe("bid1/" + SN + "/device", (topic, message) -> events.add("device got " + message));
            // The online message is published retained with QoS 1, so the app side receives it
            // even though it subscribes later.
            device.publish("bid1/" + SN + "/app", "{\"model\":\"netsdk\",\"cmd\":\"online\"}".getBytes(), 1, true);
            QHVCNetDevice.getInstance().internalSignalingInit(context, "bid1", SN, new QHVCNetDevice.OnMessageListener() {
                public void onNetSdkMessage(String topic, String msg) {
                    events.add("app got " + msg);
                }

                public void onRtcSdkMessage(String topic, String msg) {
                }

                public void onRtcInvitedMessage(String roomId, String uid, String inviteId, String appName, String appKey, String usign) {
                }
            });
            waitFor(() -> events.contains("app got {\"model\":\"netsdk\",\"cmd\":\"online\"}"));
            // Data sent from the app side must arrive on the device topic.
            assertEquals(0, QHVCNetDevice.getInstance().requestSignallingSendData(SN, "hello"));
            waitFor(() -> events.contains("device got hello"));
        } finally {
            // Cleanup runs even on failure: the manager is torn down, the device client is
            // disconnected and closed, and the broker process is killed.
            MqttManager.destory(context);
            device.disconnectForcibly();
            device.close();
            broker.destroy();
        }
    }
}

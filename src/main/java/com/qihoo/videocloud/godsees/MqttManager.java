/*
 * Keeps one shared MQTT connection for device signalling in static fields, guarded by the class
 * lock on every method that touches it. init builds an MqttHelper, stores the business id and
 * starts connecting. Subscriptions listen on "bid/sn/app", and sendData publishes to
 * "bid/sn/device" using the business id stored by init. create and destory disconnect and clear
 * the helper. Until init runs again after that, subscribing fails with "mqtt not init" and sending
 * returns NVDERR_MQTT_CONNECT_FAILED.
 */
package com.qihoo.videocloud.godsees;

import android.content.Context;
import android.util.Log;

import com.qihoo.videocloud.mqtt.MqttHelper;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

import java.util.UUID;

/**
 * Device signalling over MQTT (signalling mode 2): one connection per business id; a device's
 * messages arrive on "bid/sn/app" and messages to it go out on "bid/sn/device".
 */
public class MqttManager {
    private static final String TAG = "MqttManager";
    private static final String BROKER_URI = "tcp://mqtt.vcloud.example:1883";
    /**
     * QoS 1 is requested for every subscription and is reported when the broker's token carries no
     * granted level.
     */
    private static final int QOS = 1;
    private static MqttHelper sHelper;
    private static String sBusinessId;
    private static boolean sLog;

    public interface onSubscribeListener {
        void onSubscribeSucc(String topic, int grandQos);

        void onSubscribeFail(String topic, int grandQos, String msg);
    }

    /**
     * Despite its name, this only tears down. It starts an asynchronous disconnect and drops the
     * reference at once, so later calls see no helper without waiting for the disconnect to
     * finish.
     */
    public static synchronized void create() {
        if (sHelper != null) {
            sHelper.disconnect();
            sHelper = null;
        }
    }

    public static void enableLog(boolean enable) {
        sLog = enable;
    }

    /**
     * The client id is the business id plus a random UUID, so each init gets a distinct id. Only a
     * failure while building the client is caught here; connect failures come back later through
     * the same listener.
     */
    public static synchronized void init(Context context, String businessId, MqttHelper.MsgListener listener) {
        sBusinessId = businessId;
        try {
            sHelper = new MqttHelper(BROKER_URI, businessId + "_" + UUID.randomUUID(), listener);
            sHelper.connect();
        } catch (Exception e) {
            log("mqtt init failed: " + e.getMessage());
            sHelper = null;
            listener.onConnectFail(e);
        }
    }

    public static void requestSignAndSubcribeTopic(String businessId, String sn) {
        preRequestSignAndSubcribeTopic(businessId, sn, null);
    }

    /**
     * A null listener passes a null callback, so only the MsgListener given to init hears the
     * subscribe result. Subscribing uses the businessId argument, while sendData and unSubscribe
     * use the one stored by init.
     */
    public static synchronized void preRequestSignAndSubcribeTopic(String businessId, String sn, final onSubscribeListener listener) {
        final String topic = businessId + "/" + sn + "/app";
        if (sHelper == null) {
            if (listener != null) {
                listener.onSubscribeFail(topic, QOS, "mqtt not init");
            }
            return;
        }
        log("subscribe " + topic);
        sHelper.subscribe(topic, QOS, listener == null ? null : new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                int[] granted = token.getGrantedQos();
                listener.onSubscribeSucc(topic, granted != null && granted.length > 0 ? granted[0] : QOS);
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                listener.onSubscribeFail(topic, QOS, exception != null ? exception.getMessage() : "");
            }
        });
    }

    public static synchronized int sendData(String sn, String data) {
        if (sHelper == null || !sHelper.isConnected()) {
            return GodSees.NVDERR_MQTT_CONNECT_FAILED;
        }
        log("send to " + sn);
        // The MqttHelper code 0 maps to NVDERR_SUCCESS and 1 maps to NVDERR_FAILED. Success only
        // means the client took the message; delivery is reported later through
        // onDeliveryComplete.
        return sHelper.publish(sBusinessId + "/" + sn + "/device", data) == 0 ? GodSees.NVDERR_SUCCESS : GodSees.NVDERR_FAILED;
    }

    public static synchronized void unSubscribe(Context context, String sn) {
        if (sHelper != null) {
            sHelper.unsubscribe(sBusinessId + "/" + sn + "/app");
        }
    }

    public static synchronized void destory(Context context) {
        create();
    }

    private static void log(String msg) {
        if (sLog) {
            Log.i(TAG, msg);
        }
    }
}

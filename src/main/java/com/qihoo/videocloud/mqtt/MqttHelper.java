/*
 * Wraps one Paho MqttAsyncClient that uses in-memory persistence and forwards every event to the
 * single MsgListener. These events are connect, loss, message, delivery, subscribe, unsubscribe
 * and disconnect. The constructor only builds the client; connect must run before subscribe or
 * publish can succeed. subscribe can take an extra per-call callback, which runs after the
 * listener. disconnect always ends by closing the client, so a new MqttHelper is needed to connect
 * again.
 */
package com.qihoo.videocloud.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/**
 * One MQTT connection (Eclipse Paho) whose events all go to a MsgListener.
 */
public class MqttHelper {
    private final MqttAsyncClient mClient;
    private final MsgListener mListener;
    /**
     * This is the flag from the latest connectComplete. Subscribe results carry it so the listener
     * can tell whether a subscription was made after an automatic reconnect.
     */
    private boolean mReconnect;

    public interface MsgListener {
        void onConnectComplete(boolean isReconnect, String serverURI);

        void onConnectFail(Throwable throwable);

        void onConnectLost(String cause);

        void onDeliveryComplete(String topic, String message);

        void onDisconnect(boolean success, Throwable throwable);

        void onMessageArrived(String topic, String message);

        void onUnsubscribe(boolean success, String[] topics, String message);

        void onSubscribeSucc(boolean isReconnect, String topic, int grantedQos);

        void onSubscribeFail(boolean isReconnect, String topic, int grantedQos, String message);
    }

    /**
     * Exceptions from creating the client propagate to the caller; MqttManager.init catches them
     * and reports onConnectFail.
     */
    public MqttHelper(String serverUri, String clientId, MsgListener listener) throws Exception {
        mListener = listener;
        mClient = new MqttAsyncClient(serverUri, clientId, new MemoryPersistence());
        mClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                mReconnect = reconnect;
                mListener.onConnectComplete(reconnect, serverURI);
            }

            @Override
            public void connectionLost(Throwable cause) {
                mListener.onConnectLost(cause != null ? cause.getMessage() : "");
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                // The payload is decoded as UTF-8, which matches the encoding publish uses.
                mListener.onMessageArrived(topic, new String(message.getPayload(), StandardCharsets.UTF_8));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                String[] topics = token.getTopics();
                // The listener gets the token's first topic, or "" when the token has none. The
                // message argument is always "".
                mListener.onDeliveryComplete(topics != null && topics.length > 0 ? topics[0] : "", "");
            }
        });
    }

    public void connect() {
        MqttConnectOptions options = new MqttConnectOptions();
        // With automatic reconnect, connectComplete fires again with reconnect set to true. With a
        // clean session, the broker keeps no subscriptions across connections, so they must be
        // made again after a reconnect.
        options.setAutomaticReconnect(true);
        options.setCleanSession(true);
        try {
            mClient.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    mListener.onConnectFail(exception);
                }
            });
        } catch (Exception e) {
            mListener.onConnectFail(e);
        }
    }

    public boolean isConnected() {
        return mClient.isConnected();
    }

    /**
     * Each result reaches mListener first and then the optional callback. When subscribe throws,
     * the callback's onFailure gets a null token, so a callback must not rely on it.
     */
    public void subscribe(final String topic, final int qos, final IMqttActionListener callback) {
        try {
            mClient.subscribe(topic, qos, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    int[] granted = token.getGrantedQos();
                    // For example, asking for QoS 1 when the broker grants 0 reports 0; an empty
                    // grant array falls back to the requested level.
                    int grantedQos = granted != null && granted.length > 0 ? granted[0] : qos;
                    mListener.onSubscribeSucc(mReconnect, topic, grantedQos);
                    if (callback != null) {
                        callback.onSuccess(token);
                    }
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    // A failure reports the requested QoS, because nothing was granted.
                    mListener.onSubscribeFail(mReconnect, topic, qos, exception != null ? exception.getMessage() : "");
                    if (callback != null) {
                        callback.onFailure(token, exception);
                    }
                }
            });
        } catch (Exception e) {
            mListener.onSubscribeFail(mReconnect, topic, qos, e.getMessage());
            if (callback != null) {
                callback.onFailure(null, e);
            }
        }
    }

    public void unsubscribe(final String topic) {
        try {
            // Each outcome reports the topic as a one-element array, with success true only when
            // the broker acknowledges.
            mClient.unsubscribe(topic, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    mListener.onUnsubscribe(true, new String[]{topic}, "");
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    mListener.onUnsubscribe(false, new String[]{topic}, exception != null ? exception.getMessage() : "");
                }
            });
        } catch (Exception e) {
            mListener.onUnsubscribe(false, new String[]{topic}, e.getMessage());
        }
    }

    /** Returns 0 once the message is handed to the client, 1 otherwise. */
    public int publish(String topic, String data) {
        try {
            // The message is sent at QoS 1 and is not retained. Any exception, such as the client
            // being disconnected, turns into the return value 1.
            mClient.publish(topic, data.getBytes(StandardCharsets.UTF_8), 1, false);
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    public void disconnect() {
        try {
            // A successful disconnect, a failed one and a thrown exception each report
            // onDisconnect and then force-close the client.
            mClient.disconnect(null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    mListener.onDisconnect(true, null);
                    closeClient();
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    mListener.onDisconnect(false, exception);
                    closeClient();
                }
            });
        } catch (Exception e) {
            mListener.onDisconnect(false, e);
            closeClient();
        }
    }

    /**
     * Exceptions are swallowed so that closing from any disconnect path never throws back to the
     * caller.
     */
    private void closeClient() {
        try {
            mClient.close(true);
        } catch (Exception e) {
            // already closed
        }
    }
}

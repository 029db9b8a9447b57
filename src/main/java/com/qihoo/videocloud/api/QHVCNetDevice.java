/*
 * Receives signaling messages over MQTT for one device and sorts them into three callbacks on a
 * caller-supplied listener. A single shared instance holds a logging flag, and that flag is handed
 * to MqttManager only when internalSignalingInit runs. That method registers an MQTT listener, and
 * every connection completion then triggers a sign-and-subscribe for the API key and serial number
 * captured at init. Each arriving payload is parsed as JSON and routed by its "model" and "cmd"
 * fields. Outgoing data goes through requestSignallingSendData, which forwards to
 * MqttManager.sendData.
 */
package com.qihoo.videocloud.api;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.livecloud.tools.Logger;
import com.qihoo.videocloud.godsees.MqttManager;
import com.qihoo.videocloud.mqtt.MqttHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class QHVCNetDevice{

    private String TAG = QHVCNetDevice.class.getSimpleName();
    /**
     * This is read only inside internalSignalingInit, so enableLog must be called before init to
     * affect MQTT logging.
     */
    private boolean enable_log = false;
    /**
     * The holder idiom builds the instance on first getInstance call, and class-initialization
     * rules make that creation thread-safe.
     */
    private static class QHVCNetDeviceHolder {
        private static QHVCNetDevice instance = new QHVCNetDevice();
    }

    public static QHVCNetDevice getInstance() {
        return QHVCNetDeviceHolder.instance;
    }

    public void enableLog(boolean enable) {
        this.enable_log = enable;
    }

    public interface OnMessageListener {
        void onNetSdkMessage(String topic, String msg);
        void onRtcSdkMessage(String topic, String msg);
        void onRtcInvitedMessage(String roomId, String uid, String inviteId, String appName, String appKey, String usign);
    }

    /**
     * Always returns 0, whatever happens inside MqttManager; connection failures are only logged
     * by the callbacks below.
     */
    public int internalSignalingInit(Context context, final String apikey, final String sn, final OnMessageListener listener) {
        MqttManager.create();
        MqttManager.enableLog(enable_log);
        MqttManager.init(context, apikey, new MqttHelper.MsgListener() {

            @Override
            public void onSubscribeSucc(boolean s, String s1, int i) {
                Logger.i(TAG,
                        "ian, mqtt onSubscribeSucc, reconnect: " + s + " topic: " + s1 + " grandQos: " + i);
            }

            @Override
            public void onSubscribeFail(boolean s, String s1, int i, String s2) {
                Logger.i(TAG,
                        "ian, mqtt onSubscribeFail, reconnect: " + s + " topic: " + s1 + " grandQos: " + i + " msg: " + s2);
            }

            @Override
            public void onConnectLost(String s) {
                Logger.i(TAG, "ian, mqtt onConnectLost, cause: " + s);
            }

            @Override
            public void onMessageArrived(String topic, String nsg) {
                Logger.i(TAG, "ian, mqtt onMessageArrived, topic: " + topic + " content : " + nsg);

                // Empty or null payloads are dropped before JSON parsing.
                if (TextUtils.isEmpty(nsg)) {
                    return;
                }
                // getString throws JSONException when a key is missing, so an "rtcsdk" message
                // lacking any of the six fields reaches no listener method and is only logged.
                try {
                    JSONObject jsonObject = new JSONObject(nsg);
                    String model = jsonObject.getString("model");
                    if (TextUtils.equals(model, "rtcsdk")) {
                        String data = jsonObject.getString("data");
                        JSONObject dataObject = new JSONObject(data);

                        String cmd = dataObject.getString("cmd");
                        String uid = dataObject.getString("uid");
                        String room_id = dataObject.getString("room_id");

                        String appName = dataObject.getString("app_name");
                        String appId = dataObject.getString("appKey");
                        String usign = dataObject.getString("usign");

                        // For example, data {"cmd":"invite_join_room",...,"invite_id":"7"} calls
                        // onRtcInvitedMessage with the parsed fields, while any other cmd passes
                        // the whole raw message to onRtcSdkMessage.
                        if (!TextUtils.isEmpty(cmd) && cmd.equals("invite_join_room")) {
                            String inviteId = dataObject.getString("invite_id");
                            if (null != listener) {
                                listener.onRtcInvitedMessage(room_id, uid, inviteId, appName, appId, usign);
                            }
                        } else {
                            if (null != listener) {
                                listener.onRtcSdkMessage(topic, nsg);
                            }
                        }
                    } else {
                        if (null != listener) {
                            listener.onNetSdkMessage(topic, nsg);
                        }
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "mqtt on message receive. ex: " + e.getMessage());
                } catch (Throwable throwable) {
                    Logger.e(TAG, "mqtt on message receive. throwable: " + throwable.getMessage());
                }
            }

            @Override
            public void onDeliveryComplete(String topic, String s1) {
                Logger.i(TAG, "ian, mqtt onDeliveryComplete, topic: " + topic + " content: " + s1);
            }

            @Override
            public void onConnectFail(Throwable throwable) {
                String msg = "";
                if (throwable != null) {
                    msg = throwable.getMessage();
                }
                Logger.i(TAG, "ian, mqtt onConnectFail, : " + msg);
            }

            @Override
            public void onUnsubscribe(boolean b, String[] strings, String s) {
                Logger.i(TAG, "ian, mqtt onUnsubscribe, b: " + b + " s: " + s);
            }

            @Override
            public void onDisconnect(boolean b, Throwable throwable) {
                String msg = "";
                if (throwable != null) {
                    msg = throwable.getMessage();
                }
                Logger.i(TAG, "ian, mqtt onDisconnect, status: " + b + " throwable: " + msg);
            }

            @Override
            public void onConnectComplete(boolean b, String s) {
                Logger.i(TAG, "ian, mqtt onConnectComplete, reconnect: " + b + " uri : " + s);
                // Runs on every connection completion, whatever the boolean flag says, so the
                // subscription is requested again after each connection.
                MqttManager.requestSignAndSubcribeTopic(apikey, sn);
            }
        });
        return 0;
    }

    /**
     * Being synchronized on the singleton serializes sends made through this object; the return
     * value comes straight from MqttManager.sendData.
     */
    public synchronized int requestSignallingSendData(String sn, String data) {

        Logger.i(TAG, "[use internal signaling] requestSignallingSendData sn = " + sn  + "data = " + data);
        return MqttManager.sendData(sn, data);
    }
}

/*
 * Builds the form for an SMS-code request from the phone, from the scene and mode fixed at build
 * time, and from optional captcha or vt fields. It hands the form to a DataRequest, whose reply
 * goes to the RequestListener. The three shorter send overloads all call the four-argument one,
 * passing null for what they leave out. The Builder supplies defaults, so only a context is
 * required.
 */
package app.request.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.callback.RequestListener;
import app.callback.ResponseHandler;
import app.request.RequestConfig;
import app.request.response.DataResponse;
import app.request.response.VerifyResponse;

/**
 * Sends an SMS code to a phone (CommonAccount.sendSmsCodeNew) for a scene (type: 0 login, 1 find
 * password, 2 register, 5 bind, 12 complete the user info); a resend carries the last send's vt, or
 * the captcha id and answer. Like sms.sender.SmsCodeSender, 5010 (captcha needed) calls onFinish
 * and 5011 (captcha wrong) onStart; success gives the reply's vt through onVerifyResponse.
 */
public class SmsSender {
    private final Context context;
    private final RequestConfig config;
    private final String type;
    private final String mode;
    private final RequestListener listener;

    /**
     * Copies the builder's values into final fields, so changing the builder later does not change
     * this sender.
     */
    private SmsSender(Builder builder) {
        context = builder.context;
        config = builder.config;
        type = builder.type;
        mode = builder.mode;
        listener = builder.listener;
    }

    public void send(String phone) {
        send(phone, null, null, null);
    }

    public void send(String phone, String vt) {
        send(phone, null, null, vt);
    }

    public void send(String phone, String sc, String uc) {
        send(phone, sc, uc, null);
    }

    public void send(String phone, String sc, String uc, String vt) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", phone);
        // condition is always sent as "2", whatever the scene or mode.
        params.put("condition", "2");
        params.put("sms_scene", type);
        params.put("mode", mode);
        // uc is sent only together with a non-empty sc; an empty sc drops both, even when uc is
        // set.
        if (!TextUtils.isEmpty(sc)) {
            params.put("sc", sc);
            params.put("uc", uc);
        }
        // vt is independent of the captcha fields, so the four-argument form can send sc, uc and
        // vt together.
        if (!TextUtils.isEmpty(vt)) {
            params.put("vt", vt);
        }
        new DataRequest(context, config, new ResponseHandler() {
            @Override
            public void onData(DataResponse data) {
                VerifyResponse response = new VerifyResponse();
                response.parse(data.getRawJson());
                listener.onVerifyResponse(response);
            }

            @Override
            public void onResponse(int type, int errno, String message, DataResponse data) {
                if (errno == 5010) {
                    listener.onFinish();
                } else if (errno == 5011) {
                    listener.onStart();
                } else {
                    // Any errno other than the two captcha codes reaches onFailure with the
                    // request type unchanged.
                    listener.onFailure(type, errno, message);
                }
            }
        }).request("CommonAccount.sendSmsCodeNew", params, null);
    }

    public static final class Builder {
        private final Context context;
        /**
         * Defaults are the shared RequestConfig, scene "0" (login) and mode "0". The listener has
         * no default, and the reply handlers call it without a null check, so setListener must be
         * called before send.
         */
        private RequestConfig config = RequestConfig.getInstance();
        private String type = "0";
        private String mode = "0";
        private RequestListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setConfig(RequestConfig config) {
            this.config = config;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setMode(String mode) {
            this.mode = mode;
            return this;
        }

        public Builder setListener(RequestListener listener) {
            this.listener = listener;
            return this;
        }

        public SmsSender build() {
            return new SmsSender(this);
        }
    }
}

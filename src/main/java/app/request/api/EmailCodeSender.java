/*
 * Sends a code to an email address. A Builder collects the config, the method name, the code type
 * and the listener, and each send posts the email and the type as a new DataRequest. A successful
 * reply is handed to the listener unread, and any failure goes to its onFailure.
 */
package app.request.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.callback.DataCallback;
import app.callback.ResponseHandler;
import app.request.RequestConfig;
import app.request.response.DataResponse;

/** Sends a code to an email address through the given method (CommonAccount.sendCodeByEmail), type 1 find password, 2 register. */
public class EmailCodeSender {
    private final Context context;
    private final RequestConfig config;
    private final String action;
    private final String type;
    private final DataCallback listener;

    private EmailCodeSender(Builder builder) {
        context = builder.context;
        config = builder.config;
        action = builder.action;
        type = builder.type;
        listener = builder.listener;
    }

    public void send(String email) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        // The type is posted exactly as it was set on the Builder, for example "1" when the user
        // is finding a password.
        params.put("type", type);
        new DataRequest(context, config, new ResponseHandler() {
            @Override
            public void onData(DataResponse data) {
                // The whole DataResponse is passed on, so the caller reads any fields it needs.
                listener.onData(data);
            }

            @Override
            public void onResponse(int type, int errno, String message, DataResponse data) {
                // type is 10000 for a server error and 10002 for a transport or parse failure;
                // errno is the server's code, or the task's code such as 20107.
                listener.onFailure(type, errno, message);
            }
        }).request(action, params, null);
    }

    public static final class Builder {
        private final Context context;
        /**
         * The shared config is taken when the Builder is made, not at send time; setConfig
         * replaces it.
         */
        private RequestConfig config = RequestConfig.getInstance();
        private String action = "CommonAccount.sendCodeByEmail";
        private String type;
        private DataCallback listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setConfig(RequestConfig config) {
            this.config = config;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setListener(DataCallback listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The constructor copies every field, so changing the Builder later does not affect a
         * sender already built.
         */
        public EmailCodeSender build() {
            return new EmailCodeSender(this);
        }
    }
}

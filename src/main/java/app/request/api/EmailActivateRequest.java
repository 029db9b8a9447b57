/*
 * Asks the server to send the activation mail for an account again. Only the account is posted,
 * with no cookies, and the outcome goes to the StateListener.
 */
package app.request.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.callback.ResponseHandler;
import app.callback.StateListener;
import app.request.RequestConfig;
import app.request.response.DataResponse;

/**
 * Asks for the activation mail of an email account again (CommonAccount.sendActiveEmail); sent calls
 * onStart. The second argument (empty from its one caller) is not sent.
 */
public class EmailActivateRequest {
    private final Context context;
    private final RequestConfig config;
    private final StateListener listener;

    public EmailActivateRequest(Context context, RequestConfig config, StateListener listener) {
        this.context = context;
        this.config = config;
        this.listener = listener;
    }

    public void start(String account, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        new DataRequest(context, config, new ResponseHandler() {
            @Override
            public void onData(DataResponse data) {
                // A successful reply means only that the mail was requested; its data is not read.
                listener.onStart();
            }

            @Override
            public void onResponse(int type, int errno, String message, DataResponse data) {
                // type is 10000 for a server error and 10002 for a transport or parse failure,
                // both as DataRequest reports them.
                listener.onFailure(type, errno, message);
            }
        }).request("CommonAccount.sendActiveEmail", params, null);
    }
}

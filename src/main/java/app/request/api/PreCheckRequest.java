package app.request.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.callback.ResponseHandler;
import app.callback.StatusCallback;
import app.crypto.Md5Util;
import app.request.RequestConfig;
import app.request.response.DataResponse;

/**
 * The check of a new password for an account before it is set (registration, finding the password,
 * completing the user info): CommonAccount.checkWeakPwd with the password's md5; a weak one fails.
 */
public class PreCheckRequest {
    private final Context context;
    private final RequestConfig config;
    private final StatusCallback callback;

    public PreCheckRequest(Context context, RequestConfig config, StatusCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    public void execute(String account, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("pwd", Md5Util.md5(password));
        new DataRequest(context, config, new ResponseHandler() {
            @Override
            public void onData(DataResponse data) {
                callback.onSuccess();
            }

            @Override
            public void onResponse(int type, int errno, String message, DataResponse data) {
                callback.onFailure(type, errno, message);
            }
        }).request("CommonAccount.checkWeakPwd", params, null);
    }
}

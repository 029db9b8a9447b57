/*
 * Registers a new account by phone or by email. Each entry point puts its own fields into a new
 * map and then calls send, which adds the account and the md5 of the password and posts through
 * DataRequest. On success, the reply's "data" object becomes a TokenInfo through
 * LoginRequest.toTokenInfo, and the handler chooses the next step by errno.
 */
package app.request.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.callback.ProgressHandler;
import app.callback.ResponseHandler;
import app.crypto.Md5Util;
import app.request.RequestConfig;
import app.request.response.DataResponse;

/**
 * Registration by phone (with its SMS code) or by email (with its mail code and the captcha, when
 * one was shown); the new account comes back signed in. 5010 (captcha needed) calls onStart, 5011
 * (captcha wrong) onError, other errors (1106/1037 account exists, 1351 code wrong) onFailure.
 */
public class RegisterRequest {
    private final Context context;
    private final RequestConfig config;
    private final ProgressHandler handler;

    public RegisterRequest(Context context, RequestConfig config, ProgressHandler handler) {
        this.context = context;
        this.config = config;
        this.handler = handler;
    }

    public void register(String phone, String password, String smsCode, String headType, String fields) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("smscode", smsCode);
        params.put("head_type", headType);
        params.put("fields", fields);
        send("CommonAccount.regByMobile", phone, password, params);
    }

    public void registerByEmail(String email, String password, String sc, String uc, String emailCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sc", sc);
        params.put("uc", uc);
        params.put("emailcode", emailCode);
        send("CommonAccount.regByEmail", email, password, params);
    }

    private void send(String method, final String account, String password, Map<String, String> params) {
        // The account is put in after the caller's fields, so it replaces any "account" key
        // already there.
        params.put("account", account);
        // The password is sent only as its md5 hex, hashed the same way as in LoginRequest.login.
        params.put("password", Md5Util.md5(password));
        new DataRequest(context, config, new ResponseHandler() {
            @Override
            public void onData(DataResponse data) {
                // "data" is the reply key read for the user, and the account is passed as the uid
                // argument.
                handler.onTokenInfo(LoginRequest.toTokenInfo(data, "data", account));
            }

            @Override
            public void onResponse(int type, int errno, String message, DataResponse data) {
                // Only errno decides, whatever the type; for example, 1351 (code wrong) falls
                // through to onFailure.
                if (errno == 5010) {
                    handler.onStart();
                } else if (errno == 5011) {
                    handler.onError(type, errno, message);
                } else {
                    handler.onFailure(type, errno, message);
                }
            }
        }).request(method, params, null);
    }
}

package app.request.api;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.callback.AccountCallback;
import app.callback.MessageHandler;
import app.callback.ResponseHandler;
import app.crypto.Md5Util;
import app.model.TokenInfo;
import app.request.RequestConfig;
import app.request.response.DataResponse;
import app.request.response.UserInfoResponse;

/**
 * Sign-in: by name (or email, phone) and password, by phone and SMS code, or again with the Q and T
 * cookies of an earlier sign-in. The password goes as its md5. Server errors: 5010 (captcha
 * needed) calls onStart, 5011 (captcha wrong) onFinish, 20109 (email not activated) onCredentials,
 * 155000 onError; others onFailureDetail with the reply's errdetail. A re-login reports server errors
 * through onFailure and failed connections through onError.
 */
public class LoginRequest {
    private final Context context;
    private final RequestConfig config;
    private AccountCallback callback;
    private MessageHandler handler;

    public LoginRequest(Context context, RequestConfig config, AccountCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    public LoginRequest(Context context, RequestConfig config, MessageHandler handler) {
        this.context = context;
        this.config = config;
        this.handler = handler;
    }

    public void login(String account, String password, String sc, String uc, String headType,
                      String secType, String fields) {
        Map<String, String> params = params(account, sc, uc, headType, secType, fields);
        params.put("password", Md5Util.md5(password));
        send("CommonAccount.login", params, null, account);
    }

    public void loginBySms(String phone, String smsCode, String sc, String uc, String headType,
                           String secType, String fields) {
        Map<String, String> params = params(phone, sc, uc, headType, secType, fields);
        params.put("smscode", smsCode);
        send("CommonAccount.loginBySms", params, null, phone);
    }

    /** Signs in again with the Q and T of an earlier sign-in, e.g. after a password change or a phone bind. */
    public void login(String uid, String q, String t) {
        Map<String, String> cookies = new HashMap<String, String>();
        cookies.put("Q", q);
        cookies.put("T", t);
        send("UserIntf.getUserInfo", new HashMap<String, String>(), cookies, uid);
    }

    private static Map<String, String> params(String account, String sc, String uc, String headType,
                                              String secType, String fields) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("sc", sc);
        params.put("uc", uc);
        params.put("head_type", headType);
        params.put("sec_type", secType);
        params.put("fields", fields);
        return params;
    }

    /** The signed-in user of a reply, with Q and T from its cookies when the user object lacks them. */
    static TokenInfo toTokenInfo(DataResponse data, String key, String uid) {
        UserInfoResponse user = new UserInfoResponse(key);
        user.parse(data.getRawJson());
        user.fillFromParams(data.getHeaders());
        return user.toTokenInfo(uid);
    }

    private void send(String method, Map<String, String> params, Map<String, String> cookies, final String account) {
        new DataRequest(context, config, new ResponseHandler() {
            @Override
            public void onData(DataResponse data) {
                TokenInfo info = toTokenInfo(data, "data", account);
                if (callback != null) {
                    callback.onTokenInfo(info);
                } else {
                    handler.onTokenInfo(info);
                }
            }

            @Override
            public void onResponse(int type, int errno, String message, DataResponse data) {
                JSONObject detail = data == null ? null : data.errorDetail;
                if (handler != null && type == 10000) {
                    handler.onFailure(type, errno, message);
                } else if (handler != null) {
                    handler.onError(type, errno, message);
                } else if (errno == 5010) {
                    callback.onStart();
                } else if (errno == 5011) {
                    callback.onFinish();
                } else if (errno == 20109) {
                    callback.onCredentials(account, detail == null ? "" : detail.optString("url"));
                } else if (errno == 155000) {
                    callback.onError(type, message, detail);
                } else {
                    callback.onFailureDetail(type, errno, message, detail);
                }
            }
        }).request(method, params, cookies);
    }
}

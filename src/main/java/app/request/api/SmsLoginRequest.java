/*
 * Sends the phone number, with its country code in front, to the server for a check and reports
 * the result through the LoginCallback. A successful reply calls onSuccess; any failure calls
 * onFailure with the type, errno and message.
 */
package app.request.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.callback.LoginCallback;
import app.callback.ResponseHandler;
import app.request.RequestConfig;
import app.request.response.DataResponse;

/** The phone's check before an SMS login sends its code (CommonAccount.checkMobile). */
public class SmsLoginRequest {
    private final Context context;
    private final RequestConfig config;
    private final LoginCallback callback;

    public SmsLoginRequest(Context context, RequestConfig config, LoginCallback callback) {
        this.context = context;
        this.config = config;
        this.callback = callback;
    }

    public void request(String countryCode, String phone) {
        Map<String, String> params = new HashMap<String, String>();
        // The country code and the number are joined with no separator: country code "86" and
        // phone "1234567" give "861234567", so any plus sign must come from the caller.
        params.put("account", countryCode + phone);
        new DataRequest(context, config, new ResponseHandler() {
            @Override
            public void onData(DataResponse data) {
                callback.onSuccess();
            }

            @Override
            public void onResponse(int type, int errno, String message, DataResponse data) {
                callback.onFailure(type, errno, message);
            }
        }).request("CommonAccount.checkMobile", params, null);
    }
}

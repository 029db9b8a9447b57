/*
 * Sends one form POST per getRelaySign call through LCHttpPost. Product, machine and serial ids go
 * in form fields; the product signature, version, time and random number go in headers. A good
 * reply becomes a RelaySignData carrying the request's time, random number and product signature,
 * which LicenseManager.getLicense compares before reuse. Both transport failures and replies
 * without a usable signature go through deliver. deliver posts to the shared main-looper Handler,
 * so callbacks always run on the main thread, after deliver returns.
 */
package net.renrira.videocloud.relaysign;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.livecloud.network.HttpCallBack;
import com.qihoo.livecloud.network.LCHttpPost;
import com.qihoo.livecloud.network.LiveCloudHttpParam;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks the licence server for a device's relay signature (a device licence). Only a reply with
 * errno 0 and a signature counts; everything else is reported as a failure. Callbacks run on the
 * main looper.
 */
public class QHVCRelaySign {
    private static final String RELAY_SIGN_URL = "https://auth.vcloud.example/ApiAuth/getRelaySign";
    /**
     * Sent as the Auth-Ver header on every request.
     */
    private static final String AUTH_VERSION = "1.0";
    private static final QHVCRelaySign sInstance = new QHVCRelaySign();
    /**
     * Bound to the main looper, so delivered results run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailed(int errNo, String errMessage);
    }

    public static class RelaySignData {
        private final String sname;
        private final String sign;
        /**
         * Package-private so LicenseManager can match a stored signature against a new request's
         * values.
         */
        final long authTime;
        final int randomNum;
        final String productSign;

        RelaySignData(String sname, String sign, long authTime, int randomNum, String productSign) {
            this.sname = sname;
            this.sign = sign;
            this.authTime = authTime;
            this.randomNum = randomNum;
            this.productSign = productSign;
        }

        public String getSname() {
            return sname;
        }

        public String getSign() {
            return sign;
        }

        @Override
        public String toString() {
            // Leaves the signature itself out of the text.
            return "RelaySignData{sname=" + sname + "}";
        }
    }

    public static QHVCRelaySign getInstance() {
        return sInstance;
    }

    public void getRelaySign(String productId, String machineId, final String productSign, final int randomNum, final long authTime,
                             String serialNumber, final ResultCallback<RelaySignData> callback) {
        HashMap<String, String> postParams = new HashMap<String, String>();
        // Nulls become empty strings, so every form field and header is always sent.
        postParams.put("productid", productId == null ? "" : productId);
        postParams.put("mid", machineId == null ? "" : machineId);
        postParams.put("sn", serialNumber == null ? "" : serialNumber);
        HashMap<String, String> requestProperties = new HashMap<String, String>();
        requestProperties.put("Authorization", productSign == null ? "" : productSign);
        requestProperties.put("Auth-Ver", AUTH_VERSION);
        requestProperties.put("Auth-Time", String.valueOf(authTime));
        requestProperties.put("Rand-Num", String.valueOf(randomNum));
        LiveCloudHttpParam parameter = new LiveCloudHttpParam();
        parameter.setPostParameter(postParams);
        parameter.setRequestProperty(requestProperties);

        new LCHttpPost(RELAY_SIGN_URL, parameter, new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                // These defaults stand if parsing throws: errno -1 and the fixed message.
                int errno = -1;
                String errmsg = "invalid relay sign reply";
                RelaySignData data = null;
                try {
                    JSONObject reply = new JSONObject(result);
                    errno = reply.optInt("errno", -1);
                    // optString returns "" when errmsg is absent, which replaces the default
                    // message.
                    errmsg = reply.optString("errmsg");
                    JSONObject sign = reply.optJSONObject("data");
                    // Success needs errno 0, a data object and a non-empty sign; sname may be
                    // empty.
                    if (errno == 0 && sign != null && sign.optString("sign").length() > 0) {
                        data = new RelaySignData(sign.optString("sname"), sign.optString("sign"), authTime, randomNum, productSign);
                    }
                } catch (Throwable e) {
                    // Any parse error, including a reply that is not JSON, becomes errno -1.
                    errno = -1;
                }
                if (data != null) {
                    deliver(callback, data, 0, null);
                } else {
                    // errno 0 without a usable signature is reported as -1, so onFailed never gets
                    // 0 from a reply; {"errno":0,"data":{}} gives onFailed(-1, "").
                    deliver(callback, null, errno == 0 ? -1 : errno, errmsg);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                // Transport failures pass their code and message through unchanged.
                deliver(callback, null, code, message);
            }

            @Override
            public void onProgressAdd(int progress) {
            }
        }).post();
    }

    private void deliver(final ResultCallback<RelaySignData> callback, final RelaySignData data, final int code, final String message) {
        // With no callback, the result is dropped.
        if (callback == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    callback.onSuccess(data);
                } else {
                    callback.onFailed(code, message);
                }
            }
        });
    }
}

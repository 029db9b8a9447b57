/*
 * Encodes the parameter map as a form body, opens an HttpURLConnection, applies the extra headers,
 * sends the body and reads the reply. Every callback runs on the worker thread that post() starts,
 * so a caller that updates the UI must switch threads itself.
 */
package com.qihoo.livecloud.network;

import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.UrlSafeEncode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * An asynchronous form POST: post() sends the parameters on its own thread and hands the answer's
 * body to onSuccess for HTTP 200, to onFailed with the HTTP status otherwise, or with -1 when the
 * server cannot be reached.
 */
public class LCHttpPost {
    private static final String TAG = "LCHttpPost";
    private static final int TIMEOUT_MS = 15000;
    private final String mUrl;
    private final LiveCloudHttpParam mParam;
    private final HttpCallBack mCallBack;

    public LCHttpPost(String url, LiveCloudHttpParam param, HttpCallBack callBack) {
        mUrl = url;
        // A null param becomes an empty one, so the request then has an empty body and only the
        // default Content-Type.
        mParam = param != null ? param : new LiveCloudHttpParam();
        mCallBack = callBack;
    }

    public void post() {
        // Each call starts a new thread, so calling post() twice sends the request twice.
        new Thread(this::execute, TAG).start();
    }

    private void execute() {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : mParam.getPostParameter().entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // Keys and values are encoded separately, and a null value becomes an empty
                // string. For example, {a=1, b=null} gives a=1&b=, in the map's iteration order.
                body.append(UrlSafeEncode.encode(entry.getKey())).append('=')
                        .append(UrlSafeEncode.encode(entry.getValue() != null ? entry.getValue() : ""));
            }
            byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // These are applied after the default header, so a caller's own Content-Type replaces
            // it.
            for (Map.Entry<String, String> entry : mParam.getRequestProperty().entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            if (mCallBack != null) {
                // Progress is reported only once, as 100, after the whole body has been written.
                mCallBack.onProgressAdd(100);
            }
            int code = connection.getResponseCode();
            // Replies with status 400 or above are read from the error stream, which can be null;
            // read() turns null into an empty string.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String result = read(in);
            if (mCallBack != null) {
                // Only 200 counts as success; a reply of 204, for example, goes to onFailed with
                // its status and whatever body was read.
                if (code == HttpURLConnection.HTTP_OK) {
                    mCallBack.onSuccess(result);
                } else {
                    mCallBack.onFailed(code, result);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "post " + mUrl + " failed: " + e);
            if (mCallBack != null) {
                // -1 marks a failure with no usable status. An exception thrown by onSuccess
                // itself also ends up here, and the message reads "null" when the exception has
                // none.
                mCallBack.onFailed(-1, String.valueOf(e.getMessage()));
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8, whatever charset the reply declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}

package app.request;

import android.content.Context;
import android.text.TextUtils;

import app.net.util.SignUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * The account API's wire format: every request is a POST to https://&lt;host&gt;/api whose form fields
 * are the request's parameters, the common ones (method = the request's tag, appid, lang, ts, the
 * signer's extras) and sig, SignUtil's signature of all of them with the app key.
 */
public class UrlBuilder {
    private final RequestConfig config;

    public UrlBuilder(RequestConfig config) {
        this.config = config;
    }

    public URI buildUri() throws Exception {
        return new URI("https://" + config.getHost() + "/api");
    }

    public void addParams(Context context, String tag, Map<String, String> params) {
        params.put("method", tag);
        params.put("appid", config.getAppId());
        params.put("lang", RequestConfig.locale);
        params.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        ParamSigner signer = config.getSigner();
        Map<String, String> extras = signer == null ? null : signer.sign(tag);
        if (extras != null) {
            params.putAll(extras);
        }
    }

    public Map<String, String> buildHeaders(Map<String, String> params) {
        Map<String, String> fields = new HashMap<String, String>(params);
        fields.put("sig", SignUtil.sign(params, TextUtils.isEmpty(config.getAppKey()) ? "" : config.getAppKey()));
        return fields;
    }

    /** The reply's text as the server sent it; an empty reply reads as "". */
    public String parseResponse(Context context, String response) {
        return response == null ? "" : response;
    }
}

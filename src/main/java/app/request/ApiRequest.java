/*
 * Describes one API call identified by its path. Parameters added with addParam are copied into
 * the map BaseRequest builds when fillParams is called. getCookie builds a cookie value from the
 * optional Q/T credentials plus any extra name/value pairs. Setters return the same instance so
 * calls can be chained, and the path doubles as the request tag.
 */
package app.request;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 标准接口请求
 */

public class ApiRequest extends BaseRequest {
    private final String path;

    private Map<String, String> params;
    private HashMap<String, String> extras;
    private String qid;
    private String token;

    public ApiRequest(Context context, app.request.RequestConfig config, String path) {
        super(context, config);
        this.path = path;
    }

    public ApiRequest setCredentials(String qid, String token) {
        this.qid = qid;
        this.token = token;
        return this;
    }

    @Override
    protected void fillParams(Map<String, String> params) {
        if (this.params != null) {
            params.putAll(this.params);
        }
    }

    @Override
    public String getCookie() {
        // Credentials are added only when qid and token are both non-empty; e.g. qid "1", token
        // "x" and extra a=b give "Q=1;T=x;a=b", with extras in HashMap iteration order.
        StringBuffer cookieValue = new StringBuffer();
        if (!TextUtils.isEmpty(qid) && !TextUtils.isEmpty(token)) {
            appendPair(cookieValue, "Q", qid);
            appendPair(cookieValue, "T", token);
        }

        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                appendPair(cookieValue, entry.getKey(), entry.getValue());
            }
        }
        return cookieValue.toString();
    }

    private void appendPair(StringBuffer cookieValue, String name,
                            String value) {
        // The separator goes only between pairs, so the value never starts or ends with ';'.
        if (cookieValue.length() > 0) {
            cookieValue.append(";");
        }
        cookieValue.append(name).append("=").append(value);
    }

    public ApiRequest addParam(String key, String value) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put(key, value);
        return this;
    }

    public ApiRequest addExtra(String key, String value) {
        // Null or empty keys are skipped so no bare "=value" pair reaches the cookie.
        if (TextUtils.isEmpty(key)) return this;

        if (extras == null) {
            extras = new HashMap<String, String>();
        }
        extras.put(key, value);
        return this;
    }

    @Override
    public String getTag() {
        return path;
    }
}

/*
 * Base for requests that delegates URI building, header building and response parsing to a
 * UrlBuilder made from the given config. getHeaders collects the subclass's parameters through
 * fillParams, lets the UrlBuilder add its own entries for this request's tag, then turns the map
 * into headers.
 */
package app.request;

import android.content.Context;
import android.util.Log;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import app.net.http.RequestConfig;

public abstract class BaseRequest implements RequestConfig {
    protected final Context context;
    protected final UrlBuilder urlBuilder;

    public BaseRequest(Context context, app.request.RequestConfig config) {
        this.context = context;
        this.urlBuilder = new UrlBuilder(config);
    }

    @Override
    public String parseResponse(String response) {
        return urlBuilder.parseResponse(context, response);
    }

    protected abstract void fillParams(Map<String, String> params);

    @Override
    public URI getUri() {
        // Any failure building the URI is logged and null returned, so callers must handle a null return.
        try {
            return urlBuilder.buildUri();
        } catch (Exception e) {
            Log.e("BaseRequest", "Failed to build request URI", e);
        }
        return null;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh map on each call, so repeated calls never accumulate entries.
        Map<String, String> params = new HashMap<String, String>();
        fillParams(params);
        urlBuilder.addParams(context, getTag(), params);
        return urlBuilder.buildHeaders(params);
    }

}

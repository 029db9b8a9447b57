/*
 * Sends one account API method and passes the sorted reply to a ResponseHandler. The shorter
 * request overloads fill in defaults and end in the ResponseParser overload, which copies params
 * and cookies into an ApiRequest and runs a StringTask. The task's callbacks parse the text,
 * attach headers and cookies, and choose onData or onResponse by errno. Each call makes a new
 * ApiRequest and task, while all calls on one instance share the same handler.
 */
package app.request.api;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.callback.ResponseHandler;
import app.net.ApiClient.ResponseType;
import app.net.http.ApiException;
import app.net.task.StringTask;
import app.request.ApiRequest;
import app.request.RequestConfig;
import app.request.response.DataResponse;

/**
 * One call of an account API method: POSTs the method name and its parameters with the given
 * cookies (Q and T among them); errno 0 gives onData, a server error onResponse(10000, errno,
 * errmsg, reply), a transport or parse failure onResponse(10002, code, message, null). The reply
 * carries the response headers kept by name and the cookies the server set.
 */
public class DataRequest {
    /**
     * Turns the reply text into a DataResponse, or returns null when the text cannot be read; null
     * is reported as onResponse(10002, 20001, null, null).
     */
    public interface ResponseParser {
        DataResponse parse(String response);
    }

    private final Context context;
    private final RequestConfig config;
    private final ResponseHandler handler;

    public DataRequest(Context context, RequestConfig config, ResponseHandler handler) {
        this.context = context;
        this.config = config;
        this.handler = handler;
    }

    public void request(String method, Map<String, String> params, Map<String, String> cookies) {
        // Uses the defaults: no response headers are kept, the data is a JSON object, and there is
        // no data key.
        request(method, params, cookies, null, ResponseType.RESPONSE_JSONOBJECT, null);
    }

    public void request(String method, Map<String, String> params, Map<String, String> cookies,
                        List<String> headerNames, ResponseType type) {
        request(method, params, cookies, headerNames, type, null);
    }

    public void request(String method, Map<String, String> params, Map<String, String> cookies,
                        List<String> headerNames, final ResponseType type, final String dataKey) {
        request(method, params, cookies, headerNames, new ResponseParser() {
            @Override
            public DataResponse parse(String response) {
                // A null type falls back to a JSON object.
                DataResponse data = new DataResponse(type == null ? ResponseType.RESPONSE_JSONOBJECT : type);
                data.setDataKey(dataKey);
                // A failed parse gives null, which sends the reply down the 20001 path.
                return data.parse(response) ? data : null;
            }
        });
    }

    public void request(String method, Map<String, String> params, Map<String, String> cookies,
                        List<String> headerNames, final ResponseParser parser) {
        ApiRequest call = new ApiRequest(context, config, method);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                call.addParam(param.getKey(), param.getValue());
            }
        }
        if (cookies != null) {
            for (Map.Entry<String, String> cookie : cookies.entrySet()) {
                // Cookies go in as extras, kept apart from the form parameters added above.
                call.addExtra(cookie.getKey(), cookie.getValue());
            }
        }
        new StringTask(context, call, headerNames) {
            @Override
            protected void onSuccess(String result) {
                DataResponse data = parser.parse(result);
                if (data == null) {
                    handler.onResponse(10002, 20001, null, null);
                    return;
                }
                // Headers are copied first and cookies second into a new map, so a cookie with the
                // same name as a header replaces it.
                Map<String, String> headers = new HashMap<String, String>();
                if (getHeaders() != null) {
                    headers.putAll(getHeaders());
                }
                if (getCookies() != null) {
                    headers.putAll(getCookies());
                }
                data.setHeaders(headers);
                // Only errno 0 counts as success. For example, errno 5010 gives onResponse(10000,
                // 5010, errmsg, data), and data still carries errdetail and the headers.
                if (data.errorCode == 0) {
                    handler.onData(data);
                } else {
                    handler.onResponse(10000, data.errorCode, data.errorMessage, data);
                }
            }

            @Override
            public void onError(Exception ex) {
                // Any failure other than ApiException is given code 20107; getMessage may be null.
                int code = ex instanceof ApiException ? ((ApiException) ex).getCode() : 20107;
                handler.onResponse(10002, code, ex.getMessage(), null);
            }
        }.execute();
    }
}

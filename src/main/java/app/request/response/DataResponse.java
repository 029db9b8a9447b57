/*
 * Adds to the common error fields a payload read from a configurable key, "data" by default. The
 * ResponseType fixed at construction decides how that payload is read. Only string and JSON object
 * payloads are kept, and they are available through getStringData and getJsonData. Headers are
 * held for callers.
 */
package app.request.response;

import java.util.Map;

import org.json.JSONObject;

import app.net.ApiClient.ResponseType;

public class DataResponse extends ApiResponse {
    private JSONObject jsonData;
    private String stringData;
    private ResponseType responseType;

    private String dataKey = "data";

    private Map<String, String> headers;

    /**
     * Without an explicit type the payload is read as a JSON object.
     */
    public DataResponse() {
        this.responseType = ResponseType.RESPONSE_JSONOBJECT;
    }

    public DataResponse(ResponseType responseType) {
        this.responseType = responseType;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        if (json == null) {
            return;
        }

        json.optInt("consume");
        // responseType must be non-null here, since switching on a null enum throws
        // NullPointerException.
        switch (this.responseType) {
            case RESPONSE_BOOL:
                json.optBoolean(this.dataKey);
                break;
            case RESPONSE_STRING:
                this.stringData = json.optString(this.dataKey);
                break;
            case RESPONSE_INT:
                json.optInt(this.dataKey);
                break;
            case RESPONSE_JSONOBJECT:
                this.jsonData = json.optJSONObject(this.dataKey);
                break;
        }
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setParams(Map<String, String> params) {
    }

    /**
     * A null key keeps the previous one; the key only matters if set before parse runs.
     */
    public void setDataKey(String dataKey) {
        if (dataKey != null) {
            this.dataKey = dataKey;
        }
    }

    public JSONObject getJsonData() {
        return jsonData;
    }

    public String getStringData() {
        return stringData;
    }
}

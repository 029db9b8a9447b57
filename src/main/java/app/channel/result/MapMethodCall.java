/*
 * Represents a call whose arguments come as a plain map and whose outcome is captured locally
 * instead of being sent straight away. Handlers write into the MapResult returned by getResult.
 * The owner then reads it back, either replying with the stored error through a Flutter result or
 * adding a result or error map to a response list. A call flagged noResult adds nothing to that
 * list.
 */
package app.channel.result;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapMethodCall extends MethodCall {
    final Map<String, Object> arguments;
    final boolean noResult;
    final MapResult result = new MapResult();

    public MapMethodCall(Map<String, Object> arguments, boolean noResult) {
        this.arguments = arguments;
        this.noResult = noResult;
    }

    @Override
    public <T> T get(String key) {
        // An unchecked cast: a missing key yields null, and a value of the wrong type fails only
        // where the caller uses it.
        return (T) this.arguments.get(key);
    }

    /**
     * Sends whatever error fields are stored; if error was never called on the MapResult, all
     * three are null.
     */
    public void sendError(MethodChannel.Result reply) {
        MapResult mapResult = this.result;
        reply.error(mapResult.errorCode, mapResult.errorMessage, mapResult.errorDetails);
    }

    public void appendError(List<Map<String, Object>> responses) {
        if (!isNoResult()) {
            responses.add(errorMap());
        }
    }

    public void appendResult(List<Map<String, Object>> responses) {
        if (!isNoResult()) {
            responses.add(resultMap());
        }
    }

    @Override
    public boolean isNoResult() {
        return this.noResult;
    }

    @Override
    public MethodResult getResult() {
        return this.result;
    }

    public String methodName() {
        return (String) this.arguments.get("method");
    }

    /**
     * Builds {"error": {"code", "message", "data"}} from the stored error fields.
     */
    public Map<String, Object> errorMap() {
        Map<String, Object> response = new HashMap<>();
        Map<String, Object> err = new HashMap<>();
        err.put("code", this.result.errorCode);
        err.put("message", this.result.errorMessage);
        err.put("data", this.result.errorDetails);
        response.put("error", err);
        return response;
    }

    /**
     * Builds {"result": value}; the value stays null if success was never called.
     */
    public Map<String, Object> resultMap() {
        Map<String, Object> response = new HashMap<>();
        response.put("result", this.result.value);
        return response;
    }

    /**
     * success and error write separate fields, so calling both leaves both set; the owner chooses
     * which map to build.
     */
    public class MapResult implements MethodResult {
        Object errorDetails;
        String errorCode;
        String errorMessage;
        Object value;

        @Override // app.channel.result.MethodResult
        public void success(Object o) {
            this.value = o;
        }

        @Override // app.channel.result.MethodResult
        public void error(String errorCode2, String errorMessage2, Object errorDetails2) {
            this.errorCode = errorCode2;
            this.errorMessage = errorMessage2;
            this.errorDetails = errorDetails2;
        }
    }
}

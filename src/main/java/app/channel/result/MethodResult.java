package app.channel.result;

/**
 * The answer to a MethodCall: a value or an error.
 */
public interface MethodResult {

    void success(Object o);

    void error(String errorCode, String errorMessage, Object errorDetails);
}

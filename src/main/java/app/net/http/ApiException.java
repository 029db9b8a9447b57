/*
 * Checked exception that carries a numeric error code beside its message, so callers can tell
 * kinds of failure apart, such as 20105 for a non-200 response.
 */
package app.net.http;

public class ApiException extends Exception {
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiException(int code, String message, Throwable t) {
        super(message, t);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

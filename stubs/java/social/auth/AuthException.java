package social.auth;

/** Stand-in for the social-login SDK's error: its type (30000 = the platform's app), code and message. */
public class AuthException extends Exception {
    private final int errorType;
    private final int errorCode;

    public AuthException(int errorType, int errorCode, String message) {
        super(message);
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    public int getErrorType() {
        return errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

/*
 * Receives a login error as a top-level code, the underlying auth error code and its message.
 */
package login.callback;

public interface LoginErrorListener {
    public void onError(int code, int subCode, String message);
}

/*
 * Reports a login's start, its success, or a failure with an error code, retry value and message.
 */
package app.callback;

public interface LoginCallback {
	public void onStart();

	public void onSuccess();
	
	public void onFailure(int errCode, int retry, String errMsg);
}

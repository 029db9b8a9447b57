/*
 * Reports plain success, or failure with a type, error code and message.
 */
package app.callback;

public interface StatusCallback {
	
	public void onSuccess();
	
	public void onFailure(int type, int errCode, String errMsg);
}

/*
 * Reports that an operation started, or that it failed with a type, code and reason.
 */
package app.callback;

public interface StateListener {
	public void onStart();

	public void onFailure(int type, int errCode, String reason);
}

/*
 * Callbacks for a verification request: start and finish signals, a failure, or a parsed
 * VerifyResponse.
 */
package app.callback;

import app.request.response.VerifyResponse;

public interface RequestListener {
	public void onStart();

	public void onFailure(int type, int errCode, String reason);

	public void onVerifyResponse(VerifyResponse response);

	public void onFinish();
}

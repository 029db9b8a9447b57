/*
 * Receives either a parsed DataResponse or a failure type, error code and reason.
 */
package app.callback;

import app.request.response.DataResponse;

public interface DataCallback {
	public void onData(DataResponse result);

	public void onFailure(int type, int errCode, String reason);
}

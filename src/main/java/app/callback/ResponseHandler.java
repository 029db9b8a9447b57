/*
 * Receives a DataResponse alone, or together with the execution type, error code and URL.
 */
package app.callback;

import app.request.response.DataResponse;

public interface ResponseHandler {
	public void onData(DataResponse data);

	public void onResponse(int excuteType, int errCode, String url,
			DataResponse data);
}

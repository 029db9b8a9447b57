/*
 * Reports an operation's start, then a failure, an error or the resulting TokenInfo.
 */
package app.callback;

import app.model.TokenInfo;

public interface ProgressHandler {
	public void onStart();

	public void onFailure(int type, int errCode, String reason);

	public void onError(int type, int errCode, String reason);

	public void onTokenInfo(TokenInfo tokenInfo);
}

/*
 * Receives a request's outcome as a TokenInfo, a failure or an error; onMessage is marked
 * deprecated.
 */
package app.callback;

import app.model.TokenInfo;

public interface MessageHandler {
	@Deprecated
	public void onMessage(String message);
	
	public void onFailure(int type, int errCode, String reason);
	
	public void onError(int type, int errCode, String reason);
	
	public void onTokenInfo(TokenInfo tokenInfo);
}

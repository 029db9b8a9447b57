/*
 * Callback for an account operation, reporting start and finish, failures or errors with JSON
 * detail, and the result as a TokenInfo or as username and token.
 */
package app.callback;

import app.model.TokenInfo;

import org.json.JSONObject;

public interface AccountCallback {
    public void onStart();

    public void onFailureDetail(int type, int errCode, String errMsg,
                                JSONObject detail);

    public void onError(int type, String url, JSONObject detail);

    public void onTokenInfo(TokenInfo tokenInfo);

    public void onCredentials(String username, String token);

    public void onFinish();
}

/*
 * Parses a login response. After the base DataResponse parsing, it reads access_token from the
 * token_info object and builds a UserInfoResponse from the same JSON. getUserInfo later converts
 * that response to a TokenInfo.
 */
package login.userinfo;

import app.model.TokenInfo;
import app.request.response.DataResponse;
import app.request.response.UserInfoResponse;

import org.json.JSONObject;

public class LoginTokenResult extends DataResponse {

	private String accessToken;
	private UserInfoResponse userInfoRequest;

	@Override
	public void parseJson(JSONObject jsonObject) {
		super.parseJson(jsonObject);
		// With a null object, accessToken stays null and no user info response is built, so
		// getUserInfo returns null.
		if (jsonObject == null) return;
		
		JSONObject tokenInfo = jsonObject.optJSONObject("token_info");
		if (tokenInfo != null) {
			accessToken = tokenInfo.optString("access_token");
			String openId = tokenInfo.optString("openid");
		}
		
		
		userInfoRequest = new UserInfoResponse("user");
		userInfoRequest.parseJson(jsonObject);
		if (userInfoRequest != null) {
			// The response headers are passed to fillFromParams only when the user info parsed
			// with errorCode 0.
			if (userInfoRequest.errorCode == 0) {
				userInfoRequest.fillFromParams(getHeaders());
			}
		}
		
		boolean must = jsonObject.optBoolean("must", false);
	}
	
	public String getAccessToken() {
		return accessToken;
	}
	
	public TokenInfo getUserInfo() {
		if (userInfoRequest != null) {
			TokenInfo tokenInfo = userInfoRequest.toTokenInfo("");
			return tokenInfo;
		}
		return null;
	}
}

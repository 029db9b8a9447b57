/*
 * Adds to the common error fields the verification token from the vt field, an empty string when
 * vt is missing.
 */
package app.request.response;

import org.json.JSONObject;

public class VerifyResponse extends ApiResponse {
	public String verifyToken;

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		if (json == null) {
			return;
		}

		json.optInt("consume");
		json.optBoolean("data");
		json.optString("safemobile");
		verifyToken = json.optString("vt");
	}
}

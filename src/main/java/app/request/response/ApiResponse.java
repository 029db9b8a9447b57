/*
 * Reads the common errno, errmsg and errdetail fields of a JSON reply; missing fields give 0, an
 * empty string and null respectively.
 */
package app.request.response;

import org.json.JSONObject;

/**
 * 标准接口返回结果
 */

public class ApiResponse extends JsonResponse {
	public int errorCode;
	public String errorMessage;
	public JSONObject errorDetail;

	@Override
	public void parseJson(JSONObject json) {
		if (json == null) {
			return;
		}

		errorCode = json.optInt("errno");
		json.optString("errno");
		errorMessage = json.optString("errmsg");
		errorDetail = json.optJSONObject("errdetail");
	}
}

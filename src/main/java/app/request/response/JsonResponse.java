/*
 * Template for JSON replies: parse keeps the raw text even when it is invalid. When the text is a
 * valid JSON object, parse hands it to the subclass's parseJson and returns true; otherwise it
 * returns false without calling parseJson.
 */
package app.request.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON封包
 */

public abstract class JsonResponse {
	private String rawJson;

	public String getRawJson() {
		return rawJson;
	}

	public abstract void parseJson(JSONObject json);

	public final boolean parse(String contents) {
		this.rawJson = contents;

		JSONObject json = null;
		try {
			json = new JSONObject(contents);
		} catch (JSONException e) {
		}

		if (json == null) {
			return false;
		} else {
			parseJson(json);
			return true;
		}
	}
}

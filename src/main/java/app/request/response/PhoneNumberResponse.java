/*
 * Reads a phone entry's zone and number; both stay null for a null object and become empty strings
 * when a field is absent.
 */
package app.request.response;

import org.json.JSONObject;

/**
 * 手机区号
 */
public class PhoneNumberResponse extends JsonResponse {
    public String zone, number;

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }

        this.zone = json.optString("zone");
        this.number = json.optString("number");
    }
}

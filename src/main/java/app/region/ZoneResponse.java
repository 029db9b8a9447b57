/*
 * Parses a JSON object into a shared key and a list of zone items, and each item carries that key.
 */
package app.region;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneResponse {
    List<ZoneItem> zones = new ArrayList<>();
    String key;

    public List<ZoneItem> getZones() {
        return zones;
    }

    public void parse(JSONObject json) throws JSONException {
        // Clearing first makes each parse replace the list rather than append; a JSONException
        // partway through leaves a partial list.
        zones.clear();
        key = json.getString("key");
        JSONArray jsonArray = json.getJSONArray("datas");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            zones.add(new ZoneItem(obj.getString("state"), obj.getString("zone"), obj.getString("pattern"), key));
        }
    }

    public String getKey() {
        return key;
    }
}

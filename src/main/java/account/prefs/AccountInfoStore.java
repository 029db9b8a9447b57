/*
 * Persists one ClientInfo as a JSON string through PrefStore. save runs serialize, which writes
 * the package name under "pn" and the zone's fields under "n", "c", "p" and "g". load runs
 * deserialize, which rebuilds a ClientInfo from those same keys. When a ClientInfo has no zone,
 * the zone captured at construction is written in its place.
 */
package account.prefs;

import android.content.Context;

import app.region.ZoneItem;
import accounts.dialog.error.CountryInfoStore;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoStore extends PrefStore<ClientInfo> {
    /**
     * Fetched once in the constructor and read only by serialize, as the substitute for a
     * ClientInfo whose country is null.
     */
    private ZoneItem defaultCountry;

    public AccountInfoStore(Context context) {
        super(context, "51b8c1d9da264643206fbf9e400330bf");
        defaultCountry = CountryInfoStore.getDefaultCountry(context);
    }

    /**
     * optString gives "" for a missing key, and the catch also maps any exception to "". A record
     * that lacks some keys therefore yields empty fields instead of failing.
     */
    private String getJsonString(JSONObject js, String k) {
        try {
            return js.optString(k);
        } catch (Exception e) {
            return "";
        }
    }

    private void putJsonString(JSONObject js, String k, String v) {
        try {
            js.put(k, v);
        } catch (JSONException e) {
        }
    }

    @Override
    protected ClientInfo deserialize(String string) {
        try {
            // Only text that is not valid JSON reaches the catch, which makes load return null;
            // missing keys still produce a ClientInfo.
            JSONObject js = new JSONObject(string);
            String packageName = getJsonString(js, "pn");
            // The keys n, c, p and g are the same ones serialize fills from getState, getZone,
            // getPattern and getKey, so a saved record round-trips through load.
            ZoneItem zone = new ZoneItem(getJsonString(js, "n"),
                    getJsonString(js, "c"),
                    getJsonString(js, "p"),
                    getJsonString(js, "g"));
            return new ClientInfo(packageName, zone);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected String serialize(ClientInfo object) {
        JSONObject js = new JSONObject();
        putJsonString(js, "pn", object.getPackageName());
        ZoneItem zone = object.getCountry();
        if (zone == null) {
            zone = defaultCountry;
        }
        putJsonString(js, "n", zone.getState());
        putJsonString(js, "c", zone.getZone());
        putJsonString(js, "p", zone.getPattern());
        putJsonString(js, "g", zone.getKey());
        return js.toString();
    }

    @Override
    protected String getKey() {
        return "6989aaa88295a520d5effbd555bf5545";
    }
}

/*
 * Holds a signed-in account and converts it to JSON and back with the keys uid, qid, q, t, sso and
 * extras. A Parcel carries it as that JSON in one string, so writeToParcel and CREATOR rely on
 * toJson and the JSON constructor agreeing on those keys. The extras are read and written only as
 * strings.
 */
package app;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in account: its ids, its Q and T cookies and the user's details (TokenInfo's bundle keys).
 */
public class Account implements Parcelable {
    public String userId;
    public String qid;
    public String qCookie;
    public String tCookie;
    public boolean isSso;
    public Bundle extras;

    public Account(String userId, String qid, String qCookie, String tCookie, boolean isSso, Bundle extras) {
        this.userId = userId;
        this.qid = qid;
        this.qCookie = qCookie;
        this.tCookie = tCookie;
        this.isSso = isSso;
        // A null bundle becomes an empty one, so getUsername, getAvatarUrl and toJson never meet a
        // null extras.
        this.extras = extras == null ? new Bundle() : extras;
    }

    public Account(JSONObject json) {
        // Missing keys leave the ids and cookies null and sso false; the empty bundle passed here
        // is the one filled below.
        this(json.optString("uid", null), json.optString("qid", null), json.optString("q", null),
                json.optString("t", null), json.optBoolean("sso"), new Bundle());
        JSONObject info = json.optJSONObject("extras");
        if (info != null) {
            for (java.util.Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString stores every extras value as text, so a number such as 5 is read back
                // as "5".
                extras.putString(key, info.optString(key, null));
            }
        }
    }

    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", userId).put("qid", qid).put("q", qCookie).put("t", tCookie).put("sso", isSso);
            JSONObject info = new JSONObject();
            for (String key : extras.keySet()) {
                // JSONObject.put with a null value removes the key, so an extra that is not a
                // string is left out of the JSON.
                info.put(key, extras.getString(key));
            }
            return json.put("extras", info);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getUsername() {
        return extras.getString("key_username");
    }

    public String getAvatarUrl() {
        return extras.getString("key_avatorurl");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson().toString());
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            try {
                // The parcel holds the single string that writeToParcel wrote; text that is not
                // JSON yields a null account.
                return new Account(new JSONObject(in.readString()));
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}

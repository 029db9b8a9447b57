/*
 * Holds one style entry, an id, a type and a value, read from a JSON object. fromJson uses
 * optString, so missing keys become empty strings.
 */
package app.resources.style;

import android.text.TextUtils;

import org.json.JSONObject;

public class StyleItem {
    private String styleId;
    private String type;
    private String value;

    public static StyleItem fromJson(JSONObject style) {
        StyleItem ret = new StyleItem();
        ret.styleId = style.optString("id");
        ret.type = style.optString("type");
        ret.value = style.optString("value");
        return ret;
    }

    public String getId() {
        return this.styleId;
    }

    public void setId(String id) {
        this.styleId = id;
    }

    public String getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isEmpty() {
        // Both type and value are required. A fallback item built by StyleManager has null fields
        // and counts as empty.
        return TextUtils.isEmpty(this.type) || TextUtils.isEmpty(this.value);
    }
}

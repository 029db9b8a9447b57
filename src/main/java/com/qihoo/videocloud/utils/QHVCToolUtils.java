/*
 * Converts between JSONObject and its text, returning null for a null object or text that fails to
 * parse.
 */
package com.qihoo.videocloud.utils;

import org.json.JSONObject;

public class QHVCToolUtils {
    public static String jsonObjectConvertToString(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        return jsonObject.toString();
    }

    public static JSONObject stringConvertToJSONObject(String string) {
        try {
            return new JSONObject(string);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

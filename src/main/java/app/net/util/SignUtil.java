/*
 * Builds an MD5 signature over a map of request parameters followed by a secret key.
 */
package app.net.util;

import android.text.TextUtils;

import app.crypto.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class SignUtil {
	public static String sign(Map<String, String> params, String signKey) {
        ArrayList<String> list = new ArrayList<>();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // Empty and null values both become an empty value after the equals sign.
            if (TextUtils.isEmpty(value)) {
                list.add(String.format("%s=%s", key, ""));
            } else {
                list.add(String.format("%s=%s", key, value));
            }
        }

        // Sorting the whole key=value strings fixes their order regardless of how the map
        // iterates. Example: {b=2, a=null} with key K gives the entries a= and b=2, the string
        // a=b=2K, and then its MD5.
        Collections.sort(list);
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            sb.append(s);
        }

        sb.append(signKey);
        return Md5Util.md5(sb.toString());
    }
}

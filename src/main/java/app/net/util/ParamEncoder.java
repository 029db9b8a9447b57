/*
 * Joins a parameter map into a form-encoded body in the map's own iteration order,
 * percent-encoding each key and value in the given charset.
 */
package app.net.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/** Form encoding (application/x-www-form-urlencoded) of a request's parameters. */
public class ParamEncoder {
    public static String encode(Map<String, String> params, String charset) {
        StringBuilder sb = new StringBuilder();
        // Null params give "", and so does an empty map, because the loop adds nothing.
        if (params == null) return "";
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                // A null value is sent as empty, so {a=null} encodes as "a=".
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), charset)).append('=').append(URLEncoder.encode(value, charset));
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name becomes an unchecked exception.
            throw new IllegalArgumentException(e);
        }
        return sb.toString();
    }
}

package accounts.dialog.error;

import android.text.TextUtils;

import java.util.HashMap;

public class UrlUtils {
	/**
	 * Requires the target marker and an http or https i.360.cn prefix.
	 */
	public static boolean isShareUrl(String url) {
		if (TextUtils.isEmpty(url))
			return false;

		return url.contains("target=qucmsec") && (url.startsWith("http://i.360.cn") || url.startsWith("https://i.360.cn"));
	}

	public static HashMap<String, String> parseQueryParams(String url) {
		// A url with no "?" makes indexOf return -1, so the whole url is parsed as the query.
		String query = url.substring(url.indexOf("?") + 1);
		if (TextUtils.isEmpty(query))
			return null;

		HashMap<String, String> map = new HashMap<String, String>();
		String[] param = query.split("[&]");
		for (String p : param) {
			String[] key_values = p.split("[=]");
			int len = key_values.length;
			// Only the part between the first and second "=" is kept as the value; a bare key maps
			// to "".
			if (len > 1) {
				map.put(key_values[0], key_values[1]);
			} else if (!"".equals(key_values[0])) {
				map.put(key_values[0], "");
			}
		}
		return map;
	}
}

package accounts.dialog.error;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class UrlUtils {
	/**
	 * Requires the target marker, the http or https scheme and the exact host i.360.cn.
	 */
	public static boolean isShareUrl(String url) {
		if (TextUtils.isEmpty(url))
			return false;

		Uri uri = Uri.parse(url);
		return url.contains("target=qucmsec") && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
				&& "i.360.cn".equals(uri.getHost());
	}

	public static HashMap<String, String> parseQueryParams(String url) {
		// A url with no "?" makes indexOf return -1, so the whole url is parsed as the query.
		String query = url.substring(url.indexOf("?") + 1);
		if (TextUtils.isEmpty(query))
			return null;

		HashMap<String, String> map = new HashMap<String, String>();
		String[] param = query.split("[&]");
		for (String p : param) {
			String[] key_values = p.split("[=]", 2);
			int len = key_values.length;
			// Everything after the first "=" is kept as the value; a bare key maps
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

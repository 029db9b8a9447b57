/*
 * Builds a cache key from the URL's last path segment, adding "_circle" for circle crops; an empty
 * URL gives null.
 */
package app.image;

import android.text.TextUtils;

public class CacheKeyUtils {
    public static String getCacheKey(String url, boolean circle) {
        if (TextUtils.isEmpty(url)) return null;
        String md5 = url;
        md5 = md5.substring(md5.lastIndexOf("/") + 1, md5.length());
        if (circle) {
            md5 += "_circle";
        }
        return md5;
    }
}

package com.qihoo.livecloud.tools;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL encoding (UTF-8) of a value put into a URL, and its decoding; a value that cannot be coded
 * is returned as it is.
 */
public class UrlSafeEncode {
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    public static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}

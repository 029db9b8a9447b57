/*
 * Helpers that read parts of an HTTP response: cookie pairs from set-cookie headers, the full body
 * of a stream, and the header fields. parseCookies and readHeaders return null for a null
 * connection. readBytes returns null when reading fails.
 */
package app.net.util;

import app.crypto.IoUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionUtil {
    public static Map<String, String> parseCookies(HttpURLConnection conn) {
        if (conn == null) {
            return null;
        }
        Map<String, String> cookieMaps = new HashMap<String, String>();
        List<String>  cookies = conn.getHeaderFields().get("set-cookie");
        if (cookies != null) {
            for (String cookie : cookies) {
                // Example: "sid=abc; Path=/" gives key sid and value abc; without a semicolon the
                // value runs to the end of the string, and a repeated name keeps its last value.
                String k = cookie.substring(0, cookie.indexOf("="));
                int end = cookie.indexOf(";");
                String v = cookie.substring(cookie.indexOf("=") + 1, end < 0 ? cookie.length() : end);
                cookieMaps.put(k, v);
            }
        }
        return cookieMaps;
    }
    
    public static byte[] readBytes(InputStream inputStream) {
        byte[] bytes = null;
        BufferedInputStream in = new BufferedInputStream(inputStream);
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        BufferedOutputStream out = new BufferedOutputStream(byteOut);
        byte[] buffer = new byte[1024];
        try {
        	int len;
            // Copies the stream in 1024-byte chunks until read reports no more bytes.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
            // Reached only after the whole stream is copied, so a read error returns null rather
            // than a partial body.
            bytes = byteOut.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(out);
            IoUtil.close(byteOut);
            // Closing the buffered wrapper also closes the response stream that was passed in.
            IoUtil.close(in);
        }

        return bytes;
    }

    public static Map<String, String> readHeaders(HttpURLConnection conn) {
        if (conn == null) {
            return null;
        }
        // getHeaderFields counts distinct names, while the indexed fields list each occurrence, so
        // the loop also goes on while a field exists beyond that count.
        int fieldNum = conn.getHeaderFields().size();
        Map<String, String> headers = new HashMap<String, String>();
        for (int i = 0; i < fieldNum || conn.getHeaderField(i) != null; i++) {
            // A name seen more than once keeps its last value.
            headers.put(conn.getHeaderFieldKey(i), conn.getHeaderField(i));
        }
        // An empty map becomes null, which copyResponseHeaders checks for before use.
        return headers.isEmpty() ? null : headers;
    }
}

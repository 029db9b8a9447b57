/*
 * Closes a stream or an HTTP connection without throwing, and accepts null.
 */
package app.crypto;

import java.io.Closeable;
import java.net.HttpURLConnection;

/** Closes quietly: null and failures are ignored. */
public class IoUtil {
    public static void close(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (Exception e) {
        }
    }

    public static void close(HttpURLConnection conn) {
        // disconnect declares no checked exception, so this overload needs no try.
        if (conn != null) conn.disconnect();
    }
}

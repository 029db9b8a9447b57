/*
 * Callback that receives the response body stream, which HttpClient closes right after onStream
 * returns.
 */
package app.net.http;

import java.io.InputStream;

public interface StreamHandler {
    void onStream(InputStream in);
}

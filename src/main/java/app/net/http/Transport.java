/*
 * Minimal contract the fetchers need: set a stream handler, run the request and report the charset
 * used for decoding.
 */
package app.net.http;

public interface Transport {
    void execute() throws ApiException;

    void setStreamHandler(StreamHandler handler);

    String getCharset();
}

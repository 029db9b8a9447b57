/*
 * Per-request settings the tasks read: the target URI, a cookie, a parameter map sent as the POST
 * body, a tag for error reports and a transform for the response text.
 */
package app.net.http;

import java.net.URI;
import java.util.Map;

public interface RequestConfig {
    String parseResponse(String text);

    URI getUri();

    String getTag();

    String getCookie();

    Map<String, String> getHeaders();
}

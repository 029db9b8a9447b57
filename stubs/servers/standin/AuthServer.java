/*
 * Stand-in for the video SDK's app-auth licence server (https://auth.vcloud.example, reached
 * through stubs/hosts on the https host HttpsHost, 127.0.0.1:443). A licence server:
 * it always refuses, answering every token check with a non-zero errno.
 */
package standin;

import com.sun.net.httpserver.HttpContext;

public class AuthServer implements AutoCloseable {
    private final HttpContext context;

    public AuthServer() throws Exception {
        context = HttpsHost.refuse("/ApiAuth/getAppidInfo", "app auth refused");
    }

    @Override
    public void close() {
        HttpsHost.remove(context);
    }
}

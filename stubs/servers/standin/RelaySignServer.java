/*
 * Stand-in for the camera SDK's relay-sign licence server (https://auth.vcloud.example
 * /ApiAuth/getRelaySign, reached through stubs/hosts on the https host HttpsHost, 127.0.0.1:443).
 * A licence server: it always refuses, answering every device licence request with a non-zero
 * errno and no signature.
 */
package standin;

import com.sun.net.httpserver.HttpContext;

public class RelaySignServer implements AutoCloseable {
    private final HttpContext context;

    public RelaySignServer() throws Exception {
        context = HttpsHost.refuse("/ApiAuth/getRelaySign", "relay sign refused");
    }

    @Override
    public void close() {
        HttpsHost.remove(context);
    }
}

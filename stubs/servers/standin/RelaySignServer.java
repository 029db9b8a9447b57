/*
 * Stand-in for the camera SDK's relay-sign licence server (https://auth.vcloud.example
 * /ApiAuth/getRelaySign, reached through stubs/hosts on the https host HttpsHost, 127.0.0.1:443).
 * A licence server: it always refuses, answering every device licence request with a non-zero
 * errno and no signature.
 */
package standin;

import com.sun.net.httpserver.HttpContext;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class RelaySignServer implements AutoCloseable {
    private final HttpContext context;

    public RelaySignServer() throws Exception {
        context = HttpsHost.serve("/ApiAuth/getRelaySign", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                in.readAllBytes();
            }
            byte[] body = "{\"errno\":1,\"errmsg\":\"relay sign refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @Override
    public void close() {
        HttpsHost.remove(context);
    }
}

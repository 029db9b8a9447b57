/*
 * Stand-in for the video SDK's app-auth licence server (https://auth.vcloud.example, reached
 * through stubs/hosts on the https host HttpsHost, 127.0.0.1:443). A licence server:
 * it always refuses, answering every token check with a non-zero errno.
 */
package standin;

import com.sun.net.httpserver.HttpContext;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class AuthServer implements AutoCloseable {
    private final HttpContext context;

    public AuthServer() throws Exception {
        context = HttpsHost.serve("/ApiAuth/getAppidInfo", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                in.readAllBytes();
            }
            byte[] body = "{\"errno\":1,\"errmsg\":\"app auth refused\"}".getBytes(StandardCharsets.UTF_8);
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

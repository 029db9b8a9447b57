/*
 * Stand-in for the camera SDK's relay-sign licence server (https://auth.vcloud.example
 * /ApiAuth/getRelaySign, reached through stubs/hosts on 127.0.0.1:443 with the build's self-signed
 * certificate). A licence server: it always refuses, answering every device licence request with a
 * non-zero errno and no signature.
 */
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class RelaySignServer implements AutoCloseable {
    private final HttpsServer server;

    public RelaySignServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(AuthServer.sslContext()));
        server.createContext("/ApiAuth/getRelaySign", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                in.readAllBytes();
            }
            byte[] body = "{\"errno\":1,\"errmsg\":\"relay sign refused\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

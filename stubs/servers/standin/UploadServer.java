/*
 * Stand-in for the video SDK's file upload servers (up-beijing.oss.yunpan.360.cn for crash reports,
 * upload.example for logs; http on 127.0.0.1:80 through stubs/hosts). It stores each uploaded file
 * in memory under its name (the "file" query parameter), with the upload's token, and answers errno 0.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploadServer implements AutoCloseable {
    private final HttpServer server;
    /** The files received, by name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The token each file came with, by name. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();

    public UploadServer() throws Exception {
        server = HttpServer.create();
        HttpsHost.bind(server, 80);
        server.createContext("/upload", exchange -> {
            String name = "";
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                if (pair.startsWith("file=")) {
                    name = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                files.put(name, in.readAllBytes());
            }
            tokens.put(name, String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            byte[] body = ("{\"errno\":0,\"fname\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8);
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

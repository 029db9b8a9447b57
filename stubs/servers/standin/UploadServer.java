/*
 * Stand-in for the video SDK's file upload servers (up-beijing.oss.yunpan.360.cn for crash reports,
 * upload.example for logs; http on the http host HttpHost, 127.0.0.1:80, through stubs/hosts). It
 * stores each uploaded file in memory under its name (the "file" query parameter), with the upload's
 * token, and answers errno 0.
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploadServer implements AutoCloseable {
    /** The files received, by name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The token each file came with, by name. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();

    public UploadServer() throws Exception {
        HttpHost.shared().serve("/upload", exchange -> {
            String name = "";
            for (String pair : exchange.query.split("&")) {
                if (pair.startsWith("file=")) {
                    name = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
            files.put(name, exchange.body);
            tokens.put(name, String.valueOf(exchange.headers.get("authorization")));
            exchange.reply = ("{\"errno\":0,\"fname\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8);
        });
    }

    @Override
    public void close() throws Exception {
        HttpHost.shared().remove("/upload");
    }
}

/*
 * Stand-in for the file store the app's update check reads (https://files.example, resolved to
 * 127.0.0.1 by stubs/hosts). On the stand-ins' https host (standin.HttpsHost) it serves
 * GET /Object.getFile/appupdate/<name> from the objects it holds: the files of stubs/update, each
 * under its own file name (the update info under the name the code asks for, and the package that
 * info names), plus any object put() in.
 */
package servers;

import com.sun.net.httpserver.HttpContext;

import java.io.Closeable;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.HttpsHost;

public class UpdateServer implements Closeable {
    private static final String PATH = "/Object.getFile/appupdate/";

    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final HttpContext context;

    public UpdateServer(File dir) throws Exception {
        for (File file : dir.listFiles()) {
            objects.put(file.getName(), Files.readAllBytes(file.toPath()));
        }
        context = HttpsHost.serve(PATH, exchange -> {
            byte[] body = objects.get(exchange.getRequestURI().getPath().substring(PATH.length()));
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
    }

    public void put(String name, String body) {
        objects.put(name, body.getBytes());
    }

    @Override
    public void close() {
        HttpsHost.remove(context);
    }
}

/*
 * Stand-in for the file store the app's update check reads (https://files.example, resolved to
 * 127.0.0.1 by stubs/hosts). A loopback https server with the build's self-signed key (the store
 * that javax.net.ssl.trustStore names) that serves GET /Object.getFile/appupdate/<name> from the
 * objects it holds: the files of stubs/update, each under its own file name (the update info under the name the
 * code asks for, and the package that info names), plus any object put() in.
 */
package servers;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer implements Closeable {
    private static final String PATH = "/Object.getFile/appupdate/";

    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final HttpsServer server;

    public UpdateServer(int port, File dir) throws IOException, GeneralSecurityException {
        for (File file : dir.listFiles()) {
            objects.put(file.getName(), Files.readAllBytes(file.toPath()));
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(PATH, exchange -> {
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
        server.start();
    }

    public void put(String name, String body) {
        objects.put(name, body.getBytes());
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

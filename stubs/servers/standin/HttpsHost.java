/*
 * The one https host of the stand-in servers: 127.0.0.1:443 with the build's self-signed key, where
 * stubs/hosts sends every https name the code calls but the account API's (an HttpHost of its own).
 * Each https stand-in (app auth, relay sign, update files) serves its own paths on it, so they can
 * run side by side, as in the start.
 */
package standin;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class HttpsHost {
    private static HttpsServer server;

    private HttpsHost() {}

    /** Serves path on the host, starting the host the first time. */
    public static synchronized HttpContext serve(String path, HttpHandler handler) throws Exception {
        if (server == null) {
            server = HttpsServer.create();
            bind(address -> server.bind(address, 0), "127.0.0.1", 443);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server.start();
        }
        return server.createContext(path, handler);
    }

    /** Serves path as a licence server that refuses: every request is answered errno 1 and errmsg. */
    static HttpContext refuse(String path, String errmsg) throws Exception {
        byte[] body = ("{\"errno\":1,\"errmsg\":\"" + errmsg + "\"}").getBytes(StandardCharsets.UTF_8);
        return serve(path, exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                in.readAllBytes();
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public static synchronized void remove(HttpContext context) {
        server.removeContext(context);
    }

    interface Binding {
        void bind(InetSocketAddress address) throws IOException;
    }

    /**
     * Binds address:port, waiting up to a minute while another test run on this machine holds
     * the port.
     */
    static void bind(Binding server, String address, int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                server.bind(new InetSocketAddress(address, port));
                return;
            } catch (BindException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** The key made by the build (target/stand-in.p12), which the JVM also trusts. */
    public static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}

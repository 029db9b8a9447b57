/*
 * The one http host of the stand-in servers: 127.0.0.1:80, where stubs/hosts sends every http name
 * the code calls. Each http stand-in (the upload servers) serves its own paths on it, so they can
 * run side by side, as in the start. A plain HTTP/1.1 server, one request a connection; reply header
 * names go out as the stand-in writes them (the JVM's HTTP client, unlike a device's, looks them up
 * case by case). new HttpHost(0) is a host of its own on a picked port; new HttpHost(name, port) one
 * that speaks https with the build's key, on the address stubs/hosts gives that name.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpHost implements Closeable {
    /** One request (header names in lower case) and the reply its handler writes. */
    public static class Exchange {
        public String path;
        public String query;
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body;
        public final List<String> replyHeaders = new ArrayList<>();
        public String type = "application/json; charset=utf-8";
        public byte[] reply = new byte[0];
    }

    public interface Handler {
        void handle(Exchange exchange) throws Exception;
    }

    private static HttpHost shared;
    private final ServerSocket socket;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();

    /** The host on port 80, started the first time. */
    public static synchronized HttpHost shared() throws Exception {
        if (shared == null) {
            shared = new HttpHost(80);
        }
        return shared;
    }

    public HttpHost(int port) throws Exception {
        this(new ServerSocket(), "127.0.0.1", port);
    }

    public HttpHost(String name, int port) throws Exception {
        this(HttpsHost.sslContext().getServerSocketFactory().createServerSocket(),
                InetAddress.getByName(name).getHostAddress(), port);
    }

    private HttpHost(ServerSocket socket, String address, int port) throws Exception {
        this.socket = socket;
        HttpsHost.bind(a -> socket.bind(a, 50), address, port);
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket s = socket.accept()) {
                    serve(s);
                } catch (Exception e) {
                    // one failed connection does not stop the server
                }
            }
        }, "http-host-" + port);
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Serves the paths that start with path (the longest such prefix wins). */
    public void serve(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public void remove(String path) {
        handlers.remove(path);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private void serve(Socket s) throws Exception {
        InputStream in = s.getInputStream();
        Exchange e = new Exchange();
        URI uri = new URI(readLine(in).split(" ")[1]);
        e.path = uri.getRawPath();
        e.query = uri.getRawQuery();
        for (String line; !(line = readLine(in)).isEmpty(); ) {
            int i = line.indexOf(':');
            e.headers.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1).trim());
        }
        e.body = new byte[Integer.parseInt(e.headers.getOrDefault("content-length", "0"))];
        for (int n = 0, read = 0; n < e.body.length && read >= 0; n += read) {
            read = in.read(e.body, n, e.body.length - n);
        }
        String prefix = null;
        for (String path : handlers.keySet()) {
            if (e.path.startsWith(path) && (prefix == null || path.length() > prefix.length())) {
                prefix = path;
            }
        }
        Handler handler = prefix == null ? null : handlers.get(prefix);
        if (handler != null) {
            handler.handle(e);
        }
        StringBuilder head = new StringBuilder(handler != null ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found");
        head.append("\r\nConnection: close\r\n");
        for (String h : e.replyHeaders) {
            head.append(h).append("\r\n");
        }
        head.append("Content-Type: ").append(e.type).append("\r\nContent-Length: ").append(e.reply.length).append("\r\n\r\n");
        OutputStream out = s.getOutputStream();
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(e.reply);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        return b.toString("UTF-8");
    }
}

/*
 * The proxy lives in one static server shared by every call: GetPlayUrl yields port 0 until
 * Initialize has run, a second Initialize keeps the running server, and Destroy clears it so that
 * a later Initialize binds a new port.
 */
package shadows;

import com.sun.net.httpserver.HttpServer;

import net.renrira.videocloud.LocalServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Stand-in for the native local server (liblocalserver): no library is loaded. Initialize starts a
 * loopback HTTP proxy; play urls of the form http://127.0.0.1:port/?localserver&v=2&cmd=download
 * &rid=..&u=.. are served by fetching u. Precache and persistence calls report success; network
 * events are counted.
 */
@Implements(value = LocalServer.class, isInAndroidSdk = false)
public class ShadowLocalServer {
    private static HttpServer sServer;
    public static int sDnsCacheClears;
    public static int sPrecacheEnabled = -1;

    @Implementation
    protected static synchronized void Initialize(String dir, String deviceId, String brand, Map<String, Object> extras) throws Exception {
        if (sServer != null) {
            return;
        }
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sServer.createContext("/", exchange -> {
            String url = null;
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null && query.contains("cmd=download")) {
                int at = query.indexOf("&u=");
                url = at < 0 ? null : URLDecoder.decode(query.substring(at + 3), "UTF-8");
            }
            if (url == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            HttpURLConnection origin = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = origin.getInputStream()) {
                exchange.sendResponseHeaders(origin.getResponseCode(), origin.getContentLengthLong() < 0 ? 0 : origin.getContentLengthLong());
                try (OutputStream out = exchange.getResponseBody()) {
                    in.transferTo(out);
                }
            } catch (Exception e) {
                exchange.sendResponseHeaders(502, -1);
            }
            exchange.close();
        });
        sServer.start();
    }

    /** The proxy's address, for urls that other stand-ins hand out. */
    public static String baseUrl() {
        return "http://127.0.0.1:" + (sServer == null ? 0 : sServer.getAddress().getPort()) + "/?localserver&v=2";
    }

    @Implementation
    protected static String GetPlayUrl(String rid, String url) throws Exception {
        return baseUrl() + "&cmd=download&rid=" + URLEncoder.encode(rid, "UTF-8") + "&u=" + URLEncoder.encode(url, "UTF-8");
    }

    @Implementation
    protected static String GetPlayUrlEx(String rid, String url, String cookies, int timeoutMs, String extras) throws Exception {
        return GetPlayUrl(rid, url);
    }

    @Implementation
    protected static void ClearDNSCache() {
        sDnsCacheClears++;
    }

    @Implementation
    protected static void EnablePrecache(int enable) {
        sPrecacheEnabled = enable;
    }

    @Implementation
    protected static void SetCacheSize(int cacheSize) {
    }

    @Implementation
    protected static synchronized void Destroy() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }
}

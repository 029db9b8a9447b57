/*
 * Runs ApiRequest against a local HTTPS server that records each post's decoded form fields and
 * Cookie header. The server answers with the next queued reply, or with status 500 and body "down"
 * once the queue is empty. post() runs a StringTask, waits for it, then idles the main looper
 * before reading the result. The tests check that the form is signed with SignUtil over its other
 * fields and carries the credentials as cookies. They also check that server errors, non-JSON text
 * and HTTP failures surface as DataResponse values or an ApiException.
 */
package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.net.http.ApiException;
import app.net.task.StringTask;
import app.net.util.SignUtil;
import app.request.response.DataResponse;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HttpsHost;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private HttpsServer server;
    /**
     * Replies are used in order, one per request; an empty queue makes the server answer 500.
     */
    private final ArrayDeque<String> replies = new ArrayDeque<>();
    /**
     * Each request overwrites the fields it sends, so this holds the latest request's fields.
     */
    private final Map<String, String> form = new HashMap<>();
    private String cookie;
    private RequestConfig config;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back below for the config.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(HttpsHost.sslContext()));
        server.createContext("/api", exchange -> {
            // The split on '=' has limit 2, so a value that contains '=' stays whole.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            cookie = exchange.getRequestHeaders().getFirst("Cookie");
            String reply = replies.poll();
            byte[] body = (reply == null ? "down" : reply).getBytes(StandardCharsets.UTF_8);
            // The declared length must match the body bytes; status 500 goes with the "down"
            // fallback.
            exchange.sendResponseHeaders(reply == null ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Sets the app id and key: the id comes back as the appid field and the key signs the
        // form.
        RequestConfig.init("app1", "key1");
        // Points the config at this server's port on localhost.
        config = new RequestConfig("localhost:" + server.getAddress().getPort(), RequestConfig.getInstance());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Posts one request and returns the reply's text, or the transport's error. */
    private Object post() throws Exception {
        ApiRequest request = new ApiRequest(RuntimeEnvironment.getApplication(), config, "CommonAccount.checkAccountExist")
                .setCredentials("q1", "t1").addParam("account", "alice");
        Object[] out = new Object[1];
        StringTask task = new StringTask(RuntimeEnvironment.getApplication(), request) {
            @Override
            protected void onSuccess(String result) {
                out[0] = result;
            }

            @Override
            public void onError(Exception ex) {
                out[0] = ex;
            }
        };
        // get waits for the background work; idling the main looper then runs anything posted to
        // it, so a callback delivered there has run before out[0] is read.
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return out[0];
    }

    @Test
    public void postsSignedFormWithCookiesAndParsesReply() throws Exception {
        replies.add("{\"errno\":0,\"data\":{\"qid\":\"42\"}}");
        DataResponse reply = new DataResponse();
        reply.parse((String) post());
        assertEquals(0, reply.errorCode);
        assertEquals("42", reply.getJsonData().getString("qid"));
        assertEquals("CommonAccount.checkAccountExist", form.get("method"));
        assertEquals("alice", form.get("account"));
        assertEquals("app1", form.get("appid"));
        // sig is removed first because the expected signature is computed over all the remaining
        // fields.
        String sig = form.remove("sig");
        assertEquals(SignUtil.sign(form, "key1"), sig);
        // setCredentials("q1", "t1") arrives as Q and T cookies joined by a semicolon.
        assertEquals("Q=q1;T=t1", cookie);
    }

    @Test
    public void reportsServerErrorHttpErrorAndBadJson() throws Exception {
        // Two replies are queued; the third post finds the queue empty and gets the 500.
        replies.add("{\"errno\":1037,\"errmsg\":\"exists\"}");
        replies.add("not json");
        DataResponse reply = new DataResponse();
        reply.parse((String) post());
        assertEquals(1037, reply.errorCode);
        assertEquals("exists", reply.errorMessage);
        // Non-JSON text makes parse return false rather than throw.
        assertFalse(new DataResponse().parse((String) post()));
        // The third post's 500 reaches onError as an ApiException, not as text.
        assertEquals(20105, ((ApiException) post()).getCode());
    }
}

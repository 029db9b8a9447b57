/*
 * Runs the account request classes against a local AccountServer, which is started on a free port
 * before each test and closed after it, and checks which callback each request reports last. Every
 * request gets a fresh Result that implements all the listener interfaces and keeps only the
 * latest event name and value. The helpers start a request and then poll with await until an event
 * arrives. The phone-binding test chains a login, a bind check, an SMS send and a bind, then logs
 * in again with the cookies it got back; the failure test closes the server first.
 */
package app.request.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.callback.AccountCallback;
import app.callback.MessageHandler;
import app.callback.RequestListener;
import app.callback.ResponseHandler;
import app.callback.ResultListener;
import app.model.BinaryResult;
import app.model.TokenInfo;
import app.request.RequestConfig;
import app.request.response.DataResponse;
import app.request.response.VerifyResponse;
import servers.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AccountServer server;
    private RequestConfig config;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, which getPort then reports.
        server = new AccountServer(0);
        // The request host is built from the server's actual port, so requests reach this test's
        // server and not a fixed one.
        config = new RequestConfig("passport.360.cn:" + server.getPort(), RequestConfig.getInstance());
    }

    @After
    public void stopServer() throws Exception {
        // Each test gets its own server, so users and codes stored in one test do not carry into
        // the next.
        server.close();
    }

    /** Every callback the requests report to; keeps what came last. */
    static class Result implements AccountCallback, MessageHandler, RequestListener, ResultListener, ResponseHandler {
        /**
         * This is the name the tests assert on; callbacks that carry a code append it, so
         * onFailure with code 1042 gives "failure 1042".
         */
        String event;
        /**
         * The payload of that event, which the tests cast to match the event, such as TokenInfo
         * for "token" or DataResponse for "data".
         */
        Object value;

        private void on(String event, Object value) {
            this.event = event;
            this.value = value;
        }

        public void onStart() { on("start", null); }
        public void onFinish() { on("finish", null); }
        public void onFailureDetail(int type, int code, String msg, JSONObject detail) { on("failure " + code, detail); }
        public void onFailure(int type, int code, String msg) { on("failure " + code, msg); }
        public void onError(int type, String url, JSONObject detail) { on("error", detail); }
        public void onError(int type, int code, String msg) { on("error " + code, msg); }
        public void onCredentials(String name, String token) { on("credentials", name); }
        public void onMessage(String message) { on("message", message); }
        public void onTokenInfo(TokenInfo info) { on("token", info); }
        public void onVerifyResponse(VerifyResponse response) { on("vt", response.verifyToken); }
        public void onResult(BinaryResult result) { on("image", result); }
        public void onStatus(int status) { on("status " + status, null); }
        public void onData(DataResponse data) { on("data", data); }
        /**
         * onResponse is recorded as "failure <code>" even when data is present, so it never shows
         * up as "data".
         */
        public void onResponse(int type, int code, String msg, DataResponse data) { on("failure " + code, data); }
    }

    /**
     * Polls up to 500 times, idling the main looper so posted callbacks run and then sleeping 10
     * ms, which is about 5 seconds at most. It returns r whether or not an event came, so a
     * timeout shows up in the assertion as a null event or value.
     */
    private Result await(Result r) throws InterruptedException {
        for (int i = 0; i < 500 && r.event == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return r;
    }

    private Result sendSms(String phone, String type) throws InterruptedException {
        Result r = new Result();
        // The caller's type code and mode "0" go into the builder; the test reads the issued code
        // back from the server, not from a message.
        new SmsSender.Builder(context).setConfig(config).setType(type).setMode("0").setListener(r).build().send(phone);
        return await(r);
    }

    private TokenInfo login(String account, String password) throws InterruptedException {
        Result r = new Result();
        // The cast selects the AccountCallback constructor. The value of the last event is cast to
        // TokenInfo, so any final event other than "token" makes this throw ClassCastException.
        new LoginRequest(context, config, (AccountCallback) r).login(account, password, "", "", "", "bool", "qid");
        return (TokenInfo) await(r).value;
    }

    private Result call(String method, Map<String, String> params, TokenInfo user) throws InterruptedException {
        Result r = new Result();
        Map<String, String> cookies = new HashMap<>();
        // With no user, both cookies are empty strings; otherwise the Q and T values from the
        // login go along.
        cookies.put("Q", user == null ? "" : user.q);
        cookies.put("T", user == null ? "" : user.t);
        new DataRequest(context, config, r).request(method, params, cookies);
        return await(r);
    }

    @Test
    public void bindsAPhone() throws Exception {
        server.addUser("erin", "erin-pass1", null, null);
        TokenInfo user = login("erin", "erin-pass1");
        // The check's JSON data must carry status 0 before the bind goes ahead.
        Result check = call("CommonAccount.bindMobileCheck", map("mobile", "+8613800000004"), user);
        assertEquals(0, ((DataResponse) check.value).getJsonData().optInt("status"));
        sendSms("+8613800000004", "5");
        Map<String, String> params = map("mobile", "+8613800000004");
        // The code for the number is read straight from the server's record of the SMS it sent.
        params.put("smscode", server.smsCode("+8613800000004"));
        params.put("force_bind", "0");
        assertEquals("data", call("CommonAccount.bindMobile", params, user).event);
        Result r = new Result();
        // The phone login, through the MessageHandler constructor and the earlier Q and T values,
        // must return the bound number without its +86 prefix.
        new LoginRequest(context, config, (MessageHandler) r).login("+8613800000004", user.q, user.t);
        assertEquals("13800000004", ((TokenInfo) await(r).value).secMobile);
        // Without cookies and with a one-digit number, the check must fail with code 1042.
        assertEquals("failure 1042", call("CommonAccount.bindMobileCheck", map("mobile", "1"), null).event);
    }

    @Test
    public void reportsAFailedConnection() throws Exception {
        // With the server closed, both request kinds must report 20102: DataRequest through a
        // failure callback and CaptchaRequest through onStatus.
        server.close();
        assertEquals("failure 20102", call("CommonAccount.checkMobile", map("account", "+8613800000005"), null).event);
        Result r = new Result();
        new CaptchaRequest(context, config, r).request();
        assertEquals("status 20102", await(r).event);
    }

    private static Map<String, String> map(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}

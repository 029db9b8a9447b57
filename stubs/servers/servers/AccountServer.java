/*
 * Stand-in for the account API, a sign-in service (passport.360.cn in app.request.RequestConfig,
 * resolved to 127.0.0.2 by stubs/hosts, as 127.0.0.1:443 is the other https stand-ins' host). A
 * loopback HTTPS server (an HttpHost with the build's key) with its users in memory; it answers the
 * POST /api form that app.request.UrlBuilder builds (field "method" names the call) with the JSON
 * the request classes in app.request.api read: errno, errmsg, errdetail, data or user (qid,
 * username, loginemail, nickname, q, t, head_pic, mobile, secmobile, secemail, weak_info), vt,
 * token_info, and Q/T in Set-Cookie. The captcha is a PNG whose id comes in the "sc" header. It
 * also stands in for the SMS and mail gateways: codes it sends are printed and kept (smsCode,
 * emailCode, lastCaptchaText). Passwords arrive as the client makes them (md5; checkWeakPwd's from
 * PreCheckRequest an md5, from the email password change RSA); the server has no key, so it keeps
 * and compares them as opaque strings. An account made by SMS sign-in has no password.
 *
 * Method names the code does not show, chosen here: CommonAccount.login (name and password),
 * CommonAccount.loginBySms, UserIntf.getUserInfo (re-login and bind result by Q/T),
 * CommonAccount.checkMobile (phone pre-check before SMS login), CommonAccount.getCaptcha,
 * CommonAccount.regByMobile, CommonAccount.regByEmail, CommonAccount.sendActiveEmail.
 * Error numbers: 5009 wrong password (errdetail.restTimes), 5010 captcha needed, 5011 captcha
 * wrong, 1037 account exists (registration; checkAccountExist: not registered), 1106 phone
 * registered, 1660 account not registered, 1351 SMS or mail code wrong, 1352 weak password,
 * 1042 not signed in (Q/T unknown), 20109 email not activated (errdetail.url: its mail site), 1001
 * missing field or unknown method.
 */
package servers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import standin.HttpHost;

public class AccountServer implements Closeable {
    /** Passwords the weak-password check refuses, kept as the md5 the client sends. */
    private static final String[] WEAK = {"123456", "12345678", "111111", "password", "qwerty", "abc123"};

    /** The country list (CommonAccount.getSortStateList): section key, name, zone, phone pattern. */
    private static final String[][] COUNTRIES = {{"C", "China", "+86", "^1\\d{10}$"},
            {"U", "United Kingdom", "+44", "^\\d{10}$"}, {"U", "United States", "+1", "^\\d{10}$"}};
    private static final String[] ZONES = {"+1", "+44", "+86"};

    static class User {
        String qid, username, email, mobile, nickname, pwd, q, t;
        boolean inactive;
    }

    private final List<User> users = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> emailCodes = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> vts = new HashMap<>();
    private final Map<String, Integer> fails = new HashMap<>();
    private String lastCaptcha;
    private final Random random = new Random();
    private final HttpHost host;
    private int nextQid = 100001;

    /** On 443, as in the start, or on a picked port (0). */
    public AccountServer(int port) throws Exception {
        host = new HttpHost("passport.360.cn", port);
        host.serve("/", this::serve);
    }

    public int getPort() {
        return host.getPort();
    }

    @Override
    public void close() throws IOException {
        host.close();
    }

    public synchronized void addUser(String username, String password, String mobile, String email) {
        User u = newUser();
        u.username = username;
        u.nickname = username;
        u.pwd = md5(password);
        u.mobile = mobile;
        u.email = email;
    }

    /** An account whose email address has not been activated yet: it cannot sign in with its password. */
    public synchronized void addInactiveUser(String email, String password) {
        addUser(email, password, null, email);
        users.get(users.size() - 1).inactive = true;
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized String emailCode(String email) {
        return emailCodes.get(email);
    }

    /** The text of the captcha image served last, as a person reads it off the screen. */
    public synchronized String lastCaptchaText() {
        return lastCaptcha;
    }

    // ---- HTTP ----

    private void serve(HttpHost.Exchange e) throws Exception {
        Map<String, String> p = split(new String(e.body, "UTF-8"), "&", true);
        Map<String, String> cookies = split(e.headers.getOrDefault("cookie", ""), ";", false);
        Reply r = new Reply();
        synchronized (this) {
            handle(p.getOrDefault("method", ""), p, cookies, r);
        }
        e.replyHeaders.addAll(r.headers);
        e.type = r.png != null ? "image/png" : "application/json; charset=utf-8";
        e.reply = r.png != null ? r.png : r.json.toString().getBytes("UTF-8");
    }

    private static Map<String, String> split(String text, String sep, boolean decode) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split(sep)) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            String k = pair.substring(0, i).trim(), v = pair.substring(i + 1);
            map.put(decode ? URLDecoder.decode(k, "UTF-8") : k, decode ? URLDecoder.decode(v, "UTF-8") : v);
        }
        return map;
    }

    static class Reply {
        final JSONObject json = new JSONObject();
        final List<String> headers = new ArrayList<>();
        byte[] png;

        Reply error(int errno, String msg) throws Exception {
            json.put("errno", errno).put("errmsg", msg);
            return this;
        }
    }

    // ---- the methods ----

    private void handle(String method, Map<String, String> p, Map<String, String> cookies, Reply r) throws Exception {
        r.json.put("errno", 0).put("errmsg", "");
        User me = session(cookies);
        String account = p.getOrDefault("account", "");
        switch (method) {
            case "CommonAccount.getCaptcha":
                captcha(r);
                return;
            case "CommonAccount.login":
                login(find(account), p, r, "data");
                return;
            case "CommonAccount.loginBySms": {
                if (!code(smsCodes, account, p.get("smscode"), r)) return;
                User u = find(account);
                if (u == null) {
                    u = newUser();
                    u.mobile = account;
                }
                signIn(u, r, "data");
                return;
            }
            case "UserIntf.getUserInfo":
                if (signedIn(me, r)) user(me, r, "data");
                return;
            case "CommonAccount.checkMobile":
                if (!account.matches("\\+?\\d{5,16}")) r.error(1001, "bad phone number");
                return;
            case "CommonAccount.sendSmsCodeNew":
                sendSms(account, p, r);
                return;
            case "CommonAccount.sendCodeByEmail":
            case "CommonAccount.sendEmsCode": {
                String email = p.getOrDefault("email", "");
                boolean exists = find(email) != null;
                if ("2".equals(p.get("type")) && exists) {
                    r.error(1037, "account exists");
                } else if ("1".equals(p.get("type")) && !exists) {
                    r.error(1660, "account not registered");
                } else {
                    emailCodes.put(email, send("mail to " + email));
                }
                return;
            }
            case "CommonAccount.checkWeakPwd":
                for (String w : WEAK) {
                    if (md5(w).equals(p.get("pwd")) || md5(account).equals(p.get("pwd"))) {
                        r.error(1352, "weak password");
                        return;
                    }
                }
                return;
            case "CommonAccount.regByMobile":
            case "CommonAccount.regByEmail": {
                boolean byMobile = method.endsWith("Mobile");
                if (find(account) != null) {
                    r.error(byMobile ? 1106 : 1037, "account exists");
                } else if (byMobile ? code(smsCodes, account, p.get("smscode"), r)
                        : captchaOk(p, r, false) && code(emailCodes, account, p.get("emailcode"), r)) {
                    User u = newUser();
                    u.pwd = p.get("password");
                    if (byMobile) u.mobile = account;
                    else u.username = u.email = account;
                    signIn(u, r, "data");
                }
                return;
            }
            case "CommonAccount.findAccountPwd": {
                User u = find(account);
                boolean byMail = "8".equals(p.get("findWay"));
                if (u == null) {
                    r.error(1660, "account not registered");
                } else if (code(byMail ? emailCodes : smsCodes, account, p.get(byMail ? "emailcode" : "smscode"), r)) {
                    u.pwd = p.containsKey("newpwd") ? p.get("newpwd") : p.get("");
                    fails.remove(u.qid);
                    signIn(u, r, "user");
                }
                return;
            }
            case "UserIntf.checkAccount":
                if (find(account) == null) r.error(1660, "account not registered");
                return;
            case "CommonAccount.checkAccountExist":
                if (find(account) == null) r.error(1037, "account not registered");
                return;
            // The activation mail is only printed, with no code or link kept, and no method here
            // clears a user's inactive flag. An account from addInactiveUser therefore keeps
            // getting 20109 on password sign-in for as long as this server runs.
            case "CommonAccount.sendActiveEmail":
                if (find(account) == null) r.error(1660, "account not registered");
                else send("activation mail to " + account);
                return;
            case "CommonAccount.getSortStateList":
                r.json.put("data", countries().toString());
                return;
            case "CommonAccount.bindMobileCheck": {
                if (!signedIn(me, r)) return;
                User other = find(p.getOrDefault("mobile", ""));
                int status = other == null || other == me ? 0 : "1".equals(p.get("multi_bind")) ? 3 : 2;
                r.json.put("data", new JSONObject().put("status", status).put("show_tips", 0).put("tips", ""));
                return;
            }
            case "CommonAccount.bindMobile": {
                String mobile = p.getOrDefault("mobile", "");
                User other = find(mobile);
                if (!signedIn(me, r)) return;
                if (other != null && other != me && "0".equals(p.get("force_bind"))) {
                    r.error(1106, "phone bound to another account");
                } else if (code(smsCodes, mobile, p.get("smscode"), r)) {
                    if (other != null) other.mobile = null;
                    me.mobile = mobile;
                    cookies(me, r);
                }
                return;
            }
            case "AccountToken.getSecWays":
                if (!signedIn(me, r)) return;
                r.json.put("secways", new JSONObject().put("secEmail", nz(me.email)).put("loginEmail", nz(me.email))
                        .put("secMobile", phone(me.mobile)));
                return;
            case "AccountToken.checkSecWay":
                // No security-way code is checked here. Every signed-in caller gets istrust 1 and
                // a fresh vt, and that vt is not kept, so no later call validates it.
                if (signedIn(me, r)) r.json.put("istrust", 1).put("vt", token("vt"));
                return;
            case "CommonAccount.scanQrcodeOK":
            case "CommonAccount.upLoginQrcodeInfo":
                // No QR code is issued or stored here. Any non-empty code counts as valid for the
                // signed-in user whose qid is sent, so 1020202 ("QR code expired") comes only from
                // an empty code and never from a code's age.
                if (me == null || !me.qid.equals(p.get("qid"))) r.error(1042, "not signed in");
                else if (p.getOrDefault("code", "").isEmpty()) r.error(1020202, "QR code expired");
                else r.json.put("data", "");
                return;
            case "CommonAccount.oauthLogin":
            case "CommonAccount.oauthLoginNew":
                oauth(p, r);
                return;
            default:
                r.error(1001, "unknown method " + method);
        }
    }

    private void login(User u, Map<String, String> p, Reply r, String key) throws Exception {
        if (u == null) {
            r.error(1660, "account not registered");
            return;
        }
        int failed = fails.getOrDefault(u.qid, 0);
        if (failed >= 2 && !captchaOk(p, r, true)) return;
        if (u.pwd == null || !u.pwd.equals(p.get("password"))) {
            fails.put(u.qid, failed + 1);
            r.error(5009, "wrong password").json.put("errdetail",
                    new JSONObject().put("restTimes", String.valueOf(Math.max(0, 4 - failed))));
            return;
        }
        fails.remove(u.qid);
        if (u.inactive) {
            r.error(20109, "email not activated").json.put("errdetail",
                    new JSONObject().put("url", "http://mail." + u.email.substring(u.email.indexOf('@') + 1)));
            return;
        }
        signIn(u, r, key);
    }

    /** Third-party sign-in: the platform's token is taken as given; a new user fills in a phone. */
    private void oauth(Map<String, String> p, Reply r) throws Exception {
        String openid = p.getOrDefault("platform", "") + ":" + p.getOrDefault("openid", "");
        User u = find(openid);
        String mobile = p.get("mobile");
        if (u == null && mobile != null) {
            if (!code(smsCodes, mobile, p.get("smscode"), r)) return;
            u = find(mobile);
            if (u == null) {
                u = newUser();
                u.mobile = mobile;
            }
        } else if (u == null && "1".equals(p.get("skip_fill"))) {
            u = newUser();
        }
        if (u == null) {
            r.json.put("token_info", new JSONObject().put("access_token", p.getOrDefault("access_token", ""))
                    .put("openid", p.getOrDefault("openid", "")));
            return;
        }
        if (u.username == null) u.username = u.nickname = openid;
        signIn(u, r, "user");
    }

    private void sendSms(String phone, Map<String, String> p, Reply r) throws Exception {
        String scene = p.getOrDefault("sms_scene", "0");
        User u = find(phone);
        if ("2".equals(scene) && u != null) {
            r.error(1106, "phone registered");
            return;
        }
        if ("1".equals(scene) && u == null) {
            r.error(1660, "account not registered");
            return;
        }
        String vt = p.get("vt");
        boolean resend = vt != null && phone.equals(vts.get(vt));
        // A second code for the same phone needs the last send's vt or a captcha.
        if (smsCodes.containsKey(phone) && !resend && !captchaOk(p, r, true)) return;
        smsCodes.put(phone, send("SMS to " + phone));
        vt = token("vt");
        vts.put(vt, phone);
        r.json.put("vt", vt);
    }

    private boolean captchaOk(Map<String, String> p, Reply r, boolean required) throws Exception {
        String sc = p.getOrDefault("sc", ""), uc = p.getOrDefault("uc", "");
        if (sc.isEmpty() && !required) return true;
        if (sc.isEmpty()) {
            r.error(5010, "captcha needed");
            return false;
        }
        String text = captchas.remove(sc);
        if (text == null || !text.equalsIgnoreCase(uc)) {
            r.error(5011, "captcha wrong");
            return false;
        }
        return true;
    }

    private boolean code(Map<String, String> codes, String to, String given, Reply r) throws Exception {
        if (given == null || !given.equals(codes.get(to))) {
            r.error(1351, "wrong code");
            return false;
        }
        codes.remove(to);
        return true;
    }

    private boolean signedIn(User me, Reply r) throws Exception {
        if (me == null) r.error(1042, "not signed in");
        return me != null;
    }

    private void signIn(User u, Reply r, String key) throws Exception {
        u.q = token("Q");
        u.t = token("T");
        cookies(u, r);
        user(u, r, key);
    }

    private void cookies(User u, Reply r) {
        r.headers.add("set-cookie: Q=" + u.q + "; path=/");
        r.headers.add("set-cookie: T=" + u.t + "; path=/");
    }

    private void user(User u, Reply r, String key) throws Exception {
        boolean weak = false;
        for (String w : WEAK) weak |= md5(w).equals(u.pwd);
        r.json.put(key, new JSONObject().put("qid", u.qid).put("username", nz(u.username))
                .put("loginemail", nz(u.email)).put("nickname", nz(u.nickname)).put("q", u.q).put("t", u.t)
                .put("head_pic", "").put("head_flag", 0).put("mobile", nz(u.mobile)).put("secemail", nz(u.email))
                .put("secmobile", phone(u.mobile))
                .put("weak_info", new JSONObject().put("is_weak", weak).put("is_leak", false)
                        .put("limitWhenLeak", false).put("noticeWhenLeak", false).put("noticeWhenWeak", weak)));
    }

    private void captcha(Reply r) throws Exception {
        String text = String.valueOf(1000 + random.nextInt(9000));
        String id = token("sc");
        captchas.put(id, text);
        lastCaptcha = text;
        System.out.println("[account server] captcha " + id + ": " + text);
        // Digits drawn as seven-segment bars, so that no font is needed.
        int[] seg = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        int[][] bar = {{2, 0, 10, 2}, {12, 2, 2, 10}, {12, 14, 2, 10}, {2, 24, 10, 2}, {0, 14, 2, 10}, {0, 2, 2, 10}, {2, 12, 10, 2}};
        BufferedImage img = new BufferedImage(84, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 84, 36);
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < 4; i++) {
            int d = text.charAt(i) - '0';
            for (int b = 0; b < 7; b++) {
                if ((seg[d] >> b & 1) != 0) g.fillRect(6 + i * 20 + bar[b][0], 5 + bar[b][1], bar[b][2], bar[b][3]);
            }
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        r.png = png.toByteArray();
        r.headers.add("sc: " + id);
    }

    private JSONArray countries() throws Exception {
        JSONArray sections = new JSONArray();
        JSONObject section = null;
        for (String[] row : COUNTRIES) {
            if (section == null || !section.getString("key").equals(row[0])) {
                section = new JSONObject().put("key", row[0]).put("datas", new JSONArray());
                sections.put(section);
            }
            section.getJSONArray("datas").put(new JSONObject().put("state", row[1]).put("zone", row[2]).put("pattern", row[3]));
        }
        return sections;
    }

    // ---- users ----

    private User newUser() {
        User u = new User();
        u.qid = String.valueOf(nextQid++);
        users.add(u);
        return u;
    }

    /** By name, email, phone (with or without its zone) or third-party id. */
    private User find(String account) {
        if (account == null || account.isEmpty()) return null;
        for (User u : users) {
            if (account.equals(u.username) || account.equals(u.email) || account.equals(u.mobile)
                    || (u.mobile != null && u.mobile.endsWith(account) && account.length() >= 5)) {
                return u;
            }
        }
        return null;
    }

    private User session(Map<String, String> cookies) {
        for (User u : users) {
            if (u.q != null && u.q.equals(cookies.get("Q")) && u.t.equals(cookies.get("T"))) return u;
        }
        return null;
    }

    /** A phone as its zone (one of the country list's) and number. */
    private static JSONObject phone(String mobile) throws Exception {
        JSONObject o = new JSONObject();
        if (mobile == null) return o;
        String zone = "";
        for (String z : ZONES) {
            if (mobile.startsWith(z)) zone = z;
        }
        return o.put("zone", zone).put("number", mobile.substring(zone.length()));
    }

    private String send(String what) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        System.out.println("[account server] " + what + ": " + code);
        return code;
    }

    private String token(String prefix) {
        return prefix + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Drives the app's main activity through Start. Its line method takes a command such as call,
 * type, tap, back or web and returns output text, which the tests search for expected replies,
 * activity starts and toasts. Each test checks its outcome both in that text and in what
 * AccountStore or the cache directory holds afterwards.
 */
package com.alradex.education_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.CookieManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.Account;
import servers.AccountServer;
import servers.UpdateServer;
import start.Start;

/** MainActivity's channels, called as the start calls them, over the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Start start = new Start();

    @Test
    public void loginRepliesWithTheUserAndSavesTheAccountCancellingEndsTheApp() throws Exception {
        // The account server binds port 443, the default HTTPS port; try-with-resources closes it
        // when the test ends.
        try (AccountServer accounts = new AccountServer(443)) {
            accounts.addUser("alice", "secret123", "13800000000", "alice@example.com");
            start.launch();
            assertTrue(start.line("call login_channel login {}").contains("start com.qihoo360.accounts.ui.a.FullScreenAddAccountActivity"));
            start.line("type qihoo_accounts_auto_complete_input alice");
            start.line("type qihoo_accounts_password secret123");
            start.line("tap protocol_checkbox");
            assertTrue(start.line("tap login_btn").contains("reply login_channel login: success {"));
            assertEquals("alice", AccountStore.loadAccount(context).getUsername());

            // A second login call opens the login page again, and pressing back there ends the app
            // instead of replying.
            start.line("call login_channel login {}");
            assertTrue(start.line("back").contains("the app has ended"));
        }
    }

    @Test
    public void passwordOpensTheChangePageForTheSavedAccountAndSavesItsNewCookies() throws Exception {
        start.launch();
        // With no saved account, the password call gets no reply and the main activity stays on
        // top.
        assertTrue(start.line("call login_channel password {}").contains("no reply yet"));
        assertEquals(MainActivity.class, start.top().getClass());

        AccountStore.saveAccount(context, new Account("1", "100001", "q1", "t1", false, null));
        // A new Start is launched after the save, so the activity it starts works with the account
        // just stored.
        Start next = new Start();
        next.launch();
        assertTrue(next.line("call login_channel password {}").contains("start com.qihoo360.accounts.ui.a.FullScreenAddAccountActivity"));
        // The done callback for the saved qid must read these Q and T cookies and save them in
        // place of q1 and t1.
        CookieManager.getInstance().setCookie("https://account.example/", "Q=q2");
        CookieManager.getInstance().setCookie("https://account.example/", "T=t2");
        assertTrue(next.line("web qucsdk://Client/done?qid=100001").contains("reply login_channel password: success {}"));
        assertEquals("q2", AccountStore.loadAccount(context).qCookie);
        assertEquals("t2", AccountStore.loadAccount(context).tCookie);
    }

    @Test
    public void updateDownloadsANewerPackageElseSaysThereIsNone() throws Exception {
        // Files are served from stubs/update; put replaces one served file under its encoded name.
        try (UpdateServer files = new UpdateServer(new File("stubs/update"))) {
            start.launch();
            assertTrue(start.line("call update_channel update {}").contains("reply update_channel update: success"));
            assertTrue(new File(context.getCacheDir(), "update/education-1.1.apk").isFile());

            // An info file with versionCode 1 must produce the toast saying the installed version
            // is the latest.
            files.put("dXBkYXRlX2luZm8uanNvbg==", "{\"versionCode\": 1}");
            assertTrue(start.line("call update_channel update {}").contains("toast You already have the latest version"));

            // An info file with no fields must produce a toast showing an UpdateError with code
            // 2001.
            files.put("dXBkYXRlX2luZm8uanNvbg==", "{}");
            assertTrue(start.line("call update_channel update {}").contains("toast UpdateError{code=2001"));
        }
    }
}

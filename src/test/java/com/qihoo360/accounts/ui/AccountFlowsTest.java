package com.qihoo360.accounts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.time.Duration;

import account.ui.res.AccountLauncher;
import account.ui.res.ViewIds;
import accounts.dialog.error.LoginOptionsBuilder;
import app.Account;
import app.request.RequestConfig;
import app.resources.AssetsReader;
import com.qihoo360.accounts.ui.a.FullScreenAddAccountActivity;
import servers.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each flow starts on the page AccountLauncher.startLogin opens and is driven through its views. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowsTest {
    private AccountServer server;
    private Activity page;

    @Before
    public void start() throws Exception {
        AssetsReader.init(RuntimeEnvironment.getApplication(), "");
        RequestConfig.init("YOUR_APP_ID", "");
        server = new AccountServer(0);
        RequestConfig.instance = new RequestConfig("passport.360.cn:" + server.getPort(), RequestConfig.getInstance());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AccountLauncher.startLogin(caller, new LoginOptionsBuilder().setFullPage(true).build(), null, 162);
        page = Robolectric.buildActivity(FullScreenAddAccountActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        settle();
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** The view of that id on the page shown last (pages left behind may stay in the layout). */
    private static View find(View root, int id) {
        View found = root.getId() == id ? root : null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), id);
                found = v != null ? v : found;
            }
        }
        return found;
    }

    private View view(int id) {
        return find(page.getWindow().getDecorView(), id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void tap(int id) throws InterruptedException {
        view(id).performClick();
        settle();
    }

    /** Taps a button of the dialog shown last (0 is the first, e.g. "later"). */
    private void tapDialogButton(int index) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(ViewIds.add_accounts_dialog_btn_layout)).getChildAt(index).performClick();
        settle();
    }

    private String signedIn() {
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent data = shadowOf(page).getResultIntent();
        return ((Account) data.getParcelableExtra("data")).getUsername();
    }

    @Test
    public void signsInWithNameAndPassword() throws Exception {
        server.addUser("alice", "s3cret-Pass", null, null);
        type(ViewIds.qihoo_accounts_auto_complete_input, "alice");
        type(ViewIds.qihoo_accounts_password, "wrong-pass");
        tap(ViewIds.login_btn);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("4"));
        type(ViewIds.qihoo_accounts_password, "s3cret-Pass");
        tap(ViewIds.login_btn);
        assertEquals("alice", signedIn());
    }

    @Test
    public void promptsForAWeakPasswordAfterSignIn() throws Exception {
        server.addUser("bob", "123456", null, null);
        type(ViewIds.qihoo_accounts_auto_complete_input, "bob");
        type(ViewIds.qihoo_accounts_password, "123456");
        tap(ViewIds.login_btn);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!page.isFinishing());
        tapDialogButton(0);
        assertEquals("bob", signedIn());
    }
}

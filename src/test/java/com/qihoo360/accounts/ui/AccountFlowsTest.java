/*
 * Robolectric tests that drive the account UI through its sign-in, registration,
 * password-recovery, web-page, QR-code and third-party flows by setting text on views and clicking
 * them. The requests go to a local AccountServer whose port is put into the shared RequestConfig.
 * start() asks AccountLauncher to start the login page from a bare caller activity, then builds
 * that page from the intent recorded on the caller's shadow. After each action settle() gives the
 * main looper and background requests time to finish. account() reads the Account the page returns
 * in its result intent. Tests that need another activity reassign page, and the view helpers act
 * on it.
 */
package com.qihoo360.accounts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import account.ui.res.AccountLauncher;
import account.ui.res.AccountStringIds;
import account.ui.res.ViewIds;
import accounts.dialog.error.LoginOptionsBuilder;
import app.Account;
import app.request.RequestConfig;
import app.region.ZoneItem;
import app.resources.AssetsReader;
import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.a.DialogAddAccountActivity;
import com.qihoo360.accounts.ui.a.EmptyViewDialogAddAccountActivity;
import com.qihoo360.accounts.ui.a.FullScreenAddAccountActivity;
import com.qihoo360.accounts.ui.a.QrcodeOkActivity;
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
    /**
     * Built with 0 and read back through getPort(), so the port put into RequestConfig is whatever
     * the server reports.
     */
    private AccountServer server;
    /**
     * The activity the helpers act on; tests that move to another activity reassign it, so view(),
     * tap() and account() follow the move.
     */
    private Activity page;

    @Before
    public void start() throws Exception {
        // Both init calls must come first, because the replacement config on the next lines is
        // built from RequestConfig.getInstance().
        AssetsReader.init(RuntimeEnvironment.getApplication(), "");
        RequestConfig.init("YOUR_APP_ID", "");
        server = new AccountServer(0);
        RequestConfig.instance = new RequestConfig("passport.360.cn:" + server.getPort(), RequestConfig.getInstance());
        // This activity only launches the page: Robolectric does not start the page itself, so the
        // caller's shadow records the started intent.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle options = new LoginOptionsBuilder().setFullPage(true).build();
        options.putBoolean("qihoo_is_use_standard_ui_login", true); // offers the phone-and-password way too
        options.putInt("add_email", 0xFF00); // and registering with an email
        AccountLauncher.startLogin(caller, options, null, 162);
        // The recorded intent is built into FullScreenAddAccountActivity, so the test also relies
        // on that class handling what startLogin sends.
        page = Robolectric.buildActivity(FullScreenAddAccountActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Lets the page's first layout and any loading posted at start finish before a test
        // touches its views.
        settle();
    }

    @After
    public void stop() throws Exception {
        // The config is a shared static, so it is reset here to keep later tests from reaching
        // this test's closed server.
        RequestConfig.instance = new RequestConfig("", "", "");
        server.close();
    }

    /**
     * Each of the 100 rounds advances the main looper's clock by 20 ms and sleeps 10 ms of real
     * time: about 2 s of looper time and at least 1 s of wall time. This lets server replies from
     * other threads be posted and handled.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** The view of that id on the page shown last (pages left behind may stay in the layout). */
    private static View find(View root, int id) {
        // Depth-first, and a later match replaces an earlier one. The result is the last view with
        // that id in child order, which is the newest page. The root itself is returned only when
        // no descendant matches.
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
        // Searches only the page's own window, so dialogs, which have windows of their own, are
        // not found here.
        return find(page.getWindow().getDecorView(), id);
    }

    /**
     * Does not settle: where typing alone starts a request, as with the SMS code field, the test
     * calls settle() itself.
     */
    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void tap(int id) throws InterruptedException {
        // The settle after the click lets any request the click starts complete before the next
        // assertion.
        view(id).performClick();
        settle();
    }

    /** Taps a button of the dialog shown last (0 is the first, e.g. "later"). */
    private void tapDialogButton(int index) throws InterruptedException {
        // Taken from ShadowDialog rather than view(), since a dialog's buttons are not in the
        // page's window. Children are indexed in layout order.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(ViewIds.add_accounts_dialog_btn_layout)).getChildAt(index).performClick();
        settle();
    }

    /** Taps the way of signing in whose text is that string among the page's other ways. */
    private void tapLoginWay(int textId) throws InterruptedException {
        // Rows are matched by their text, not their position, so the order of the ways does not
        // matter. Every matching row is clicked and then settle runs once; if none match, nothing
        // is clicked and the test fails on a later step.
        ViewGroup ways = (ViewGroup) view(ViewIds.login_way_layout);
        for (int i = 0; i < ways.getChildCount(); i++) {
            View way = ways.getChildAt(i);
            // contentEquals compares the resource string with whatever CharSequence the TextView
            // holds, so a styled text still matches.
            if (page.getString(textId).contentEquals(((TextView) way.findViewById(ViewIds.qihoo_accounts_login_way_text)).getText())) {
                way.performClick();
            }
        }
        settle();
    }

    private void signIn(String name, String password) throws InterruptedException {
        // The name goes into the auto-complete input, the same field that the email flows use for
        // addresses.
        type(ViewIds.qihoo_accounts_auto_complete_input, name);
        type(ViewIds.qihoo_accounts_password, password);
        tap(ViewIds.login_btn);
    }

    private String signedIn() {
        // The SMS-code and phone-registration tests expect an empty username here.
        return account().getUsername();
    }

    private Account account() {
        // A page that stays open fails here, before the "data" extra is read, instead of failing
        // later on a null account.
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        return shadowOf(page).getResultIntent().getParcelableExtra("data");
    }

    /** Opens the QR-code confirm page of a scanned code for the account signed in on the login page. */
    private void scanQrCode(String code) throws InterruptedException {
        // The user is signed in on the login page first, and the Account it returns goes into the
        // scan intent. page then becomes the QR-code page.
        server.addUser("gus", "gus-Pass1", null, null);
        signIn("gus", "gus-Pass1");
        Intent scan = new Intent(RuntimeEnvironment.getApplication(), QrcodeOkActivity.class)
                .putExtra("_quc_accounts_qr_code", code)
                .putExtra("_quc_accounts_info", account()).putExtra("_quc_accounts_show_name", "gus");
        page = Robolectric.buildActivity(QrcodeOkActivity.class, scan).setup().get();
        settle();
    }

    @Test
    public void signsInWithNameAndPassword() throws Exception {
        // The first attempt uses a wrong password. The toast text is the assertion message, so a
        // mismatch shows what the page said.
        server.addUser("alice", "s3cret-Pass", null, null);
        signIn("alice", "wrong-pass");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("4"));
        // Only the password is retyped; the name stays in its field from the failed attempt.
        type(ViewIds.qihoo_accounts_password, "s3cret-Pass");
        tap(ViewIds.login_btn);
        assertEquals("alice", signedIn());
    }

    @Test
    public void promptsForAWeakPasswordAfterSignIn() throws Exception {
        server.addUser("bob", "123456", null, null);
        // With this password the page shows a dialog and stays open instead of returning an
        // account.
        signIn("bob", "123456");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!page.isFinishing());
        // "Change it": the change-password web page gets the session; when it closes with it, bob signs in again.
        tapDialogButton(1);
        WebView web = (WebView) view(ViewIds.web_view);
        // The cookie string held for the loaded URL, such as "a=1; b=2", becomes the query
        // "a=1&b=2" of the close URL that the web page would load.
        String session = CookieManager.getInstance().getCookie(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "qucsdk://Client/accountCloseSuccess?" + session.replace("; ", "&"));
        // This settle is needed because the URL is handled directly, not through tap().
        settle();
        assertEquals("bob", signedIn());
    }

    @Test
    public void signsInBySmsCode() throws Exception {
        // The SMS way is picked by its row text among the page's login ways.
        tapLoginWay(AccountStringIds.qihoo_accounts_sms_verify_login_item);
        type(ViewIds.qihoo_accounts_phone_et, "13800000001");
        tap(ViewIds.login_btn);
        // The server's codes have no leading zero: this one is wrong, sent on its sixth digit.
        type(ViewIds.qihoo_accounts_sms_code, "000000");
        // No button is tapped here: typing the sixth digit is what sends the code, so the test
        // waits for the reply itself.
        settle();
        assertEquals("wrong code", ShadowToast.getTextOfLatestToast());
        // The server keeps codes under the full number with its "+86" prefix, while the field
        // takes the bare number.
        type(ViewIds.qihoo_accounts_sms_code, server.smsCode("+8613800000001"));
        tap(ViewIds.login_btn);
        assertEquals("", signedIn());
    }

    @Test
    public void asksForACaptchaBeforeASecondSmsCode() throws Exception {
        tapLoginWay(AccountStringIds.qihoo_accounts_sms_verify_login_item);
        type(ViewIds.qihoo_accounts_phone_et, "13800000001");
        tap(ViewIds.login_btn);
        // Going back from the code page and tapping again asks for a second code, which brings up
        // the captcha page first.
        page.onBackPressed();
        settle();
        tap(ViewIds.login_btn);
        // The captcha page: a wrong answer is refused, the one on the image sends the code.
        type(ViewIds.qihoo_accounts_captcha, "0000");
        tap(ViewIds.login_btn);
        // A wrong answer only shows the captcha error toast; the page stays so the right answer
        // can be typed.
        assertEquals(page.getString(AccountStringIds.qihoo_accounts_login_error_captcha), ShadowToast.getTextOfLatestToast());
        type(ViewIds.qihoo_accounts_captcha, server.lastCaptchaText());
        tap(ViewIds.login_btn);
        type(ViewIds.qihoo_accounts_sms_code, server.smsCode("+8613800000001")); // sent on its sixth digit
        // Settle without a tap, since the sixth digit sends the code.
        settle();
        assertEquals("", signedIn());
    }

    @Test
    public void signsInWithPhoneAndPassword() throws Exception {
        server.addUser("erin", "phone-Pass1", "+8613800000005", null);
        // This way is offered because start() set "qihoo_is_use_standard_ui_login".
        tapLoginWay(AccountStringIds.qihoo_accounts_login_phone_title);
        type(ViewIds.qihoo_accounts_phone_et, "13800000005");
        tap(ViewIds.login_btn);
        // Tapping with the password still empty gives the blank-space toast from the page's own
        // check.
        assertEquals(page.getString(AccountStringIds.qihoo_accounts_valid_password_error_blankspace), ShadowToast.getTextOfLatestToast());
        type(ViewIds.qihoo_accounts_password, "phone-Pass1");
        tap(ViewIds.login_btn);
        assertEquals("erin", signedIn());
    }

    @Test
    public void picksACountryForThePhone() throws Exception {
        tapLoginWay(AccountStringIds.qihoo_accounts_sms_verify_login_item);
        tap(ViewIds.country_code_layout);
        ListView list = (ListView) view(ViewIds.qihoo_accounts_select_country_list);
        // Every item whose zone is "+44" is clicked, with a null view and its position used as
        // both position and id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("+44".equals(((ZoneItem) list.getAdapter().getItem(i)).getZone())) {
                list.performItemClick(null, i, i);
            }
        }
        settle();
        // trim() allows for spaces around the code in the label.
        assertEquals("+44", ((TextView) view(ViewIds.qihoo_accounts_country_code)).getText().toString().trim());
        // A number that does not fit the country's pattern sends nothing.
        type(ViewIds.qihoo_accounts_phone_et, "13800000001");
        tap(ViewIds.login_btn);
        assertEquals(page.getString(AccountStringIds.qihoo_accounts_valid_phone_error_no_number), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registersWithAPhoneNumber() throws Exception {
        tap(ViewIds.qihoo_accounts_register_link);
        type(ViewIds.qihoo_accounts_phone_et, "13800000007");
        // The code is requested on the phone page before the password is typed; the server keeps
        // it under the "+86" form of the number.
        tap(ViewIds.qihoo_accounts_send_sms_code);
        type(ViewIds.qihoo_accounts_sms_code, server.smsCode("+8613800000007"));
        type(ViewIds.qihoo_accounts_password, "Good-pass1");
        tap(ViewIds.register_btn);
        assertTrue(!page.isFinishing()); // the protocol is not ticked yet
        tap(ViewIds.protocol_checkbox);
        // The first tap on register did nothing; after ticking the protocol the same tap finishes
        // registration.
        tap(ViewIds.register_btn);
        assertEquals("", signedIn());
    }

    @Test
    public void registersWithAnEmail() throws Exception {
        tap(ViewIds.qihoo_accounts_register_link);
        // This switches registration to email. The code field then takes the code the server
        // mailed.
        tap(ViewIds.email_register_btn);
        type(ViewIds.qihoo_accounts_auto_complete_input, "dan@mail.example");
        tap(ViewIds.qihoo_accounts_send_sms_code);
        type(ViewIds.qihoo_accounts_sms_code, server.emailCode("dan@mail.example"));
        type(ViewIds.qihoo_accounts_password, "Good-pass1");
        tap(ViewIds.protocol_checkbox);
        tap(ViewIds.register_btn);
        assertEquals("dan@mail.example", signedIn());
    }

    @Test
    public void opensTheActivationPageOfAnEmailNotActivated() throws Exception {
        server.addInactiveUser("joy@mail.example", "joy-Pass1");
        // An account that is not activated leads to a dialog rather than a result.
        signIn("joy@mail.example", "joy-Pass1");
        tapDialogButton(1); // "activate it"
        // The activation page shows the address that was used to sign in.
        assertEquals("joy@mail.example", ((TextView) view(ViewIds.register_email_addr)).getText().toString());
        // A browser is installed: the button opens the mail site.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://mail.mail.example")), browser);
        tap(ViewIds.register_email_submit);
        assertEquals("http://mail.mail.example", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void findsThePasswordByPhone() throws Exception {
        server.addUser("carol", "old-pass1", "+8613800000003", null);
        tap(ViewIds.qihoo_accounts_forget_pwd);
        // A number with no account comes first; the page refuses it with a toast before any code
        // is sent.
        type(ViewIds.qihoo_accounts_phone_et, "13800000009");
        tap(ViewIds.qihoo_accounts_send_sms_code);
        assertEquals(page.getString(AccountStringIds.qihoo_accounts_findpwd_valid_phone), ShadowToast.getTextOfLatestToast());
        type(ViewIds.qihoo_accounts_phone_et, "13800000003");
        tap(ViewIds.qihoo_accounts_send_sms_code);
        type(ViewIds.qihoo_accounts_sms_code, server.smsCode("+8613800000003"));
        type(ViewIds.qihoo_accounts_password, "new-Pass12");
        // Resetting the password also signs the user in, so the result carries carol.
        tap(ViewIds.reset_pwd_btn);
        assertEquals("carol", signedIn());
    }

    @Test
    public void findsThePasswordByEmail() throws Exception {
        server.addUser("fay", "old-pass1", null, "fay@mail.example");
        tap(ViewIds.qihoo_accounts_forget_pwd);
        // This switches recovery from phone to email. The address goes into the auto-complete
        // input.
        tap(ViewIds.other_way_btn);
        type(ViewIds.qihoo_accounts_auto_complete_input, "fay@mail.example");
        tap(ViewIds.qihoo_accounts_send_sms_code);
        type(ViewIds.qihoo_accounts_sms_code, server.emailCode("fay@mail.example"));
        type(ViewIds.qihoo_accounts_password, "new-Pass12");
        tap(ViewIds.reset_pwd_btn);
        assertEquals("fay", signedIn());
    }

    @Test
    public void changesThePasswordOnTheWebPage() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // "q1" is the qid the success URL later carries, and the last two strings come back as the
        // result's Q and T extras.
        AccountLauncher.startWebView(caller, new Bundle(), 10, "", "q1", "Q-cookie", "T-cookie");
        page = Robolectric.buildActivity(FullScreenAddAccountActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        settle();
        WebView web = (WebView) view(ViewIds.web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://account.example/profile/chuserpwdwap"));
        // The URL is handed to the page's WebViewClient as a navigation the client intercepts,
        // instead of being loaded by the WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qucsdk://Client/chpwdSuccess?qid=q1");
        settle();
        assertTrue(page.isFinishing());
        // This flow finishes with result code 1, not RESULT_OK, which is -1.
        assertEquals(1, shadowOf(page).getResultCode());
        Intent data = shadowOf(page).getResultIntent();
        assertEquals("Q-cookie", data.getStringExtra("Q"));
        assertEquals("T-cookie", data.getStringExtra("T"));
    }

    @Test
    public void confirmsAQrCodeLogin() throws Exception {
        // Here the code is wrapped in a share link, unlike the plain code in the next test.
        scanQrCode("https://i.360.cn/qr?target=qucmsec&data=c0de");
        tap(ViewIds.qihoo_accounts_qrcode_login_btn);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void confirmsAPlainQrCodeLogin() throws Exception {
        // Not a share link: the code itself is sent.
        scanQrCode("c0de");
        tap(ViewIds.qihoo_accounts_qrcode_login_btn);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void cancelsAQrCodeLogin() throws Exception {
        scanQrCode("https://i.360.cn/qr?target=qucmsec&data=c0de");
        // The back button ends the page with RESULT_CANCELED, so no confirmation is sent.
        tap(ViewIds.qihoo_accounts_top_back);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    @Test
    public void saysAThirdPartyAppIsNotInstalled() throws Exception {
        // Each third-party button must be visible, and clicking any of them gives the same
        // not-installed toast. Checking the count after the loop keeps an empty layout from
        // passing.
        ViewGroup platforms = (ViewGroup) view(ViewIds.auth_login_input_layout);
        for (int i = 0; i < platforms.getChildCount(); i++) {
            assertTrue(platforms.getChildAt(i).isShown());
            platforms.getChildAt(i).performClick();
            settle();
            assertEquals(page.getString(AccountStringIds.qihoo_accounts_wx_not_installed), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(3, platforms.getChildCount());
    }

    @Test
    public void signsInFromThePassiveLoginDialog() throws Exception {
        server.addUser("hal", "hal-Pass1", null, null);
        // The passive dialog is opened directly with its first page, title and items given as
        // extras.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DialogAddAccountActivity.class)
                .putExtra("qihoo_account_first_page", "qihoo_account_passive_login_view")
                .putExtra("qihoo_accounts_passive_login_title", "Sign in to go on")
                .putExtra("qihoo_accounts_passive_login_items", "default_360|qq");
        // dialog keeps this activity while page is later moved to the sign-in activity it starts.
        Activity dialog = page = Robolectric.buildActivity(DialogAddAccountActivity.class, open).setup().get();
        settle();
        ((ViewGroup) view(ViewIds.qihoo_accounts_other_login_methods_layout)).getChildAt(0).performClick();
        settle();
        assertEquals(page.getString(AccountStringIds.qihoo_accounts_wx_not_installed), ShadowToast.getTextOfLatestToast());
        // The main way opens the name-and-password page in an activity of its own; its result comes back.
        tap(ViewIds.qihoo_accounts_main_login_btn);
        // The main way does not sign in on the dialog; it starts AddAccountActivity with the
        // name-and-password page first.
        Intent next = shadowOf(dialog).getNextStartedActivity();
        assertEquals("qihoo_account_login_view", next.getStringExtra("qihoo_account_first_page"));
        assertEquals(AddAccountActivity.class.getName(), next.getComponent().getClassName());
        page = Robolectric.buildActivity(AddAccountActivity.class, next).setup().get();
        settle();
        signIn("hal", "hal-Pass1");
        // Robolectric does not pass results between activities, so the sign-in page's result is
        // handed to the dialog by hand with receiveResult.
        Intent data = shadowOf(page).getResultIntent();
        assertEquals("hal", signedIn());
        shadowOf(dialog).receiveResult(next, Activity.RESULT_OK, data);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    @Test
    public void bindsAPhoneOnlyForASignedInAccount() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // No account is signed in, and empty strings are passed as the last two arguments.
        AccountLauncher.startBindMobile(caller, null, null, 5, "", "");
        page = Robolectric.buildActivity(EmptyViewDialogAddAccountActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        settle();
        assertEquals(page.getString(AccountStringIds.qihoo_accounts_not_login), ShadowToast.getTextOfLatestToast());
        // With no account the page ends at once: a not-signed-in toast and result code 2835.
        assertEquals(2835, shadowOf(page).getResultCode());
    }
}

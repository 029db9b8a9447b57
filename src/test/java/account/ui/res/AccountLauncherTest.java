package account.ui.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import accounts.dialog.error.LoginOptionsBuilder;
import app.request.RequestConfig;
import app.resources.AssetsReader;
import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.a.EmptyViewDialogAddAccountActivity;
import com.qihoo360.accounts.ui.a.FullScreenAddAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountLauncherTest {

    private static boolean shows(View root, int id) {
        View v = root.findViewById(id);
        return v != null && v.isShown();
    }

    @Test
    public void startLoginOpensTheNameAndPasswordPage() {
        // App.onCreate's part (App builds with the start's issue).
        AssetsReader.init(RuntimeEnvironment.getApplication(), "");
        RequestConfig.init("YOUR_APP_ID", "");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The start's options: a full page without a close button, with the agreement links.
        AccountLauncher.startLogin(caller, new LoginOptionsBuilder().setFullPage(true).setHideCloseImg(true)
                .setAgreementUrls("https://portal.example/service.html", "https://portal.example/secret.html").build(), null, 162);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(FullScreenAddAccountActivity.class.getName(), intent.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(FullScreenAddAccountActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View page = login.findViewById(ViewIds.qihoo_accounts_zhang_hao).getRootView();

        assertTrue(page.findViewById(ViewIds.qihoo_accounts_auto_complete_input) instanceof EditText);
        assertTrue(shows(page, ViewIds.qihoo_accounts_auto_complete_input));
        assertTrue(shows(page, ViewIds.qihoo_accounts_password));
        assertTrue(shows(page, ViewIds.login_btn));
        assertEquals(View.GONE, page.findViewById(ViewIds.qihoo_accounts_layout_captcha).getVisibility());
        assertTrue(shows(page, ViewIds.qihoo_accounts_register_link));
        assertTrue(shows(page, ViewIds.qihoo_accounts_forget_pwd));

        // The other ways of signing in include the SMS login.
        String sms = login.getString(AccountStringIds.qihoo_accounts_sms_verify_login_item);
        ViewGroup ways = (ViewGroup) page.findViewById(ViewIds.login_way_layout);
        boolean smsLink = false;
        for (int i = 0; i < ways.getChildCount(); i++) {
            View way = ways.getChildAt(i);
            TextView text = (TextView) way.findViewById(ViewIds.qihoo_accounts_login_way_text);
            smsLink |= way.isShown() && sms.contentEquals(text.getText());
        }
        assertTrue(smsLink);
    }

    @Test
    public void aDialogHostSendsTheNextPageToANewActivity() {
        AssetsReader.init(RuntimeEnvironment.getApplication(), "");
        // A direct sign-in by SMS: its page hands the SMS login page on, which the empty host has not.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmptyViewDialogAddAccountActivity.class)
                .putExtra("qihoo_account_first_page", "qihoo_account_direct_oauth_login")
                .putExtra("qihoo_accounts_auth_login_type", "SMS");
        Activity host = Robolectric.buildActivity(EmptyViewDialogAddAccountActivity.class, intent).setup().get();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AddAccountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("qihoo_account_sms_phone_login_view", next.getStringExtra("qihoo_account_first_page"));
    }
}

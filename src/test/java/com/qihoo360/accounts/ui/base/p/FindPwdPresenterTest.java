package com.qihoo360.accounts.ui.base.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import account.ui.res.ViewIds;
import app.Account;
import app.request.RequestConfig;
import app.resources.AssetsReader;
import com.qihoo360.accounts.ui.a.FullScreenAddAccountActivity;
import servers.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FindPwdPresenterTest {

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The reply's user is read before the page ends with it (the signed-in account). */
    @Test
    public void findsThePasswordByPhoneAndSignsIn() throws Exception {
        AssetsReader.init(RuntimeEnvironment.getApplication(), "");
        RequestConfig config = RequestConfig.getInstance();
        try (AccountServer server = new AccountServer(0)) {
            server.addUser("carol", "old-pass1", "+8613800000003", null);
            RequestConfig.instance = new RequestConfig("passport.360.cn:" + server.getPort(), config);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenAddAccountActivity.class)
                    .putExtra("qihoo_account_first_page", "qihoo_account_find_pwd");
            Activity page = Robolectric.buildActivity(FullScreenAddAccountActivity.class, intent).setup().get();
            settle();
            ((EditText) page.findViewById(ViewIds.qihoo_accounts_phone_et)).setText("13800000003");
            page.findViewById(ViewIds.qihoo_accounts_send_sms_code).performClick();
            settle();
            ((EditText) page.findViewById(ViewIds.qihoo_accounts_sms_code)).setText(server.smsCode("+8613800000003"));
            ((EditText) page.findViewById(ViewIds.qihoo_accounts_password)).setText("new-Pass12");
            page.findViewById(ViewIds.reset_pwd_btn).performClick();
            settle();
            assertTrue(page.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
            Account account = shadowOf(page).getResultIntent().getParcelableExtra("data");
            assertEquals("carol", account.getUsername());
        } finally {
            RequestConfig.instance = config;
        }
    }
}

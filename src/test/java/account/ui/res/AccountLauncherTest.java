/*
 * Robolectric test of the empty dialog host activity. Started with a direct sign-in first page and
 * the SMS login type, it must start AddAccountActivity with the SMS phone login page as that
 * activity's first page. The shadow records the started intent instead of launching it.
 */
package account.ui.res;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.resources.AssetsReader;
import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.a.EmptyViewDialogAddAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountLauncherTest {

    @Test
    public void aDialogHostSendsTheNextPageToANewActivity() {
        AssetsReader.init(RuntimeEnvironment.getApplication(), "");
        // A direct sign-in by SMS: its page hands the SMS login page on, which the empty host has not.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmptyViewDialogAddAccountActivity.class)
                .putExtra("qihoo_account_first_page", "qihoo_account_direct_oauth_login")
                .putExtra("qihoo_accounts_auth_login_type", "SMS");
        // setup drives the activity through create, start and resume, so whatever it starts during
        // those steps is recorded.
        Activity host = Robolectric.buildActivity(EmptyViewDialogAddAccountActivity.class, intent).setup().get();
        // The first intent the host started; a null here would fail at getComponent.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AddAccountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("qihoo_account_sms_phone_login_view", next.getStringExtra("qihoo_account_first_page"));
    }
}

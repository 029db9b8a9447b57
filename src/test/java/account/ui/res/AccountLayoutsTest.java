package account.ui.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountLayoutsTest {

    @Test
    public void pinnedLayoutsHoldTheViewsTheCodeLooksUp() {
        Context context = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(context);

        View page = inflater.inflate(LayoutIds.view_fragment_phone_password_login, null);
        assertTrue(page.findViewById(ViewIds.qihoo_accounts_phone_et) instanceof EditText);
        assertTrue(page.findViewById(ViewIds.qihoo_accounts_password) instanceof EditText);
        assertEquals(View.GONE, page.findViewById(ViewIds.qihoo_accounts_layout_captcha).getVisibility());
        assertEquals("Sign in", ((Button) page.findViewById(ViewIds.login_btn)).getText().toString());
        assertEquals("Forgot password?", ((TextView) page.findViewById(ViewIds.qihoo_accounts_forget_pwd)).getText().toString());
        // ProtocolView parses the layout's text for its quc links, so the tags must stay in the text.
        assertTrue(((TextView) page.findViewById(ViewIds.protocol_content)).getText().toString().contains("<quc>"));

        ErrorDialogView dialog = new ErrorDialogView();
        View view = dialog.createView(inflater);
        dialog.showDialog(button -> { }, "Sign-in failed", "Wrong password", "OK");
        assertEquals("Sign-in failed", ((TextView) view.findViewById(ViewIds.qihoo_accounts_top_title)).getText().toString());
        assertEquals(View.GONE, view.findViewById(ViewIds.qihoo_accounts_top_back).getVisibility());

        assertEquals(300, AnimationUtils.loadAnimation(context, AnimRes.slide_from_right).getDuration());
    }
}

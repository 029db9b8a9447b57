/*
 * Robolectric test that ValidationUtils accepts a matching phone number and a well-formed email.
 * For each rejection, it checks that the toast text names the reason: empty input, wrong form, or
 * a space. ShadowToast returns only the latest toast, so each text check must follow the call it
 * belongs to.
 */
package accounts.dialog.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.resources.AssetsReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ValidationUtilsTest {

    @Test
    public void checksPhoneAndEmailWithTheirMessages() {
        Context context = RuntimeEnvironment.getApplication();
        AssetsReader.init(context, ""); // as App.onCreate does
        // Matches 11 digits starting with 1, so "13800138000" passes and "12345" fails on length.
        String pattern = "^1\\d{10}$";
        assertTrue(ValidationUtils.isValidPhone(context, "13800138000", pattern));
        assertFalse(ValidationUtils.isValidPhone(context, "12345", pattern));
        assertEquals("Please enter a valid phone number", ShadowToast.getTextOfLatestToast());
        // Empty input gets its own message, separate from a malformed number.
        assertFalse(ValidationUtils.isValidPhone(context, "", pattern));
        assertEquals("Please enter your phone number", ShadowToast.getTextOfLatestToast());

        assertTrue(ValidationUtils.isValidEmail(context, "alice@mail.example"));
        assertFalse(ValidationUtils.isValidEmail(context, "alice@"));
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        // A space is reported with its own message, not as an invalid address.
        assertFalse(ValidationUtils.isValidEmail(context, "al ice@mail.example"));
        assertEquals("The email address must not contain spaces", ShadowToast.getTextOfLatestToast());
    }
}

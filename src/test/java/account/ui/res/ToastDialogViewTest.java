/*
 * Robolectric test of ToastDialogView. showDialog must fill the message text and lay the buttons
 * out horizontally, and tapping a button must report that button's index to the callback.
 */
package account.ui.res;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToastDialogViewTest {

    @Test
    public void showsMessageAndReportsTheTappedButton() {
        ToastDialogView dialog = new ToastDialogView();
        View view = dialog.createView(LayoutInflater.from(RuntimeEnvironment.getApplication()));
        List<Integer> clicked = new ArrayList<>();

        dialog.showDialog(clicked::add, null, "Network error", "Retry", "Cancel");

        assertEquals("Network error", ((TextView) view.findViewById(ViewIds.add_accounts_dialog_toast_message_text)).getText().toString());
        LinearLayout buttons = view.findViewById(ViewIds.add_accounts_dialog_btn_layout);
        assertEquals(LinearLayout.HORIZONTAL, buttons.getOrientation());
        // Taps the second child, the Cancel button when the buttons follow the label order, so the
        // callback must receive index 1.
        buttons.getChildAt(1).performClick();
        assertEquals(List.of(1), clicked);
    }
}

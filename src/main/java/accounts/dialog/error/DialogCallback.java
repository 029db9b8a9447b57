/*
 * Receives the dialog and the index of the item the user selected.
 */
package accounts.dialog.error;

import android.app.Dialog;

public interface DialogCallback {
	void onResult(Dialog dialog, int from);
}

/*
 * Dismisses a dialog only when it exists and is showing, and first cancels the auto-dismiss of a
 * TimeoutDialog.
 */
package accounts.dialog.error;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import ui.widget.TimeoutDialog;

public class DialogUtils {
 
	/**
	 * 关闭指定dialog
	 * @param dialog
	 */
	public static void dismissDialogSafely(Context context, Dialog dialog) {
		// The context is cast to Activity, so it must be an Activity; while that activity is
		// finishing, the dialog is left alone.
		if (dialog != null && context != null && !((Activity) context).isFinishing() && dialog.isShowing()) {
			if (dialog instanceof TimeoutDialog) {
				((TimeoutDialog) dialog).cancelAutoDismiss();
			}
			dialog.dismiss();
		}
	}
	
	public static void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			if (dialog instanceof TimeoutDialog) {
				((TimeoutDialog) dialog).cancelAutoDismiss();
			}
			dialog.dismiss();
		}
	}
	

}

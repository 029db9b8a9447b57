/*
 * Lazily created singleton that builds a selection dialog from a view class set beforehand through
 * setViewClass; touching outside the dialog does not close it. showCustomDialog creates that class
 * through its no-arg constructor and inflates its view. It forwards each selected index, together
 * with the dialog, to the DialogCallback and sizes the window to ScreenUtils' dialog width. It
 * returns null when the view cannot be created or the activity is finishing.
 */
package accounts.dialog.error;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import account.ui.view.SelectDialogView;
import accounts.ui.resources.StyleIds;

public class CustomDialogManager {
	private static class InstanceHolder {
		private final static CustomDialogManager INSTANCE = new CustomDialogManager();
	}

	private CustomDialogManager() {

	}

	public static CustomDialogManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private Class<? extends SelectDialogView> viewClass = null;

	public void setViewClass(Class<? extends SelectDialogView> viewClass) {
		this.viewClass = viewClass;
	}

	public Dialog showCustomDialog(Activity mContext, CharSequence msg,
			final DialogCallback callback, String... items) {
		SelectDialogView view;
		try {
			// Any failure here, including no class having been set, makes the method return null
			// instead of a dialog.
			view = viewClass.newInstance();
		} catch (Exception e) {
			view = null;
		}
		if (view == null)
			return null;

		final Dialog dialog = new Dialog(mContext,
				StyleIds.qihoo_accounts_dialog_style);
		dialog.setCanceledOnTouchOutside(false);

		View contentView = view.createView(mContext.getLayoutInflater());
		view.showSelectDialog(new SelectDialogView.SelectListener() {

			@Override
			public void onSelect(int index) {
				callback.onResult(dialog, index);
			}
		}, msg, items);
		dialog.setContentView(contentView);
		dialog.getWindow().setLayout(ScreenUtils.getDialogWidth(mContext),
				LayoutParams.WRAP_CONTENT);

		if (!mContext.isFinishing()) {
			dialog.show();
			return dialog;
		}
		return null;
	}
}

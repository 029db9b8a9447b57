/*
 * Singleton that shows a loading dialog built from a TitleBarView subclass set through
 * setLoadingClass, with its title text chosen by a numeric operation type. Both show methods
 * create that class, fill in the title, wrap it in a TimeoutDialog and size the window. They keep
 * the shown dialog in one shared field, which dismissDialog later closes and clears. Showing a
 * second dialog replaces that reference without closing the first. Any exception while building
 * the dialog returns null.
 */
package accounts.dialog.error;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import account.ui.view.TitleBarView;
import accounts.ui.resources.StringIds;
import accounts.ui.resources.StyleIds;
import ui.skin.SkinUtils;
import ui.widget.TimeoutDialog;

public class LoadingDialogManager {

	private TimeoutDialog dialog;

	private static class InstanceHolder {
		private final static LoadingDialogManager INSTANCE = new LoadingDialogManager();
	}

	private LoadingDialogManager() {
	}

	public static LoadingDialogManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private static void setLoadingText(Context mContext, int type, TextView mDoingText) {
		// Types 1, 10 and 18 share the login text; types 6 and 8 and any other unlisted type
		// return early and leave the title view's own text.
		int doingTextId = 0;
		// 根据加载类型选择提示文字，未知类型不设置
		switch (type) {
			case 1:
			case 18:
				doingTextId = StringIds.qihoo_accounts_dialog_doing_login;
				break;
			case 2:
				doingTextId = StringIds.qihoo_accounts_dialog_doing_register;
				break;
			case 3:
				doingTextId = StringIds.qihoo_accounts_dialog_doing_commit;
				break;
			case 5:
				doingTextId = StringIds.qihoo_accounts_dialog_doing_send;
				break;
			case 4:
				doingTextId = StringIds.qihoo_accounts_dialog_doing_send_again;
				break;
			case 7:
				doingTextId = StringIds.qihoo_accounts_dialog_doing_loading;
				break;
			case 10:
				doingTextId = StringIds.qihoo_accounts_dialog_doing_login;
				break;
			case 11:
				doingTextId = StringIds.qihoo_accounts_dialog_doing_verify_bind_mobile;
				break;
			case 9:
				doingTextId = StringIds.qihoo_accounts_auth_loading;
				break;
			case 12:
				doingTextId = StringIds.qihoo_accounts_dialog_loading_logout;
				break;
			case 13:
				doingTextId = StringIds.qihoo_accounts_dialog_loading_upload;
				break;
			case 16:
				doingTextId = StringIds.qihoo_accounts_dialog_loading_switch;
				break;
			case 17:
				doingTextId = StringIds.qihoo_accounts_dialog_loading_bind;
				break;
			case 14:
				doingTextId = StringIds.qihoo_accounts_dialog_loading_refresh;
				break;
			case 15:
				doingTextId = StringIds.qihoo_accounts_dialog_loading_unbind;
				break;
			default:
				return;
		}

		mDoingText.setText(SkinUtils.getText(mContext, doingTextId));
	}

	public TimeoutDialog showDialog(Activity mContext, int type, DialogInterface.OnCancelListener cancelListener) {
		try {
			// loadingClass must be set before this call; otherwise newInstance throws and the
			// catch returns null.
			TitleBarView titleBarView = loadingClass.newInstance();
			View titleBar = titleBarView.createView(mContext.getLayoutInflater());
			setLoadingText(mContext, type, titleBarView.getTitleView());
			TimeoutDialog dialog = new TimeoutDialog(mContext,
					StyleIds.qihoo_accounts_dialog_style);
			dialog.setContentView(titleBar);
			dialog.setCancelable(true);

			dialog.setOnCancelListener(cancelListener);
			// The value from getTitleBarHeight is used as the window width, and the height wraps
			// the content.
			int height = titleBarView.getTitleBarHeight(mContext);
			dialog.getWindow().setLayout(height, LayoutParams.WRAP_CONTENT);

			// A finishing activity gets no dialog, and the stored reference stays unchanged.
			if (!mContext.isFinishing()) {
				dialog.show();
				this.dialog = dialog;
				return dialog;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	public TimeoutDialog showDialogWithCallback(Activity mContext, int type, TimeoutDialog.OnDismissListener callback) {
		try {
			TitleBarView titleBarView = loadingClass.newInstance();
			View titleBar = titleBarView.createView(mContext.getLayoutInflater());
			setLoadingText(mContext, type, titleBarView.getTitleView());
			TimeoutDialog dialog = new TimeoutDialog(mContext,
					StyleIds.qihoo_accounts_dialog_style);
			// Types 4 and 18 time out after 3,000 ms and type 17 after 8,000 ms; all other types
			// keep whatever timeout TimeoutDialog uses by default.
			if (type == 4 || type == 18) {

				dialog.setTimeout(3000);
			}
			if (type == 17) {
				dialog.setTimeout(8000);
			}

			dialog.setContentView(titleBar);
			// In this path only type 18 can be cancelled by the user, and no cancel listener is
			// attached.
			dialog.setCancelable(false);

			if (type == 18) {
				dialog.setCancelable(true);
			}

			int height = titleBarView.getTitleBarHeight(mContext);
			dialog.getWindow().setLayout(height, LayoutParams.WRAP_CONTENT);

			if (!mContext.isFinishing()) {
				dialog.show();
				// The dismiss listener is set after show, so it is attached only when the dialog
				// actually appears.
				if (callback != null)
					dialog.setOnDismissListener(callback);
				this.dialog = dialog;
				return dialog;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	public void dismissDialog(Activity mContext) {
		try {
			// The field is cleared even when the activity is finishing and the dialog was not
			// dismissed.
			if (dialog != null && !mContext.isFinishing()) {
				dialog.dismiss();
			}
			dialog = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Class<? extends TitleBarView> loadingClass = null;

	public void setLoadingClass(Class<? extends TitleBarView> loadingClass) {
		this.loadingClass = loadingClass;
	}
}

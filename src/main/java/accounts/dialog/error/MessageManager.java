/*
 * Singleton that reports a message as a toast or, when the app's notifications are turned off and
 * the context is an activity, as a one-button dialog. The dialog is built from a DialogView
 * subclass set through setDialogClass. Toasts go through an optional interceptor first and are
 * posted to the main thread when called from another thread. A single Toast is held weakly and
 * reused, so a quick series of messages updates its text instead of stacking new toasts.
 */
package accounts.dialog.error;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import account.ui.view.DialogView;
import account.ui.view.InputValidator;
import accounts.ui.resources.StringIds;
import accounts.ui.resources.StyleIds;
import ui.skin.SkinUtils;

import java.lang.ref.WeakReference;

public class MessageManager {
	private WeakReference<Toast> toastRef;
	private InputValidator toastInterceptor;

	private static class InstanceHolder {
		private final static MessageManager INSTANCE = new MessageManager();
	}

	private MessageManager() {
	}

	public static MessageManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private Class<? extends DialogView> dialogClass = null;

	public void setDialogClass(Class<? extends DialogView> dialogClass) {
		this.dialogClass = dialogClass;
	}

	private Dialog showDialog(Activity mContext, CharSequence msg,
			final ConfirmCallback callback) {
		DialogView view;
		try {
			// If no class is set or its no-arg construction fails, no dialog is shown.
			view = dialogClass.newInstance();
		} catch (Exception e) {
			view = null;
		}
		if (view == null)
			return null;
		
		final Dialog dialog = new Dialog(mContext,
				StyleIds.qihoo_accounts_dialog_style);
		dialog.setCanceledOnTouchOutside(true);

		View contentView = view.createView(mContext.getLayoutInflater());
		// Any button dismisses the dialog before the optional callback runs; the dialog's title is
		// passed as an empty string.
		view.showDialog(new DialogView.DialogButtonListener() {

			@Override
			public void onButtonClick(int which) {
				dialog.dismiss();
				if (callback != null)
					callback.onConfirm();
			}
		}, "", msg, SkinUtils.getText(mContext,
				StringIds.qihoo_accounts_dialog_error_btn_confirm));

		dialog.setContentView(contentView);
		dialog.getWindow().setLayout(ScreenUtils.getDialogWidth(mContext),
				LayoutParams.WRAP_CONTENT);

		if (!mContext.isFinishing()) {
			dialog.show();
			return dialog;
		}
		return null;
	}

	public static interface ConfirmCallback {
		public void onConfirm();
	}

	private void runOnMainThread(final Runnable r) {
		Looper mainLooper = Looper.getMainLooper();
		// Without a main looper, the runnable is dropped.
		if (mainLooper == null)
			return;

		if (Looper.myLooper() == mainLooper)
			r.run();
		else
			new Handler(mainLooper).post(r);;
	}

	private void showToast(Context context, CharSequence content) {
		Toast toast;
		// Reuses the cached toast while it has not been collected and changes its text; otherwise
		// it creates a toast on the application context and caches it.
		if (toastRef != null && toastRef.get() != null) {
			toast = toastRef.get();
			toast.setText(content);
		} else {
			toast = Toast.makeText(context.getApplicationContext(), content,
					Toast.LENGTH_SHORT);
			toastRef = new WeakReference<Toast>(toast);
		}
		toast.show();
	}

	private void showToastSafely(final Context context,
			final CharSequence content) {
		if (context == null)
			return;

		// When the interceptor's isValid returns true, it consumes the message and no toast is
		// shown.
		if (toastInterceptor != null
				&& toastInterceptor.isValid(context.getApplicationContext(),
						content)) {
			return;
		}
		runOnMainThread(new Runnable() {

			@Override
			public void run() {
				showToast(context, content);
			}
		});
	}

	public void showMessage(Context context, CharSequence content) {
		showMessageWithCallback(context, content, null);
	}

	public void showMessageWithCallback(Context context, CharSequence content,
			ConfirmCallback callback) {
		// With notifications disabled and a context that is not an activity, the message is
		// dropped and the callback never runs; on the toast path the callback is never called
		// either.
		if (NotificationChecker.isNotificationEnabled(context))
			showToastSafely(context, content);
		else if (context instanceof Activity) {
			showDialog((Activity) context, content, callback);
		}
	}

	/**
	 * Toast 拦截器。
	 */
	public void setToastInterceptor(InputValidator toastInterceptor) {
		this.toastInterceptor = toastInterceptor;
	}
}

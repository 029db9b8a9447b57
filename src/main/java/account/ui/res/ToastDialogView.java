/*
 * Builds a message dialog body: a text line above a row or column of buttons. createView must run
 * before showDialog, because it stores the inflater and finds the button container and message
 * view that showDialog fills. Each label given to showDialog becomes a button whose click reports
 * its position to the stored button listener.
 */
package account.ui.res;

import account.ui.view.DialogView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ToastDialogView implements DialogView {
	private LayoutInflater inflater;
	private View view;
	private LinearLayout buttonLayout;
	private TextView messageText;
	private DialogButtonListener listener;
	private DialogItemListener resultListener;

	/**
	 * Inflates one button without attaching it; showDialog adds it. An item listener, if set, is
	 * called at once with this index and a handle whose setChecked enables or disables the button
	 * and whose getText keeps returning the first label even after setText.
	 */
	private View createButton(String text, final int index) {
		final TextView button = (TextView) inflater.inflate(LayoutIds.error_dialog_btn_view, buttonLayout, false);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onButtonClick(index);
			}
		});
		final String buttonText = text;
		if (resultListener != null) {
			resultListener.onItemClick(index, new DialogItem() {

				@Override
				public void setText(String text) {
					button.setText(text);
				}

				@Override
				public void setChecked(boolean value) {
					button.setEnabled(value);
				}

				@Override
				public String getText() {
					return buttonText;
				}
			});
		}
		return button;
	}

	@Override
	public void setItemSelectListener(DialogItemListener listener) {
		resultListener = listener;
	}

	@Override
	public View createView(LayoutInflater inflater) {
		this.inflater = inflater;
		view = inflater.inflate(LayoutIds.qihoo_accounts_dialog_do_toast, null, false);
		buttonLayout = (LinearLayout) view.findViewById(ViewIds.add_accounts_dialog_btn_layout);
		messageText = (TextView) view.findViewById(ViewIds.add_accounts_dialog_toast_message_text);
		return view;
	}

	@Override
	public void showDialog(DialogButtonListener listener, String title, CharSequence message, String... buttons) {
		this.listener = listener;
		// Two labels or fewer sit side by side, three or more stack; a null array adds no buttons.
		if (buttons == null || buttons.length <= 2) {
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			buttonLayout.setOrientation(LinearLayout.VERTICAL);
		}
		int size = buttons == null ? 0 : buttons.length;
		for (int i = 0; i < size; ++i) {
			buttonLayout.addView(createButton(buttons[i], i));
		}
		if (TextUtils.isEmpty(message)) {
			messageText.setVisibility(View.GONE);
		} else {
			messageText.setVisibility(View.VISIBLE);
			messageText.setText(message);
		}
	}
}

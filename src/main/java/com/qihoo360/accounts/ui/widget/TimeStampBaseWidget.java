/*
 * Sets up a BaseInputWidget for a code field. The overridden ids choose the field and its layout.
 * bindViews adds a clear button, reads the countdown and send strings from the skin, and wires the
 * send view to a callback. All the send-callback setter aliases store into one field, so the last
 * one called wins. The selection and hint helpers act directly on inputField.
 */
package com.qihoo360.accounts.ui.widget;

import android.view.View;
import android.widget.TextView;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import account.ui.res.AccountStringIds;
import account.ui.res.ViewIds;
import accounts.ui.resources.BasePage;
import ui.helper.InputFieldHelper;
import ui.skin.SkinUtils;

/**
 * The SMS or email code field with its send button, which shows the resend countdown
 * (defaultText is its format, sendText the button's text once the countdown ends).
 */
public class TimeStampBaseWidget extends BaseInputWidget {
	protected TextView timerView;
	protected String defaultText;
	protected String sendText;
	protected CaptchaWidget captchaWidget;
	private ActionCallback sendCallback;

	public TimeStampBaseWidget(BasePage host, View rootView, CaptchaWidget captchaWidget) {
		super(host, rootView);
		this.captchaWidget = captchaWidget;
	}

	@Override
	protected int getTitleId() {
		return ViewIds.qihoo_accounts_sms_code;
	}

	@Override
	protected int getLayoutId() {
		return ViewIds.qihoo_accounts_sms_code_input_layout;
	}

	@Override
	protected void bindViews() {
		// The base binding runs first; the lines below use inputField and rootView.
		super.bindViews();
		InputFieldHelper.bindClearButton(host.getAppViewActivity(), inputField, rootView.findViewById(ViewIds.qihoo_accounts_sms_del));
		// A single %s sits between two skin strings, so formatting it with a number puts that
		// number between them; with "Resend in " and " s", 30 gives "Resend in 30 s".
		defaultText = SkinUtils.getText(host.getAppViewActivity(), AccountStringIds.qihoo_accounts_register_down_sms_captcha_send_time_first)
				+ "%s" + SkinUtils.getText(host.getAppViewActivity(), AccountStringIds.qihoo_accounts_register_down_sms_captcha_send_time_last);
		sendText = SkinUtils.getText(host.getAppViewActivity(), AccountStringIds.qihoo_accounts_sms_code_send);
		timerView = (TextView) rootView.findViewById(ViewIds.qihoo_accounts_send_sms_code);
		timerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click before any callback is set does nothing.
				if (sendCallback != null) {
					sendCallback.call();
				}
			}
		});
	}

	/** A code was sent: the field takes the focus for it; subclasses start the countdown. */
	public void updateTimestamp() {
		focusView(inputField);
	}

	public void setSendCallback(ActionCallback callback) {
		this.sendCallback = callback;
	}

	public void setSendCodeListener(ActionCallback callback) {
		setSendCallback(callback);
	}

	public void setSendSmsCallback(ActionCallback callback) {
		setSendCallback(callback);
	}

	public void setSendListener(ActionCallback callback) {
		setSendCallback(callback);
	}

	public void setSendSmsListener(ActionCallback callback) {
		setSendCallback(callback);
	}

	public void setSelection(int position) {
		inputField.setSelection(position);
	}

	public void setCursorPosition(int position) {
		setSelection(position);
	}

	public void setHint(String hint) {
		inputField.setHint(hint);
	}
}

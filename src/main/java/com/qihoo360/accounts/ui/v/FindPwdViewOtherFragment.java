/*
 * Builds the password-reset screen that uses an email address, an emailed verification code, a new
 * password and a captcha, and lets the presenter read and drive it through the ResetPasswordView
 * methods. onCreateView inflates the layout once and keeps the root view, and initViews creates
 * each widget against that root. The presenter reads the entered values through the getters and
 * attaches its actions through setResetPasswordListener and setSendEmailSmsListener. Those setters
 * use widgets created in initViews, so they only work after onCreateView has run.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import account.ui.res.AccountStringIds;
import account.ui.res.DrawableIds;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import account.ui.view.ResetPasswordView;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import ui.helper.InputFieldHelper;
import ui.skin.SkinUtils;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.FindPwdOtherPresenter;
import com.qihoo360.accounts.ui.widget.AccountInputView;
import com.qihoo360.accounts.ui.widget.CaptchaWidget;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.SubtitleTitleBar;
import com.qihoo360.accounts.ui.widget.TimeStampWidget;

/**
 * The annotation names FindPwdOtherPresenter as the presenter paired with this page.
 */
@PageRegistry(FindPwdOtherPresenter.class)
public class FindPwdViewOtherFragment extends BasePage implements ResetPasswordView {
	private AccountInputView mEmailInputView;
	private TimeStampWidget mEmailSmsCodeInputView;
	private PasswordInputView mPasswordInputView;
	private CaptchaWidget mCaptchaInputView;
	private Button mResetPwdBtn;
	private TextView mOtherWaysTV;
	private View mRootView;
	
	/**
	 * Holds the bundle given to onCreateView; initViews reads the title arguments from this field
	 * rather than from its parameter.
	 */
	private Bundle mArgsBundle;
	
	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored before inflation because initViews, called just below, reads the title from this
		// field.
		mArgsBundle = savedInstanceState;
		// Inflate the layout for this fragment
		if (mRootView == null) {
			// Inflated without attaching (false), since the fragment framework adds the returned
			// view to container itself.
			mRootView = inflater
					.inflate(
							LayoutIds.view_fragment_find_pwd_email,
							container,
							false);
			// Widgets are built only on first inflation; on reuse the existing widget objects stay
			// bound to the same root view.
			initViews(savedInstanceState);
		} else {
            // The kept root view may still sit in an earlier parent, and an Android view can have
            // only one parent, so it is detached before being returned again.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeView(mRootView);
            }
		}
		return mRootView;
	}

	@Override
	public String getEmail() {
		return mEmailInputView.getText();
	}

	@Override
	public String getEmailSmsCode() {
		return mEmailSmsCodeInputView.getText();
	}

	@Override
	public String getNewPassword() {
		return mPasswordInputView.getText();
	}

	@Override
	public String getCaptcha() {
		return mCaptchaInputView.getText();
	}

	@Override
	public void setResetPasswordListener(final ActionCallback callback) {
		// The tap is forwarded to the presenter's callback; a null callback leaves a listener that
		// does nothing.
		mResetPwdBtn.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {
				if (callback != null) {
					callback.call();    
				}  
			}
		});
	}
	
	@Override
	public void setSendEmailSmsListener(ActionCallback callback) {
		// The send action goes to the code widget itself, not to a separate button.
		mEmailSmsCodeInputView.setSendListener(callback);
	}

	private void initViews(Bundle bundle) {
		// The title is read from mArgsBundle, with the reset-by-mobile string resource passed as
		// the default.
		new SubtitleTitleBar(this, mRootView, bundle).setTitleFromArgs(mArgsBundle, "", AccountStringIds.qihoo_accounts_findpwd_by_mobile_reset);
		mEmailInputView = new AccountInputView(this, mRootView);
		mEmailInputView.setLabelBackground(DrawableIds.qihoo_accounts_email);
		mEmailInputView.getInputField().setHint(
				SkinUtils.getText(mActivity, AccountStringIds.qihoo_accounts_register_email_input_hint));

		mCaptchaInputView = new CaptchaWidget(this, mRootView);

		mEmailSmsCodeInputView = new TimeStampWidget(this, mRootView);
		mPasswordInputView = new PasswordInputView(this, mRootView);
		mPasswordInputView.getInputField().setHint(
				SkinUtils.getText(mActivity, AccountStringIds.qihoo_accounts_findpwd_by_mobile_hint));
		mPasswordInputView.setPasswordVisible(true);
		mResetPwdBtn = (Button) mRootView.findViewById(ViewIds.reset_pwd_btn);

        mOtherWaysTV = (TextView) mRootView.findViewById(ViewIds.other_way_btn);
        
        // A missing key defaults to true, so the other-ways link is hidden only when the bundle
        // explicitly sets it to false.
        if (!bundle.getBoolean("qihoo_account_show_find_pwd", true)) {
        	mOtherWaysTV.setVisibility(View.GONE);
        }
		// Chains the enter key across email, captcha, code and password in that order; the final
		// action performs a click on the reset button, so it runs the same presenter callback as a
		// tap.
		InputFieldHelper.bindEnterKeyChain(mActivity, new InputFieldHelper.ActionCallback() {
			@Override
			public void onAction() {
				mResetPwdBtn.performClick();
			}
		}, mEmailInputView, mCaptchaInputView, mEmailSmsCodeInputView, mPasswordInputView);
	}

	@Override
	public void showSendSmsCountDown120s() {
        mEmailSmsCodeInputView.updateTimestamp();
	}

	@Override
	public void showCaptcha(Bitmap captchaBitmap, final ActionCallback callback) {
		// Shows the new captcha image and keeps the presenter's callback for refreshing it.
		mCaptchaInputView.showCaptcha(captchaBitmap);
		mCaptchaInputView.setRefreshCallback(callback);
	}

	@Override
	public boolean isCaptchaVisiable() {
		return mCaptchaInputView.isVisible();
	}
}

/*
 * Builds the change-password screen that verifies by email: an email input or a masked bound
 * email, a captcha, an emailed code widget and a new password. Which email display appears depends
 * on qihoo_account_verify_email in the bundle, and isBindEmail reports the same choice to the
 * presenter. onCreateView calls initViews on every call, so the widgets and title bar are
 * recreated against the kept root view each time. The presenter then reads inputs through the
 * getters and sets its actions through the listener setters and setOnTitleBarBackClickListener.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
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
import account.ui.view.EmailResetView;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import ui.skin.SkinUtils;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.ModifyPwdEmailPresenter;
import com.qihoo360.accounts.ui.widget.AccountInputView;
import com.qihoo360.accounts.ui.widget.CaptchaWidget;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.TimeStampCaptchaWidget;
import com.qihoo360.accounts.ui.widget.TitleBar;
import ui.helper.InputFieldHelper;

@PageRegistry(ModifyPwdEmailPresenter.class)
public class ModifyPwdEmailViewFragment extends BasePage implements EmailResetView {
    private AccountInputView            mEmailInputView;
    private TimeStampCaptchaWidget      mMobileSmsCodeInputView;
    private PasswordInputView           mPasswordInputView;
    private CaptchaWidget               mCaptchaInputView;
    private TextView                    mMaskEmailView;
    private Button                      mModifyPwdBtn;
    private TextView                    mOtherWaysTV;
    
    /**
     * Bound email from the bundle; null or empty means no email is bound, so the user types one
     * instead.
     */
    private String	mDefaultEmail;

    private View    mRootView;
    private TitleBar	mTitleBar;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mRootView == null) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_modify_pwd_email, container, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        // Runs on first inflation and on reuse alike, creating new widget objects and reading the
        // bundle again each time.
        initViews(savedInstanceState);

        return mRootView;
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getText();
    }

    @Override
    public String getEmailSmsCode() {
        return mMobileSmsCodeInputView.getText();
    }

    @Override
    public String getNewPassword() {
        return mPasswordInputView.getText();
    }

    @Override
    public boolean isCaptchaVisiable() {
        return mCaptchaInputView.isVisible();
    }

    @Override
    public void setResetPasswordListener(final ActionCallback callback) {
        // A null callback leaves the button with a listener that does nothing.
        mModifyPwdBtn.setOnClickListener(new View.OnClickListener() {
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
        mMobileSmsCodeInputView.setSendListener(callback);
    }

    private void initViews(Bundle bundle) {
    	mTitleBar =  new TitleBar(this, mRootView, bundle);
        mTitleBar.setTitleRes(AccountStringIds.qihoo_accounts_modify_pwd_title);
        mMaskEmailView = (TextView) mRootView.findViewById(ViewIds.mask_email);
        mEmailInputView = new AccountInputView(this, mRootView);
        mEmailInputView.setLabelBackground(DrawableIds.qihoo_accounts_email);
        mEmailInputView.getInputField().setHint(
                SkinUtils.getText(mActivity, AccountStringIds.qihoo_accounts_register_email_input_hint));

        mDefaultEmail = bundle.getString("qihoo_account_verify_email");
        // With no bound email, the masked row is hidden and the input shown; with one, the masked
        // row is shown and the input hidden, and setEmail fills the masked text.
        if (TextUtils.isEmpty(mDefaultEmail)) {
        	mRootView.findViewById(ViewIds.mask_email_layout).setVisibility(View.GONE);
        	mEmailInputView.setContainerVisibility(View.VISIBLE);
        } else {
        	mRootView.findViewById(ViewIds.mask_email_layout).setVisibility(View.VISIBLE);
        	mEmailInputView.setContainerVisibility(View.GONE);
        }
        mCaptchaInputView = new CaptchaWidget(this, mRootView);
        //依赖于mCaptcha
        mMobileSmsCodeInputView = new TimeStampCaptchaWidget(this, mRootView, mCaptchaInputView);

        mPasswordInputView = new PasswordInputView(this, mRootView);
        mPasswordInputView.getInputField().setHint(
                SkinUtils.getText(mActivity, AccountStringIds.qihoo_accounts_findpwd_by_mobile_hint));
        mPasswordInputView.setPasswordVisible(true);
        mModifyPwdBtn = (Button) mRootView.findViewById(ViewIds.reset_pwd_btn);
        
		// The chain covers captcha, code and password only; the email input is not part of it, and
		// enter on the password field clicks the modify button.
		InputFieldHelper.bindEnterKeyChain(mActivity, new InputFieldHelper.ActionCallback() {
			@Override
			public void onAction() {
				mModifyPwdBtn.performClick();
			}
		}, mCaptchaInputView, mMobileSmsCodeInputView, mPasswordInputView);
    }

	@Override
	public void showSendSmsCountDown120s() {
        mMobileSmsCodeInputView.updateTimestamp();
	}

	@Override
	public void showCaptcha(Bitmap captchaBitmap, final ActionCallback callback) {
		mCaptchaInputView.showCaptcha(captchaBitmap);
		mCaptchaInputView.setRefreshCallback(callback);
	}

	@Override
	public void setEmail(String maskEmail) {
		mMaskEmailView.setText(maskEmail);
	}

	@Override
	public String getCurrentEmail() {
		// Returns the typed email whether or not its container is currently visible.
		return mEmailInputView.getText();
	}

	@Override
	public Boolean isBindEmail() {
		// True exactly when the bundle gave a non-empty email, matching the row that initViews
		// chose to show.
		return !TextUtils.isEmpty(mDefaultEmail);
	}

	@Override
	public void setOnTitleBarBackClickListener(View.OnClickListener listener) {
		// Needs initViews to have run, since mTitleBar is created there.
		mTitleBar.setBackClickListener(listener);
	}

	@Override
	public boolean isNotShowBack() {
		return false;
	}
}

/*
 * Builds the page for resetting a password by phone, with a phone field and country code, an image
 * captcha, an SMS code and a new password, all exposed through PhoneResetPasswordView.
 * onCreateView stores the argument bundle every time, but inflates and wires the views only on the
 * first call. Later calls only detach the cached tree from its old parent. Actions come in
 * afterwards through the set...Listener and set...Action methods. The enter-key chain ends by
 * tapping the reset button, and fillSmsCodeET lets callers fill the SMS field directly.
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
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import ui.skin.SkinUtils;
import account.ui.view.PhoneResetPasswordView;
import ui.helper.InputFieldHelper;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.FindPwdPresenter;
import com.qihoo360.accounts.ui.widget.CaptchaWidget;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.SubtitleTitleBar;
import com.qihoo360.accounts.ui.widget.TimeStampCaptchaWidget;

@PageRegistry(FindPwdPresenter.class)
public class FindPwdViewFragment extends BasePage implements PhoneResetPasswordView {

    private View mRootView;
    private PhoneInputView mPhoneInputView;
    private PasswordInputView mPasswordInputView;
    private Button mResetPwdBtn;
    private TextView mOtherWaysTV;

    private CaptchaWidget mCaptchaInputView;
    private TimeStampCaptchaWidget mMobileSmsCodeInputView;
    /**
     * Argument bundle from the latest onCreateView, which initViews reads for the title.
     */
    private Bundle mArgsBundle;

    private void initViews(Bundle args) {
        SubtitleTitleBar titleBar = new SubtitleTitleBar(this, mRootView, args);
        titleBar.setTitleFromBundle(mArgsBundle, "",
                AccountStringIds.qihoo_accounts_findpwd_by_mobile_reset);

        mPhoneInputView = new PhoneInputView(this, mRootView);
        mCaptchaInputView = new CaptchaWidget(this, mRootView);
        // The SMS-code widget receives the captcha widget in its constructor, linking them the
        // same way as on the complete-user-info page.
        mMobileSmsCodeInputView = new TimeStampCaptchaWidget(this, mRootView, mCaptchaInputView);

        mPasswordInputView = new PasswordInputView(this, mRootView);
        // The hint comes from the skin's find-password string and overrides whatever the widget
        // set on its own.
        mPasswordInputView.getInputField().setHint(
                SkinUtils.getText(mActivity, AccountStringIds.qihoo_accounts_findpwd_by_mobile_hint));
        mPasswordInputView.setPasswordVisible(true);

        mResetPwdBtn = (Button) mRootView.findViewById(ViewIds.reset_pwd_btn);
        mOtherWaysTV = (TextView) mRootView.findViewById(ViewIds.other_way_btn);

        // Defaults to true, so the other-ways button stays visible unless the bundle sets false.
        // It is only ever hidden here, never shown again.
        boolean mIsShowFindPwd = args.getBoolean("qihoo_account_show_find_pwd", true);
        if (!mIsShowFindPwd) {
            mOtherWaysTV.setVisibility(View.GONE);
        }

        // Enter moves through the phone, captcha, SMS-code and password fields, then taps the
        // reset button, which runs whatever setResetPasswordListener installed.
        InputFieldHelper.bindEnterKeyChain(mActivity, new InputFieldHelper.ActionCallback() {
            @Override
            public void onAction() {
                mResetPwdBtn.performClick();
            }
        }, mPhoneInputView, mCaptchaInputView, mMobileSmsCodeInputView, mPasswordInputView);
    }

    @Override
    public void fillSmsCodeET(String content) {
        mMobileSmsCodeInputView.setText(content);
        mMobileSmsCodeInputView.setSelection(mMobileSmsCodeInputView.getInputValue().length());
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue();
    }

    @Override
    public String getCountryCode() {
        return mPhoneInputView.getCountryCode();
    }

    @Override
    public String getNewPassword() {
        return mPasswordInputView.getInputValue();
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneInputView.getInputValue();
    }

    @Override
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getInputValue();
    }

    @Override
    public boolean isCaptchaVisiable() {
        return mCaptchaInputView.isVisible();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // Stored before initViews, which reads it for the title. It is refreshed on every call,
        // even when the views are reused.
        mArgsBundle = savedInstanceState;
        if (mRootView == null) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_find_pwd, container, false);
            initViews(savedInstanceState);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(mRootView);
            }
        }

        return mRootView;
    }

    @Override
    public void setCountryAction(ActionCallback selectCountry) {
        mPhoneInputView.setCountryCodeListener(selectCountry);
    }

    @Override
    public void setOtherWaysAction(final ActionCallback listener) {
        // Each call replaces the previous listener, and a null callback leaves a tap with no
        // effect.
        mOtherWaysTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.call();
                }
            }
        });
    }

    @Override
    public void setResetPasswordListener(final ActionCallback listener) {
        // Only the latest callback runs. Direct taps and the enter-key chain both end here.
        mResetPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.call();
                }
            }
        });
    }

    @Override
    public void setSendSmsListener(ActionCallback listener) {
        mMobileSmsCodeInputView.setSendSmsCallback(listener);
    }

    @Override
    public void showCaptcha(Bitmap bitmap, ActionCallback refreshCallback) {
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setRefreshCallback(refreshCallback);
    }

    @Override
    public void showCountrySelectView(boolean show) {
        mPhoneInputView.setCountryCodeShown(show);
    }

    @Override
    public void showSendSmsCountDown120s() {
        // The countdown length is decided inside updateTimestamp, not here.
        mMobileSmsCodeInputView.updateTimestamp();
    }

    @Override
    public void updateSelectedCountryInfo(String id, String name) {
        // Only the id reaches the phone widget; name is not used on this page.
        mPhoneInputView.setCountryCode(id);
    }
}

/*
 * Builds and runs the SMS phone-login page: a phone number with country code, an optional image
 * captcha, an SMS code field with a send button, and a login button. onCreateView saves its bundle
 * as the page arguments before initViews, which reads it to decide the account-login link. The
 * presenter drives the page through PhoneLoginView: it supplies click and send callbacks, fills
 * the number or the received code, and reads the inputs back. The SMS code widget is built with
 * the captcha widget so the two can work together when a code is requested.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import account.ui.res.AccountStringIds;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import account.ui.view.AuthClickSource;
import account.ui.view.PhoneLoginView;
import ui.helper.InputFieldHelper;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.SmsPhoneLoginPresenter;
import com.qihoo360.accounts.ui.widget.CaptchaWidget;
import com.qihoo360.accounts.ui.widget.LoginInputPanel;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.SubtitleTitleBar;
import com.qihoo360.accounts.ui.widget.TimeStampCaptchaWidget;

@PageRegistry({ SmsPhoneLoginPresenter.class, AuthLoginByAutoCompleteInfoPresenter.class })
public class SmsPhoneLoginViewFragment extends BasePage implements PhoneLoginView, AuthClickSource {

    private PhoneInputView mPhoneInputView;
    private CaptchaWidget mCaptchaInputView;
    private TimeStampCaptchaWidget mMobileSmsCodeInputView;
    private Button mLoginBtn;
    private View mRootView;
    private TextView mAccountLoginTV;
    private LoginInputPanel mAuthLoginInputView;
    private ProtocolView mProtocolView;
    private Bundle mArgsBundle;

    // Reads mArgsBundle, so it depends on onCreateView setting that field before initViews. A null
    // bundle here would fail on getBoolean.
    private void initAccountLoginTV() {

        mAccountLoginTV = (TextView) mRootView.findViewById(ViewIds.account_login_btn);

        boolean isHideAccountLogin = mArgsBundle.getBoolean("qihoo_account_is_hide_account_login", false);
        boolean isOnlyPhoneLogin = mArgsBundle.getBoolean("qihoo_account_is_only_phone_login", false);

        // Hiding takes priority: with "hide account login" set, the link is gone whatever the
        // only-phone flag says.
        if (isHideAccountLogin) {
            mAccountLoginTV.setVisibility(View.GONE);
        } else {
            mAccountLoginTV.setVisibility(View.VISIBLE);
            // With only-phone login on, the link opens the phone-password page. Otherwise it goes
            // back to the account-password page. Either way the current arguments are forwarded.
            mAccountLoginTV.setOnClickListener(isOnlyPhoneLogin ? new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    showView("qihoo_account_phone_pwd_login_view", mArgsBundle);
                }
            } :

            // 回到账号密码登录
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showView("qihoo_account_login_view", mArgsBundle);
                        }
                    });
        }
    }

    private void initViews(Bundle savedInstanceState) {
        SubtitleTitleBar titleBar = new SubtitleTitleBar(this, mRootView, savedInstanceState);
        titleBar.setTitle(mArgsBundle, "qihoo_account_phone_login_page_title",
                AccountStringIds.qihoo_accounts_sms_verify_login);

        mPhoneInputView = new PhoneInputView(this, mRootView);
        mCaptchaInputView = new CaptchaWidget(this, mRootView);
        // The captcha widget is passed in so the SMS code widget can use it when requesting a
        // code. It must therefore be created first.
        mMobileSmsCodeInputView = new TimeStampCaptchaWidget(this, mRootView, mCaptchaInputView);

        mLoginBtn = (Button) mRootView.findViewById(ViewIds.login_btn);
        initAccountLoginTV();

        mAuthLoginInputView = new LoginInputPanel(this, mRootView);
        mAuthLoginInputView.showItems("qihoo_account_sms_phone_login_view");

        // License and privacy URLs come from the same bundle and may be null when absent.
        String license = savedInstanceState.getString("qihoo_account_license_url");
        String privacy = savedInstanceState.getString("qihoo_account_privacy_url");
        mProtocolView = new ProtocolView(this, mRootView, license, privacy);

        // 回车，登录
        InputFieldHelper.bindEnterKeyChain(mActivity, new InputFieldHelper.ActionCallback() {

            @Override
            public void onAction() {
                mLoginBtn.performClick();
            }
        }, mPhoneInputView, mCaptchaInputView, mMobileSmsCodeInputView);
    }

    @Override
    public void fillSmsCode(String code) {
        mMobileSmsCodeInputView.setText(code);
        // After filling the code, the cursor is placed at its end, so for a 6-digit code it sits
        // at position 6 and the user can keep editing.
        mMobileSmsCodeInputView.setCursorPosition(mMobileSmsCodeInputView.getText().length());
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getText();
    }

    @Override
    public String getCountryCode() {
        return mPhoneInputView.getCountryCode();
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneInputView.getText();
    }

    @Override
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getText();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Updated on every call, even when the view is reused. The link handlers read this field
        // when clicked, so they forward the newest arguments. The link's visibility and target
        // were fixed on first creation.
        mArgsBundle = savedInstanceState;
        if (mRootView == null) {
            // 初始化mRootView
            mRootView = inflater.inflate(LayoutIds.view_fragment_sms_phone_login_view, container, false);
            initViews(savedInstanceState);
        } else {
            // A cached view still attached to an old container must be detached before Android
            // will let it be added to a new one.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void setAuthClickListener(AuthClickListener l) {
        mAuthLoginInputView.setItemListener(l);
    }

    @Override
    public void setCountryAction(final ActionCallback callback) {
        mPhoneInputView.setCountryCodeListener(callback);
    }

    @Override
    public void setLastLoginPhoneNumber(String cc, String countryName, String phone) {
        // The country name argument is not displayed. Only the code and the number are set.
        mPhoneInputView.setCountryCode(cc);
        mPhoneInputView.setText(phone);
        // 帮用户自动切换到验证码Input
        InputFieldHelper.requestFocusCompat((View) mMobileSmsCodeInputView.getInputField());
    }

    @Override
    public void setLoginListener(final ActionCallback callback) {

        // Replaces any earlier listener. A null callback makes the button do nothing when clicked.
        mLoginBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }

        });

    }

    @Override
    public void setPhoneNumber(String phone) {
        mPhoneInputView.setText(phone);
        // Unlike setLastLoginPhoneNumber, this keeps focus on the phone field so the user can
        // check or edit the number.
        InputFieldHelper.requestFocusCompat(mPhoneInputView.getInputField());
    }

    @Override
    public void setSendSmsListener(ActionCallback callback) {
        // The send callback goes to the SMS code widget, which owns the send button.
        mMobileSmsCodeInputView.setSendListener(callback);
    }

    @Override
    public void showCaptcha(Bitmap bmp, ActionCallback callback) {
        // The captcha widget keeps the refresh callback so the presenter can load a new image on
        // request.
        mCaptchaInputView.showCaptcha(bmp);
        mCaptchaInputView.setRefreshCallback(callback);
    }

    @Override
    public void showCountrySelectView(boolean state) {
        mPhoneInputView.setCountryCodeShown(state);
    }

    @Override
    public void showSendSmsCountDown120s() {
        // Calls updateTimestamp on the SMS code widget, which owns the timing shown for sending
        // the next code.
        mMobileSmsCodeInputView.updateTimestamp();
    }

    @Override
    public void updateSelectedCountryInfo(String cc, String country) {
        // Only the country code reaches the phone widget. The country name is not displayed.
        mPhoneInputView.setCountryCode(cc);
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

}

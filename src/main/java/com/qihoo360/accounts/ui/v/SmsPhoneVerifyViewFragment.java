/*
 * Builds the page where a user whose phone number is already known types an image captcha and an
 * SMS code, then submits them. onCreateView inflates the layout once, and initViews wires up the
 * title bar, the captcha widget, the SMS code widget, the login button and the protocol view. The
 * presenter named in the registry annotation then drives the page through the PhoneSmsView
 * methods: they read both codes, install the login and send callbacks, and show the captcha image.
 * Those methods use widgets created in initViews, so calling one before onCreateView has run
 * throws a NullPointerException.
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
import ui.helper.InputFieldHelper;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import account.ui.view.PhoneSmsView;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.SmsPhoneVerifyPersenter;
import com.qihoo360.accounts.ui.widget.CaptchaWidget;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.SubtitleTitleBar;
import com.qihoo360.accounts.ui.widget.TimeStampCaptchaWidget;

@PageRegistry(SmsPhoneVerifyPersenter.class)
public class SmsPhoneVerifyViewFragment extends BasePage implements PhoneSmsView {

    /**
     * Inflated once and kept for the fragment's lifetime, so every widget below is bound to this
     * single view tree.
     */
    private View mRootView;

    private CaptchaWidget mCaptchaInputView;

    private TimeStampCaptchaWidget mMobileSmsCodeInputView;

    private Button mLoginBtn;
    private TextView mAccountLoginTV;

    private ProtocolView mProtocolView;

    private Bundle mArgsBundle;

    private TextView mMaskMobileView;

    @Override
    protected View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle args) {
        // Refreshed on every call, but initViews runs only on the first inflation, so later
        // bundles do not change the widgets built from the first one.
        mArgsBundle = args;

        if (null == mRootView) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_sms_phone_verify_view, container,
                    false);
            initViews(args);
        } else {
            // A View can have only one parent, so the cached root is detached from the container
            // it was last added to; otherwise adding it again would throw an
            // IllegalStateException.
            ViewParent parent = mRootView.getParent();
            if (null != parent) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        return mRootView;
    }

    private void initAccountLoginTV() {
        mAccountLoginTV = (TextView) mRootView.findViewById(ViewIds.account_login_btn);
        // The account-login entry from the layout is always hidden on this page.
        mAccountLoginTV.setVisibility(View.GONE);
    }

    private void initViews(Bundle args) {

        SubtitleTitleBar titleBar = new SubtitleTitleBar(this, mRootView, args);
        titleBar.setTitleFromArgs(args, "qihoo_account_phone_login_page_title",
                AccountStringIds.qihoo_accounts_sms_verify_login);

        mMaskMobileView = (TextView) mRootView.findViewById(ViewIds.mask_mobile);

        mCaptchaInputView = new CaptchaWidget(this, mRootView);
        // The SMS code widget is handed the captcha widget, so the two inputs are built together
        // and share that reference.
        mMobileSmsCodeInputView = new TimeStampCaptchaWidget(this, mRootView, mCaptchaInputView);

        mLoginBtn = (Button) mRootView.findViewById(ViewIds.login_btn);

        initAccountLoginTV();

        String license = args.getString("qihoo_account_license_url");
        String privacy = args.getString("qihoo_account_privacy_url");
        mProtocolView = new ProtocolView(this, mRootView, license, privacy);

        //回车提交
        InputFieldHelper.bindEnterKeyChain(mActivity, new InputFieldHelper.ActionCallback() {
            @Override
            public void onAction() {
                // Pressing enter clicks the login button, which runs whatever callback
                // setLoginListener installed; nothing in this class sets a listener before that
                // call.
                mLoginBtn.performClick();
            }
        }, mCaptchaInputView, mMobileSmsCodeInputView);
    }

    @Override
    public void setLoginListener(final ActionCallback callback) {
        // Each call replaces the previous click listener; a null callback leaves the button
        // clickable but without effect.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });

    }

    @Override
    public void fillSmsCode(String smsCode) {
        mMobileSmsCodeInputView.setText(smsCode);
        // Puts the cursor after the filled code, at the length of the text just read back, so
        // further typing appends to it.
        mMobileSmsCodeInputView.setCursorPosition(mMobileSmsCodeInputView.getText().length());
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getText();
    }

    @Override
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getText();
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        mMaskMobileView.setText(phoneNumber);
    }

    @Override
    public void setSendSmsListener(ActionCallback callback) {
        mMobileSmsCodeInputView.setSendCallback(callback);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mMobileSmsCodeInputView.updateTimestamp();
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @Override
    public void showCaptcha(Bitmap captcha, ActionCallback refreshCallback) {
        mCaptchaInputView.showCaptcha(captcha);
        // Each call hands a new bitmap and refresh callback to the same captcha widget.
        mCaptchaInputView.setRefreshCallback(refreshCallback);
    }

}

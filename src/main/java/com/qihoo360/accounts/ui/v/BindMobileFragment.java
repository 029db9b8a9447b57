/*
 * Phone-binding page that inflates its layout once and builds a phone input, an image captcha and
 * an SMS-code widget that holds a reference to that captcha. Through BindMobileView the presenter
 * reads the typed values and attaches its actions to the bind button and the widgets. All of these
 * setters and getters use fields that initViews fills, so onCreateView must have run first. The
 * Enter-key callback performs a click on the bind button, so a keyboard submit and a tap both
 * reach the same presenter listener.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import account.ui.res.AccountStringIds;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import ui.helper.InputFieldHelper;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import account.ui.view.BindMobileView;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.BindMobilePresenter;
import com.qihoo360.accounts.ui.widget.CaptchaWidget;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.SubtitleTitleBar;
import com.qihoo360.accounts.ui.widget.TimeStampCaptchaWidget;

@PageRegistry(BindMobilePresenter.class)
public class BindMobileFragment extends BasePage
                                implements BindMobileView {

    private CaptchaWidget mCaptchaInputView;


    private PhoneInputView mPhoneInputView;
    private TimeStampCaptchaWidget mMobileSmsCodeInputView;
    private Button mLoginBtn;

    private View mRootView;
    /**
     * Arguments from the latest onCreateView; initViews reads the title and subtitle keys from it,
     * but only on the first inflation.
     */
    private Bundle mArgsBundle;

    private void initViews(Bundle savedInstanceState) {

        SubtitleTitleBar titleBar = new SubtitleTitleBar(this, mRootView, savedInstanceState);
        titleBar.setTitle(mArgsBundle, "qihoo_account_bind_mobile_page_title", AccountStringIds.qihoo_accounts_bind_phone_title);
        titleBar.setSubtitle(mArgsBundle, "qihoo_account_bind_mobile_top_tips");
        titleBar.applyArguments(savedInstanceState);

        mPhoneInputView = new PhoneInputView(this, mRootView);
        mCaptchaInputView = new CaptchaWidget(this, mRootView);
        // The SMS-code widget is constructed with the captcha widget, so it must be created after
        // mCaptchaInputView.
        mMobileSmsCodeInputView = new TimeStampCaptchaWidget(this, mRootView, mCaptchaInputView);
        mLoginBtn = (Button) mRootView.findViewById(ViewIds.bind_btn);

        InputFieldHelper.bindEnterKeyChain(mActivity, new InputFieldHelper.ActionCallback() {

            @Override
            public void onAction() {
                // performClick goes through whatever listener setBindMobileListener attached; if
                // none has been attached yet, the click does nothing.
                mLoginBtn.performClick();
            }
        }, mPhoneInputView, mCaptchaInputView, mMobileSmsCodeInputView);
    }


    @Override
    public void fillSmsCodeET(String text) {
        mMobileSmsCodeInputView.setText(text);
        // Puts the cursor after the filled-in code so further typing appends to it, e.g. after
        // filling "123456" the selection index is 6.
        mMobileSmsCodeInputView.setSelection(mMobileSmsCodeInputView.getText().length());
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
    public boolean isCaptchaVisiable() {
        return mCaptchaInputView.isVisible();
    }

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // Stored before the null check, so the field always holds the newest bundle even when the
        // cached root view is reused.
        mArgsBundle = bundle;
        if (mRootView == null) {
            mRootView = layoutInflater.inflate(LayoutIds.view_fragment_bind_mobile, viewGroup, false);
            initViews(bundle);

        } else {
            ViewParent parent = mRootView.getParent();
            if (null != parent) {
                ViewGroup contentView = (ViewGroup) parent;
                contentView.removeView(mRootView);
            }
        }

        return mRootView;
    }

    @Override
    public void setBindMobileListener(final ActionCallback listener) {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a null listener the button stays clickable but has no effect.
                if (listener != null) {
                    listener.call();
                }
            }
        });

    }

    @Override
    public void setCountryAction(ActionCallback listener) {
        mPhoneInputView.setCountryCodeListener(listener);
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        mPhoneInputView.setText(phoneNumber);
        // Cursor moves to the end after the programmatic fill, so editing continues after the
        // number.
        InputFieldHelper.moveCursorToEnd(mPhoneInputView.getInputField());
    }

    @Override
    public void setSendSmsListener(ActionCallback callback) {
        mMobileSmsCodeInputView.setSendCodeListener(callback);
    }

    @Override
    public void showCaptcha(Bitmap captchaBitmap, ActionCallback refreshCallback) {
        mCaptchaInputView.showCaptcha(captchaBitmap);
        mCaptchaInputView.setRefreshCallback(refreshCallback);
    }

    @Override
    public void showCountrySelectView(boolean b) {
        mPhoneInputView.setCountryCodeShown(b);
    }

    @Override
    public void showSendSmsCountDown120s() {
        // Only the widget's timestamp is updated here; the length of the countdown is not set in
        // this class.
        mMobileSmsCodeInputView.updateTimestamp();
    }

    @Override
    public void updateSelectedCountryInfo(String selectedCountryCode,
                                          String selectedCountryName) {
        // Only the country code is applied; selectedCountryName is ignored.
        mPhoneInputView.setCountryCode(selectedCountryCode);
    }
}

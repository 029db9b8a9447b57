/*
 * Builds the page where a user supplies a phone number, an SMS code, an image captcha and a
 * password, and exposes those inputs through PasswordLoginView; the PageRegistry annotation ties
 * the page to CompleteUserInfoPresenter. onCreateView inflates the layout and wires the widgets
 * only on the first call, and later calls reuse the same tree. Field values are read through the
 * getters, and actions are installed through the set...Listener methods. Those methods touch views
 * created in initView, so they must run after onCreateView. Pressing enter on the last field of
 * the chain taps the complete button.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import account.ui.res.AccountStringIds;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import account.ui.view.PasswordLoginView;
import ui.helper.InputFieldHelper;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.CompleteUserInfoPresenter;
import com.qihoo360.accounts.ui.widget.CaptchaWidget;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.TimeStampCaptchaWidget;
import com.qihoo360.accounts.ui.widget.TitleBar;

@PageRegistry(CompleteUserInfoPresenter.class)
public class CompleteUserInfoViewFragment extends BasePage implements PasswordLoginView {

    /**
     * Kept across onCreateView calls, so the widgets and listeners bound to it survive when the
     * fragment's view is asked for again.
     */
    private View mRootView;
    private PhoneInputView mPhoneInputView;
    private PasswordInputView mPasswordInputView;
    private View mJumpView;
    private View mCompleteView;
    private CaptchaWidget mCaptchaInputView;
    private TimeStampCaptchaWidget mMobileSmsCodeInputView;

    /**
     * Every widget wrapper is built on top of mRootView, so this must run only after inflation.
     * The SMS-code widget receives the captcha widget in its constructor, which links the two.
     */
    private void initView(Bundle args) {
        TitleBar titleBar = new TitleBar(this, mRootView, args);
        titleBar.setTitleRes(AccountStringIds.qihoo_accounts_complete_user_info_phone);

        mPhoneInputView = new PhoneInputView(this, mRootView);
        mCaptchaInputView = new CaptchaWidget(this, mRootView);
        mMobileSmsCodeInputView = new TimeStampCaptchaWidget(this, mRootView, mCaptchaInputView);

        mPasswordInputView = new PasswordInputView(this, mRootView);
        mPasswordInputView.setPasswordVisible(true);

        // Enter moves through the phone, captcha, SMS-code and password fields in that order.
        // After the last field it simulates a tap on the complete button, so it runs whatever
        // setCompleteUserInfoListener installed.
        InputFieldHelper.bindEnterKeyChain(mActivity, new InputFieldHelper.ActionCallback() {
            @Override
            public void onAction() {
                // mCompleteView is assigned only a few lines below. This body runs when the enter
                // action fires, after initView has finished, so the field is set by then.
                mCompleteView.performClick();
            }
        }, mPhoneInputView, mCaptchaInputView, mMobileSmsCodeInputView, mPasswordInputView);

        // Both buttons are looked up here, so the listener setters further down work only after
        // initView has run.
        mCompleteView = mRootView.findViewById(ViewIds.login_btn);
        mJumpView = mRootView.findViewById(ViewIds.qihoo_accounts_bind_phone_jump);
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
    public String getPassword() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate and wire only on the first call. On later calls the cached tree is detached from
        // its old parent, because a view can have only one parent and adding it to a new container
        // would otherwise throw.
        if (mRootView == null) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_complete_user_info, container, false);
            initView(savedInstanceState);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(mRootView);
            }
        }

        return mRootView;
    }

    /**
     * Each call replaces the previous click listener, so only the latest callback runs. Both a
     * direct tap and the enter-key chain end here.
     */
    @Override
    public void setCompleteUserInfoListener(final ActionCallback listener) {
        mCompleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.call();
            }
        });
    }

    @Override
    public void setJumpBtnVisibility(int visibility) {
        mJumpView.setVisibility(visibility);
    }

    @Override
    public void setJumpClickListener(final ActionCallback listener) {
        mJumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.call();
            }
        });
    }

    @Override
    public void setPhoneFocusChangeListener(final ActionCallback listener) {
        // The callback runs on every focus change of the phone field, whether the field gains or
        // loses focus. A null callback is tolerated.
        InputFieldHelper.addFocusListener(mPhoneInputView.getInputField(),
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (listener != null) {
                            listener.call();
                        }
                    }
                });
    }

    @Override
    public void setSelectCountryListener(final ActionCallback listener) {
        mPhoneInputView.setCountryCodeListener(listener);
    }

    @Override
    public void setSendSmsCodeListener(final ActionCallback listener) {
        mMobileSmsCodeInputView.setSendSmsCallback(listener);
    }

    @Override
    public void showCaptcha(Bitmap bitmap, ActionCallback refreshCallback) {
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setRefreshCallback(refreshCallback);
    }

    /**
     * Only the code reaches the phone widget; countryName is not shown on this page.
     */
    @Override
    public void showCountry(String code, String countryName) {
        mPhoneInputView.setCountryCode(code);
    }

    @Override
    public void showCountrySelectView(boolean show) {
        mPhoneInputView.setCountryCodeShown(show);
    }

    @Override
    public void showPasswordView(boolean show) {
        // GONE rather than INVISIBLE, so a hidden password row takes no layout space.
        mPasswordInputView.setContainerVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showSmsCountdown() {
        mMobileSmsCodeInputView.updateTimestamp();
    }
}

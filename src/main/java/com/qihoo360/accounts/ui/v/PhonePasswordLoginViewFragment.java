/*
 * Presents phone-number plus password login with a captcha, forgot-password and register links,
 * alternative login ways and auth items; the three presenters in @PageRegistry share it through
 * the implemented view interfaces. The root view is inflated and wired once and reused afterwards.
 * The bundle kept in mArgsBundle supplies titles, protocol URLs and register options, and is
 * handed on to the pages the links open. Presenters install the login, country and click
 * callbacks, then read the account, password and captcha back; the account joins the country code
 * to the trimmed number.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import account.ui.res.AccountStringIds;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import ui.helper.InputFieldHelper;
import ui.skin.SkinUtils;
import account.ui.view.AuthClickSource;
import account.ui.view.ClickableView;
import account.ui.view.LastLoginPhoneView;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.LoginWayPresenter;
import com.qihoo360.accounts.ui.base.p.PhonePasswordLoginPresenter;
import com.qihoo360.accounts.ui.widget.CaptchaWidget;
import com.qihoo360.accounts.ui.widget.LoginInputPanel;
import com.qihoo360.accounts.ui.widget.LoginWayChooser;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.SubtitleTitleBar;

/**
 * 手机号+密码登录view
 */
@PageRegistry({PhonePasswordLoginPresenter.class, AuthLoginByAutoCompleteInfoPresenter.class, LoginWayPresenter.class})
public class PhonePasswordLoginViewFragment extends BasePage implements LastLoginPhoneView, AuthClickSource, ClickableView {

    private View mRootView;
    private PhoneInputView mPhoneInputView;
    private CaptchaWidget mCaptchaInputView;
    private PasswordInputView mPasswordInputView;
    private View mLoginBtn;

    private SubtitleTitleBar mTitleBar;
    private LoginWayChooser mLoginWayView;
    private LoginInputPanel mAuthLoginInputView;
    private ProtocolView mProtocolView;
    // Kept because the forgot-password and register listeners read it when clicked, long after
    // setup.
    private Bundle mArgsBundle;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mArgsBundle = savedInstanceState;
        if (mRootView == null) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_phone_password_login, container, false);
            initViews(savedInstanceState);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    private void initViews(Bundle bundle) {
        mTitleBar = new SubtitleTitleBar(this, mRootView, bundle);
        mTitleBar.setTitleFromBundle(
                bundle,
                "qihoo_accounts_phone_pwd_login_title",
                AccountStringIds.qihoo_accounts_phone_password_login_top_title
        );
        mTitleBar.setSubtitleFromBundle(
                bundle,
                "qihoo_accounts_phone_pwd_login_sub_title"
        );
        mTitleBar.checkCloseHidden(bundle);

        initLoginWay();

        mAuthLoginInputView = new LoginInputPanel(this, mRootView);
        mAuthLoginInputView.showItems("qihoo_account_sms_phone_login_view");

        mPhoneInputView = new PhoneInputView(this, mRootView);
        // Starts with an empty country code, so getAccount returns just the trimmed number until a
        // country is chosen or setLastLoginPhone fills one.
        mPhoneInputView.setCountryCode("");

        mCaptchaInputView = new CaptchaWidget(this, mRootView);
        mPasswordInputView = new PasswordInputView(this, mRootView);
        mLoginBtn = mRootView.findViewById(ViewIds.login_btn);

        mRootView.findViewById(ViewIds.qihoo_accounts_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhonePasswordLoginViewFragment.this.showView("qihoo_account_find_pwd", mArgsBundle);
            }
        });

        // Enter moves phone, then password, then captcha; on the last field it clicks the login
        // button, running whatever setLoginBtnOnClickListener installed.
        InputFieldHelper.bindEnterKeyChain(
                mActivity,
                new InputFieldHelper.ActionCallback() {
                    @Override
                    public void onAction() {
                        mLoginBtn.performClick();
                    }
                },
                mPhoneInputView,
                mPasswordInputView,
                mCaptchaInputView
        );

        setRegisterLink((TextView) mRootView.findViewById(ViewIds.qihoo_accounts_register_link));

        // Either URL may be null when the key is missing; both go to ProtocolView unchanged.
        final String licenseUrl = bundle.getString("qihoo_account_license_url");
        final String privacyUrl = bundle.getString("qihoo_account_privacy_url");
        mProtocolView = new ProtocolView(this, mRootView, licenseUrl, privacyUrl);
    }

    private void initLoginWay() {
        mLoginWayView = new LoginWayChooser(this, mRootView, mArgsBundle);
        mLoginWayView.showLoginWays("qihoo_account_phone_pwd_login_view");
    }

    private void setRegisterLink(TextView textView) {
        String end = SkinUtils.getText(
                mActivity, AccountStringIds.qihoo_accounts_register_link_end);

        textView.setText(end);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the low byte of "add_email" counts, and email signup needs it to be zero: a
                // missing key gives 0xff00 & 0xff = 0, so email is allowed, while a stored 1 gives
                // 1 and forces mobile registration.
                int addEmail = mArgsBundle.getInt("add_email", 0xff00);
                addEmail &= 0xff;
                boolean emailReg = addEmail == 0;
                String firstRegWay = mArgsBundle.getString("qihoo_accounts_account_register_first_way", "pri_mobile_reg");

                // Email registration opens only when email is allowed and the first way is
                // "pri_email_reg"; any other value, including the default "pri_mobile_reg", opens
                // mobile registration.
                if (emailReg && "pri_email_reg".equals(firstRegWay)) {
                    showView("qihoo_account_email_register", mArgsBundle);
                } else {
                    showView("qihoo_account_mobile_register", mArgsBundle);
                }
            }
        });

    }

    /*
        View Impl
     */
    @Override
    public void setCountryAction(ActionCallback callback) {
        mPhoneInputView.setCountryCodeListener(callback);
    }

    @Override
    public void setLoginBtnOnClickListener(final ActionCallback action) {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No null check here, so action must not be null or a click throws.
                action.call();
            }
        });
    }

    @Override
    public void showCaptcha(Bitmap bitmap, ActionCallback action) {
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setRefreshCallback(action);
    }

    @Override
    public String getAccount() {
        // Example: code "+1" and text " 5550100 " give "+15550100"; with the initial empty code
        // the result is just "5550100". getPhoneNumber, by contrast, returns the text untrimmed.
        return mPhoneInputView.getCountryCode() + mPhoneInputView.getText().trim();
    }

    public boolean isProtocolChecked() {
        // Reads the protocol state from ProtocolView, which holds the checkbox built in initViews.
        return mProtocolView.isProtocolChecked();
    }

    @Override
    public String getPassword() {
        return mPasswordInputView.getText().trim();
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getText().trim();
    }

    @Override
    public void updateSelectedCountryInfo(String countryCode, String countryName) {
        // Only the dialing code is stored; the country name is not shown here.
        mPhoneInputView.setCountryCode(countryCode);
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneInputView.getText();
    }

    @Override
    public void setLastLoginPhone(String code, String country, String phone) {
        // Fills code and number, puts the cursor after the number and moves focus to the password,
        // so a returning user only has to type the password.
        mPhoneInputView.setCountryCode(code);
        mPhoneInputView.setText(phone);
        InputFieldHelper.moveCursorToEnd(mPhoneInputView.getInputField());
        InputFieldHelper.requestFocusCompat((View) mPasswordInputView.getInputField());
    }

    @Override
    public void setClickListener(ClickListener listener) {
        // Login-way clicks go to the chooser built in initLoginWay, while setAuthClickListener
        // routes auth item clicks to the input panel.
        mLoginWayView.setLoginWayListener(listener);
    }

    @Override
    public void setAuthClickListener(AuthClickListener listener) {
        mAuthLoginInputView.setItemListener(listener);
    }
}

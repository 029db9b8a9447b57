/*
 * Builds and runs the account-and-password login page, which presenters drive through the
 * LoginView getters and setters. onCreateView stores its bundle as the page arguments and inflates
 * the layout once, and initViews wires the title bar, input widgets, register and forgot-password
 * links, login-way chooser and protocol view. Later calls reuse the same root view after detaching
 * it from its old parent. Listener setters and getters reach into widgets that initViews creates,
 * so they work only after the first onCreateView. The account edit text supplies the drop-down of
 * saved accounts and stores the account when onLoginSuccess is called.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import account.ui.res.AccountStringIds;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import ui.helper.KeyboardUtils;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import account.ui.view.AuthClickSource;
import account.ui.view.ClickableView;
import account.ui.view.LoginView;
import ui.helper.InputFieldHelper;
import ui.skin.SkinUtils;

import app.Account;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.AuthLoginByAutoCompleteInfoPresenter;
import com.qihoo360.accounts.ui.base.p.LoginWayPresenter;
import com.qihoo360.accounts.ui.base.p.QihooAccountLoginPresenter;
import com.qihoo360.accounts.ui.widget.AccountInputView;
import com.qihoo360.accounts.ui.widget.CaptchaWidget;
import com.qihoo360.accounts.ui.widget.LoginInputPanel;
import com.qihoo360.accounts.ui.widget.LoginWayChooser;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.QAccountEditText;
import com.qihoo360.accounts.ui.widget.SubtitleTitleBar;

/**
 * The annotation lists the presenter classes paired with this page. The page itself only exposes
 * input values and accepts callbacks; the login logic sits in those presenters.
 */
@PageRegistry({ QihooAccountLoginPresenter.class, AuthLoginByAutoCompleteInfoPresenter.class, LoginWayPresenter.class })
public class QihooAccountLoginViewFragment extends BasePage implements LoginView, AuthClickSource, ClickableView {

    private QAccountEditText mQAccountEdit;
    private AccountInputView mAccountInputView;
    private CaptchaWidget mCaptchaInputView;
    private PasswordInputView mPasswordInputView;
    private View mLoginBtn;
    private TextView mRegisterLinkTV;
    private LoginInputPanel mAuthLoginInputView;
    private View mRootView;
    private LoginWayChooser mLoginWayView;
    private ProtocolView mProtocolView;
    // Bundle passed to onCreateView, kept as the page arguments. It is read for register-link
    // flags and forwarded unchanged to every page opened from here. It stays null until
    // onCreateView runs.
    private Bundle mArgsBundle;

    private void initLoginWay() {
        mLoginWayView = new LoginWayChooser(this, mRootView, mArgsBundle);
        mLoginWayView.showLoginWays("qihoo_account_login_view");
    }

    // Expects mRootView to be inflated and mArgsBundle to be set already. savedInstanceState must
    // be non-null, because it is read directly for the title settings and the protocol URLs.
    private void initViews(Bundle savedInstanceState) {

        SubtitleTitleBar titleBar = new SubtitleTitleBar(this, mRootView, savedInstanceState);
        titleBar.setTitle(mArgsBundle, "qihoo_accounts_account_login_title", AccountStringIds.qihoo_accounts_login_top_title);
        titleBar.setSubTitle(mArgsBundle, "qihoo_accounts_account_login_sub_title",
                AccountStringIds.qihoo_accounts_default_sub_title);
        titleBar.checkCloseHidden(savedInstanceState);

        // Tapping any empty part of the page closes the soft keyboard.
        mRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 隐藏键盘
                KeyboardUtils.hideKeyboard(mActivity, mRootView);
            }

        });

        // 选择账号后，文本框和列表框尽量紧凑对齐
        mQAccountEdit = (QAccountEditText) mRootView.findViewById(ViewIds.qihoo_accounts_zhang_hao);
        final View textLayout = mRootView.findViewById(ViewIds.qihoo_accounts_text_layout);
        // Width is unknown until layout, so this pre-draw hook waits for the first measured pass
        // before sizing the saved-account drop-down to match the text layout.
        textLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Before measurement the width is 0. Returning true lets drawing continue while
                // the listener stays registered, so it tries again on the next frame.
                if (textLayout.getMeasuredWidth() == 0) {
                    return true;
                }
                mQAccountEdit.setDropDownWidth(textLayout.getMeasuredWidth());
                mQAccountEdit.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // Removing itself makes the sizing happen once; without this it would reset the
                // drop-down size on every frame.
                textLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }

        });

        // The skin string is split on '|' and each piece is checked against the current title. If
        // any piece appears in the title, for example piece "X" inside title "X login", the
        // generic account hint is used. If no piece appears, the alternative hint is shown.
        String[] hintArray = SkinUtils.getText(mActivity, AccountStringIds.qihoo_accounts_login_comp).split("\\|");
        boolean isqihooAccount = false;
        String titleText = titleBar.getTitleText();
        for (String str : hintArray) {
            if (titleText.contains(str)) {
                isqihooAccount = true;
                break;
            }
        }
        if (!isqihooAccount) {
            mQAccountEdit.setHintText(AccountStringIds.qihoo_accounts_login_account_360_hint);
        } else {
            mQAccountEdit.setHintText(AccountStringIds.qihoo_accounts_login_account_hint);
        }
        mQAccountEdit.setLoginStatBoolean(true);

        // Forgot-password opens the recovery page with the same arguments, so caller settings
        // carry over.
        mRootView.findViewById(ViewIds.qihoo_accounts_forget_pwd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showView("qihoo_account_find_pwd", mArgsBundle);
            }
        });

        mAccountInputView = new AccountInputView(this, mRootView);
        mCaptchaInputView = new CaptchaWidget(this, mRootView);
        mPasswordInputView = new PasswordInputView(this, mRootView);
        mAuthLoginInputView = new LoginInputPanel(this, mRootView);
        mAuthLoginInputView.showItems("qihoo_account_login_view");
        // mLoginBtn has no listener until setLoginBtnOnClickListener is called, so clicks and the
        // Enter chain do nothing before then.
        mLoginBtn = mRootView.findViewById(ViewIds.login_btn);
        mRegisterLinkTV = (TextView) mRootView.findViewById(ViewIds.qihoo_accounts_register_link);

        // Both helpers read fields set above: setRegisterLink needs mRegisterLinkTV, and
        // initLoginWay needs mRootView and mArgsBundle.
        setRegisterLink();
        initLoginWay();

        // 回车登录
        InputFieldHelper.bindEnterKeyChain(mActivity, new InputFieldHelper.ActionCallback() {

            @Override
            public void onAction() {
                mLoginBtn.performClick();
            }
        }, mAccountInputView, mPasswordInputView, mCaptchaInputView);

        // URLs for the protocol view come from the same bundle and may be null if the caller did
        // not supply them.
        String license = savedInstanceState.getString("qihoo_account_license_url");
        String privacy = savedInstanceState.getString("qihoo_account_privacy_url");
        mProtocolView = new ProtocolView(this, mRootView, license, privacy);
    }

    private void setRegisterLink() {
        mRegisterLinkTV.setText(SkinUtils.getText(mActivity, AccountStringIds.qihoo_accounts_register_link_end));
        mRegisterLinkTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 是否显示注册Email账号的入口
                boolean showRegisterEmail = (mArgsBundle.getInt("add_email", 0xFF00) & 0x000000FF) == 0;
                //第一注册入口配置为email
                String firstRegister = mArgsBundle.getString("qihoo_accounts_account_register_first_way", "pri_mobile_reg");

                // Email registration opens only when it is allowed and also configured as the
                // first way. Any other combination, including the default "pri_mobile_reg", opens
                // mobile registration.
                if (showRegisterEmail && "pri_email_reg".equals(firstRegister)) {
                    showView("qihoo_account_email_register", mArgsBundle);
                } else {
                    showView("qihoo_account_mobile_register", mArgsBundle);
                }

            }
        });
    }

    @Override
    public String getAccount() {
        return mAccountInputView.getText();
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getText();
    }

    @Override
    public String getPassword() {
        return mPasswordInputView.getText();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Replaced on every call, even when the view is reused, so click handlers forward the
        // latest arguments. Widgets built on the first call keep the title and hint settings they
        // had then.
        mArgsBundle = savedInstanceState;
        if (mRootView == null) {
            // 初始化mRootView
            mRootView = inflater.inflate(LayoutIds.view_fragment_qihoo_account_login_view, container, false);
            initViews(savedInstanceState);
        } else {
            // A reused root view may still belong to the previous container. Android refuses to
            // add a view that already has a parent, so it is detached first.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void onLoginSuccess() {
        // 登录成功，保存AutoComplete
        mQAccountEdit.saveAccount();
    }

    @Override
    public void setAccount(String account) {
        mAccountInputView.setText(account);
    }

    @Override
    public void setAuthClickListener(AuthClickListener l) {
        mAuthLoginInputView.setItemListener(l);
    }

    @Override
    public void setClickListener(ClickListener l) {
        mLoginWayView.setLoginWayListener(l);
    }

    @Override
    public void setLoginBtnOnClickListener(final ActionCallback callback) {
        mLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null callback leaves the button clickable but with no effect.
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void setPassword(String pwd) {
        mPasswordInputView.setText(pwd);

    }

    @Override
    public void showCaptcha(Bitmap bmp, ActionCallback callback) {
        mCaptchaInputView.showCaptcha(bmp);
        mCaptchaInputView.setRefreshCallback(callback);
    }

    @Override
    public void showLastLoggedAccount(boolean isDefLogin) {
        mQAccountEdit.showLastAccount(isDefLogin);
        // Once a remembered account has filled the field, focus jumps to the password input so the
        // user can type the password straight away.
        if (!TextUtils.isEmpty(mQAccountEdit.getText().toString())) {
            InputFieldHelper.requestFocusCompat((View) mPasswordInputView.getInputField());
        }

    }

    @Override
    public void updateSavedAccounts(Account[] accounts) {
        mQAccountEdit.setSavedAccounts(accounts);
    }

    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

}

/*
 * Builds the email registration page: fields for email, image captcha, password and an emailed
 * code, links to account login and phone registration, and a protocol view, all exposed through
 * RegisterView. onCreateView stores the argument bundle every time, but inflates and wires the
 * layout only on the first call. Bundle entries decide the title and subtitle, whether the
 * account-login link appears, and which login page it opens. Actions arrive afterwards through the
 * set...Action and set...Listener methods, and the enter-key chain ends with a tap on the register
 * button.
 */
package com.qihoo360.accounts.ui.v;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import account.ui.res.AccountStringIds;
import account.ui.res.ColorRes;
import account.ui.res.DrawableIds;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import ui.skin.SkinUtils;
import account.ui.view.RegisterView;
import ui.helper.InputFieldHelper;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.EmailRegisterPresenter;
import com.qihoo360.accounts.ui.widget.AccountInputView;
import com.qihoo360.accounts.ui.widget.CaptchaWidget;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.ProtocolView;
import com.qihoo360.accounts.ui.widget.QAccountEditText;
import com.qihoo360.accounts.ui.widget.SubtitleTitleBar;
import com.qihoo360.accounts.ui.widget.TimeStampWidget;

@PageRegistry(EmailRegisterPresenter.class)
public class EmailRegisterFragment extends BasePage implements RegisterView {

    private View mRootView;

    private AccountInputView mEmailInputView;
    private PasswordInputView mPasswordInputView;
    private CaptchaWidget mCaptchaInputView;
    private TimeStampWidget mEmailCodeInputView;
    private Button mRegisterBtn;
    private TextView mAccountLoginTV;
    private TextView mMobileRegisterTV;
    private ProtocolView mProtocolView;
    private QAccountEditText mQAccountEdit;
    /**
     * Argument bundle from the latest onCreateView. The account-login click listeners read this
     * field when clicked, so they see the newest bundle, and the general-login path also writes a
     * flag into it.
     */
    private Bundle mArgsBundle;

    /**
     * Two flags are checked in order. When hide is set, the link is gone whatever the phone-only
     * flag says. Otherwise, phone-only opens the phone password login page, and the default opens
     * the general login page with auto-login turned off.
     */
    private void initAccountLoginTV() {
        mAccountLoginTV = (TextView) mRootView.findViewById(ViewIds.account_login_btn);

        final boolean mIsHideAccountLogin = mArgsBundle
                .getBoolean("qihoo_account_is_hide_account_login", false);
        /**当前页面有账号登录时，该属性生效
         * 当需要隐藏账号登录，但是又需要手机号登录的时候，只显示手机号登录，
         */
        final boolean isOnlyPhoneLogin = mArgsBundle.getBoolean("qihoo_account_is_only_phone_login",
                false);

        // 隐藏账号登录
        if (mIsHideAccountLogin) {
            mAccountLoginTV.setVisibility(View.GONE);
        } else {
            mAccountLoginTV.setVisibility(View.VISIBLE);
            View.OnClickListener clickListener;
            if (isOnlyPhoneLogin) {
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showView("qihoo_account_phone_pwd_login_view", mArgsBundle, true);
                    }
                };
            } else {
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before showView, so the login page receives the flag in the same
                        // bundle; the change also stays in mArgsBundle afterwards.
                        mArgsBundle
                                .putBoolean("_quc_subpage_auto_login", false);
                        showView("qihoo_account_login_view", mArgsBundle, true);
                    }
                };
            }
            mAccountLoginTV.setOnClickListener(clickListener);
        }
    }

    private void initViews(Bundle args) {
        // 如果args中存在title、subTile参数，需要改变注册页面的标题
        SubtitleTitleBar titleBar = new SubtitleTitleBar(this, mRootView, args);
        titleBar.setTitleFromBundle(mArgsBundle,
                "qihoo_account_email_register_page_title", AccountStringIds.qihoo_accounts_register_email);
        titleBar.setSubTitleFromBundle(mArgsBundle,
                "qihoo_account_email_register_page_sub_title");
        titleBar.checkCloseHidden(args);

        mEmailInputView = new AccountInputView(this, mRootView);
        mEmailInputView.setLabelBackground(DrawableIds.qihoo_accounts_email);
        mQAccountEdit = (QAccountEditText) mRootView
                .findViewById(ViewIds.qihoo_accounts_zhang_hao);
        final View textLayout = mRootView.findViewById(ViewIds.qihoo_accounts_text_layout);
        final ViewTreeObserver vto = textLayout.getViewTreeObserver();
        // The dropdown should match the text layout's width, which is known only after measuring.
        // While the width is 0 the listener skips the frame; once it is set, the width is applied
        // a single time and the listener removes itself. Returning true lets every frame draw, and
        // a height of -2 is LayoutParams.WRAP_CONTENT.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (textLayout.getMeasuredWidth() == 0) {
                    return true;
                }
                mQAccountEdit.setDropDownWidth(textLayout.getMeasuredWidth());
                mQAccountEdit.setDropDownHeight(-2);
                textLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        mQAccountEdit.setLoginStatBoolean(false);
        mEmailInputView.getInputField().setHint(
                SkinUtils.getText(mActivity, AccountStringIds.qihoo_accounts_register_email_input_hint));

        mCaptchaInputView = new CaptchaWidget(this, mRootView);

        mPasswordInputView = new PasswordInputView(this, mRootView);
        mPasswordInputView.setPasswordVisible(true);

        mRegisterBtn = (Button) mRootView.findViewById(ViewIds.register_btn);

        initAccountLoginTV();

        mMobileRegisterTV = (TextView) mRootView.findViewById(ViewIds.mobile_register_btn);

        // Either URL is null when the bundle lacks its key, and both are handed straight to
        // ProtocolView.
        String mLicenseUrl = args.getString("qihoo_account_license_url");
        String mPrivacyUrl = args.getString("qihoo_account_privacy_url");
        mProtocolView = new ProtocolView(this, mRootView, mLicenseUrl, mPrivacyUrl);

        // Enter moves through the email, captcha and password fields, then taps register. The
        // emailed-code field, created below, is not part of this chain.
        InputFieldHelper.bindEnterKeyChain(mActivity, new InputFieldHelper.ActionCallback() {
            @Override
            public void onAction() {
                mRegisterBtn.performClick();
            }
        }, mEmailInputView, mCaptchaInputView, mPasswordInputView);

        mEmailCodeInputView = new TimeStampWidget(this, mRootView);
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getInputValue();
    }

    @Override
    public String getEmail() {
        return mEmailInputView.getInputValue();
    }

    @Override
    public String getNewPassword() {
        return mPasswordInputView.getInputValue();
    }

    @Override
    public int getRegisterAccountColor() {
        return SkinUtils.getColor(getAppViewActivity(), ColorRes.qihoo_accounts_has_registed_color);
    }

    @Override
    public String getSmsCode() {
        return mEmailCodeInputView.getInputValue();
    }

    @Override
    public boolean isProtocolChecked() {
        return mProtocolView.isProtocolChecked();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {

        // Stored before initViews because both initViews and initAccountLoginTV read mArgsBundle.
        // It is refreshed on every call, even when the views are reused.
        mArgsBundle = savedInstanceState;
        if (mRootView == null) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_email_register, container, false);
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
    public void setMobileRegisterAction(final ActionCallback mMobileRegisterAction) {
        mMobileRegisterTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMobileRegisterAction != null) {
                    mMobileRegisterAction.call();
                }
            }
        });
    }

    @Override
    public void setRegisterAction(final ActionCallback mRegisterCallBack) {
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mRegisterCallBack) {
                    mRegisterCallBack.call();
                }
            }
        });
    }

    @Override
    public void setSendSmsListener(ActionCallback mSendSmsCodeCallback) {
        mEmailCodeInputView.setSendSmsCallback(mSendSmsCodeCallback);
    }

    @Override
    public void showCaptcha(Bitmap bitmap, ActionCallback mGetCaptchaCallback) {
        mCaptchaInputView.showCaptcha(bitmap);
        mCaptchaInputView.setRefreshCallback(mGetCaptchaCallback);
    }

    @Override
    public void showSendSmsCountDown120s() {
        // The timing is left to TimeStampWidget.updateTimestamp; nothing here sets a duration.
        mEmailCodeInputView.updateTimestamp();
    }
}

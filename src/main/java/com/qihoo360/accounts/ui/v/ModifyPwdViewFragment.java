/*
 * Builds the reset-password screen where a phone is verified by SMS code and a new password is
 * entered; the presenter named in @PageRegistry drives it through the MobileResetView methods. The
 * root view is inflated once and reused. Whether the bundle carries "default_phone_number" decides
 * between a masked known number and an editable phone field, and isBindMobile reports the same
 * choice. The presenter installs the send-SMS, captcha-refresh and reset callbacks, then reads the
 * phone, captcha, SMS code and new password back through the getters.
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
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import account.ui.view.MobileResetView;
import ui.helper.InputFieldHelper;
import ui.skin.SkinUtils;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.ModifyPwdPresenter;
import com.qihoo360.accounts.ui.widget.CaptchaWidget;
import com.qihoo360.accounts.ui.widget.PasswordInputView;
import com.qihoo360.accounts.ui.widget.PhoneInputView;
import com.qihoo360.accounts.ui.widget.TimeStampCaptchaWidget;
import com.qihoo360.accounts.ui.widget.TitleBar;

/**
 * 找回密码-手机验证码修改密码 页面
 */
@PageRegistry(ModifyPwdPresenter.class)
public class ModifyPwdViewFragment extends BasePage implements MobileResetView {

    private View mRootView;
    private TitleBar mTitleBar;
    private TextView mMaskMobileView;
    private PhoneInputView mPhoneInputView;
    private CaptchaWidget mCaptchaInputView;
    private TimeStampCaptchaWidget mMobileSmsCodeInputView;
    private PasswordInputView mPasswordInputView;
    private Button mModifyPwdBtn;
    private TextView mOtherWaysTV;

    /**
     * Number read from the bundle in initViews; null or empty means no known phone, so the user
     * must type one.
     */
    private String mDefaultMobile;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept across calls; on reuse it is first detached from its old parent,
        // because a View can have only one parent and re-adding it would throw.
        if (mRootView == null) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_modify_pwd, container, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        // Runs on every call, including reuse, so the widget wrappers and title bar are rebuilt
        // against the same root each time.
        initViews(savedInstanceState);
        return mRootView;
    }

    private void initViews(Bundle savedInstanceState) {
        mTitleBar = new TitleBar(this, mRootView,savedInstanceState);
        mTitleBar.setTitleRes(AccountStringIds.qihoo_accounts_modify_pwd_title);
        mMaskMobileView = (TextView) mRootView.findViewById(ViewIds.mask_mobile);
        mPhoneInputView=new PhoneInputView(this,mRootView);

        // Null or empty hides the masked-number row and shows the phone input; any other value
        // does the reverse, so exactly one of the two is visible.
        mDefaultMobile=savedInstanceState.getString("default_phone_number");
        if(TextUtils.isEmpty(mDefaultMobile)) {
            mRootView.findViewById(ViewIds.mask_mobile_layout).setVisibility(View.GONE);
            mPhoneInputView.setContainerVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(ViewIds.mask_mobile_layout).setVisibility(View.VISIBLE);
            mPhoneInputView.setContainerVisibility(View.GONE);
        }
        mCaptchaInputView = new CaptchaWidget(this, mRootView);
        mMobileSmsCodeInputView=new TimeStampCaptchaWidget(this,mRootView,mCaptchaInputView);
        mPasswordInputView = new PasswordInputView(this, mRootView);
        mPasswordInputView.getInputField().setHint(SkinUtils.getText(mActivity, AccountStringIds.qihoo_accounts_findpwd_by_mobile_hint));
        mPasswordInputView.setPasswordVisible(true);
        mModifyPwdBtn = ((Button) mRootView.findViewById(ViewIds.reset_pwd_btn));

        // Enter moves through phone, captcha, SMS code and password in that order; on the last
        // field it clicks the reset button, so keyboard submit runs the same listener that
        // setResetPasswordListener installs.
        InputFieldHelper.bindEnterKeyChain(
                mActivity,
                new InputFieldHelper.ActionCallback() {
                    @Override
                    public void onAction() {
                        mModifyPwdBtn.performClick();
                    }
                },
                mPhoneInputView,
                mCaptchaInputView,
                mMobileSmsCodeInputView,
                mPasswordInputView
        );
    }

    @Override
    public Boolean isBindMobile() {
        // True exactly when initViews showed the masked-number row instead of the phone input.
        return !TextUtils.isEmpty(mDefaultMobile);
    }

    @Override
    public void setOnTitleBarBackClickListener(View.OnClickListener callback) {
        mTitleBar.setBackClickListener(callback);
    }

    @Override
    public boolean isNotShowBack() {
        return false;
    }

    @Override
    public void setSendSmsListener(ActionCallback callback) {
        mMobileSmsCodeInputView.setSendSmsListener(callback);
    }

    @Override
    public void setResetPasswordListener(final ActionCallback callback) {
        // Each call replaces the previous listener; a null callback leaves the button doing
        // nothing.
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
    public void showCaptcha(Bitmap bitmap, ActionCallback refreshCallback) {
        mCaptchaInputView.showCaptcha(bitmap);
        // The refresh action is stored on the captcha widget after the image is shown, so the
        // widget's own refresh trigger calls back into the presenter.
        mCaptchaInputView.setRefreshCallback(refreshCallback);
    }

    @Override
    public boolean isCaptchaVisiable() {
        return mCaptchaInputView.isVisible();
    }

    @Override
    public void setMobile(String mobileText) {
        // Fills only the masked row; getCurrentMobile reads the editable phone field, not this
        // text.
        mMaskMobileView.setText(mobileText);
    }

    @Override
    public String getCurrentMobile() {
        return mPhoneInputView.getText();
    }

    @Override
    public String getCaptcha() {
        return mCaptchaInputView.getText();
    }

    @Override
    public void showSendSmsCountDown120s() {
        mMobileSmsCodeInputView.updateTimestamp();
    }

    @Override
    public void setOtherWaysAction(final ActionCallback action) {
    }

    @Override
    public String getSmsCode() {
        return mMobileSmsCodeInputView.getText();
    }

    @Override
    public void fillSmsCodeET(String content) {
        // The cursor goes after the last character of the filled code, e.g. a 6-digit code leaves
        // it at position 6, so further typing appends.
        mMobileSmsCodeInputView.setText(content);
        mMobileSmsCodeInputView.setCursorPosition(mMobileSmsCodeInputView.getText().length());
    }

    @Override
    public String getNewPassword() {
        return mPasswordInputView.getText();
    }
}

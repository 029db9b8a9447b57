/*
 * Email completion page: the user enters an email address and a verification code from a countdown
 * widget, then taps complete or, when shown, a skip button. The presenter attaches its actions
 * through the set*Listener methods and reads the typed values back through the getters. It also
 * starts the countdown through showSmsCountdown. The inflated view and the widgets are cached, so
 * reopening the page reuses them along with their contents.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import account.ui.res.AccountStringIds;
import account.ui.res.DrawableIds;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import ui.helper.InputFieldHelper;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import ui.skin.SkinUtils;
import account.ui.view.CompleteUserInfoView;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.CompleteUserInfoEmailPresenter;
import com.qihoo360.accounts.ui.widget.AccountInputView;
import com.qihoo360.accounts.ui.widget.TimeStampWidget;
import com.qihoo360.accounts.ui.widget.TitleBar;

@PageRegistry(CompleteUserInfoEmailPresenter.class)
public class CompleteUserInfoEmailViewFragment extends BasePage
                                          implements CompleteUserInfoView{

    private AccountInputView mEmailInputView;
    private TimeStampWidget mEmailSmsCodeInputView;
    private View mCompleteView;
    /**
     * Skip control; the presenter decides its visibility and click action.
     */
    private View mJumpView;

    private View mRootView;

    private void initView(Bundle bundle){
        new TitleBar(this, mRootView, bundle).setTitleRes(AccountStringIds.qihoo_accounts_complete_user_info_email);

        mEmailInputView = new AccountInputView(this, mRootView);
        mEmailInputView.setLabelBackground(DrawableIds.qihoo_accounts_email);
        // Hint text is resolved through SkinUtils against the activity rather than set in the
        // layout.
        mEmailInputView.getInputField().setHint(SkinUtils.getText(mActivity, AccountStringIds.qihoo_accounts_register_email_input_hint));

        mEmailSmsCodeInputView = new TimeStampWidget(this, mRootView);
        // The callback reads mCompleteView only when Enter fires, so assigning that field a few
        // lines below is enough as long as no Enter action happens during initView.
        InputFieldHelper.bindEnterKeyChain(mActivity, new InputFieldHelper.ActionCallback() {
            @Override
            public void onAction() {
                mCompleteView.performClick();
            }
        }, mEmailInputView, mEmailSmsCodeInputView);


        mCompleteView = mRootView.findViewById(ViewIds.login_btn);
        mJumpView = mRootView.findViewById(ViewIds.qihoo_accounts_bind_phone_jump);
    }

    @Override
    public String getCaptcha() {
        // This page shows no image captcha, so it always returns an empty string.
        return "";
    }

    @Override
    public String getEmail() {
        return mEmailInputView.getText();
    }

    @Override
    public String getEmailSmsCode() {
        return mEmailSmsCodeInputView.getText();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is inflated only once and reused afterwards; on reuse it is detached from
        // its previous parent so the framework can attach it again.
        if (mRootView == null) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_complete_user_info_email, container, false);
            initView(savedInstanceState);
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
    public void setCompleteUserInfoListener(final ActionCallback listener) {
        mCompleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a null check, so a null listener would throw when
                // the button is tapped.
                listener.call();
            }
        });
    }

    @Override
    public void setJumpBtnVisibility(int visibility) {
        // Expects one of the View visibility constants such as View.GONE.
        mJumpView.setVisibility(visibility);
    }

    @Override
    public void setJumpClickListener(final ActionCallback listener) {
        mJumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also not null-checked; the presenter must pass a listener before the skip button
                // is tapped.
                listener.call();
            }
        });
    }

    @Override
    public void setSendSmsCodeListener(ActionCallback listener) {
        mEmailSmsCodeInputView.setSendCodeListener(listener);
    }

    @Override
    public void showSmsCountdown() {
        mEmailSmsCodeInputView.updateTimestamp();
    }
}

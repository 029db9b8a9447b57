/*
 * Builds a verification page where the user asks for a code sent to a chosen email address, enters
 * it and taps next. The view interface keeps SMS-style method names, but setSendSmsListener,
 * showSendSmsCountDown120s and getSmsCode all act on the email code widget. As on the other pages,
 * the root view is inflated once and reused. The setters need onCreateView to have run, or they
 * hit null fields.
 */
package com.qihoo360.accounts.ui.v;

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
import ui.skin.SkinUtils;
import account.ui.view.VerifyEmailView;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.VerifySecWayEmailPresenter;
import com.qihoo360.accounts.ui.widget.TimeStampWidget;
import com.qihoo360.accounts.ui.widget.TitleBar;

@PageRegistry(VerifySecWayEmailPresenter.class)
public class VerifySecWayEmailFragment extends BasePage implements VerifyEmailView {

    /**
     * Inflated once and reused; later onCreateView calls only detach it from its previous parent.
     */
    private View mRootView;

    private TextView mTipsTV;
    private TextView mEmailTV;
    private TimeStampWidget mEmailCodeInputView;
    private Button mNextBtn;

    @Override
    protected View onCreateView(LayoutInflater inflater,
                                ViewGroup container,
                                Bundle savedInstanceState) {
        if (null == mRootView) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_verify_sec_way_email, container,
                false);
            initViews(savedInstanceState);
        } else {
            // A View can have only one parent, so the cached root is removed from its old
            // container before it is returned.
            ViewParent parent = mRootView.getParent();
            if (null != parent) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        return mRootView;
    }

    private void initViews(Bundle savedInstanceState) {
        new TitleBar(this, mRootView, savedInstanceState)
            .setTitleRes(AccountStringIds.qihoo_accounts_sec_way_verify_title);

        mTipsTV = (TextView) mRootView.findViewById(ViewIds.verify_tips);
        mEmailTV = (TextView) mRootView.findViewById(ViewIds.selected_sec_way_email);
        // The timestamp widget serves as the email code field, and the next line gives it an
        // email-specific hint.
        mEmailCodeInputView = new TimeStampWidget(this, mRootView);
        mEmailCodeInputView.setHint(SkinUtils.getText(mActivity, AccountStringIds.qihoo_accounts_email_input_hint));
        mNextBtn = (Button) mRootView.findViewById(ViewIds.next_btn);

        // 回车提交
        InputFieldHelper.bindEnterKeyChain(mActivity, new InputFieldHelper.ActionCallback() {
            @Override
            public void onAction() {
                // Enter in the code field clicks the next button, so it runs the callback from
                // setNextActoin, or nothing if that has not been set.
                mNextBtn.performClick();
            }
        }, mEmailCodeInputView);
    }

    @Override
    public void setVerifyEmailTips(String tips) {
        mTipsTV.setText(tips);
    }

    @Override
    public void setVerifyEmail(String email) {
        mEmailTV.setText(email);
    }

    @Override
    public void setSendSmsListener(ActionCallback callback) {
        // Despite the SMS name, the send callback is attached to the email code widget.
        mEmailCodeInputView.setSendCallback(callback);
    }

    @Override
    public void showSendSmsCountDown120s() {
        mEmailCodeInputView.updateTimestamp();
    }

    @Override
    public String getSmsCode() {
        // Returns the email code the user typed, not an SMS code.
        return mEmailCodeInputView.getText();
    }

    @Override
    public void setNextActoin(final ActionCallback callback) {
        // Each call replaces the previous click listener; a null callback leaves the button
        // without effect.
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

}

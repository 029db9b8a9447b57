/*
 * Shows the email-activation page: a title, the email address to activate and a submit button. The
 * presenter supplies the address through setEmail and the click handler through setActiveAction.
 * onCreateView inflates the layout and looks up the views only on the first call; later calls
 * reuse the same view after detaching it. Pressing Enter clicks the submit button, so both paths
 * run the same callback.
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
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import account.ui.view.ActiveActionView;
import ui.helper.InputFieldHelper;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.RegisterEmailActivePresenter;
import com.qihoo360.accounts.ui.widget.TitleBar;

@PageRegistry(RegisterEmailActivePresenter.class)
public class RegisterEmailActiveViewFragment extends BasePage implements ActiveActionView {

    private TextView mEmailTV;

    private Button mActiveBtn;

    private View mRootView;

    /**
     * savedInstanceState is handed only to the title bar. It supplies no content here, because the
     * address comes from setEmail.
     */
    private void initViews(Bundle savedInstanceState) {
        TitleBar titleBar = new TitleBar(this, mRootView, savedInstanceState);
        titleBar.setTitleRes(AccountStringIds.qihoo_accounts_dialog_error_active_title);

        mEmailTV = (TextView) mRootView.findViewById(ViewIds.register_email_addr);
        mActiveBtn = (Button) mRootView.findViewById(ViewIds.register_email_submit);

        // 回车登录
        InputFieldHelper.bindEnterKeyChain(mActivity, new InputFieldHelper.ActionCallback() {

            @Override
            public void onAction() {
                mActiveBtn.performClick();
            }
        });
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            // 初始化mRootView
            mRootView = inflater.inflate(LayoutIds.view_fragment_register_email_active, container, false);
            initViews(savedInstanceState);
        } else {
            // Removing the cached view from its old parent lets it be attached to a new container,
            // because Android refuses a view that already has a parent.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void setActiveAction(final ActionCallback callback) {
        // Each call replaces the previous listener. A null callback leaves a click with no effect.
        mActiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                if (callback != null) {
                    callback.call();
                }
            };
        });
    }

    @Override
    public void setEmail(String email) {
        // Requires onCreateView to have run first, because mEmailTV is looked up there.
        mEmailTV.setText(email);
    }
}

/*
 * Entry page that offers to complete the user profile with a phone number or an email, plus a skip
 * button. The presenter wires each button's action through a separate setter and sets the skip
 * button's visibility. Unlike the other pages here, view lookup runs on every onCreateView, so the
 * button fields always point into the current root view.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import account.ui.res.AccountStringIds;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import account.ui.view.CompleteInfoView;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.CompleteUserInfoEnterPresenter;
import com.qihoo360.accounts.ui.widget.TitleBar;

@PageRegistry(CompleteUserInfoEnterPresenter.class)
public class CompleteUserInfoEnterViewFragment extends BasePage implements CompleteInfoView {
    private View mRootView;
    private TitleBar mTitleBar;
    private Bundle mBundle;
    private Button mcompletePhoneBtn;
    private Button mcompleteEmailBtn;
    private View mJumpView;

    private void initViews(Bundle bundle){
        mBundle = bundle;
        mTitleBar = new TitleBar(this, mRootView, bundle);
        mTitleBar.setTitleRes(AccountStringIds.qihoo_accounts_complete_user_info_enter);
        mcompletePhoneBtn = (Button)mRootView.findViewById(ViewIds.complete_phone_btn);
        mcompleteEmailBtn = (Button)mRootView.findViewById(ViewIds.complete_email_btn);
        mJumpView = mRootView.findViewById(ViewIds.qihoo_accounts_bind_phone_jump);
    }

    @Override
    public boolean isNotShowBack() {
        // Always returns false for this page.
        return false;
    }

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        if (mRootView == null) {
            mRootView = layoutInflater.inflate(LayoutIds.view_fragment_complete_userinfo_enter,
                    viewGroup, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if (null != parent) {
                ViewGroup contentView = (ViewGroup) parent;
                contentView.removeView(mRootView);
            }
        }

        // Runs on both paths. On reuse it builds a new TitleBar, looks the buttons up again in the
        // same root view and stores the latest bundle, so listeners set earlier stay attached to
        // those same Button objects.
        initViews(bundle);
        return mRootView;
    }

    @Override
    public void setCompletePhoneListener(final ActionCallback callback) {

        mcompletePhoneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Not null-checked, so a null callback would throw on tap.
                callback.call();
            }
        });
    }

    @Override
    public void setCompleteEmailListener(final ActionCallback callback) {

        mcompleteEmailBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callback.call();
            }
        });
    }

    @Override
    public void setJumpBtnVisibility(int visibility) {
        // Expects one of the View visibility constants.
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

}

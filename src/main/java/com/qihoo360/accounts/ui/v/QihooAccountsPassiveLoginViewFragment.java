/*
 * Shows a passive login page: a title, an optional subtitle and a set of authorization login
 * methods taken from the bundle passed to onCreateView. On first creation, initParams reads the
 * three strings and then initView applies them. Later calls reuse the inflated view after
 * detaching it from its old parent. The presenter attaches its handler through
 * setAuthClickListener. The onClick handler opens the account login page.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import account.ui.view.AuthClickSource;

import com.qihoo360.accounts.ui.base.p.PassiveAuthLoginPresenter;
import com.qihoo360.accounts.ui.widget.LoginMethodsView;
import com.qihoo360.accounts.ui.widget.TitleBar;

@PageRegistry({ PassiveAuthLoginPresenter.class})
public class QihooAccountsPassiveLoginViewFragment extends BasePage implements AuthClickSource, OnClickListener {

    private View mRootView;
    private LoginMethodsView mPassiveInputView;

    private String mTitle;
    private String mSubTitle;
    private String mShowItems;

    // Must run before initView, which uses these fields. A missing key leaves the field null.
    private void initParams(Bundle savedInstanceState) {
        mTitle = savedInstanceState.getString("qihoo_accounts_passive_login_title");
        mSubTitle = savedInstanceState.getString("qihoo_accounts_passive_login_sub_title");
        mShowItems = savedInstanceState.getString("qihoo_accounts_passive_login_items");
    }

    private void initView(Bundle savedInstanceState) {
        TitleBar titleBar = new TitleBar(this, mRootView, savedInstanceState);
        titleBar.setTitle(mTitle);
        titleBar.makeTitleBold();
        TextView subTitle = (TextView) mRootView.findViewById(ViewIds.qihoo_accounts_title_des);
        subTitle.setText(mSubTitle);
        // A null or empty subtitle removes its row entirely, so the layout leaves no blank space
        // for it.
        if(TextUtils.isEmpty(mSubTitle)){
            subTitle.setVisibility(View.GONE);
        }

        mPassiveInputView = new LoginMethodsView(this, mRootView);
        // The items string is passed as-is to the widget, which decides which login methods
        // appear.
        mPassiveInputView.setLoginMethods(mShowItems);
    }

    @Override
    public void onClick(View v) {
        // Opens the account login page with null arguments, so no title or other settings from
        // this page are passed along.
        showView("qihoo_account_login_view", null);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            // 初始化mRootView
            mRootView = inflater.inflate(LayoutIds.view_fragment_passive_login, container, false);
            initParams(savedInstanceState);
            initView(savedInstanceState);
        } else {
            // Detaching lets the cached view be added again to a new container without Android
            // rejecting a view that still has a parent.
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        return mRootView;
    }

    @Override
    public void setAuthClickListener(AuthClickListener l) {
        // Valid only after onCreateView has built mPassiveInputView.
        mPassiveInputView.setAuthClickListener(l);
    }

}

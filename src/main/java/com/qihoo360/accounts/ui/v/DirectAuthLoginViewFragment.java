/*
 * Shows an empty loading layout and, instead of waiting for a tap, starts the login method named
 * in the argument bundle as soon as an auth click listener is set. The login type is read in
 * onCreateView, so setAuthClickListener must be called after it.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import account.ui.res.LayoutIds;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import account.ui.view.AuthClickSource;

import com.qihoo360.accounts.ui.base.p.DirectAuthLoginPresenter;
import com.qihoo360.accounts.ui.widget.loginmethod.LoginMethod;
import com.qihoo360.accounts.ui.widget.loginmethod.LoginMethodRegistry;

@PageRegistry(DirectAuthLoginPresenter.class)
public class DirectAuthLoginViewFragment extends BasePage implements AuthClickSource {

    private View mRootView;

    /**
     * Key for the LoginMethodRegistry lookup. It is the empty string when the bundle lacks the
     * entry.
     */
    private String mLoginType;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_loading_empty, container, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(mRootView);
            }
        }

        mLoginType = savedInstanceState
                .getString("qihoo_accounts_auth_login_type", "");

        return mRootView;
    }

    @Override
    public void setAuthClickListener(AuthClickListener listener) {
        // The listener is called at once with the method's key and handler rather than stored. If
        // no method is registered for the type, the activity finishes with result code 0 and no
        // data.
        LoginMethod loginMethod = LoginMethodRegistry.getInstance().getLoginMethod(
                mLoginType);

        if (loginMethod != null) {
            listener.onAuthClick(loginMethod.getKey(), loginMethod.getLoginHandler());
        } else {
            mActivity.setResultAndFinish(0, null);
        }
    }

}

/*
 * Shows a loading/empty layout and immediately dispatches an authorization action for the login
 * type passed in the page arguments. onCreateView stores that type, so it must run before
 * setAuthClickListener. setAuthClickListener looks the type up in LoginMethodRegistry. If a method
 * is found, it fires the listener with that method's key and handler; otherwise it finishes the
 * activity.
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

import com.qihoo360.accounts.ui.base.p.AuthBindPresenter;
import com.qihoo360.accounts.ui.widget.loginmethod.LoginMethod;
import com.qihoo360.accounts.ui.widget.loginmethod.LoginMethodRegistry;

@PageRegistry(AuthBindPresenter.class)
public class AuthBindViewFragment extends BasePage implements
                                                   AuthClickSource {

    /**
     * Login type read from the arguments in onCreateView; it is an empty string when the key is
     * absent, and that value is still passed to the registry lookup.
     */
    private String mLoginType;
    private View mRootView;

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // The root view is inflated only once and reused afterwards; on reuse it is first detached
        // from its old parent because a View can have only one parent and adding it again would
        // throw.
        if (mRootView == null) {
            mRootView = layoutInflater.inflate(LayoutIds.view_fragment_loading_empty,
                    viewGroup, false);
        } else {
            ViewParent parent = mRootView.getParent();
            if (null != parent) {
                ViewGroup contentView = (ViewGroup) parent;
                contentView.removeView(mRootView);
            }
        }

        mLoginType = bundle.getString("qihoo_accounts_auth_login_type", "");

        return mRootView;
    }

    @Override
    public void setAuthClickListener(AuthClickListener authClickListener) {
        // The listener is invoked right here rather than stored; called before onCreateView,
        // mLoginType would still be null when passed to the registry.
        LoginMethod loginMethod = LoginMethodRegistry.getInstance().getLoginMethod(mLoginType);
        if (loginMethod != null) {
            authClickListener.onAuthClick(loginMethod.getKey(), loginMethod.getLoginHandler());
        } else {
            // no login method registered for this type: leave the page
            mActivity.setResultAndFinish(0, null);
        }
    }
}

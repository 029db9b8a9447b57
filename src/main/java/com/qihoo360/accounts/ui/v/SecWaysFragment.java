/*
 * Lists security-verification options as rows in a container: one row for the login email and one
 * for the security email. The presenter adds each row through showLoginEmailView or
 * showSecEmailView. onCreateView inflates the layout once, reuses it later and empties the
 * container on every call. The two SecWayView rows are created lazily, kept across calls and
 * re-bound with new text and callbacks each time.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import account.ui.res.AccountStringIds;
import account.ui.res.DrawableIds;
import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import ui.skin.SkinUtils;
import account.ui.view.EmailLoginView;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.SecWaysPresenter;
import com.qihoo360.accounts.ui.widget.SecWayView;
import com.qihoo360.accounts.ui.widget.TitleBar;

@PageRegistry(SecWaysPresenter.class)
public class SecWaysFragment extends BasePage implements EmailLoginView {

    private LinearLayout mSecWaysContainer;

    private View mRootView;

    private TextView mSecWaysTips;

    private SecWayView mLoginEmailView;
    private SecWayView mSecEmailView;

    /**
     * The row's view is added directly. It must not already be in another parent, which is why
     * onCreateView clears the container first.
     */
    private void addView(SecWayView view) {
        mSecWaysContainer.addView(view.getView());
    }

    private void initViews(Bundle savedInstanceState) {

        TitleBar titleBar = new TitleBar(this, mRootView, savedInstanceState);
        titleBar.setTitleRes(AccountStringIds.qihoo_accounts_sec_ways_title);

        mSecWaysContainer = (LinearLayout) mRootView.findViewById(ViewIds.sec_ways_container);
        mSecWaysTips = (TextView) mRootView.findViewById(ViewIds.sec_ways_tips);

        mSecWaysTips.setText(SkinUtils.getText(mActivity, AccountStringIds.qihoo_accounts_tips_sec_ways));

    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            // 初始化mRootView
            mRootView = inflater.inflate(LayoutIds.view_fragment_sec_ways, container, false);
            initViews(savedInstanceState);
        } else {
            ViewParent parent = mRootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }
        // 重复show，要先清空条目
        mSecWaysContainer.removeAllViews();

        return mRootView;
    }

    @Override
    public void showLoginEmailView(String email, final ActionCallback callback) {
        // An empty or null address adds no row at all, so the option is simply absent.
        if (TextUtils.isEmpty(email)) {
            return;
        }
        // Created once and reused. bind refreshes its icon, label, address and callback on every
        // call.
        if (mLoginEmailView == null) {
            mLoginEmailView = new SecWayView(mActivity, mSecWaysContainer);
        }
        mLoginEmailView.bind(DrawableIds.qihoo_accounts_email,
                SkinUtils.getText(mActivity, AccountStringIds.qihoo_accounts_sec_ways_login_email), email, callback);
        addView(mLoginEmailView);
    }

    @Override
    public void showSecEmailView(String email, final ActionCallback callback) {
        // Same rules as the login-email row: no address means no row. The row object is cached
        // separately, so both rows can be shown together.
        if (TextUtils.isEmpty(email)) {
            return;
        }
        if (mSecEmailView == null) {
            mSecEmailView = new SecWayView(mActivity, mSecWaysContainer);
        }
        mSecEmailView.bind(DrawableIds.qihoo_accounts_email,
                SkinUtils.getText(mActivity, AccountStringIds.qihoo_accounts_sec_ways_sec_email), email, callback);
        addView(mSecEmailView);
    }
}

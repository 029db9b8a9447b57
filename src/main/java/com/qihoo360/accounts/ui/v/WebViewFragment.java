/*
 * Hosts a WebView page with a title bar, a loading indicator and a back button. The presenter gets
 * the WebView through getWebView and reports page starts, page finishes, title changes and back
 * requests through the other methods. Unlike the other pages, onCreateView runs initView on every
 * call, so the title, the title bar and the back listener are rebuilt each time the view is
 * created.
 */
package com.qihoo360.accounts.ui.v;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import account.ui.res.LayoutIds;
import account.ui.res.ViewIds;
import accounts.ui.resources.BasePage;
import accounts.ui.resources.PageRegistry;
import account.ui.view.WebPageView;

import com.qihoo360.accounts.ui.base.p.WebViewPresenter;
import com.qihoo360.accounts.ui.widget.TitleBar;

@PageRegistry(WebViewPresenter.class)
public class WebViewFragment extends BasePage implements WebPageView {

    private View mRootView;
    private TitleBar mTitleBar;
    private String mTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (null == mRootView) {
            mRootView = inflater.inflate(LayoutIds.view_fragment_webview, container, false);
        }
        else {
            // A View can have only one parent, so the reused root is detached from its old
            // container before it is returned.
            ViewParent parent = mRootView.getParent();
            if (null != parent) {
                ((ViewGroup) parent).removeView(mRootView);
            }
        }

        // The bundle must not be null or this throws; a missing "title" key gives a null title.
        mTitle = savedInstanceState.getString("title");
        initView(savedInstanceState);

        return mRootView;
    }

    @Override
    public boolean isNotShowBack() {
        return false;
    }

    private void initView(Bundle savedInstanceState) {

        View backView = mRootView.findViewById(ViewIds.qihoo_accounts_top_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The top back button and backView both go through the activity's own back
                // handling.
                mActivity.onBackPressed();
            }
        });

        mTitleBar = new TitleBar(this, mRootView, savedInstanceState);
        mTitleBar.setTitle(mTitle);
        // Loading is shown before the first page starts; onPageFinished hides it and onPageStarted
        // shows it again.
        mTitleBar.showLoading();
    }

    @Override
    public WebView getWebView() {
        // Looked up in the root view on every call instead of being kept in a field.
        return (WebView) mRootView.findViewById(ViewIds.web_view);
    }

    @Override
    public void backView() {
        mActivity.onBackPressed();
    }

    @Override
    public void onUpdateTitle(String title) {
        mTitleBar.setTitle(title);
    }

    @Override
    public void onPageStarted() {
        mTitleBar.showLoading();
    }

    @Override
    public void onPageFinished() {
        mTitleBar.hideLoading();
    }
}

/*
 * Drives the top bar of an account page: a title, back and close buttons, a loading indicator and
 * a help button, all looked up in the host page's root view. The constructor decides which of back
 * and close to show from the host's isNotShowBack and the page arguments, then reads an optional
 * help URL and show-help flag. Back delegates to the host, close hides the keyboard and asks the
 * activity to go back, and help opens the web view page. Close and any listener set through
 * setBackClickListener share one one-second rapid-click window through lastClickTime.
 */
package com.qihoo360.accounts.ui.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import account.ui.res.AccountStringIds;
import account.ui.res.ViewIds;
import accounts.ui.resources.BasePage;
import ui.skin.SkinUtils;
import accounts.dialog.error.BrowserUtils;
import ui.helper.KeyboardUtils;

public class TitleBar {
    private View rootView;

    private TextView titleView;

    private View backView;
    private View closeView;
    private View loadingView;
    private View rightView;
    private View rightTextView;

    private BasePage host;

    /**
     * Set by shouldHideClose and then overwritten by the constructor; when true, the constructor
     * removes the close button and its listener.
     */
    private boolean closeHidden;

    /**
     * Time in ms of the last accepted click, shared by the close and custom back listeners;
     * starting at 0 means the first click is always accepted.
     */
    private long lastClickTime = 0;
    /**
     * Help address from the arguments; when null or empty, helpListener falls back to its built-in
     * address.
     */
    private String helpUrl;

    public TitleBar(BasePage host, View rootView, Bundle params) {
        this.rootView = rootView;
        this.host = host;

        RelativeLayout titleBarLayout = (RelativeLayout) rootView.findViewById(ViewIds.qihoo_accounts_top_title_layout);
        this.titleView = (TextView) rootView.findViewById(ViewIds.qihoo_accounts_top_title);
        this.backView = rootView.findViewById(ViewIds.qihoo_accounts_top_back);
        this.rightView = rootView.findViewById(ViewIds.qihoo_accounts_top_right);

        // Help is wired before the arguments are read, and updateHelpButton later removes or
        // re-adds this listener.
        rightView.setOnClickListener(helpListener);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleBar.this.host.backView();
            }
        });
        this.loadingView = rootView.findViewById(ViewIds.qihoo_accounts_top_loading);
        this.rightTextView = rootView.findViewById(ViewIds.qihoo_accounts_top_right_text);
        this.closeView = rootView.findViewById(ViewIds.qihoo_accounts_top_close);
        closeView.setOnClickListener(closeListener);
        // Full-page arguments that hide close, on a host that also hides back, leave neither
        // button; returning here skips the help arguments, so helpUrl stays null.
        if (host.isNotShowBack()) {
            if (shouldHideClose(params)) {
                closeView.setVisibility(View.GONE);
                backView.setVisibility(View.GONE);
                return;
            }
        }
        // From here exactly one of back and close stays visible: back when the host shows it,
        // close otherwise. This overwrites whatever flag shouldHideClose set.
        if (host.isNotShowBack()) {
            backView.setVisibility(View.GONE);
            closeHidden = false;
        } else {
            backView.setVisibility(View.VISIBLE);
            closeHidden = true;
        }

        if (closeHidden) {
            closeView.setVisibility(View.GONE);
            closeView.setOnClickListener(null);
        }

        if (params != null) {
            helpUrl = params.getString("qihoo_account_help_url");
            // A missing show-help key defaults to true, so only an explicit false hides help here.
            boolean showHelp = params.getBoolean("qihoo_account_show_help", true);
            if (!showHelp) {
                updateHelpButton(false);
            }
        }
    }

    // 网页页面本身不显示帮助按钮
    private void updateHelpButton(boolean show) {
        // Help shows only when it is asked for and the host is not itself the web view page;
        // hiding it also drops the click listener on the right view.
        if (show && !this.host.getKey().equals("qihoo_account_web_view")) {
            rightTextView.setVisibility(View.VISIBLE);
            rightView.setOnClickListener(helpListener);
        } else {
            rightTextView.setVisibility(View.GONE);
            rightView.setOnClickListener(null);
        }
    }

    // 全屏且要求隐藏关闭按钮时（绑定手机页面除外）隐藏关闭按钮
    private boolean shouldHideClose(Bundle params) {
        if (params == null) {
            closeHidden = false;
            return false;
        }

        // Bundle.getBoolean returns false for absent keys, so both the full-page and hide-close
        // flags must be set explicitly, and the bind-mobile page always keeps close. Example: full
        // page true and hide true on the bind-mobile host gives false.
        boolean notBindMobile = !this.host.getKey().equals("qihoo_account_bind_mobile");
        boolean fullPage = params.getBoolean("qihoo_account_is_full_page");
        boolean hideCloseImg = params.getBoolean("qihoo_account_is_hide_close_img");

        closeHidden = fullPage && hideCloseImg && notBindMobile;
        return closeHidden;
    }

    /** The page's arguments may ask a full page to hide its close button. */
    public void checkCloseHidden(Bundle params) {
        // This only ever hides the button; a false result leaves the current visibility as it was.
        if (shouldHideClose(params)) {
            closeView.setVisibility(View.GONE);
        }
    }

    private final View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks within a second of the last accepted one are dropped before any keyboard or
            // navigation work.
            if (isRapidClick()) {
                return;
            }
            if (rootView != null) {
                KeyboardUtils.hideKeyboard(host.getAppViewActivity(), rootView);
            }
            // goBack runs even when rootView is null; only hiding the keyboard depends on it.
            host.getAppViewActivity().goBack();
        }
    };

    private final View.OnClickListener helpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String title = SkinUtils.getText(host.getAppViewActivity(),
                    AccountStringIds.qihoo_accounts_multi_bind_web_title);
            // A null or empty helpUrl falls back to the fixed help address.
            String url = TextUtils.isEmpty(helpUrl) ? "https://accounts.example/findpwdwap/customerhelper?client=app" : helpUrl;
            Bundle bundle = BrowserUtils.buildWebBundle(title, url);
            // Help has no rapid-click guard, so each click opens the web page with the skinned
            // title.
            host.showView("qihoo_account_web_view", bundle);
        }
    };

    // 1秒内的重复点击视为快速点击
    private boolean isRapidClick() {
        long time = System.currentTimeMillis();
        // Example: with the last accepted click at 5000 ms, a click at 5800 gives 800 and counts
        // as rapid. lastClickTime stays at 5000, so a click at 6001 gives 1001, passes and becomes
        // the new mark.
        if (time - lastClickTime > 1000) {
            lastClickTime = time;
            return false;
        } else {
            return true;
        }
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        // Help comes back whenever loading ends, unless the host is the web view page; showLoading
        // hides it again.
        updateHelpButton(true);
    }

    public void setTitleRes(int resId) {

        // Zero or negative ids clear the title instead of looking up a skinned string.
        if (resId > 0) {
            SkinUtils.applyText(titleView, resId);
        } else {
            titleView.setText("");
        }
    }

    public void setBackClickListener(final View.OnClickListener clickListener) {
        // Replaces the constructor's listener that called host.backView; with a null
        // clickListener, back does nothing on click.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRapidClick()) {
                    return;
                }
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    public void setTitle(String title) {
        // Null and empty titles both clear the text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }
    }

    public void makeTitleBold() {
        // Fake bold thickens the drawn glyphs on the existing paint without changing the typeface.
        titleView.getPaint().setFakeBoldText(true);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        updateHelpButton(false);
    }
}

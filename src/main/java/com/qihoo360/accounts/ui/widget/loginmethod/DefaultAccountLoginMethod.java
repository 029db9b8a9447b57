/*
 * Login option for the default account entry. It supplies its icon, text and passive-colour
 * resources, and instead of building an auth page its handler redirects the presenter to the
 * account login view.
 */
package com.qihoo360.accounts.ui.widget.loginmethod;

import android.content.Context;
import android.os.Bundle;

import social.auth.AuthListener;
import account.ui.res.AccountStringIds;
import account.ui.res.ColorRes;
import account.ui.res.DrawableIds;
import login.callback.LoginErrorListener;
import account.ui.view.AccountLoginPlugin;
import com.qihoo360.accounts.ui.base.p.BasePresenter;

/**
 * 描述 :默认登录方式
 */

public class DefaultAccountLoginMethod implements LoginMethod {

    @Override
    public int getButtonIcon() {
        return DrawableIds.but_icon_account;
    }

    @Override
    public int getQuickLoginTextRes() {
        return AccountStringIds.qihoo_accounts_quick_login_360;
    }

    @Override
    public int getAuthTextRes() {
        return AccountStringIds.qihoo_accounts_auth_360;
    }

    /**
     * A new handler is built on each call. It reports itself disabled and builds no auth page;
     * interceptScheme only sends the presenter to the account login view with the flag false and
     * returns false.
     */
    @Override
    public AccountLoginPlugin getLoginHandler() {
        return new AccountLoginPlugin() {
            @Override
            public boolean isEnabled() {
                return false;
            }

            @Override
            public AuthListener createPage(Context context, Bundle extraData, LoginErrorListener errorListener) {
                return null;
            }

            @Override
            public boolean interceptScheme(String type, BasePresenter presenter, Bundle callback) {
                presenter.sendEventWithFlag("qihoo_account_login_view", callback, false);
                return false;
            }
        };
    }

    @Override
    public int getIconRes() {
        return DrawableIds.icon_account;
    }

    @Override
    public int getPassiveIconRes() {
        return DrawableIds.icon_passive_main_account;
    }

    /**
     * Must equal the key this class is registered under in LoginMethodRegistry, since that map
     * resolves types by this string.
     */
    @Override
    public String getKey() {
        return "default_360";
    }

    @Override
    public int getPassiveDefault() {
        return ColorRes.qihoo_accounts_passive_default;
    }
}

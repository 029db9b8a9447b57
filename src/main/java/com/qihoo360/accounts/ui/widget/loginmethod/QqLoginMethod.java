/*
 * Login option backed by a social auth page. It supplies its icons, texts and passive colour, and
 * its handler builds that page on demand.
 */
package com.qihoo360.accounts.ui.widget.loginmethod;

import android.content.Context;
import android.os.Bundle;

import social.auth.AuthListener;
import account.ui.res.AccountStringIds;
import account.ui.res.ColorRes;
import account.ui.res.DrawableIds;
import login.callback.LoginErrorListener;
import accounts.sdk.ui.core.page.login.callback.QqLoginPage;
import account.ui.view.AccountLoginPlugin;
import account.ui.view.DefaultLoginPlugin;

/**
 * 描述 :QQ登录方式
 */

public class QqLoginMethod implements LoginMethod {

    @Override
    public int getButtonIcon() {
        return DrawableIds.but_icon_qq;
    }

    @Override
    public int getQuickLoginTextRes() {
        return AccountStringIds.qihoo_accounts_quick_login_qq;
    }

    @Override
    public int getAuthTextRes() {
        return AccountStringIds.qihoo_accounts_auth_qq;
    }

    /**
     * Only createPage is overridden; everything else comes from DefaultLoginPlugin. Each call
     * builds a new page from the context, the extra data and the error listener.
     */
    @Override
    public AccountLoginPlugin getLoginHandler() {
        return new DefaultLoginPlugin() {

            @Override
            public AuthListener createPage(Context context, Bundle extraData, LoginErrorListener errorListener) {
                return new QqLoginPage(context, extraData, errorListener);
            }
        };
    }

    @Override
    public int getIconRes() {
        return DrawableIds.icon_qq;
    }

    @Override
    public int getPassiveIconRes() {
        return DrawableIds.icon_passive_main_qq;
    }

    /**
     * Must match the lowercase "qq" registry key.
     */
    @Override
    public String getKey() {
        return "qq";
    }

    @Override
    public int getPassiveDefault() {
        return ColorRes.qihoo_accounts_passive_default;
    }
}

package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;
import android.text.TextUtils;

import account.prefs.SessionStore;
import account.ui.view.LoginView;
import app.model.TokenInfo;

/**
 * 帐号密码登录页面控制类: the name-and-password page. Another page may hand it a name and a
 * password to sign in with at once (createAutoLoginArgs).
 */
public class QihooAccountLoginPresenter extends BasePasswordLoginPresenter<LoginView> {

    public static Bundle createAutoLoginArgs(String account, String password) {
        Bundle b = new Bundle();
        b.putString("_quc_subpage_auto_login_account", account);
        b.putString("_quc_subpage_auto_login_password", password);
        b.putBoolean("_quc_subpage_auto_login", true);
        return b;
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // The last account fills the field when the caller asks for it and the last sign-in was
        // by name and password.
        view.showLastLoggedAccount(args.getBoolean("show_last_account")
                && "default_360".equals(new SessionStore(account).load()));
        String name = args.getString("_quc_subpage_auto_login_account");
        String password = args.getString("_quc_subpage_auto_login_password");
        if (!TextUtils.isEmpty(name)) {
            view.setAccount(name);
        }
        if (!TextUtils.isEmpty(password)) {
            view.setPassword(password);
        }
        if (args.getBoolean("_quc_subpage_auto_login") && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {
            login();
        }
    }

    @Override
    public void onAccountChecked(TokenInfo token) {
        if (token != null && view != null) {
            new SessionStore(account).save("default_360");
            view.onLoginSuccess();
        }
        super.onAccountChecked(token);
    }
}

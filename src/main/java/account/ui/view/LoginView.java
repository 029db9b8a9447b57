/*
 * Account and password login on top of BaseLoginView, adding field setters, the saved Account
 * list, last-account visibility and a success hook.
 */
package account.ui.view;

import app.Account;

/**
 * 登录界面V层接口
 */
public interface LoginView extends BaseLoginView {

    void setAccount(String account);

    void setPassword(String pwd);

    void updateSavedAccounts(Account[] accounts);

    void showLastLoggedAccount(boolean show);

    void onLoginSuccess();
}

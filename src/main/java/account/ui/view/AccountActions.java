/*
 * Contract for account operations such as login with an Account, logout, SMS code request and
 * check, and saved-account changes. Results come back through the ResultCallback or ActionCallback
 * passed in or registered with addListener. showResult takes a PageResultHandler status together
 * with the action it belongs to.
 */
package account.ui.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;
import com.qihoo360.accounts.ui.base.p.ResultCallback;
import app.Account;
import accounts.ui.resources.PageResultHandler;

public interface AccountActions {

    void loginWithAccount(Account account, ResultCallback r, int actionType);

    void logout();

    void showResult(PageResultHandler status, int action);

    void addListener(ActionCallback resultListener);

    void removeListener(ActionCallback resultListener);

    void verifyCode(String code, ActionCallback action);

    void requestCode(String phoneNumber, ActionCallback action);

    void addAccount(String loginAccount, Account account);

    void removeAccount(String loginAccount, Account account);
}

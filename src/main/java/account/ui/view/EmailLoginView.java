/*
 * showLoginEmailView and showSecEmailView each take an email together with an ActionCallback.
 */
package account.ui.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface EmailLoginView {
    void showLoginEmailView(String email, ActionCallback action);
    void showSecEmailView(String email, ActionCallback action);
}

/*
 * View contract that receives an ActionCallback to run and an email string.
 */
package account.ui.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface ActiveActionView {

    void setActiveAction(ActionCallback action);

    void setEmail(String email);
}

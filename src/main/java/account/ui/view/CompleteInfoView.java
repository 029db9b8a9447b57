package account.ui.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

/**
 * Contract offering email and phone completion callbacks, plus a jump button with its own callback
 * and an int visibility.
 */
public interface CompleteInfoView {

    void setCompleteEmailListener(ActionCallback action);

    void setCompletePhoneListener(ActionCallback action);

    void setJumpClickListener(ActionCallback action);

    void setJumpBtnVisibility(int visibility);
}

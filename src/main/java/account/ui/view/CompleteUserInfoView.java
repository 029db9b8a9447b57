/*
 * Contract for completing user info by email. It supplies the email, the emailed code and the
 * captcha text, and starts the SMS countdown. It takes callbacks for submitting, sending the code
 * and the jump button.
 */
package account.ui.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface CompleteUserInfoView {

    void setCompleteUserInfoListener(ActionCallback action);

    void setJumpClickListener(ActionCallback action);

    void setJumpBtnVisibility(int visibility);

    void showSmsCountdown();

    void setSendSmsCodeListener(ActionCallback action);

    String getEmail();

    String getEmailSmsCode();

    String getCaptcha();
}

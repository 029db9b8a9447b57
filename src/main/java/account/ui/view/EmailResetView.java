/*
 * Contract for resetting a password by email. It returns the email, the emailed code, the new
 * password and the captcha text, and shows a captcha and the send countdown. It takes callbacks
 * for sending the code, resetting and the title-bar back button. isBindEmail returns a Boolean
 * object, which may be null.
 */
package account.ui.view;

import android.graphics.Bitmap;
import android.view.View;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface EmailResetView {

    void showCaptcha(Bitmap bitmap, ActionCallback action);

    void showSendSmsCountDown120s();

    void setEmail(String email);

    boolean isCaptchaVisiable();

    /**
     * 发送短信
     *
     * @param action 回调
     */
    void setSendEmailSmsListener(ActionCallback action);

    /**
     * 重置密码
     *
     * @param action 回调
     */
    void setResetPasswordListener(ActionCallback action);

    /**
     * 设置标题栏回退按钮监听器
     */
    void setOnTitleBarBackClickListener(View.OnClickListener l);

    String getEmailSmsCode();

    public String getCurrentEmail();

    public String getNewPassword();

    public String getCaptcha();

    public Boolean isBindEmail();

}

/*
 * Contract for resetting a password by email. It returns the captcha text, the emailed code, the
 * email and the new password, and shows a captcha and the send countdown. It takes callbacks for
 * sending the code and resetting, and isCaptchaVisiable reports whether a captcha is shown.
 */
package account.ui.view;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

/**
 * 重置密码（邮箱验证）界面
 */
public interface ResetPasswordView {

    /**
     * 返回图形验证码 输入内容
     **/
    String getCaptcha();

    void showSendSmsCountDown120s();

    String getEmailSmsCode();

    String getEmail();

    String getNewPassword();

    void showCaptcha(Bitmap bitmap, ActionCallback action);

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
     * @return 是否有图形验证码
     */
    boolean isCaptchaVisiable();
}

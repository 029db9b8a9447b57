/*
 * Contract for registering by email. It returns the captcha text, protocol-checkbox state, SMS
 * code, email and new password, plus an int colour from getRegisterAccountColor. It shows a
 * captcha and the countdown, and takes callbacks for sending the SMS, registering and switching to
 * mobile registration.
 */
package account.ui.view;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

/**
 * 注册界面，包含注册协议选框
 */
public interface RegisterView {

    /**
     * 返回图形验证码 输入内容
     **/
    String getCaptcha();

    /**
     * @return 是否同意注册协议
     */
    boolean isProtocolChecked();

    void showSendSmsCountDown120s();

    String getSmsCode();

    String getEmail();

    String getNewPassword();

    int getRegisterAccountColor();

    void showCaptcha(Bitmap bitmap, ActionCallback action);

    /**
     * 发送短信
     *
     * @param action 回调
     */
    void setSendSmsListener(ActionCallback action);

    /**
     * 注册
     *
     * @param action 回调
     */
    void setRegisterAction(ActionCallback action);


    void setMobileRegisterAction(ActionCallback action);
}

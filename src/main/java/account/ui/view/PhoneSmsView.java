/*
 * Contract for SMS verification. It returns the captcha text, the SMS code and the
 * protocol-checkbox state, and accepts a phone number and an SMS code to fill in. It shows a
 * captcha bitmap and the send countdown, and takes callbacks for sending the SMS and logging in.
 */
package account.ui.view;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

/**
 * 短信校验界面，包含协议选框，sms输入框，图片验证码输入框
 */
public interface PhoneSmsView {

    /**
     * 返回图形验证码 输入内容
     **/
    String getCaptcha();

    void fillSmsCode(String code);

    /**
     * @return 是否同意协议
     */
    boolean isProtocolChecked();

    String getSmsCode();

    void setPhoneNumber(String text);

    void showCaptcha(Bitmap bitmap, ActionCallback action);

    void showSendSmsCountDown120s();

    /**
     * 发送短信
     *
     * @param action 回调
     */
    void setSendSmsListener(ActionCallback action);

    /**
     * 登录
     *
     * @param action 回调
     */
    void setLoginListener(ActionCallback action);
}

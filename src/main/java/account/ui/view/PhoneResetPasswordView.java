/*
 * Contract for resetting a password by SMS. It returns the country code, phone number, SMS code,
 * new password and captcha text, and fills in an SMS code. It toggles the country picker and shows
 * a captcha and the send countdown. It takes callbacks for choosing a country, sending the SMS,
 * resetting and other ways, and isCaptchaVisiable reports whether captcha input is shown.
 */
package account.ui.view;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

/**
 * 手机重设密码（短信验证）界面，包含sms输入框
 */
public interface PhoneResetPasswordView {

    void showCountrySelectView(boolean show);

    void updateSelectedCountryInfo(String countryCode, String countryName);

    /**
     * 返回图形验证码 输入内容
     **/
    String getCaptcha();

    void showSendSmsCountDown120s();

    String getCountryCode();

    String getPhoneNumber();

    String getSmsCode();

    String getNewPassword();

    void fillSmsCodeET(String code);

    boolean isCaptchaVisiable();

    void showCaptcha(Bitmap bitmap, ActionCallback action);

    void setCountryAction(ActionCallback action);

    /**
     * 发送短信
     *
     * @param action 回调
     */
    void setSendSmsListener(ActionCallback action);

    /**
     * 重置密码
     *
     * @param action 回调
     */
    void setResetPasswordListener(ActionCallback action);

    void setOtherWaysAction(ActionCallback action);
}

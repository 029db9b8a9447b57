/*
 * Contract for registering by phone. It returns the country code, number, SMS code, new password,
 * captcha text and protocol-checkbox state, and fills in an SMS code. It shows a captcha and the
 * countdown and toggles the country picker and an email-register link. It takes callbacks for
 * country, register and sending the SMS, and getRegisterAccountColor returns an int colour.
 */
package account.ui.view;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface PhoneRegisterView {

    String getCaptcha();

    void showCountrySelectView(boolean show);

    void updateSelectedCountryInfo(String countryCode, String countryName);

    void showEmailRegisterLink(boolean show, ActionCallback r);

    String getCountryCode();

    String getPhoneNumber();

    String getSmsCode();

    String getNewPassword();

    void fillSmsCodeET(String code);

    boolean isCaptchaVisiable();

    void showSendSmsCountDown120s();

    int getRegisterAccountColor();

    void showCaptcha(Bitmap bitmap, ActionCallback onMarkerClickListener);

    void setCountryAction(ActionCallback action);

    void setRegisterAction(ActionCallback action);

    /**
     * 发送短信
     *
     * @param action 回调
     */
    void setSendSmsListener(ActionCallback action);

    /**
     * @return 是否同意注册协议
     */
    boolean isProtocolChecked();
}

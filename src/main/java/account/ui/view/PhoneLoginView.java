/*
 * Contract for SMS login by phone. It can be prefilled with a zone, number and country, and
 * returns the code, number, SMS code, captcha text and protocol-checkbox state. It fills in an SMS
 * code and shows a captcha and the send countdown. It takes callbacks for the country picker,
 * sending the SMS and submitting the login.
 */
package account.ui.view;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface PhoneLoginView {

    void setLastLoginPhoneNumber(String zone, String number, String country);

    void showCountrySelectView(boolean show);

    void updateSelectedCountryInfo(String countryCode, String countryName);

    String getCountryCode();

    String getPhoneNumber();

    String getSmsCode();

    String getCaptcha();

    void setPhoneNumber(String phoneNumber);

    void fillSmsCode(String code);

    void showCaptcha(Bitmap bitmap, ActionCallback action);

    void showSendSmsCountDown120s();

    void setCountryAction(ActionCallback action);

    /**
     * 发送短信
     *
     * @param action 回调
     */
    void setSendSmsListener(ActionCallback action);

    /**
     * 提交登录
     *
     * @param action 回调
     */
    void setLoginListener(ActionCallback action);

    boolean isProtocolChecked();
}

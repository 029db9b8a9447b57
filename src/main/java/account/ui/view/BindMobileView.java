/*
 * Contract for binding a mobile number. Callers read the country code, phone number, SMS code and
 * captcha text from it. They push in country info, a number, an SMS code and a captcha bitmap, and
 * register callbacks for country selection, sending the SMS and binding. isCaptchaVisiable reports
 * whether captcha input is shown.
 */
package account.ui.view;

import android.graphics.Bitmap;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface BindMobileView {

    void showCountrySelectView(boolean show);

    void updateSelectedCountryInfo(String countryCode, String countryName);

    String getCountryCode();

    String getPhoneNumber();

    String getSmsCode();

    String getCaptcha();

    void setPhoneNumber(String phoneNumber);

    void fillSmsCodeET(String message);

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
     * 绑定手机号
     *
     * @param action 回调
     */
    void setBindMobileListener(ActionCallback action);

    boolean isCaptchaVisiable();
}

/*
 * Contract for entering a phone number with a selectable country. It can be prefilled with a zone,
 * number and country, toggles the country picker, and returns the chosen code and number. It also
 * takes callbacks for country selection and sending the SMS.
 */
package account.ui.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface ChangeCountryView {

    void setLastLoginPhoneNumber(String zone, String number, String country);

    void showCountrySelectView(boolean show);

    void updateSelectedCountryInfo(String countryCode, String countryName);

    String getCountryCode();

    String getPhoneNumber();

    void setPhoneNumber(String phoneNumber);

    void setCountryAction(ActionCallback action);

    /**
     * 发送短信
     *
     * @param action 回调
     */
    void setSendSmsListener(ActionCallback action);

}

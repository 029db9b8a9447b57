/*
 * Extends BaseLoginView for login with the last used phone. It is prefilled with a country code, a
 * number and onlyData, reports the number, updates the selected country and takes a
 * country-selection callback.
 */
package account.ui.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface LastLoginPhoneView extends BaseLoginView {

    String getPhoneNumber();

    void setLastLoginPhone(String countryCode, String phoneNumber, String onlyData);

    void updateSelectedCountryInfo(String countryCode, String countryName);

    void setCountryAction(ActionCallback action);
}

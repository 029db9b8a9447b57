/*
 * Contract for phone entry with country selection. It shows a zone and country, toggles the
 * picker, and returns the code and number. It takes callbacks for choosing a country, sending an
 * SMS code and the jump button, whose visibility is set as an int.
 */
package account.ui.view;

import com.qihoo360.accounts.ui.base.p.ActionCallback;

public interface CountrySelectPhoneView {

    void showCountry(String zone, String country);

    void showCountrySelectView(boolean show);

    void setSelectCountryListener(ActionCallback action);

    void setJumpClickListener(ActionCallback action);

    void setSendSmsCodeListener(ActionCallback action);

    String getCountryCode();

    String getPhoneNumber();

    void setJumpBtnVisibility(int visibility);
}

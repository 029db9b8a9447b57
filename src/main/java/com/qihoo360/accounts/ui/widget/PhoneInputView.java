/*
 * Phone-number input row with a clear button and an optional tappable country-code area. bindViews
 * restricts the field to digits and wires the code area to a callback. setCountryCodeShown swaps
 * the phone label for the code area, and getCountryCode reads the code back only while that area
 * is visible. The fields are set in bindViews, so the other methods need it to have run.
 */
package com.qihoo360.accounts.ui.widget;

import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.qihoo360.accounts.ui.base.p.ActionCallback;
import account.ui.res.AccountStringIds;
import account.ui.res.ViewIds;
import ui.helper.InputFieldHelper;
import accounts.ui.resources.BasePage;
import ui.skin.SkinUtils;

public class PhoneInputView extends BaseInputWidget {

    private View deleteButton;

    private View countryCodeLayout;

    private TextView countryCodeText;

    private ActionCallback countryCodeListener;

    private ImageView phoneLabel;

    public PhoneInputView(BasePage page, View rootView) {
        super(page, rootView);
    }

    @Override
    protected int getTitleId() {
        return ViewIds.qihoo_accounts_phone_et;
    }

    @Override
    protected int getLayoutId() {
        return ViewIds.qihoo_accounts_phone_input_layout;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        deleteButton = rootView.findViewById(ViewIds.qihoo_accounts_phone_del);
        phoneLabel = (ImageView) rootView.findViewById(ViewIds.qihoo_accounts_phone_label);
        countryCodeLayout = rootView.findViewById(ViewIds.country_code_layout);
        countryCodeText = (TextView) rootView.findViewById(ViewIds.qihoo_accounts_country_code);
        countryCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countryCodeListener != null) {
                    // The listener is read at click time, so it may be set after binding; with
                    // none set, taps do nothing.
                    countryCodeListener.call();
                }
            }
        });
        InputFieldHelper.bindClearButton(host.getAppViewActivity(), inputField, deleteButton);
        // DigitsKeyListener(false, false) accepts only the digits 0-9, with no sign or decimal
        // point.
        getInputField().setKeyListener(new DigitsKeyListener(false, false));
    }

    public String getCountryCode() {
        if (countryCodeLayout.getVisibility() == View.VISIBLE) {
            // trim removes the spaces that padWithSpaces added.
            return countryCodeText.getText().toString().trim();
        }
        // While the code area is hidden, the fixed code "+86" is returned whatever the text view
        // holds.
        return "+86";
    }

    public void setCountryCodeListener(ActionCallback c) {
        countryCodeListener = c;
    }

    public void setCountryCodeShown(boolean shown) {
        if (shown) {
            phoneLabel.setVisibility(View.GONE);
            countryCodeLayout.setVisibility(View.VISIBLE);
            // Showing the area resets it to the default code from resources.
            setCountryCode("");
        } else {
            phoneLabel.setVisibility(View.VISIBLE);
            countryCodeLayout.setVisibility(View.GONE);
        }
    }

    public void setCountryCode(String countryCode) {
        String code = TextUtils.isEmpty(countryCode)
                ? SkinUtils.getText(host.getAppViewActivity(),
                AccountStringIds.qihoo_accounts_default_country_code)
                : countryCode;
        countryCodeText.setText(padWithSpaces(code));
    }

    /**
     * Pads with trailing spaces up to four characters and leaves longer codes as they are. For
     * example, "+1" becomes "+1" followed by two spaces, while "+852" and "+1264" are unchanged.
     */
    private String padWithSpaces(String code) {
        int currentLength = code.length();
        StringBuilder sb = new StringBuilder(code);
        if (currentLength < 4) {
            for (int i = currentLength; i < 4; ++i) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }
}

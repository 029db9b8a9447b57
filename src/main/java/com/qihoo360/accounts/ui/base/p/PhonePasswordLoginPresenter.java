/*
 * Restores the last phone and country when the last session was a phone-and-password sign-in, and
 * lets the user pick a country on another page (request 17). Each successful check saves the
 * session kind and the phone with its country for the next visit.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import accounts.dialog.error.CountryInfoStore;
import account.prefs.AccountInfoStore;
import account.prefs.ClientInfo;
import account.prefs.SessionStore;
import account.ui.view.LastLoginPhoneView;
import app.model.TokenInfo;
import app.region.ZoneItem;

/**
 * 手机号密码登录页面控制类: the phone-and-password page, with its country code; the last phone
 * signed in this way fills the field again.
 */
public class PhonePasswordLoginPresenter extends BasePasswordLoginPresenter<LastLoginPhoneView> {
    private ZoneItem selectedCountry;

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        if (args.getBoolean("show_last_account") && "PhonePwd".equals(new SessionStore(account).load())) {
            ClientInfo last = new AccountInfoStore(account).load();
            // The stored entry is used only when it has both a country and a non-empty value to
            // put in the phone field.
            if (last != null && last.getCountry() != null && !TextUtils.isEmpty(last.getPackageName())) {
                selectedCountry = last.getCountry();
                view.setLastLoginPhone(selectedCountry.getZone(), selectedCountry.getState(), last.getPackageName());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        view.setCountryAction(new ActionCallback() {
            @Override
            public void call() {
                sendEventWithCode("qihoo_account_select_country", null, 17);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than an accepted country pick go to the base presenter.
        if (requestCode == 17 && resultCode == Activity.RESULT_OK && data != null) {
            selectedCountry = data.getParcelableExtra("data");
            view.updateSelectedCountryInfo(selectedCountry.getZone(), selectedCountry.getState());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAccountChecked(TokenInfo token) {
        if (token != null) {
            if (selectedCountry == null) {
                selectedCountry = CountryInfoStore.getDefaultCountry(account);
            }
            new SessionStore(account).save("PhonePwd");
            new AccountInfoStore(account).save(new ClientInfo(view.getPhoneNumber(), selectedCountry));
        }
        // The base presenter runs in both cases, including a null token.
        super.onAccountChecked(token);
    }
}

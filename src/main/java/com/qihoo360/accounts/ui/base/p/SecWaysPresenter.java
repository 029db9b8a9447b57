/*
 * Shows up to two verification choices from a RegionInfo passed in the creation bundle: its
 * summary as a login email and its title as a secondary email. Choosing one builds verify
 * arguments (email, type label, tip text), merges them into the bundle the page was created with,
 * and sends the verify event with that bundle. createArguments builds the bundle callers pass in,
 * and it also carries a token string under a second key.
 */
package com.qihoo360.accounts.ui.base.p;

import android.os.Bundle;
import android.text.TextUtils;

import accounts.ui.resources.StringIds;
import app.region.RegionInfo;
import ui.skin.SkinUtils;
import account.ui.view.EmailLoginView;

public class SecWaysPresenter extends BasePresenter<EmailLoginView> {
    private RegionInfo secWays;
    private Bundle args;

    public static Bundle createArguments(RegionInfo secWays, String vTokens) {
        Bundle args = new Bundle();
        args.putSerializable("qihoo_account_sec_ways", secWays);
        args.putString("qihoo_account_sec_ways_vt", vTokens);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The incoming bundle is kept and later filled by putAll, so values such as the token
        // string pass on to the verify page along with the new arguments.
        args = savedInstanceState;
        secWays = (RegionInfo) savedInstanceState.getSerializable("qihoo_account_sec_ways");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a RegionInfo in the bundle, neither choice is shown.
        if (secWays == null) {
            return;
        }
        // An empty summary leaves the login-email choice out, and an empty title does the same for
        // the secondary-email choice below.
        if (!TextUtils.isEmpty(secWays.summary)) {
            view.showLoginEmailView(secWays.summary, new ActionCallback() {
                @Override
                public void call() {
                    String strSecEmail = secWays.summary;
                    Bundle b = VerifySecWayEmailPresenter.buildArguments(
                            strSecEmail,
                            "loginEmail",
                            SkinUtils.getText(account, StringIds.qihoo_accounts_tips_verify_login_email));
                    // Both callbacks write into the same bundle, so a later tap overwrites any
                    // keys the two argument sets share.
                    args.putAll(b);
                    sendEvent("qihoo_account_verify_sec_way_email", args);
                }
            });
        }
        if (!TextUtils.isEmpty(secWays.title)) {
            view.showSecEmailView(secWays.title, new ActionCallback() {
                @Override
                public void call() {
                    String strSecEmail = secWays.title;
                    Bundle b = VerifySecWayEmailPresenter.buildArguments(
                            strSecEmail,
                            "secEmail",
                            SkinUtils.getText(account, StringIds.qihoo_accounts_tips_verify_sec_email));
                    args.putAll(b);
                    sendEvent("qihoo_account_verify_sec_way_email", args);
                }
            });
        }

    }
}

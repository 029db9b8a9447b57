/*
 * A variant of the auto-complete auth login that ends its activity with RESULT_CANCELED on errors,
 * after a bind succeeds, on cancel, and when no login type was passed. Errors go first to
 * listener2, which may consume them.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import app.model.TokenInfo;
import accounts.ui.resources.StringIds;
import ui.skin.SkinUtils;
import accounts.dialog.error.ErrorMessages;
import accounts.dialog.error.MessageManager;
import accounts.dialog.error.OnceRunner;

public class DirectAuthLoginPresenter extends AuthLoginByAutoCompleteInfoPresenter {

    public DirectAuthLoginPresenter() {
        new OnceRunner();
    }

    @Override
    public void onError(int errorCode, int subCode,
                             String subLabel) {
        if (account == null) {
            return;
        }
        showLoading(); // AbsAuthLoginPresenter: showLoading dismisses the sign-in dialog
        // When listener2 returns true it has handled the error, so no message or finish follows.
        if (listener2 != null
                && listener2.onResultCode(errorCode, subCode, subLabel)) {
            return;
        }
        // Error 10003 with sub-code 35003 is shown as sub-code 20024 with the not-installed text;
        // any other error is shown as received.
        if (errorCode == 10003
                && subCode == 35003) {
            MessageManager.getInstance().showMessage(account,
                                                     ErrorMessages.getErrorMessage(account, errorCode,
                                                                                   20024, SkinUtils.getText(account, StringIds.qihoo_accounts_wx_not_installed)));
        } else {
            MessageManager.getInstance().showMessage(account,
                                                     ErrorMessages.getErrorMessage(account, errorCode, subCode,
                                                                                   subLabel));
        }
        account.setResultAndFinish(Activity.RESULT_CANCELED, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty login type ends the screen with RESULT_CANCELED.
        String type = savedInstanceState.getString("qihoo_accounts_auth_login_type", "");
        if (TextUtils.isEmpty(type)) {
            account.setResultAndFinish(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onBindSuccess(TokenInfo token) {
        super.onBindSuccess(token);
        if (account != null) {
            account.setResultAndFinish(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Finishes only while canceled is still false after the base class has handled the cancel.
        if (!canceled && account != null) {
            account.setResultAndFinish(Activity.RESULT_CANCELED, null);
        }
    }

}

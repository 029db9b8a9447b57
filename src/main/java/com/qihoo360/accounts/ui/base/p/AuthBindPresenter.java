/*
 * Completes a third-party bind and closes the page with result 0 and no data once the flow ends.
 * That happens after an error, after a successful bind, or when the auth dialog is cancelled while
 * canceled is still false. On destroy it dismisses its own two dialog fields before the base
 * cleanup.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.model.TokenInfo;
import accounts.dialog.error.DialogUtils;
import ui.widget.TimeoutDialog;

public class AuthBindPresenter extends AbsAuthLoginPresenter {

    private TimeoutDialog bindLoadingDialog;
    private Dialog bindDialog;

    public AuthBindPresenter() {
        new TimeoutDialog.OnDismissListener() {

            @Override
            public void onDismiss(Dialog dialog) {
                dialog.dismiss();
                finishPage();
            }
        };
    }

    private void finishPage() {
        // The check makes calls that arrive while account is null do nothing.
        if (account != null) {
            account.setResultAndFinish(0, null);
        }
    }

    @Override
    public void onError(int version, int errorCode, String msg) {
        // The base reports or routes the error first, and then the page closes whatever the
        // outcome.
        super.onError(version, errorCode, msg);
        finishPage();
    }

    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);
        extras.getString("qihoo_account_q");
        extras.getString("qihoo_account_t");
    }

    @Override
    public void onBindSuccess(TokenInfo token) {
        super.onBindSuccess(token);
        finishPage();
    }

    @Override
    public void onDestroy() {
        DialogUtils.dismissDialog(bindLoadingDialog);
        DialogUtils.dismissDialog(bindDialog);
        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The base clears the running state before the canceled flag is checked.
        super.onCancel(dialog);
        if (!canceled) {
            if (account != null) {
                account.setResultAndFinish(0, null);
            }
        }
    }

}

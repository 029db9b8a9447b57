/*
 * Applies the user's choice in the dialog shown for an already-bound number. Close or cancel
 * resets the presenter to unchecked with bind mode 0; OK marks it checked with bind mode 1 and
 * sends the SMS code for the stored mobile. Any other button does nothing.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;

import accounts.ui.resources.DialogStringRes;
import accounts.dialog.error.ErrorDialogs;

class CheckDialogListener implements ErrorDialogs.ButtonListener {
    final BindMobileCheckCallback handler;

    CheckDialogListener(BindMobileCheckCallback handler) {
        this.handler = handler;
    }

    @Override
    public void onButtonClick(Dialog dialog, int button) {
        if (button == DialogStringRes.qihoo_accounts_dialog_close
                || button == DialogStringRes.qihoo_accounts_dialog_cancel) {
            handler.presenter.bindMode = 0;
            handler.presenter.mobileChecked = false;
            dialog.dismiss();
        } else if (button == DialogStringRes.qihoo_accounts_dialog_ok) {
            handler.presenter.bindMode = 1;
            handler.presenter.mobileChecked = true;
            dialog.dismiss();
            handler.presenter.submitBind(handler.mobile);
        }
    }
}

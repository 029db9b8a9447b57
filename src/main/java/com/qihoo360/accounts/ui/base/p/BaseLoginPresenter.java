/*
 * Shared presenter for login pages. It keeps the launch extras and an optional PageResultHandler
 * read from them, opens and closes a loading dialog, turns error codes into messages and ends the
 * page with a TokenInfo. The result handler sees errors and tokens first, and returning true stops
 * the default handling. runLoginStep passes tokens to a lazily created AccountDialogHandler, which
 * reports back through DialogListener and also receives activity results.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import app.model.TokenInfo;
import accounts.ui.resources.PageResultHandler;
import accounts.ui.resources.StringIds;
import ui.skin.SkinUtils;
import accounts.dialog.error.DialogUtils;
import accounts.dialog.error.ErrorMessages;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import ui.widget.TimeoutDialog;

import org.json.JSONObject;

public class BaseLoginPresenter<T> extends BasePresenter<T> implements AccountDialogHandler.DialogListener {

    protected TimeoutDialog dialog;
    protected Bundle savedArgs;
    private AccountDialogHandler helper;
    protected boolean loading;
    protected PageResultHandler listener2;

    /**
     * Dismissing the loading dialog calls showLoading, which resets loading and closes the dialog
     * reference.
     */
    protected TimeoutDialog.OnDismissListener dismissListener = new TimeoutDialog.OnDismissListener() {

        @Override
        public void onDismiss(Dialog dialog) {
            showLoading();
        }
    };

    @Override
    public void hideLoading() {
        loading = true;
        dialog = LoadingDialogManager.getInstance()
                .showDialogWithCallback(account, 1, dismissListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (helper != null) {
            helper.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onError(int version, int errorCode, String msg, JSONObject response) {
        handleLoginError(version, errorCode, msg, response, 0);
    }

    /**
     * For 5009 the message is rebuilt from restTimes when it parses to a value from 0 to 5. For
     * example, "3" gives the first string, then 3, then the last string. Outside that range, or on
     * a parse failure that leaves times at -1, msg is kept. A 5009 message is shown only when code
     * is at most 1, and onError passes 0.
     */
    protected void handleLoginError(int version, int errorCode, String msg, JSONObject response, int code) {
        if (listener2 != null && listener2.onResultCode(version,
                errorCode, msg)) {
            return;
        }
        if (errorCode == 5009) {
            int times = -1;
            try {
                String tm = response != null ? response.optString("restTimes", "-1") : "-1";
                times = Integer.parseInt(tm);
            } catch (Exception e) { // NOSONAR
            }
            String newMsg = msg;
            if (times <= 5 && times >= 0) {
                newMsg = SkinUtils.getText(account, StringIds.qihoo_accounts_login_pwd_error_first) + times + SkinUtils.getText(account, StringIds.qihoo_accounts_login_pwd_error_last);
            }
            if (code <= 1) {
                MessageManager.getInstance().showMessage(account,
                        ErrorMessages.getErrorMessage(account, version, errorCode, newMsg));
            }
        }
        // With 5009 and a null response, the server message is shown.
        if (errorCode != 5009) {
            MessageManager.getInstance().showMessage(account,
                    ErrorMessages.getErrorMessage(account, version, errorCode, msg));
        }
    }

    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);
        savedArgs = extras;
        // A missing key, a stored object of another type or a null extras bundle all leave
        // listener2 null.
        try {
            listener2 = (PageResultHandler) extras
                    .getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            listener2 = null;
        }
    }

    @Override
    public void onBindSuccess(TokenInfo token) {
    }

    @Override
    public void showLoading() {
        loading = false;
        DialogUtils.dismissDialogSafely(account, dialog);
    }

    @Override
    public void onAccountChecked(TokenInfo token) {
        if (token == null) {
            showLoading();
        } else if (listener2 != null) {
            if (listener2.onPageResult(account, token)) {
                showLoading();
                return;
            } else {
                showLoading();
            }
            if (account != null) {
                account.finishWithResult(token);
            }
        } else {
            showLoading();
            if (account != null) {
                account.finishWithResult(token);
            }
        }
    }

    protected void runLoginStep(TokenInfo token) {
        // Created once on first use and then reused, so activity results reach the same handler
        // that took the token.
        if (helper == null) {
            helper = new AccountDialogHandler(account, this);
        }
        helper.handleResult(token);
    }

}

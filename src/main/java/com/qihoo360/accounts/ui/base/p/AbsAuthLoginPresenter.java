/*
 * Runs third-party SDK logins from a login page. On start it listens for auth clicks, and each
 * click either gets a listener from an enabled plugin and passes it to loginWithSdk, or lets a
 * disabled plugin intercept the scheme. authRunning and authDialog track one auth dialog at a
 * time: startLogin and showCancelableAuth open it only when none is running, and dismissAuthDialog
 * and onCancel clear the flag. Errors close the dialog and go to the result handler first, and
 * then to a message if it does not consume them.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import accounts.ui.resources.StringIds;
import login.callback.LoginErrorListener;
import ui.skin.SkinUtils;
import accounts.dialog.error.DialogUtils;
import accounts.dialog.error.ErrorMessages;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import account.ui.view.AccountLoginPlugin;
import account.ui.view.AuthClickSource;
import ui.widget.TimeoutDialog;
import app.support.result.ActivityResultDispatcher;
import social.auth.AuthListener;

public abstract class AbsAuthLoginPresenter extends BaseLoginPresenter<AuthClickSource> implements LoginErrorListener, DialogInterface.OnCancelListener {

    private Bundle arguments;
    private TimeoutDialog authDialog;
    private boolean authRunning = false;
    protected boolean canceled = false;
    private ActivityResultDispatcher sdkHelper;

    @Override
    public void hideLoading() {
        if (account == null) {
            return;
        }
        startLogin();
    }

    @Override
    public void onError(int version, int errorCode, String msg) {
        if (account == null) {
            return;
        }
        dismissAuthDialog();
        // When the result handler consumes the code, no message is shown.
        if (listener2 != null && listener2.onResultCode(version,
                errorCode, msg)) {
            return;
        }
        // Version 10003 with code 35003 is shown as code 20024 with the not-installed string in
        // place of msg. Every other combination shows the given message.
        if (version == 10003) {
            //第三方客户端没有安装
            if (errorCode == 35003) {
                MessageManager.getInstance().showMessage(account,
                        ErrorMessages.getErrorMessage(account, version,
                                20024,
                                SkinUtils.getText(account, StringIds.qihoo_accounts_wx_not_installed)));
            } else {
                MessageManager.getInstance().showMessage(account,
                        ErrorMessages.getErrorMessage(account, version, errorCode, msg));
            }
        } else {
            MessageManager.getInstance().showMessage(account,
                    ErrorMessages.getErrorMessage(account, version, errorCode, msg));
        }
    }

    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);
        // Kept for startLogin and the plugins, which read keys from it.
        this.arguments = extras;
    }

    /**
     * One sdk name gets the cancelable dialog from showCancelableAuth, and all others get the
     * plain one from startLogin. Either dialog is skipped when one is already running, but the SDK
     * login below is started anyway.
     */
    public void loginWithSdk(String sdk, AuthListener listener) {
        if (account == null) {
            return;
        }
        if ("douyin".equals(sdk)) {
            showCancelableAuth();
        } else {
            startLogin();
        }
        sdkHelper = ActivityResultDispatcher.getInstance(account.getApplicationContext());
        sdkHelper.login(account, sdk, listener);
    }

    @Override
    public void showLoading() {
        if (account == null) {
            return;
        }
        dismissAuthDialog();
    }

    @Override
    public void onDestroy() {
        DialogUtils.dismissDialog(authDialog);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        view.setAuthClickListener(new AuthClickSource.AuthClickListener() {

            @Override
            public void onAuthClick(final String sdk, final AccountLoginPlugin plugin) {
                if (plugin.isEnabled()) {
                    final AuthListener listener = plugin.createPage(account, arguments, AbsAuthLoginPresenter.this);
                    loginWithSdk(sdk, listener);
                } else {
                    plugin.interceptScheme(sdk, AbsAuthLoginPresenter.this, arguments);
                }
            }

        });
    }

    /**
     * The flag is cleared before the dismiss, so a later startLogin can open a new dialog.
     * authDialog itself keeps its reference.
     */
    protected void dismissAuthDialog() {
        authRunning = false;
        DialogUtils.dismissDialogSafely(account, authDialog);
    }

    /**
     * Opens dialog type 17 when the launch asked for the auth-bind first page and type 1
     * otherwise. It also resets canceled for the new attempt.
     */
    private void startLogin() {
        if (authRunning) {
            return;
        }
        canceled = false;
        authRunning = true;
        // getString returns null when the key is absent, and that case falls through to type 1.
        String firstPage = arguments.getString("qihoo_account_first_page");
        if ("qihoo_account_auth_bind".equals(firstPage)) {
            authDialog = LoadingDialogManager.getInstance()
                    .showDialog(account, 17, this);
        } else {
            authDialog = LoadingDialogManager.getInstance()
                    .showDialog(account, 1, this);
        }
    }

    public void showCancelableAuth() {
        if (authRunning) {
            return;
        }
        canceled = false;
        // authRunning is set here, so a later startLogin cannot open its dialog over this one.
        authRunning = true;
        // The dismiss callback of this type 18 dialog is routed to onCancel, so a dismiss clears
        // the running state just as a cancel does.
        authDialog = LoadingDialogManager.getInstance()
                .showDialogWithCallback(account, 18, new TimeoutDialog.OnDismissListener() {

            @Override
            public void onDismiss(Dialog dialog) {
                onCancel(dialog);
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        authRunning = false;
        authDialog = null;
    }
}

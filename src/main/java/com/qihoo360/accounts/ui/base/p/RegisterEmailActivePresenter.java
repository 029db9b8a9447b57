/*
 * Runs an email-activation page. Shortly after creation it sends an activation email request,
 * shows a loading dialog while the request runs, and uses the sending flag to block repeat sends.
 * The view shows the account email and an activate action, which opens a browser with the session
 * token and then shows a dialog. That dialog's buttons, handled in onButtonClick, either close it,
 * resend the email, or go to the login page with auto-login arguments and clear the stored account
 * and user id. Both dialogs are dismissed on destroy.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;

import app.request.api.EmailActivateRequest;
import app.request.RequestConfig;
import app.callback.StateListener;
import accounts.ui.resources.DialogStringRes;
import ui.widget.TimeoutDialog;
import accounts.dialog.error.AccountSession;
import accounts.dialog.error.DialogUtils;
import accounts.dialog.error.ErrorDialogs;
import accounts.dialog.error.ErrorMessages;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import account.ui.view.ActiveActionView;

public class RegisterEmailActivePresenter extends BasePresenter<ActiveActionView> implements ErrorDialogs.ButtonListener {

    /**
     * Set just before a send and cleared by each request callback and by the loading dialog's
     * dismiss listener; while it is true, sendActiveEmail returns at once, so repeated triggers
     * start only one request.
     */
    private boolean sending;

    private TimeoutDialog loadingDialog;
    private Dialog errorDialog;

    private String token;

    /**
     * Callbacks for the activation request; each one first releases the send guard and removes the
     * loading dialog.
     */
    private final StateListener stateListener = new StateListener() {

        @Override
        public void onStart() {
            sending = false;
            dismissLoadingDialog();
        }

        @Override
        public void onFailure(int module, int code, String message) {
            sending = false;
            dismissLoadingDialog();
            // For any failure code except 1020801 the activation dialog comes back, so the user
            // can resend or return to login; the error message is shown in every failure case.
            if (code != 1020801) {
                showActiveDialog();
            }
            MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, module, code, message));
        }
    };

    /**
     * Releases the send guard when the loading dialog is dismissed, even if no request callback
     * has arrived.
     */
    private final TimeoutDialog.OnDismissListener dismissListener = new TimeoutDialog.OnDismissListener() {

        @Override
        public void onDismiss(Dialog dialog) {
            dialog.dismiss();
            sending = false;
        }
    };

    private void onActiveAction() {
        // The token is read from the session and kept in a field before it is handed to the
        // browser.
        token = AccountSession.getToken(account);
        AccountSession.openBrowser(account, token);
        showActiveDialog();
    }

    private final void sendActiveEmail() {
        if (sending) {
            return;
        }
        sending = true;
        loadingDialog = LoadingDialogManager.getInstance().showDialogWithCallback(account,
                5, dismissListener);
        EmailActivateRequest req = new EmailActivateRequest(account, RequestConfig.getInstance(), stateListener);
        String accountName = AccountSession.getAccount(account);
        // The request uses the account name stored in the session and an empty second argument.
        req.start(accountName, "");
    }

    private void showActiveDialog() {
        errorDialog = ErrorDialogs.getInstance().showErrorDialogWithTitle(account, this,
                6,
                10002,
                20108, "");
    }

    private final void dismissErrorDialog() {
        DialogUtils.dismissDialogSafely(account, errorDialog);
    }

    private void dismissLoadingDialog() {
        DialogUtils.dismissDialogSafely(account, loadingDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first send is posted 400 ms after creation, on a Handler tied to the looper of the
        // thread that runs onCreate.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                sendActiveEmail();
            }

        }, 400);
    }

    @Override
    public void onStart() {
        super.onStart();
        view.setEmail(AccountSession.getAccount(account));
        view.setActiveAction(new ActionCallback() {

            @Override
            public void call() {
                onActiveAction();
            }
        });
    }

    @Override
    public void onDestroy() {
        dismissDialogs();
        super.onDestroy();
    }

    public final void dismissDialogs() {
        DialogUtils.dismissDialog(errorDialog);
        DialogUtils.dismissDialog(loadingDialog);
    }

    @Override
    public void onButtonClick(Dialog dialog, int btnStringRes) {
        // The button's string resource id picks the action: close only, resend the email, or go
        // back to login.
        if (btnStringRes == DialogStringRes.qihoo_accounts_dialog_close) {
            dismissErrorDialog();
        } else if (btnStringRes == DialogStringRes.qihoo_accounts_dialog_cancel) {
            // 重新发验证邮件
            dismissErrorDialog();
            sendActiveEmail();
        } else if (btnStringRes == DialogStringRes.qihoo_accounts_dialog_ok) {
            // 返回登录
            dismissErrorDialog();
            // The account and user id are read before they are cleared below, so the login page
            // still receives them as auto-login arguments.
            String emails = AccountSession.getAccount(account);
            String quid = AccountSession.getUserId(account);
            sendEventWithFlag("qihoo_account_login_view", QihooAccountLoginPresenter.createAutoLoginArgs(emails, quid), true);
            AccountSession.setAccount(account, "");
            AccountSession.setUserId(account, "");
        }
    }
}

/*
 * Drives a QR-code login confirmation. onCreate reads the code, account, display name and
 * callbacks from the arguments. scanQrcode reports the scan to the server and updates the view
 * according to the error code; confirmLogin sends the confirmation and finishes the activity with
 * a result code. Both requests go through requestApi, which sends the account's qid, the code and
 * its Q and T cookies. When no account is known, or the server asks for re-login or phone binding,
 * the view gets an action that opens another page; that page's result returns through
 * onActivityResult, which stores the new account and scans again.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import app.Account;
import app.net.ApiClient;
import app.request.api.DataRequest;
import app.callback.ResponseHandler;
import app.request.RequestConfig;
import app.request.response.DataResponse;
import accounts.ui.resources.PageResultHandler;
import accounts.ui.resources.StringIds;
import ui.skin.SkinUtils;
import accounts.dialog.error.DialogUtils;
import accounts.dialog.error.ErrorMessages;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import accounts.dialog.error.UrlUtils;
import account.ui.view.AccountActions;
import ui.widget.TimeoutDialog;

import java.util.HashMap;
import java.util.Map;

public class QrLoginPresenter {

    private String qrCode;
    private AccountActions view;
    private String showName;
    private Account userInfo;

    /**
     * Query parameters parsed from a share URL; when set, its data entry replaces the raw code in
     * every request.
     */
    private Map<String, String> qrParams;
    private PageResultHandler loginCallback;
    private ResultCallback bindMobileCallback;
    private Activity activity;
    private TimeoutDialog loadingDialog;
    /**
     * Blocks a second confirmLogin while one is pending; cleared when the loading dialog is
     * dismissed.
     */
    private boolean requesting = false;

    /**
     * Hands the view request code 10; onActivityResult reads the new account from the data extra
     * of that result.
     */
    ActionCallback retryAction = new ActionCallback() {
        @Override
        public void call() {
            view.showResult(loginCallback, 10);
        }
    };

    /**
     * Ends the flow with result code 3.
     */
    ActionCallback exitAction = new ActionCallback() {
        @Override
        public void call() {
            activity.setResult(3);
            activity.finish();
        }
    };

    /**
     * Hands the view the account and request code 11; onActivityResult takes the account from the
     * user-info extra when result 2834 returns.
     */
    ActionCallback bindMobileAction = new ActionCallback() {
        @Override
        public void call() {
            view.loginWithAccount(userInfo, bindMobileCallback, 11);
        }
    };

    public QrLoginPresenter(AccountActions view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    /**
     * userInfo must be non-null here: its qid goes into the parameters and its Q and T cookies
     * into a separate map.
     */
    private void requestApi(String service, ResponseHandler handler) {
        DataRequest request = new DataRequest(activity, RequestConfig.getInstance(), handler);
        Map<String, String> params = new HashMap<String, String>();
        params.put("qid", userInfo.qid);
        params.put("code", qrParams != null ? qrParams.get("data") : qrCode);
        Map<String, String> qt = new HashMap<String, String>();
        qt.put("Q", userInfo.qCookie);
        qt.put("T", userInfo.tCookie);
        request.request(service, params, qt, null, ApiClient.ResponseType.RESPONSE_STRING);
    }

    private void dismissLoading() {
        DialogUtils.dismissDialogSafely(activity, loadingDialog);
    }

    public void cancel() {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        Bundle bundle = null;
        String key = null;
        boolean result = false;
        // Only request 10 with RESULT_OK, or request 11 with result 2834, carries a new account,
        // each under its own extra key; any other result is ignored.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            result = true;
            bundle = data.getExtras();
            key = "data";
        } else if (requestCode == 11 && resultCode == 2834) {
            result = true;
            bundle = data.getExtras();
            key = "qihoo_account_user_info";
        }

        if (!result) {
            return;
        }

        // The new account replaces userInfo and the scan is reported again with it.
        userInfo = (Account) bundle.get(key);
        scanQrcode();
    }

    public void onCreate(Bundle arguments) {
        qrCode = arguments.getString("_quc_accounts_qr_code");
        userInfo = (Account) arguments.getParcelable("_quc_accounts_info");
        showName = arguments.getString("_quc_accounts_show_name");

        // 如果是分享码的话，需要保存参数
        if (UrlUtils.isShareUrl(qrCode)) {
            qrParams = UrlUtils.parseQueryParams(qrCode);
        }

        // A failed cast leaves loginCallback null; a failure on the phone-binding callback leaves
        // it unset.
        try {
            loginCallback = (PageResultHandler) arguments.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            loginCallback = null;
        }

        try {
            bindMobileCallback = (ResultCallback) arguments.getSerializable("qihoo_account_bind_mobile_callback");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears requesting when the loading dialog closes, so confirmLogin can run again.
     */
    private final TimeoutDialog.OnDismissListener dismissListener = new TimeoutDialog.OnDismissListener() {
        @Override
        public void onDismiss(Dialog dialog) {
            dialog.dismiss();
            requesting = false;
        }
    };

    public void confirmLogin() {
        if (requesting) {
            return;
        }
        requesting = true;
        loadingDialog = LoadingDialogManager.getInstance().showDialogWithCallback(activity, 10, dismissListener);

        // Any error shows the message and finishes with result 4; success finishes with RESULT_OK.
        // The loading dialog is dismissed in both cases.
        requestApi("CommonAccount.upLoginQrcodeInfo", new ResponseHandler() {
            @Override
            public void onResponse(int rc, int ec, String em, DataResponse data) {
                dismissLoading();
                String msg = ErrorMessages.getErrorMessage(activity, rc, ec, em);
                MessageManager.getInstance().showMessage(activity, msg);
                activity.setResult(4);
                activity.finish();
            }

            @Override
            public void onData(DataResponse data) {
                dismissLoading();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
    }

    public void scanQrcode() {
        // With no account yet, the view gets the retry action, which opens the login page.
        if (userInfo == null) {
            view.addListener(retryAction);
            return;
        }
        view.logout();
        requestApi("CommonAccount.scanQrcodeOK", new ResponseHandler() {
            @Override
            public void onResponse(int rc, int ec, String em, DataResponse data) {
                // Error codes choose the follow-up. 1020202 and 1020203 remove the exit action,
                // 1042 offers the login retry and 1020205 offers phone binding with the server
                // message. Any other code shows the message with the exit action, and 20100 swaps
                // in a local HTTP-error text.
                if (ec == 1020202 || ec == 1020203) {
                    view.removeListener(exitAction);
                } else if (ec == 1042) {
                    view.addListener(retryAction);
                } else if (ec == 1020205) {
                    view.verifyCode(em, bindMobileAction);
                } else {
                    if (ec == 20100) {
                        em = SkinUtils.getText(activity, StringIds.qihoo_accounts_dialog_error_http_error);
                    }
                    view.requestCode(em, exitAction);
                }
            }

            @Override
            public void onData(DataResponse data) {
                // On success the view shows the display name with the account.
                view.addAccount(showName, userInfo);
            }
        });
    }

    public void onDestroy() {
        // Closes the loading dialog if the presenter is destroyed while a request is pending.
        DialogUtils.dismissDialog(loadingDialog);
    }

    public void showUserInfo() {
        view.removeAccount(showName, userInfo);
    }
}

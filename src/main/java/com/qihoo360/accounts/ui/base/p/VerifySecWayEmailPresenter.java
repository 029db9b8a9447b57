/*
 * Runs an email-code security check. onCreate reads the email, verification type, token and tip
 * from the bundle. onStart shows the email and wires the send and next buttons. Send posts
 * CommonAccount.sendEmsCode and starts the view's countdown on success. Next validates the typed
 * code and posts AccountToken.checkSecWay. On success the returned token is written into the same
 * arguments bundle, which is then sent on with the "qihoo_account_bind_mobile" event. The
 * sendingEmail and verifying flags, each paired with a loading dialog, block repeat taps until a
 * response or a dismissal.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import app.request.api.DataRequest;
import app.callback.ResponseHandler;
import app.request.RequestConfig;
import app.request.response.DataResponse;
import accounts.dialog.error.CodeValidator;
import accounts.dialog.error.DialogUtils;
import accounts.dialog.error.ErrorMessages;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import app.net.util.NetworkUtil;
import account.ui.view.VerifyEmailView;
import ui.widget.TimeoutDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class VerifySecWayEmailPresenter extends BasePresenter<VerifyEmailView> {

    private Bundle arguments;
    private String email;
    private String emailType;
    private String verifyToken;
    private boolean sendingEmail = false;
    private TimeoutDialog sendEmailTask;
    private boolean verifying = false;
    private TimeoutDialog verifyTask = null;
    /**
     * Extra request parameters passed to both requests. They stay null unless onCreate found both
     * extras.
     */
    private HashMap<String, String> extraParams;

    /**
     * Dismissal clears sendingEmail, so the user can retry sending even without a response.
     */
    private final TimeoutDialog.OnDismissListener sendEmailDismissListener = new TimeoutDialog.OnDismissListener() {

        @Override
        public void onDismiss(Dialog task) {
            sendingEmail = false;
            task.dismiss();
        }
    };
    private final TimeoutDialog.OnDismissListener verifyDismissListener = new TimeoutDialog.OnDismissListener() {

        @Override
        public void onDismiss(Dialog task) {
            verifying = false;
            task.dismiss();
        }
    };

    /**
     * The token that onCreate reads under "qihoo_account_sec_ways_vt" is not set by this builder.
     */
    public static Bundle buildArguments(String email, String type, String tip) {
        Bundle bundle = new Bundle();
        bundle.putString("qihoo_account_verify_email", email);
        bundle.putString("qihoo_account_verify_email_type", type);
        bundle.putString("qihoo_account_verify_email_top_tips", tip);
        return bundle;
    }

    private void cancelEmailTask() {
        DialogUtils.dismissDialogSafely(account, sendEmailTask);
    }

    private void cancelVerifyTask() {
        DialogUtils.dismissDialogSafely(account, verifyTask);
    }

    /**
     * Returns without a request when a send is pending or no email was passed.
     */
    private void sendEmailCode() {
        NetworkUtil.isNetworkAvailable(account);
        if (sendingEmail) {
            return;
        }
        if (TextUtils.isEmpty(email)) {
            return;
        }
        sendingEmail = true;
        sendEmailTask = LoadingDialogManager.getInstance().showDialogWithCallback(account, 5, sendEmailDismissListener);

        DataRequest apiRequest = new DataRequest(account, RequestConfig.getInstance(), new ResponseHandler() {

            @Override
            public void onResponse(int type, int errno, String error, DataResponse response) {
                sendingEmail = false;
                cancelEmailTask();
                MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, type, errno, error));
            }

            @Override
            public void onData(DataResponse resp) {
                sendingEmail = false;
                cancelEmailTask();

                // Success only restarts the view's countdown; nothing from the response is kept.
                view.showSendSmsCountDown120s();
            }
        });

        apiRequest.request("CommonAccount.sendEmsCode", new HashMap<String, String>() {{
            put("email", email);
            put("vtype", emailType);
        }}, extraParams);
    }

    /**
     * Validates the typed code first. The flag and dialog are set only for a request that is
     * actually sent.
     */
    private void verifySecWay() {
        NetworkUtil.isNetworkAvailable(account);
        if (verifying) {
            return;
        }
        final String code = view.getSmsCode();

        if (!CodeValidator.isEmailCodeValid(account, code)) {
            return;
        }
        verifying = true;
        verifyTask = LoadingDialogManager.getInstance().showDialogWithCallback(account, 3, verifyDismissListener);
        DataRequest apiRequest = new DataRequest(account, RequestConfig.getInstance(), new ResponseHandler() {

            @Override
            public void onResponse(int type, int errno, String error, DataResponse response) {
                verifying = false;
                cancelVerifyTask();
                MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, type, errno, error));
            }

            @Override
            public void onData(DataResponse resp) {
                verifying = false;
                cancelVerifyTask();

                SecWayResponse response = (SecWayResponse) resp;
                // Writes into the bundle from onCreate, so the forwarded event also carries the
                // email, type and tip.
                arguments.putString("qihoo_account_bind_mobile_vt", response.vtToken);
                sendEventWithFlag("qihoo_account_bind_mobile", arguments, true);
            }
        });
        apiRequest.request("AccountToken.checkSecWay", new HashMap<String, String>() {{put("vtype", emailType);put("", code);put(
                "", verifyToken);}}, extraParams, null, new DataRequest.ResponseParser() {

            @Override
            public DataResponse parse(String response) {
                // Always returns the response object, whether or not parsing found a token.
                SecWayResponse data = new SecWayResponse();
                data.parse(response);

                return data;
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        arguments = bundle;
        email = bundle.getString("qihoo_account_verify_email");
        emailType = bundle.getString("qihoo_account_verify_email_type");
        verifyToken = bundle.getString("qihoo_account_sec_ways_vt");

        String firstExtra = bundle.getString("");
        String secondExtra = bundle.getString("");

        // Both extras must be non-empty before they are forwarded with the requests.
        if (!TextUtils.isEmpty(firstExtra) && !TextUtils.isEmpty(secondExtra)) {
            extraParams = new HashMap<String, String>();
            extraParams.put("", firstExtra);
            extraParams.put("", secondExtra);
        }

        view.setVerifyEmailTips(bundle.getString("qihoo_account_verify_email_top_tips"));
    }

    @Override
    public void onDestroy() {
        // Closes both loading dialogs before the base teardown.
        DialogUtils.dismissDialog(sendEmailTask);
        DialogUtils.dismissDialog(verifyTask);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!TextUtils.isEmpty(email)) {
            view.setVerifyEmail(email);
        }
        view.setSendSmsListener(new ActionCallback() {

            @Override
            public void call() {
                sendEmailCode();
            }
        });
        view.setNextActoin(new ActionCallback() {

            @Override
            public void call() {
                verifySecWay();
            }
        });
    }

    /**
     * Holds the token from the checkSecWay reply, which verifySecWay's onData copies into the
     * arguments bundle.
     */
    class SecWayResponse extends DataResponse {

        String vtToken;

        @Override
        public void parseJson(JSONObject json) {
            super.parseJson(json);
            json.optBoolean("istrust");
            vtToken = json.optString("");
        }
    }
}

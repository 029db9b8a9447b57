/*
 * Drives a password reset by email. onStart binds the view's send-code and reset actions.
 * sendEmailCode requests a code of type 1. submitReset validates the form, runs a pre-check, then
 * posts CommonAccount.findAccountPwd with the MD5 of the new password. The reply is parsed into a
 * TokenInfo, which goes to the page result handler or finishes the page. The flags
 * sendingEmailCode, resetting and captchaRequesting keep one request of each kind in flight.
 * submitReset writes the accountEmail and emailSmsCode fields, and the request builder reads them
 * later.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import app.request.api.CaptchaRequest;
import app.request.api.EmailCodeSender;
import app.request.api.PreCheckRequest;
import app.request.api.DataRequest;
import app.callback.DataCallback;
import app.callback.ResponseHandler;
import app.callback.ResultListener;
import app.callback.StatusCallback;
import app.model.BinaryResult;
import app.model.TokenInfo;
import app.request.RequestConfig;
import app.request.response.DataResponse;
import app.request.response.UserInfoResponse;
import app.crypto.Md5Util;
import accounts.ui.resources.PageResultHandler;
import accounts.ui.resources.StringIds;
import app.region.ZoneItem;
import ui.skin.SkinUtils;
import accounts.dialog.error.CodeValidator;
import accounts.dialog.error.DialogUtils;
import accounts.dialog.error.ErrorMessages;
import ui.helper.KeyboardUtils;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import accounts.dialog.error.PasswordValidator;
import accounts.dialog.error.PhoneNumberMasker;
import accounts.dialog.error.SmsCodeObserver;
import accounts.dialog.error.SmsCodeTimer;
import accounts.dialog.error.ValidationUtils;
import account.ui.view.ResetPasswordView;
import ui.widget.TimeoutDialog;

import java.util.HashMap;

public class FindPwdOtherPresenter extends BasePresenter<ResetPasswordView> {

    /**
     * Sent as the autoLogin parameter of every reset request.
     */
    private String autoLoginFlag = "1";
    private String accountEmail;
    private String emailSmsCode;
    private PageResultHandler callbackListener;

    private boolean sendingEmailCode = false;
    private BinaryResult captchaData = null;
    private boolean captchaRequesting = false;
    private boolean awaitingResult;

    /**
     * Head image size and user-info field list read from the start bundle, with defaults set in
     * onCreate; both go into every reset request.
     */
    private String headIconSize;
    private String userInfoFields;
    private SmsCodeObserver resetSession;
    private TimeoutDialog sendCodeTask;

    /**
     * Passed as the final argument of the findAccountPwd request.
     */
    private String userType = "user";
    private EmailCodeSender emailCodeSender;

    /**
     * Cancelling the send dialog clears the flag, so another send is allowed.
     */
    private final TimeoutDialog.OnDismissListener sendCodeDismissListener = new TimeoutDialog.OnDismissListener() {
        @Override
        public void onDismiss(Dialog dialog) {
            sendingEmailCode = false;
            dialog.dismiss();
        }
    };
    private boolean resetting = false;
    private TimeoutDialog resetTask;
    private TimeoutDialog pendingDialog;

    /**
     * Both branches clear the flag and close the dialog; only success shows the sent toast and
     * starts the view's resend countdown.
     */
    private final DataCallback sendEmailListener = new DataCallback() {
        @Override
        public void onFailure(int code, int subCode, String topErrMsg) {
            sendingEmailCode = false;
            MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, code, subCode, topErrMsg));
            dismissSendDialog();
        }

        @Override
        public void onData(DataResponse response) {
            sendingEmailCode = false;
            dismissSendDialog();
            MessageManager.getInstance().showMessage(account, SkinUtils.getText(account, StringIds.qihoo_accounts_toast_ems_send_success));
            view.showSendSmsCountDown120s();
        }
    };

    /**
     * Captcha failure toast with the fixed code 10002 and an empty top message.
     */
    private final void showError(int subCode) {
        int code = 10002;
        MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, code, subCode, ""));
    }
    
    /**
     * Stores the result, then decodes it at full size as ARGB_8888 with density 240 (DENSITY_NONE
     * is 0). A null bitmap from bad bytes makes setDensity throw; that, or any other throwable,
     * resets captchaData to null, so submitReset skips the captcha check.
     */
    private final void setAccount(BinaryResult r) {
        captchaData = r;
        byte[] data = r.data;

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inSampleSize = 1;

            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            bm.setDensity(Bitmap.DENSITY_NONE + 240);
            
            view.showCaptcha(bm, new ActionCallback(){
                @Override
                public void call() {
                    requestCaptcha();
                }
            });
        } catch (Throwable th) {
            captchaData = null;
        }
    }
    
    /**
     * Clears captchaRequesting on both branches, so a later refresh can run.
     */
    private final ResultListener captchaListener = new ResultListener() {
        @Override
        public void onStatus(int i) {
            captchaRequesting = false;
            
            showError(i);
        }
        @Override
        public void onResult(BinaryResult r) {
            captchaRequesting = false;
            
            setAccount(r);
        }
    };
    
    /**
     * Dismissing the reset dialog clears resetting, even if the server has not replied.
     */
    private final TimeoutDialog.OnDismissListener resetDismissListener = new TimeoutDialog.OnDismissListener() {
        @Override
        public void onDismiss(Dialog dialog) {
            dialog.dismiss();
            resetting = false;
        }
    };
    
    /**
     * The String parameter account shadows the presenter field, which is why navigation uses
     * this.account. A response without JSON data sends the page back and returns null, which
     * openNextStep ignores. Otherwise the raw JSON and headers fill a user-info response, and the
     * masked form of the account string is passed when building the TokenInfo.
     */
    private final TokenInfo buildPasswordRequest(final String account, final DataResponse response) {

        TokenInfo info = null;

        if (response.getJsonData() == null) {
            this.account.back();
            return info;
        }

        final UserInfoResponse user = new UserInfoResponse("user");
        user.parse(response.getRawJson());
        user.fillFromParams(response.getHeaders());
        info = user.toTokenInfo(PhoneNumberMasker.maskPhoneNumber(account));

        return info;
    }
    

	/**
	 * The map reads the fields accountEmail and emailSmsCode, which submitReset set just before
	 * the pre-check. Only the password is taken from the parameter, and it is sent as its MD5
	 * hash. findWay is always 8.
	 */
	private void submitPasswordReset(final String password, final String emailSmsCode) {
        DataRequest req = new DataRequest(account, RequestConfig.getInstance(), resetListener);
        HashMap<String, String> internalParams = new HashMap<String, String>() {
            {
                put("account", accountEmail);
                put("emailcode", FindPwdOtherPresenter.this.emailSmsCode);
                put("findWay", "8");
                put("newpwd", Md5Util.md5(password));
                put("autoLogin", FindPwdOtherPresenter.this.autoLoginFlag);

                put("head_type", headIconSize);
                put("fields", userInfoFields);
            }
        };
        req.request("CommonAccount.findAccountPwd", internalParams, null, null, null, this.userType);
    }


    /**
     * Every reply that carries no data is shown as a toast built from code, subCode and the top
     * message; no retry follows.
     */
    private final void handleResetError(int code, int subCode, String topErrMsg) {
        MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, code, subCode, topErrMsg));

    }

    /**
     * A null token stops here. The page result handler gets first claim; if it returns true the
     * page stays open, otherwise the page finishes with the token.
     */
    private void openNextStep(TokenInfo info) {
        if (info == null) {
            return;
        }

        if (callbackListener != null) {
            if (callbackListener.onPageResult(account, info)) {
                return;
            }
        }

        account.finishWithResult(info);
    }

    public final void dismissResetDialog() {
        DialogUtils.dismissDialogSafely(account, resetTask);
    }

    /**
     * Both branches clear resetting and close the dialog first. onResponse takes the error path
     * and onData the success path.
     */
    private final ResponseHandler resetListener = new ResponseHandler() {
        @Override
        public void onResponse(int code, int subCode, String topErrMsg, DataResponse response) {
            resetting = false;

            dismissResetDialog();

            handleResetError(code, subCode, topErrMsg);
        }

        @Override
        public void onData(DataResponse response) {
            resetting = false;

            dismissResetDialog();
            submitAfterVerify(response);
        }
    };

	private final void submitAfterVerify(DataResponse response) {
        TokenInfo info = buildPasswordRequest(accountEmail, response);
        openNextStep(info);
    }

    private void dismissSendDialog() {
        DialogUtils.dismissDialogSafely(account, sendCodeTask);
    }

    /**
     * While a captcha request is pending, further calls are dropped.
     */
    private final void requestCaptcha() {
        if (captchaRequesting) {
            return;
        }
        captchaRequesting = true;
        CaptchaRequest req = new CaptchaRequest(account, RequestConfig.getInstance(), this.captchaListener);
        req.request();
    }
    
    /**
     * Same send flow as sign-up but with code type 1. Validation comes before the flag and the
     * dialog, so a bad address opens nothing.
     */
    private void sendEmailCode() {
        KeyboardUtils.hideKeyboard(account);

        if (sendingEmailCode)
            return;

        // 首先检查 "账号"项 合法性
        String email = view.getEmail();
        if (!ValidationUtils.isValidEmail(account, email)) {
            return;
        }

        sendingEmailCode = true;


        sendCodeTask = LoadingDialogManager.getInstance().showDialogWithCallback(account, 5, sendCodeDismissListener);

        if (emailCodeSender == null) {
            EmailCodeSender.Builder bb = new EmailCodeSender.Builder(account);
            bb.setConfig(RequestConfig.getInstance());

            bb.setAction("CommonAccount.sendCodeByEmail");
            bb.setType("1");

            bb.setListener(sendEmailListener);

            emailCodeSender = bb.build();
        }

        emailCodeSender.send(email);
    }
    
    /**
     * Email and code are stored in fields before validation, so a failed check still leaves them
     * updated. The captcha is checked only when the view shows it and an image is loaded. Once the
     * email code and password pass, the loading dialog opens and a pre-check with email and
     * password must succeed before submitPasswordReset runs.
     */
    private void submitReset() {
        KeyboardUtils.hideKeyboard(account);

        if (view == null) {
            return;
        }

        if (resetting) {
            return;
        }

        // 首先检查 "账号"项 合法性
        accountEmail = view.getEmail();

        emailSmsCode = view.getEmailSmsCode();

        if (!ValidationUtils.isValidEmail(account, accountEmail)) {
            return;
        }
        
        if (view.isCaptchaVisiable()) {
	         // 检查“验证码”合法性
	        String captchaAnswer = captchaData != null ? view.getCaptcha() : "";
	        if (captchaData != null && !CodeValidator.isImageCaptchaValid(account, captchaAnswer)) {
	            return;
	        }
        }
        
        if (!CodeValidator.isEmailCodeValid(account, emailSmsCode)) {
            return;
        }

        final String newPassword = view.getNewPassword();
        if (!PasswordValidator.validatePassword(account, newPassword)) {
            return;
        }

        resetting = true;
        resetTask = LoadingDialogManager.getInstance().showDialogWithCallback(account,
                5, resetDismissListener);
        PreCheckRequest req = new PreCheckRequest(account, RequestConfig.getInstance(), new StatusCallback() {

            @Override
            public void onSuccess() {
                submitPasswordReset(newPassword, emailSmsCode);
            }

            // A pre-check failure ends the attempt without sending the reset request.
            @Override
            public void onFailure(int code, int subCode, String topErrMsg) {
                resetting = false;
                dismissResetDialog();

                MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, code, subCode, topErrMsg));
            }
        });
        req.execute(accountEmail, newPassword);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode != 241 || resultCode != 1) && requestCode == 17
                && resultCode == Activity.RESULT_OK && awaitingResult) {
            ZoneItem areaItem = data.getParcelableExtra("data");
            areaItem.getPattern();
        }
    }

    /**
     * If the callback entry cannot be read, callbackListener stays null. An empty or missing size
     * falls back to "s", and empty or missing fields fall back to
     * qid,username,nickname,loginemail,head_pic,mobile.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        try {
            callbackListener = (PageResultHandler) bundle.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            callbackListener = null;
        }

        bundle.getString("default_phone_number");

        headIconSize = bundle.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }

        userInfoFields = bundle.getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
    }

    /**
     * Closes the dialogs, unregisters the SMS observer and cancels the shared code timer before
     * the base teardown.
     */
    @Override
    public void onDestroy() {
        DialogUtils.dismissDialog(sendCodeTask);
        DialogUtils.dismissDialog(resetTask);
        DialogUtils.dismissDialog(pendingDialog);
        SmsCodeTimer.unregisterSmsObserver(account, resetSession);
        SmsCodeTimer.cancelTimer();

        super.onDestroy();

    }

    /**
     * Binds the two view actions each time the page starts.
     */
    @Override
    public void onStart() {
        super.onStart();

        view.setSendEmailSmsListener(new ActionCallback() {
            @Override
            public void call() {
                sendEmailCode();
            }
        });

        view.setResetPasswordListener(new ActionCallback() {
            @Override
            public void call() {
                submitReset();
            }
        });
    }
}

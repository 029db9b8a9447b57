/*
 * Drives the phone password-reset page in two steps. sendSmsCode requests a code, adding an image
 * captcha when the server asks for one. resetPassword then sends the code with the hashed new
 * password to CommonAccount.findAccountPwd. The busy flags stop a second request while one is
 * pending, and each flag is cleared by its response or by dismissing its loading dialog. On
 * success the returned user info goes to the caller's PageResultHandler or becomes the page
 * result.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;

import accounts.dialog.error.CodeValidator;
import accounts.dialog.error.DialogUtils;
import accounts.dialog.error.ErrorDialogs;
import accounts.dialog.error.ErrorMessages;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import accounts.dialog.error.PasswordValidator;
import accounts.dialog.error.SmsCodeTimer;
import accounts.dialog.error.ValidationUtils;
import accounts.ui.resources.PageResultHandler;
import accounts.ui.resources.StringIds;
import account.ui.view.MobileResetView;
import app.callback.RequestListener;
import app.callback.ResponseHandler;
import app.callback.ResultListener;
import app.crypto.Md5Util;
import app.model.BinaryResult;
import app.model.TokenInfo;
import app.request.RequestConfig;
import app.request.api.CaptchaRequest;
import app.request.api.DataRequest;
import app.request.api.SmsSender;
import app.request.response.DataResponse;
import app.request.response.UserInfoResponse;
import app.request.response.VerifyResponse;
import ui.skin.SkinUtils;
import ui.widget.TimeoutDialog;

/**
 * 功能描述：通过手机短信验证码修改密码的功能实现类: the phone counterpart of ModifyPwdEmailPresenter,
 * for the bound phone (default_phone_number) or one the user types.
 */
public class ModifyPwdPresenter extends BasePresenter<MobileResetView> {
    /**
     * q and t come from the arguments and are sent as the Q and T entries of the reset request's
     * second map.
     */
    private String q;
    private String t;
    /**
     * The phone the code is sent to and the password reset for. It starts as the bound phone and
     * is replaced by the typed number when the view has no bound phone.
     */
    private String mobile;
    private String headSize;
    private String fields;
    private PageResultHandler callbackListener;
    private SmsSender smsSender;
    /**
     * Set by a successful send. While it is non-null, later sends pass the token instead of a
     * captcha.
     */
    private String smsToken;
    /**
     * Non-null only while the server wants an image captcha. Its name goes with the typed code on
     * the next send.
     */
    private BinaryResult captchaInfo;
    private boolean fetchingCaptcha;
    private boolean sendingSms;
    private boolean resetting;
    private TimeoutDialog sendHandle;
    private TimeoutDialog resetHandle;

    /**
     * Cancelling the loading dialog clears sendingSms, so the user can send again even if no
     * response arrives.
     */
    private final TimeoutDialog.OnDismissListener sendDismiss = new TimeoutDialog.OnDismissListener() {
        @Override
        public void onDismiss(Dialog d) {
            sendingSms = false;
            d.dismiss();
        }
    };

    private final TimeoutDialog.OnDismissListener resetDismiss = new TimeoutDialog.OnDismissListener() {
        @Override
        public void onDismiss(Dialog d) {
            resetting = false;
            d.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        try {
            // A missing extra, or one of another type, leaves the handler null; handleResult then
            // finishes the page with the token itself.
            callbackListener = (PageResultHandler) args.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            callbackListener = null;
        }
        q = args.getString("qihoo_account_q");
        t = args.getString("qihoo_account_t");
        mobile = args.getString("default_phone_number");
        headSize = args.getString("user_head_icon_size");
        // Defaults used when the caller passes no head size or field list; both are sent with the
        // reset request.
        if (TextUtils.isEmpty(headSize)) {
            headSize = "s";
        }
        fields = args.getString("user_info_fields");
        if (TextUtils.isEmpty(fields)) {
            fields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        view.setMobile(mobile);
    }

    @Override
    public void onStart() {
        super.onStart();
        view.setSendSmsListener(new ActionCallback() {
            @Override
            public void call() {
                sendSmsCode();
            }
        });
        view.setResetPasswordListener(new ActionCallback() {
            @Override
            public void call() {
                resetPassword();
            }
        });
        view.setOnTitleBarBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account.back();
            }
        });
    }

    @Override
    public void onDestroy() {
        DialogUtils.dismissDialog(sendHandle);
        DialogUtils.dismissDialog(resetHandle);
        SmsCodeTimer.cancelTimer();
        super.onDestroy();
    }

    private void showError(int type, int error, String message) {
        MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, type, error, message));
    }

    private void sendSmsCode() {
        // Open error dialogs are dismissed even when the click is then ignored because a send is
        // pending.
        ErrorDialogs.dismissAll(account);
        if (sendingSms) {
            return;
        }
        if (!view.isBindMobile()) {
            mobile = view.getCurrentMobile();
            if (!ValidationUtils.isValidPhone(account, mobile, "")) {
                return;
            }
        }
        // The captcha field is read and checked only when a captcha has been fetched; otherwise an
        // empty code is sent.
        String code = captchaInfo != null ? view.getCaptcha() : "";
        if (captchaInfo != null && !CodeValidator.isImageCaptchaValid(account, code)) {
            return;
        }
        sendingSms = true;
        sendHandle = LoadingDialogManager.getInstance().showDialogWithCallback(account, 5, sendDismiss);
        // Built once on the first send and reused, so every send reports to smsListener.
        if (smsSender == null) {
            SmsSender.Builder builder = new SmsSender.Builder(account);
            builder.setConfig(RequestConfig.getInstance());
            builder.setType("1");
            builder.setMode("1");
            builder.setListener(smsListener);
            smsSender = builder.build();
        }
        if (smsToken != null) {
            smsSender.send(mobile, smsToken);
        } else {
            smsSender.send(mobile, captchaInfo != null ? captchaInfo.name : "", code);
        }
    }

    private final RequestListener smsListener = new RequestListener() {
        @Override
        public void onStart() {
            // The server asks for a captcha first.
            sendingSms = false;
            // Each outcome clears sendingSms and closes the dialog before acting, so the next tap
            // is accepted.
            DialogUtils.dismissDialogSafely(account, sendHandle);
            fetchCaptcha();
        }

        @Override
        public void onFailure(int type, int errCode, String reason) {
            sendingSms = false;
            DialogUtils.dismissDialogSafely(account, sendHandle);
            showError(type, errCode, reason);
        }

        @Override
        public void onVerifyResponse(VerifyResponse response) {
            sendingSms = false;
            DialogUtils.dismissDialogSafely(account, sendHandle);
            smsToken = response.verifyToken;
            captchaInfo = null;
            MessageManager.getInstance().showMessage(account, SkinUtils.getText(account, StringIds.qihoo_accounts_toast_sms_send_success));
            view.showSendSmsCountDown120s();
        }

        @Override
        public void onFinish() {
            // The captcha was wrong: a new one is shown.
            sendingSms = false;
            DialogUtils.dismissDialogSafely(account, sendHandle);
            MessageManager.getInstance().showMessage(account, SkinUtils.getText(account, StringIds.qihoo_accounts_login_error_captcha));
            fetchCaptcha();
        }
    };

    private void fetchCaptcha() {
        // Prevents overlapping captcha requests when refresh taps and listener callbacks both ask
        // for one.
        if (fetchingCaptcha) {
            return;
        }
        fetchingCaptcha = true;
        new CaptchaRequest(account, RequestConfig.getInstance(), new ResultListener() {
            @Override
            public void onStatus(int errorCode) {
                fetchingCaptcha = false;
                showError(10002, errorCode, "");
            }

            @Override
            public void onResult(BinaryResult result) {
                fetchingCaptcha = false;
                // captchaInfo is stored before decoding, so a later send still expects a captcha
                // even if the image cannot be shown; decode failures are swallowed by the catch.
                captchaInfo = result;
                try {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(result.data, 0, result.data.length);
                    bitmap.setDensity(240);
                    view.showCaptcha(bitmap, new ActionCallback() {
                        @Override
                        public void call() {
                            fetchCaptcha();
                        }
                    });
                } catch (Throwable e) {
                }
            }
        }).request();
    }

    /**
     * Runs the validators in order (the SMS code, then the new password) and stops at the first
     * one that fails, before any flag or dialog is set.
     */
    private void resetPassword() {
        ErrorDialogs.dismissAll(account);
        if (resetting) {
            return;
        }
        final String smsCode = view.getSmsCode();
        if (!CodeValidator.isSmsCodeValid(account, smsCode)) {
            return;
        }
        final String newPassword = view.getNewPassword();
        if (!PasswordValidator.validatePassword(account, newPassword)) {
            return;
        }
        resetting = true;
        resetHandle = LoadingDialogManager.getInstance().showDialogWithCallback(account, 5, resetDismiss);
        new DataRequest(account, RequestConfig.getInstance(), new ResponseHandler() {
            @Override
            public void onResponse(int action, int error, String errorMsg, DataResponse data) {
                // This path shows an error built from the action, code and message; it does not
                // retry and does not leave the page.
                resetting = false;
                DialogUtils.dismissDialogSafely(account, resetHandle);
                showError(action, error, errorMsg);
            }

            @Override
            public void onData(DataResponse data) {
                resetting = false;
                DialogUtils.dismissDialogSafely(account, resetHandle);
                handleResult(data);
            }
        }).request("CommonAccount.findAccountPwd", new HashMap<String, String>() {
            {
                put("account", mobile);
                put("smscode", smsCode);
                // Only the MD5 of the new password is sent. autoLogin 1 together with head_type
                // and fields asks for user info in the same reply.
                put("newpwd", Md5Util.md5(newPassword));
                put("autoLogin", "1");
                put("head_type", headSize);
                put("fields", fields);
            }
        }, new HashMap<String, String>() {
            {
                put("Q", q);
                put("T", t);
            }
        }, null, null, "user");
    }

    private void handleResult(DataResponse data) {
        // A reply without JSON data just returns to the previous page, and no token is produced.
        if (data.getJsonData() == null) {
            account.back();
            return;
        }
        UserInfoResponse result = new UserInfoResponse("user");
        result.parse(data.getRawJson());
        result.fillFromParams(data.getHeaders());
        // The token is built for the phone the code went to, which may be the typed number rather
        // than the bound one.
        TokenInfo info = result.toTokenInfo(mobile);
        // The caller's handler gets the first chance. If it is absent or returns false, the page
        // finishes with the token as its result.
        if (callbackListener == null || !callbackListener.onPageResult(account, info)) {
            account.finishWithResult(info);
        }
    }
}

/*
 * Runs a password reset that is confirmed with a code sent to an email address. onCreate reads the
 * page state from the bundle and onStart connects the view's buttons. sendEmailCode checks the
 * address and asks the server to send a code. resetPassword first checks the inputs, then asks the
 * server whether the new password is too weak, and only on success sends the reset request. The
 * reset reply is parsed into a TokenInfo that goes to the caller's callback or finishes the page.
 * Boolean flags block repeat taps while a request or its loading dialog is active.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import app.callback.DataCallback;
import app.callback.ResponseHandler;
import app.callback.ResultListener;
import app.crypto.Md5Util;
import app.crypto.RsaUtils;
import app.model.BinaryResult;
import app.model.TokenInfo;
import app.request.PublicKeyStore;
import app.request.RequestConfig;
import app.request.response.DataResponse;
import app.request.response.UserInfoResponse;
import accounts.dialog.error.CodeValidator;
import accounts.dialog.error.DialogUtils;
import accounts.dialog.error.ErrorMessages;
import accounts.dialog.error.ErrorDialogs;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import accounts.dialog.error.PasswordValidator;
import accounts.dialog.error.SmsCodeTimer;
import accounts.dialog.error.ValidationUtils;
import accounts.ui.resources.PageResultHandler;
import accounts.ui.resources.StringIds;
import account.ui.view.EmailResetView;
import ui.skin.SkinUtils;
import ui.widget.TimeoutDialog;
import app.request.api.EmailCodeSender;
import app.request.api.DataRequest;
import app.request.api.CaptchaRequest;

import java.util.HashMap;

/**
 * 功能描述：通过邮箱验证码修改密码的功能实现类<br>
 */
public class ModifyPwdEmailPresenter extends BasePresenter<EmailResetView> {
    /**
     * q and t are read from the bundle and sent as Q and T in the second parameter map of both
     * server calls.
     */
    private String q;
    private String t;
    private String verifyEmail;
    /**
     * Sent as the autoLogin parameter of the reset request; the shown code never changes it.
     */
    private String autoLogin = "1";
    private String headSize;
    private String fields;
    /**
     * Set only after every input check passes; cleared by any reply to either request or by
     * dismissing the loading dialog.
     */
    private boolean resettingPassword = false;
    /**
     * Set after the email passes validation; cleared by either send callback or by dismissing the
     * loading dialog.
     */
    private boolean sendingEmailCode = false;
    /**
     * Holds the last decoded captcha; resetPassword checks the captcha text only while this is
     * non-null.
     */
    private BinaryResult captchaInfo = null;
    private boolean fetchingCaptcha = false;
    /**
     * Passed as the last argument of the reset request.
     */
    private String userType = "user";
    // 外部传入的页面结果回调
    private PageResultHandler callbackListener;
    /**
     * Built on the first send and reused, so the bound/unbound type chosen then stays fixed for
     * later sends.
     */
    private EmailCodeSender sendCodeRequest;

    // 记录当前对话框，便于销毁时清理窗口
    private TimeoutDialog sendCodeHandle;

    /**
     * Dismissing the loading dialog clears the flag, so the user can send again even if the
     * earlier request is still running.
     */
    private final TimeoutDialog.OnDismissListener cancelDialogListener = new TimeoutDialog.OnDismissListener() {
        @Override
        public void onDismiss(Dialog d) {
            sendingEmailCode = false;
            d.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failed cast or lookup leaves the listener null, so handleResult then always
            // finishes the page itself.
            callbackListener = (PageResultHandler) savedInstanceState.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            callbackListener = null;
        }
        verifyEmail = savedInstanceState.getString("qihoo_account_verify_email");

        q = savedInstanceState.getString("qihoo_account_q");
        t = savedInstanceState.getString("qihoo_account_t");
        savedInstanceState.getString("qihoo_account_qid");
        headSize = savedInstanceState.getString("user_head_icon_size");
        // A missing or empty head size falls back to "s".
        if (TextUtils.isEmpty(headSize)) {
            headSize = "s";
        }
        fields = savedInstanceState.getString("user_info_fields");
        // A missing or empty field list falls back to this fixed set, sent as the fields
        // parameter.
        if (TextUtils.isEmpty(fields)) {
            fields = "qid,username,nickname,loginemail,head_pic,mobile";
        }


        view.setEmail(verifyEmail);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The listeners are set again on each onStart, replacing earlier ones.
        view.setSendEmailSmsListener(new ActionCallback() {
            @Override
            public void call() {
                sendEmailCode();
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
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {

        // Only this request/result pair is forwarded. The result is set about 200 ms later on a
        // Handler bound to the calling thread's Looper, with the same code and data.
        if (requestCode == 241 && resultCode == 1) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    account.setResultAndFinish(resultCode, data);
                }
            }, 200);
        }
    }

    /**
     * 处理页面返回结果：外部回调已处理时直接返回，否则结束页面并返回结果
     */
    private void handleResult(TokenInfo info) {
        // A null value means buildUserResult found no JSON and has already gone back.
        if (info == null)
            return;
        // 如果外部传递了回调类，则先交给回调处理
        if (callbackListener != null) {
            // A true return means the callback handled the result, so the page is not finished
            // here.
            if (callbackListener.onPageResult(account, info)) {
                return;
            }
        }

        // 否则结束页面并返回结果
        account.finishWithResult(info);
    }

    private void sendEmailCode() {
        // Old error dialogs are closed before each new attempt.
        ErrorDialogs.dismissAll(account);
        if (sendingEmailCode){
            return;
        }

        // 未绑定邮箱时，使用当前输入的邮箱
        if (!view.isBindEmail()) {

            // For an unbound account the typed address replaces the stored one and later becomes
            // the account parameter of the reset.
            verifyEmail = view.getCurrentEmail();
        }

        // An invalid address returns before the flag is set or any dialog is shown.
        if (!ValidationUtils.isValidEmail(account, verifyEmail)) {
            return;
        }

        sendingEmailCode = true;

        // 显示对话框
        sendCodeHandle = LoadingDialogManager.getInstance().showDialogWithCallback(account,
                5, cancelDialogListener);

        if (sendCodeRequest == null) {
            EmailCodeSender.Builder builder = new EmailCodeSender.Builder(account);
            builder.setConfig(RequestConfig.getInstance());
            builder.setListener(sendEmailListener);
            builder.setAction("CommonAccount.sendCodeByEmail");
            // Type "1" for a bound email, "2" for a typed one.
            builder.setType(view.isBindEmail() ? "1" : "2");
            sendCodeRequest = builder.build();
        }
        sendCodeRequest.send(verifyEmail);
    }

    private void cancelSendCode() {
        DialogUtils.dismissDialogSafely(account, sendCodeHandle);
    }

    private final DataCallback sendEmailListener = new DataCallback() {
        @Override
        public void onFailure(int curAction, int errorCode, String errorMsg) {
            // The flag is cleared before reporting, so the user can retry at once.
            sendingEmailCode = false;
            reportError(curAction, errorCode, errorMsg);
            cancelSendCode();
        }

        @Override
        public void onData(DataResponse response) {
            sendingEmailCode = false;
            cancelSendCode();
            // On success the dialog is closed, this message is shown and the 120-second countdown
            // starts.
            MessageManager.getInstance().showMessage(account,
                    SkinUtils.getText(account, StringIds.qihoo_accounts_toast_ems_send_success));
            //发送成功后，开始读秒
            view.showSendSmsCountDown120s();
        }
    };

    private void reportError(int action, int error, String errorMsg) {
        // The text is built from the action, the error code and the server's message.
        MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, action, error, errorMsg));
    }

    public final void cancelResetPassword() {
        // Also called from both reset callbacks; resetPwdHandle stays null until the first reset
        // starts.
        DialogUtils.dismissDialogSafely(account, resetPwdHandle);
    }

    private final void fetchCaptcha() {
        // Blocks overlapping captcha requests; each listener callback clears the flag.
        if (fetchingCaptcha) {
            return;
        }
        fetchingCaptcha = true;
        new CaptchaRequest(account, RequestConfig.getInstance(), captchaListener).request();
    }

    private final void showCaptcha(BinaryResult captcha) {
        captchaInfo = captcha;
        byte[] data = captcha.data;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The captcha is decoded at full size as ARGB_8888 and given density 240, which sets
            // how it scales when drawn.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            bitmap.setDensity(240);
            //显示验证码
            view.showCaptcha(bitmap, new ActionCallback() {
                @Override
                public void call() {
                    // Tapping the captcha fetches a new one.
                    fetchCaptcha();
                }
            });
        } catch (Throwable e) {
            // If decoding fails, decodeByteArray returns null and setDensity throws; captchaInfo
            // is cleared so resetPassword skips the captcha check.
            captchaInfo = null;
        }
    }

    private final void reportCaptchaError(int error) {
        // Captcha errors are reported under the fixed action code 10002 with an empty message.
        MessageManager.getInstance().showMessage(account,
                ErrorMessages.getErrorMessage(account, 10002, error, ""));
    }

    private final void resetPassword() {
        ErrorDialogs.dismissAll(account);

        if (view == null) {
            return;
        }
        //重复点击"确定"按钮
        if (resettingPassword) {
            return;
        }
        // 验证验证码
        String verifyCode = "";
        // Captcha text is read only when the field is shown and a captcha was loaded; otherwise it
        // stays empty. Checks then run in order: captcha, email code, password, and the first
        // failure returns before the flag is set.
        if (view.isCaptchaVisiable()) {
            verifyCode = captchaInfo != null ? view.getCaptcha() : "";
            if (captchaInfo != null && !CodeValidator.isImageCaptchaValid(account, verifyCode)) {
                return;
            }
        }

        //验证邮箱验证码
        final String emailCode = view.getEmailSmsCode();
        if (!CodeValidator.isEmailCodeValid(account, emailCode)) {
            return;
        }

        // 验证密码
        final String newPassword = view.getNewPassword();
        if (!PasswordValidator.validatePassword(account, newPassword)) {
            return;
        }

        resettingPassword = true;

        // 显示对话框
        resetPwdHandle = LoadingDialogManager.getInstance().showDialogWithCallback(account,
                5, resetDialogListener);

        // The default public key is loaded so the weak-password check can receive the new password
        // RSA-encrypted.
        final PublicKeyStore publicKeyStore = new PublicKeyStore();
        publicKeyStore.loadDefaultKey(account);


        //先判断密码是否符合规则
        DataRequest task = new DataRequest(account, RequestConfig.getInstance(), new ResponseHandler() {

            @Override
            public void onResponse(int action, final int error, final String errorMsg,
                                   final DataResponse data) {

                // Any non-data reply ends the attempt: the flag is cleared, the dialog closed and
                // the error shown.
                resettingPassword = false;
                cancelResetPassword();
                reportError(action, error, errorMsg);
            }

            @Override
            public void onData(final DataResponse data) {
                // Only a successful check leads to the reset request; the flag and dialog stay
                // active until that request answers.
                resetPasswordByEmail(newPassword, emailCode);
            }
        });

        // The anonymous HashMap initializers run at construction, so the password is encrypted
        // before the request is sent.
        task.request("CommonAccount.checkWeakPwd", new HashMap<String, String>() {
            {
                String enNewPassword = RsaUtils.encrypt(newPassword, publicKeyStore.getPublicKey());
                put("pwd", enNewPassword);
            }
        }, new HashMap<String, String>() {
            {
                put("Q", q);
                put("T", t);
            }
        });
    }

    private void resetPasswordByEmail(final String newPwd, final String emailCode) {
        // 通过邮箱验证码重置密码
        DataRequest task = new DataRequest(account, RequestConfig.getInstance(), checkPwdListener);

        task.request("CommonAccount.findAccountPwd", new HashMap<String, String>() {
            {
                put("account", verifyEmail);
                put("emailcode", emailCode);
                // findWay is "8" here. Unlike the check request, the new password is sent as its
                // MD5 hash, not RSA-encrypted.
                put("findWay", "8");
                put("newpwd", Md5Util.md5(newPwd));
                put("autoLogin", autoLogin);
                put("head_type", headSize);
                put("fields", fields);
            }
        }, new HashMap<String, String>() {
            {
                put("Q", q);
                put("T", t);
            }
        }, null, null, userType);
    }

    private final void handleResponse(final DataResponse data) {
        handleResult(buildUserResult(data));
    }

    @Override
    public void onDestroy() {

        // Both dialogs and the code countdown timer are stopped when the page is destroyed.
        DialogUtils.dismissDialog(sendCodeHandle);
        DialogUtils.dismissDialog(resetPwdHandle);
        SmsCodeTimer.cancelTimer();

        super.onDestroy();
    }

    private final ResultListener captchaListener = new ResultListener() {
        @Override
        public void onStatus(int errorCode) {
            // Both outcomes clear the flag so another captcha can be requested.
            fetchingCaptcha = false;
            reportCaptchaError(errorCode);
        }

        @Override
        public void onResult(BinaryResult result) {
            fetchingCaptcha = false;
            showCaptcha(result);
        }
    };
    private final ResponseHandler checkPwdListener = new ResponseHandler() {

        @Override
        public void onResponse(int action, final int error, final String errorMsg,
                               final DataResponse data) {

            resettingPassword = false;
            cancelResetPassword();
            reportError(action, error, errorMsg);
        }

        @Override
        public void onData(final DataResponse data) {
            // The flag and dialog are cleared before the reply is parsed, because handleResult may
            // finish the page.
            resettingPassword = false;
            cancelResetPassword();
            handleResponse(data);
        }
    };

    private final TokenInfo buildUserResult(DataResponse data) {
        // A reply without JSON sends the page back and returns null, which handleResult ignores.
        if (data.getJsonData() == null) {
            account.back();
            return null;
        }
        UserInfoResponse result = new UserInfoResponse("user");

        // User info is parsed from the raw JSON, filled from the reply headers, and tied to
        // verifyEmail as the account.
        result.parse(data.getRawJson());
        result.fillFromParams(data.getHeaders());
        TokenInfo tokenInfo = result.toTokenInfo(verifyEmail);
        return tokenInfo;
    }

    private final TimeoutDialog.OnDismissListener resetDialogListener = new TimeoutDialog.OnDismissListener() {
        @Override
        public void onDismiss(Dialog dialog) {
            dialog.dismiss();

            // Dismissal, including by timeout, clears the flag, so the user can press again while
            // the earlier request is still pending.
            resettingPassword = false;
        }
    };

    /**
     * Set in resetPassword and closed by cancelResetPassword and onDestroy.
     */
    private TimeoutDialog resetPwdHandle;
}

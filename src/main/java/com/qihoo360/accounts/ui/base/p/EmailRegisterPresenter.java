/*
 * Drives an email sign-up screen. onStart wires the view's register, send-code and
 * switch-to-mobile actions to this presenter. The presenter validates input, sends a one-time code
 * by email, and submits sign-up as a pre-check request followed by an email register request.
 * Flags sendingEmailCode, registering and captchaRequesting block duplicate requests; each clears
 * when its request ends, and the first two also clear when their loading dialog is dismissed. A
 * fetched captcha is kept in captchaData and adds its key and answer to the submission. On success
 * the session is saved and the page finishes with the token, unless the page result handler claims
 * it.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import app.request.api.CaptchaRequest;
import app.request.api.EmailCodeSender;
import app.request.api.PreCheckRequest;
import app.request.api.RegisterRequest;
import app.callback.DataCallback;
import app.callback.ProgressHandler;
import app.callback.ResultListener;
import app.callback.StatusCallback;
import app.model.BinaryResult;
import app.model.TokenInfo;
import app.request.RequestConfig;
import app.request.response.DataResponse;
import accounts.ui.resources.PageResultHandler;
import accounts.ui.resources.StringIds;
import account.ui.res.ViewIds;
import ui.skin.SkinUtils;
import accounts.dialog.error.CodeValidator;
import accounts.dialog.error.DialogUtils;
import accounts.dialog.error.ErrorDialogs;
import accounts.dialog.error.ErrorMessages;
import ui.helper.KeyboardUtils;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import accounts.dialog.error.PasswordValidator;
import accounts.dialog.error.SmsCodeTimer;
import accounts.dialog.error.ValidationUtils;
import account.prefs.SessionStore;
import account.ui.view.RegisterView;
import ui.widget.TimeoutDialog;

public class EmailRegisterPresenter extends BasePresenter<RegisterView> {
    /**
     * Built on the first send and reused after that, so its action, code type and listener are set
     * only once.
     */
    private EmailCodeSender emailCodeSender;
    /**
     * The very Bundle given to onCreate. The 1037 dialog merges auto-login args into it, and the
     * mobile-register switch forwards it, so both see any changes.
     */
    private Bundle savedBundle;
    private PageResultHandler callbackListener;
    private Dialog confirmDialog;
    /**
     * Set once a send passes validation. Cleared by either send callback or by dismissing the send
     * dialog; while it is true, send taps are ignored.
     */
    private boolean sendingEmailCode = false;
    private TimeoutDialog sendEmailTask;
    /**
     * The last captcha image received; its name is sent as the captcha key. Null means no image is
     * shown, so submitRegister skips the captcha check.
     */
    private BinaryResult captchaData = null;
    private boolean captchaRequesting = false;
    private boolean registering = false;
    private TimeoutDialog registerTask;

    /**
     * Cancelling the send-code loading dialog clears the flag, so the user can send again even if
     * the request has not answered yet.
     */
    private final TimeoutDialog.OnDismissListener sendListener = new TimeoutDialog.OnDismissListener() {
        @Override
        public void onDismiss(Dialog dialog) {
            sendingEmailCode = false;
            dialog.dismiss();
        }
    };
    /**
     * Both outcomes clear the flag and close the loading dialog; only success shows the sent toast
     * and starts the view's resend countdown.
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
     * Builds the message for the subCode 1037 dialog: a leading text, the email colored across its
     * full length (0 to email.length()), then two trailing texts. An empty email gives a
     * zero-length span.
     */
    private CharSequence buildEmailTipMessage(String email) {
        SpannableString key = new SpannableString(email);
        key.setSpan(new ForegroundColorSpan(view.getRegisterAccountColor()), 0, email.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder tipMessage = new SpannableStringBuilder();
        tipMessage.append(SkinUtils.getText(account, StringIds.qihoo_accounts_dialog_error_reg_email_message_default_first));

        tipMessage.append(key);

        tipMessage.append(SkinUtils.getText(account, StringIds.qihoo_accounts_dialog_error_reg_message_default_last));
        tipMessage.append(SkinUtils.getText(account, StringIds.qihoo_accounts_dialog_error_reg_message_prompt_last));

        return tipMessage;
    }

    /**
     * Toast for a captcha status failure, always sent with the fixed code 10002 and an empty top
     * message.
     */
    private final void showError(int subCode) {
        int code = 10002;
        MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, code, subCode, ""));
    }
    
    /**
     * Stores the result first, then decodes its bytes at full size (sample size 1) as ARGB_8888.
     * DENSITY_NONE is 0, so the bitmap is tagged with density 240. An undecodable array makes
     * decodeByteArray return null, and setDensity then throws. That, or any other throwable,
     * resets captchaData to null, so submission will not demand an answer for an image that was
     * never shown. The view's refresh action fetches a new image.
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
     * subCode 1037 is the only special case: it opens a type 2 dialog and reports subCode 201014
     * instead. Every other subCode becomes a toast. Afterwards the page result handler, if set,
     * gets code, the possibly rewritten subCode and topErrMsg; for an input of 1037 it sees
     * 201014.
     */
    private final void handleRegisterError(int code, int subCode, String topErrMsg) {
        int dialogType;
        CharSequence message = null;

        switch (subCode) {
        case 1037:
            dialogType = 2;
            subCode = 201014;
            message = buildEmailTipMessage(view.getEmail());

            ErrorDialogs.ButtonListener onclick = new ErrorDialogs.ButtonListener() {
                @Override
                public void onButtonClick(final Dialog dialog, final int which) {
                    // Cancel or close only dismisses the dialog. OK closes the stored confirm
                    // dialog, builds auto-login args from the entered email and password, merges
                    // them into savedBundle, and sends them to the login view.
                    if (which == ViewIds.qihoo_accounts_dialog_cancel || which == ViewIds.qihoo_accounts_dialog_close) {
                        dialog.dismiss();
                    } else if (which == ViewIds.qihoo_accounts_dialog_ok) {
                        DialogUtils.dismissDialogSafely(account, confirmDialog);

                        final String entry = "qihoo_account_login_view";
                        final Bundle args = QihooAccountLoginPresenter.createAutoLoginArgs(view.getEmail(), view.getNewPassword());

                        savedBundle.putAll(args);
                        sendEventWithFlag(entry, args, true);
                    }
                }
            };
            
             confirmDialog = ErrorDialogs.getInstance().showErrorDialog(account, onclick, dialogType, code, subCode, message);
            break;

        default:
            MessageManager.getInstance().showMessage(account,
                    ErrorMessages.getErrorMessage(account, code, subCode, topErrMsg));
            break;
        }
    
        if (callbackListener != null) {
            if (callbackListener.onResultCancel(code, subCode, topErrMsg)) {
                return;
            }
        }
    }
    
    private final void dismissRegisterDialog() {
        DialogUtils.dismissDialogSafely(account, registerTask);
    }
    
    /**
     * Every branch first clears registering and closes the loading dialog, so a new submit is
     * possible whatever the outcome.
     */
    private final ProgressHandler registerListener = new ProgressHandler() {

        // Besides closing the dialog, this fetches a fresh captcha, so the next attempt shows a
        // new image.
        @Override
        public void onStart() {
            registering = false;

            dismissRegisterDialog();
            requestCaptcha();
        }

        @Override
        public void onFailure(int code, int subCode, String topErrMsg) {
            registering = false;
            dismissRegisterDialog();
            ErrorMessages.isNetworkError(subCode);

            handleRegisterError(code, subCode, topErrMsg);
        }

        // The session is saved under default_360 before the dialog closes. The handler then gets
        // first claim on the token; if it does not take it, the page finishes with it.
        @Override
        public void onTokenInfo(TokenInfo info) {
            registering = false;
            SessionStore s = new SessionStore(account);
            s.save("default_360");

            dismissRegisterDialog();

            if (callbackListener != null) {
                if (callbackListener.onPageCancel(account, info)) {
                    return;
                }
            }

            account.finishWithPageResult(info);
        }

        // Refreshes the captcha as well, but shows a toast only when the server gave a non-empty
        // top message.
        @Override
        public void onError(int code, int subCode, String topErrMsg) {
            registering = false;
            dismissRegisterDialog();
            requestCaptcha();

            if (!TextUtils.isEmpty(topErrMsg)) {
                MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, code, subCode, topErrMsg));
            }
        }
    };
    
    /**
     * captchaRequesting lets only one captcha request run at a time; both listener branches clear
     * it.
     */
    private final void requestCaptcha() {
        if (captchaRequesting) {
            return;
        }
        captchaRequesting = true;
        CaptchaRequest req = new CaptchaRequest(account, RequestConfig.getInstance(), this.captchaListener);
        req.request();
    }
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
    
    private void dismissSendDialog() {
        DialogUtils.dismissDialogSafely(account, sendEmailTask);
    }

    /**
     * Hides the keyboard, drops the call if a send is already running, and validates the email
     * before setting the flag or showing the dialog, so an invalid address opens nothing. Code
     * type 2 is fixed when the sender is first built.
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

        sendEmailTask = LoadingDialogManager.getInstance().showDialogWithCallback(account, 5, sendListener);

        if (emailCodeSender == null) {
            EmailCodeSender.Builder bb = new EmailCodeSender.Builder(account);
            bb.setConfig(RequestConfig.getInstance());

            bb.setAction("CommonAccount.sendCodeByEmail");
            bb.setType("2");

            bb.setListener(sendEmailListener);

            emailCodeSender = bb.build();
        }

        emailCodeSender.send(email);
    }
    
    /**
     * Dismissing the register loading dialog clears registering, even though the request may still
     * answer later.
     */
    private final TimeoutDialog.OnDismissListener registerDismissListener = new TimeoutDialog.OnDismissListener() {
        @Override
        public void onDismiss(Dialog dialog) {
            dialog.dismiss();
            registering = false;
        }
    };
    
    /**
     * Checks run in this order: protocol, email, email code, captcha, password. The first one that
     * fails returns with registering still false. After that the loading dialog opens and a
     * pre-check runs with email and password; on success the email register request is sent with
     * the captcha key and answer captured here.
     */
    private void submitRegister() {
        KeyboardUtils.hideKeyboard(account);

        if (view == null) {
            return;
        }

        if (registering) {
            return;
        }
        
        boolean readProtocol = view.isProtocolChecked();
        // An unchecked protocol box shows the message for 10002/201010 instead of a validator
        // message.
        if (!readProtocol) {
            MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, 10002, 201010, ""));
            return;
        }

        final String email = view.getEmail();
        if (!ValidationUtils.isValidEmail(account, email)) {
            return;
        }
        
        final String smsCode = view.getSmsCode();
        if (!CodeValidator.isEmailCodeValid(account, smsCode)) {
            return;
        }
        
        // 检查“验证码”合法性
        String captchaAnswer = captchaData != null ? view.getCaptcha() : "";
        // With no loaded captcha, the answer and the key are both empty strings. With a captcha
        // but an empty answer, the key stays empty, and the validity check below decides whether
        // that answer passes.
        String captchaCodeKey = captchaData != null && !TextUtils.isEmpty(captchaAnswer) ? captchaData.name : "";
        if (captchaData != null && !CodeValidator.isImageCaptchaValid(account, captchaAnswer)) {
            return;
        }
        
        final String newPassword = view.getNewPassword();
        if (!PasswordValidator.validatePassword(account, newPassword)) {
            return;
        }

        registering = true;
        registerTask = LoadingDialogManager.getInstance().showDialogWithCallback(account,
                2, registerDismissListener);

        // Copied into finals so the anonymous pre-check callback can read them.
        final String captchaKey = captchaCodeKey;
        final String captchaValue = captchaAnswer;

        PreCheckRequest req = new PreCheckRequest(account, RequestConfig.getInstance(),
                new StatusCallback() {

                    @Override
                    public void onSuccess() {
                        RegisterRequest req = new RegisterRequest(account, RequestConfig.getInstance(),
                                registerListener);
                        req.registerByEmail(email, newPassword, captchaKey, captchaValue, smsCode);
                    }

                    // A pre-check failure ends the attempt here; the register request is never
                    // sent.
                    @Override
                    public void onFailure(int code, int subCode, String topErrMsg) {
                        registering = false;
                        dismissRegisterDialog();
                        
                        MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, code, subCode, topErrMsg));
                    }
                });

        req.execute(email, newPassword);
    }

    /**
     * If the callback_listener entry is missing or of the wrong type, the cast fails and
     * callbackListener stays null, so results take the default paths.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        savedBundle = bundle;
        try {
            callbackListener = (PageResultHandler) bundle.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            callbackListener = null;
        }

        int emailType = bundle.getInt("add_email_type", 65280);
        emailType = emailType & 255;

        bundle.getBoolean("qihoo_account_register_email_from_sms", false);
    }

    /**
     * Repeats onStop's cleanup: the three dialogs are closed and the shared code timer is
     * cancelled.
     */
    @Override
    public void onDestroy() {
        DialogUtils.dismissDialog(registerTask);
        DialogUtils.dismissDialog(confirmDialog);
        SmsCodeTimer.cancelTimer();
        DialogUtils.dismissDialog(sendEmailTask);
        super.onDestroy();
    }

    /**
     * Rebinds the three view actions each time the page starts. The mobile switch forwards
     * savedBundle, which may already hold auto-login args.
     */
    @Override
    public void onStart() {
        super.onStart();

        view.setRegisterAction(new ActionCallback() {
            @Override
            public void call() {
                submitRegister();
            }
        });
        
        view.setSendSmsListener(new ActionCallback() {
            @Override
            public void call() {
                sendEmailCode();
            }
        });
        
        view.setMobileRegisterAction(new ActionCallback() {
            @Override
            public void call() {
                sendEvent("qihoo_account_mobile_register", savedBundle);
            }
        });

    }

    @Override
    public void onStop() {
        DialogUtils.dismissDialog(registerTask);
        DialogUtils.dismissDialog(confirmDialog);
        SmsCodeTimer.cancelTimer();
        DialogUtils.dismissDialog(sendEmailTask);
        super.onStop();
    }
}

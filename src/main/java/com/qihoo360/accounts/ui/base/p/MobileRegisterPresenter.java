/*
 * Drives a phone-number registration screen: onStart hooks the view's country picker, send-SMS,
 * register and email-link actions to this presenter's methods. Sending an SMS code checks the
 * phone and any loaded image captcha, then sends through a lazily built SmsSender, reusing a
 * verify token while the country code plus phone stays the same. Registration checks the agreement
 * box, phone, captcha, SMS code and password, runs a pre-check request and then the register
 * request, whose token is saved and returned as the page result. The flags smsSending,
 * captchaLoading and registering block repeated requests and are cleared by the listeners and by
 * dialog dismissal. onCreate reads options from the bundle; onDestroy closes dialogs and stops the
 * SMS observer and countdown timer.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;

import app.request.api.SmsSender;
import app.request.api.CaptchaRequest;
import app.request.api.RegisterRequest;
import app.request.api.PreCheckRequest;
import app.callback.ProgressHandler;
import app.callback.RequestListener;
import app.callback.ResultListener;
import app.callback.StatusCallback;
import app.model.BinaryResult;
import app.model.TokenInfo;
import app.request.RequestConfig;
import app.request.response.VerifyResponse;
import accounts.ui.resources.DialogStringRes;
import accounts.ui.resources.PageResultHandler;
import accounts.ui.resources.StringIds;
import ui.skin.SkinUtils;
import app.region.ZoneItem;
import ui.helper.KeyboardUtils;
import accounts.dialog.error.ErrorDialogs;
import accounts.dialog.error.ErrorMessages;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import accounts.dialog.error.PasswordValidator;
import accounts.dialog.error.PhoneNumberMasker;
import accounts.dialog.error.SmsCodeObserver;
import accounts.dialog.error.SmsCodeTimer;
import accounts.dialog.error.ValidationUtils;
import accounts.dialog.error.CodeValidator;
import accounts.dialog.error.DialogUtils;
import accounts.dialog.error.CountryInfoStore;
import account.prefs.AccountInfoStore;
import account.prefs.ClientInfo;
import account.prefs.SessionStore;
import account.prefs.TokenStore;
import account.ui.view.PhoneRegisterView;
import ui.widget.TimeoutDialog;

public class MobileRegisterPresenter extends BasePresenter<PhoneRegisterView> {
    /**
     * Bundle received in onCreate; it is sent with the email-register event and gets auto-login
     * arguments merged in before the switch to SMS login.
     */
    private Bundle args;
    /**
     * Passed to the register request; becomes an empty string when the bundle has no value.
     */
    private String userHeadIconSize;
    /**
     * Passed to the register request; falls back to a fixed comma-separated field list when the
     * bundle has no value.
     */
    private String userInfoFields;
    private TimeoutDialog smsDialog;
    private SmsSender smsRequest;
    private boolean smsSending = false;
    /**
     * Last captcha response; non-null means a captcha must be checked and its name serves as the
     * captcha token. It is reset to null after a successful SMS send or a failed decode.
     */
    private BinaryResult captchaImage = null;
    private boolean captchaLoading = false;
    /**
     * Token from the last verify response; while it is set and the full phone is unchanged, the
     * next SMS is sent with it instead of a captcha.
     */
    private String verifyToken = null;
    /**
     * Country code plus phone of the last SMS send; when this changes, verifyToken is dropped.
     */
    private String lastCountryPhone = "";
    /**
     * Values captured in submitRegister, so that the register call and the token uid use the
     * values that passed validation.
     */
    private String countryCode;
    private String phoneNumber;
    private RegisterRequest registerRequest;
    private TimeoutDialog registerDialog;
    private boolean registering = false;
    /**
     * Pattern used by phone validation; it is replaced whenever a zone is picked or restored.
     */
    private String phonePattern = "";
    private PageResultHandler callbackListener;
    private ZoneItem zoneItem;
    private AccountInfoStore accountInfoStore;
    private Dialog errorDialog;
    private TokenStore tokenStore;
    private boolean supportOverseaType;
    private boolean showEmailLink = true;

    /**
     * Closing the SMS loading dialog clears smsSending, so the user can send again.
     */
    private final TimeoutDialog.OnDismissListener smsDismissListener = new TimeoutDialog.OnDismissListener() {
        @Override
        public void onDismiss(Dialog dialog) {
            MobileRegisterPresenter.this.smsSending = false;
            dialog.dismiss();
        }
    };

    /**
     * Each callback first clears smsSending and closes the loading dialog, so a failed or finished
     * send never blocks the next one.
     */
    private final RequestListener smsListener = new RequestListener() {
        @Override
        public void onStart() {
            MobileRegisterPresenter.this.smsSending = false;
            MobileRegisterPresenter.this.dismissSmsDialog();
            requestCaptcha();
            MessageManager.getInstance().showMessage(account, SkinUtils.getText(account, StringIds.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onFailure(int type, int errno, String message) {
            MobileRegisterPresenter.this.smsSending = false;
            dismissSmsDialog();
            // Network errors skip the captcha refresh; any other failure loads a new captcha
            // before the error is shown.
            if (!ErrorMessages.isNetworkError(errno)) {
                requestCaptcha();
            }
            handleRegisterError(type, errno, message);
        }

        @Override
        public void onVerifyResponse(VerifyResponse response) {
            MobileRegisterPresenter.this.smsSending = false;
            dismissSmsDialog();

            MessageManager.getInstance().showMessage(account, SkinUtils.getText(account, StringIds.qihoo_accounts_toast_sms_send_success));
            // Kept for later sends to the same country code and phone; sendSmsCode uses it in
            // place of a captcha.
            verifyToken = response.verifyToken;

            // With no captcha held, the next send and the register step skip the captcha input
            // check.
            captchaImage = null;
            startSmsCountdown();
        }

        @Override
        public void onFinish() {
            MobileRegisterPresenter.this.smsSending = false;
            dismissSmsDialog();

            MessageManager.getInstance().showMessage(account, SkinUtils.getText(account, StringIds.qihoo_accounts_toast_captcha_prompt));
            requestCaptcha();
        }
    };

    /**
     * Both paths clear captchaLoading so requestCaptcha can run again.
     */
    private final ResultListener captchaListener = new ResultListener() {
        @Override
        public void onStatus(int status) {
            captchaLoading = false;
            showStatusError(status);
        }

        @Override
        public void onResult(BinaryResult bs) {
            captchaLoading = false;
            showCaptcha(bs);
        }

    };

    /**
     * Each callback clears registering and closes the loading dialog, so the register button works
     * again.
     */
    private final ProgressHandler registerListener = new ProgressHandler() {
        @Override
        public void onStart() {
            registering = false;
            dismissRegisterDialog();
        }

        @Override
        public void onFailure(int type, int errno, String message) {
            registering = false;
            dismissRegisterDialog();
            MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, type, errno, message));
            if (callbackListener == null || !callbackListener.onResultCancel(type, errno, message)) {
            }
        }

        @Override
        public void onTokenInfo(TokenInfo token) {
            registering = false;
            // 手机号注册时，将phone写入到token中
            token.uid = PhoneNumberMasker.maskPhoneNumber(countryCode + phoneNumber);
            dismissRegisterDialog();
            //手机号密码登录历史记录
            String cc =  MobileRegisterPresenter.this.view.getCountryCode();
            // The +86 country code and every other code save different session values.
            if (cc.equals("+86")) {
                new SessionStore(account).save("default_360");
            } else {
                (new SessionStore(account)).save("PhonePwd");
            }
            // Saves the phone from the view with the current zone; zoneItem is null when no
            // country was picked or restored.
            if (accountInfoStore != null ) {
                ClientInfo adi = new ClientInfo(view.getPhoneNumber(), zoneItem);
                accountInfoStore.save(adi);
            }
            // When a callback listener returns true from onPageCancel it takes over; otherwise the
            // activity finishes with the token.
            if (callbackListener == null || !callbackListener.onPageCancel(account, token)) {
                account.finishWithPageResult(token);
            }
        }

        @Override
        public void onError(int type, int code, String msg) {
            registering = false;
            dismissRegisterDialog();
        }
    };

    /**
     * Closing the register dialog by hand also clears registering, so the user can submit again.
     */
    private final TimeoutDialog.OnDismissListener registerDismissListener = new TimeoutDialog.OnDismissListener() {
        @Override
        public void onDismiss(Dialog dialog) {
            dialog.dismiss();
            registering = false;
        }
    };

    /**
     * Joins a first fixed text, the phone drawn in the view's highlight colour, and two fixed
     * texts that follow it.
     */
    private CharSequence buildRegisterErrorMessage(String phone) {
        SpannableString colorString = new SpannableString(phone);
        colorString.setSpan(new ForegroundColorSpan(view.getRegisterAccountColor()), 0, phone.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(SkinUtils.getText(account, StringIds.qihoo_accounts_dialog_error_reg_mobile_message_default_first));
        builder.append(colorString);
        builder.append(SkinUtils.getText(account, StringIds.qihoo_accounts_dialog_error_reg_message_default_last));
        builder.append(SkinUtils.getText(account, StringIds.qihoo_accounts_dialog_error_reg_message_prompt_last));

        return builder;
    }

    /**
     * Reports a captcha status through the shared error-message table, using type 10002 and an
     * empty message.
     */
    private final void showStatusError(int status) {
        MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, 10002, status, ""));
    }

    /**
     * The result is stored before decoding so that a decode failure (a null bitmap fails at
     * setDensity) resets it to null. Density is 120 × 2 = 240 dpi, which controls how the bitmap
     * is scaled when drawn.
     */
    private final void showCaptcha(BinaryResult bs) {
        captchaImage = bs;
        byte[] data = bs.data;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            bitmap.setDensity(DisplayMetrics.DENSITY_LOW * 2);
            // The view's refresh action loads a new captcha.
            view.showCaptcha(bitmap, new ActionCallback() {
                @Override
                public void call() {
                    requestCaptcha();
                }
            });
        } catch (Throwable tr) {
            captchaImage = null;
        }
    }

    private final void handleRegisterError(int type, int errno, String message) {
        // 手机号已注册时，提示改用短信登录
        if (errno == 1106) {
            CharSequence hint = buildRegisterErrorMessage(view.getCountryCode() + view.getPhoneNumber());
            // Uses a two-button dialog. OK opens SMS login prefilled with the typed phone; cancel
            // or close only dismisses it.
            errorDialog = ErrorDialogs.getInstance().showErrorDialog(this.account, new ErrorDialogs.ButtonListener() {
                @Override
                public void onButtonClick(Dialog dlg, int button) {
                    if (button == DialogStringRes.qihoo_accounts_dialog_cancel
                            || button == DialogStringRes.qihoo_accounts_dialog_close) {
                        dlg.dismiss();
                    } else if (button == DialogStringRes.qihoo_accounts_dialog_ok) {
                        DialogUtils.dismissDialogSafely(account, errorDialog);
                        // When no country was picked, the default country is used, so the
                        // auto-login arguments always carry a zone.
                        if (zoneItem == null) {
                            zoneItem = CountryInfoStore.getDefaultCountry(account);
                        }
                        Bundle bundle = SmsPhoneLoginPresenter.createAutoLoginArgs(view.getPhoneNumber(), zoneItem);
                        args.putAll(bundle);
                        sendEventWithFlag("qihoo_account_sms_phone_login_view", args, true);
                    }
                }
            }, 2, type, 201013, hint);
        } else {
            MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, type, errno, message));
        }
    }

    private final void dismissRegisterDialog() {
        DialogUtils.dismissDialogSafely(account, registerDialog);
    }

    private void dismissSmsDialog() {
        DialogUtils.dismissDialogSafely(account, smsDialog);
    }

    /**
     * captchaLoading prevents overlapping captcha requests; captchaListener clears it on either
     * result.
     */
    private final void requestCaptcha() {
        if (captchaLoading) {
            return;
        }
        captchaLoading = true;
        new CaptchaRequest(account, RequestConfig.getInstance(), captchaListener).request();
    }

    /**
     * Checks run in order: hide the keyboard, require a view, no send in progress, a valid phone,
     * then a valid typed captcha only when a captcha image is held. captchaToken stays empty
     * unless both a captcha and typed text exist.
     */
    private void sendSmsCode() {
        KeyboardUtils.hideKeyboard(account);
        if (view == null) {
            return;
        }
        if (smsSending) {
            return;
        }

        String phone = view.getPhoneNumber();
        if (!ValidationUtils.isValidPhone(account, phone, phonePattern)) {
            return;
        }

        String captcha = "";
        if (captchaImage != null) {
            captcha = view.getCaptcha();
        }
        String captchaToken = "";
        if (captchaImage != null && !TextUtils.isEmpty(captcha)) {
            captchaToken = captchaImage.name;
        }
        if (captchaImage != null && !CodeValidator.isImageCaptchaValid(account, captcha)) {
            return;
        }

        // Set before the dialog shows, so repeated taps return early until a listener or dismissal
        // clears it.
        smsSending = true;
        smsDialog = LoadingDialogManager.getInstance().showDialogWithCallback(account, 5, smsDismissListener);

        // Built once with type and mode "2" and reused on every send, so it always reports to
        // smsListener.
        if (smsRequest == null) {
            SmsSender.Builder builder = new SmsSender.Builder(account);
            builder.setConfig(RequestConfig.getInstance());
            builder.setType("2");
            builder.setMode("2");
            builder.setListener(smsListener);
            smsRequest = builder.build();
        }
        String fullPhoneNumber = view.getCountryCode() + phone;
        // Example: the same digits sent first under +86 and then under +852 give different
        // strings, so verifyToken is dropped and the captcha path is used.
        if (!fullPhoneNumber.equals(lastCountryPhone)) {
            lastCountryPhone = fullPhoneNumber;
            verifyToken = null;
        }

        if (verifyToken != null) {
            smsRequest.send(fullPhoneNumber, verifyToken);
        } else {
            smsRequest.send(fullPhoneNumber, captchaToken, captcha);
        }
    }

    /**
     * Creates the register request on first use and reuses it. It sends the captured country code
     * plus phone, with the password and SMS code read from the view at call time.
     */
    private void doRegister() {
        if (registerRequest == null) {
            registerRequest = new RegisterRequest(account, RequestConfig.getInstance(), registerListener);
        }
        if (registerRequest != null) {
            registerRequest.register(countryCode + phoneNumber,
                    view.getNewPassword(), view.getSmsCode(),
                    userHeadIconSize, userInfoFields);
        }
    }

    /**
     * Same gating pattern as sendSmsCode. Each failed check stops here; the validators report
     * their own messages, and the agreement check shows the error for code 201010.
     */
    private void submitRegister() {
        KeyboardUtils.hideKeyboard(account);
        if (view == null) {
            return;
        }
        if (registering) {
            return;
        }
        if (!view.isProtocolChecked()) {
            MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, 10002, 201010, ""));
            return;
        }
        // Captured here, before validation, so that doRegister and the token uid see the same
        // phone that was checked.
        countryCode = view.getCountryCode();
        phoneNumber = view.getPhoneNumber();
        if (!ValidationUtils.isValidPhone(account, phoneNumber, phonePattern)) {
            return;
        }
        // The captcha is checked only when the view shows it and an image was loaded.
        if (view.isCaptchaVisiable()) {
            String captcha = "";
            if (captchaImage != null) {
                captcha = view.getCaptcha();
            }
            if (captchaImage != null && !CodeValidator.isImageCaptchaValid(account, captcha)) {
                return;
            }
        }
        String smsCode = view.getSmsCode();
        if (!CodeValidator.isSmsCodeValid(account, smsCode)) {
            return;
        }
        final String newPassword = view.getNewPassword();
        if (!PasswordValidator.validatePassword(account, newPassword)) {
            return;
        }
        // Set before the pre-check starts; the pre-check failure path, registerListener or dialog
        // dismissal clears it.
        registering = true;

        // 第一步校验
        registerDialog = LoadingDialogManager.getInstance().showDialogWithCallback(account, 2, registerDismissListener);
        // The pre-check sends the phone without the country code. Only its success triggers
        // doRegister; a failure clears the flag and dialog here.
        new PreCheckRequest(account, RequestConfig.getInstance(), new StatusCallback() {
            @Override
            public void onFailure(int type, int errno, String message) {
                MobileRegisterPresenter.this.registering = false;
                MobileRegisterPresenter.this.dismissRegisterDialog();
                MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, type, errno, message));
            }

            @Override
            public void onSuccess() {
                doRegister();
            }
        }).execute(view.getPhoneNumber(), view.getNewPassword());
    }

    /**
     * The previous observer is unregistered before a new one is added, so only one fills the code
     * field. The fill callback checks view for null before using it.
     */
    private void startSmsCountdown() {
        SmsCodeTimer.unregisterSmsObserver(account, smsObserver);
        smsObserver = SmsCodeTimer.registerSmsObserver(account, new SmsCodeObserver.SmsCodeListener() {
            @Override
            public void fillSmsCode(String code) {
                if (view != null) {
                    view.fillSmsCodeET(code);
                }
            }
        });
        view.showSendSmsCountDown120s();
    }

    /**
     * SMS observer from the last countdown; onDestroy and the next countdown unregister it.
     */
    private SmsCodeObserver smsObserver;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 17 matches the one sent by the country action in onStart. On RESULT_OK the
        // picked zone updates the view and the phone pattern.
        switch (requestCode) {
            case 17:
                if (resultCode == Activity.RESULT_OK) {
                    zoneItem = data.getParcelableExtra("data");
                    view.updateSelectedCountryInfo(zoneItem.getZone(), zoneItem.getState());
                    phonePattern = zoneItem.getPattern();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.args = bundle;
        try {
            callbackListener = (PageResultHandler) bundle.getSerializable("qihoo_account_callback_listener");
        } catch (Exception ex) {
            callbackListener = null;
        }

        userHeadIconSize = bundle.getString("user_head_icon_size");
        if (TextUtils.isEmpty(userHeadIconSize)) {
            userHeadIconSize = "";
        }
        // for custom user info
        userInfoFields = bundle.getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        //cache
        accountInfoStore = new AccountInfoStore(account);
        tokenStore = new TokenStore(account);
        supportOverseaType = bundle.getBoolean("support_oversea_type", false);
        view.showCountrySelectView(supportOverseaType);
        // Only the low byte matters. The default 65280 has a low byte of 0, so the link shows; a
        // value such as 1 hides it.
        int addEmail = bundle.getInt("add_email", 65280);
        if ((addEmail & 0xff) != 0) {
            showEmailLink = false;
        }
        boolean sms_from_email = bundle.getBoolean("qihoo_account_register_sms_from_email", false);

        // A stored non-empty value rebuilds a ZoneItem from it, with empty other fields, and
        // updates the country view and phone pattern.
        if (!TextUtils.isEmpty((String) tokenStore.load())) {
            zoneItem = new ZoneItem("", (String) tokenStore.load(), "", "");
            view.updateSelectedCountryInfo(zoneItem.getZone(), zoneItem.getState());
            phonePattern = zoneItem.getPattern();
        }
    }

    @Override
    public void onDestroy() {
        DialogUtils.dismissDialog(smsDialog);
        DialogUtils.dismissDialog(registerDialog);
        SmsCodeTimer.unregisterSmsObserver(account, smsObserver);
        SmsCodeTimer.cancelTimer();
        DialogUtils.dismissDialog(errorDialog);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        view.setCountryAction(new ActionCallback() {
            @Override
            public void call() {
                sendEventWithCode("qihoo_account_select_country", null, 17);
            }
        });
        view.setSendSmsListener(new ActionCallback() {
            @Override
            public void call() {
                sendSmsCode();
            }
        });
        view.setRegisterAction(new ActionCallback() {
            @Override
            public void call() {
                submitRegister();
            }
        });
        // 底部导向的邮箱注册链接
        view.showEmailRegisterLink(showEmailLink, new ActionCallback() {
            @Override
            public void call() {
                sendEvent("qihoo_account_email_register", MobileRegisterPresenter.this.args);
            }
        });
    }
}

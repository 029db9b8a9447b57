/*
 * Runs phone login by SMS code. The user picks a country, requests a code (possibly gated by an
 * image captcha), then logs in with the code. The flags sendingSms, requestingCaptcha and
 * loginInProgress stop duplicate requests; listeners and dialog dismiss listeners clear them.
 * After a successful send, the verify token is reused for resends to the same full number, and an
 * SMS observer fills the received code into the view. A login token goes through
 * AccountDialogHandler, which reports back via onAccountChecked; that method saves the number,
 * country and an "SMS" session marker, then hands the result to the page handler or finishes the
 * activity.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import app.request.api.CaptchaRequest;
import app.request.api.LoginRequest;
import app.request.api.SmsSender;
import app.request.RequestConfig;
import app.request.response.VerifyResponse;
import app.callback.AccountCallback;
import app.callback.RequestListener;
import app.callback.ResultListener;
import app.model.BinaryResult;
import app.model.TokenInfo;
import accounts.ui.resources.PageResultHandler;
import accounts.ui.resources.StringIds;
import ui.widget.TimeoutDialog;
import app.region.ZoneItem;
import ui.skin.SkinUtils;
import accounts.dialog.error.CodeValidator;
import accounts.dialog.error.DialogUtils;
import accounts.dialog.error.ErrorMessages;
import ui.helper.KeyboardUtils;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import accounts.dialog.error.PhoneNumberMasker;
import accounts.dialog.error.SmsCodeObserver;
import accounts.dialog.error.SmsCodeTimer;
import accounts.dialog.error.ValidationUtils;
import account.prefs.AccountInfoStore;
import account.prefs.ClientInfo;
import account.prefs.SessionStore;
import account.ui.view.PhoneLoginView;

/**
 * phone#number -- Phone Number login.
 */
public class SmsPhoneLoginPresenter extends BasePresenter<PhoneLoginView> implements AccountDialogHandler.DialogListener {

    private boolean sendingSms = false;

    /**
     * Non-null while a captcha image is shown: the user must then enter the captcha, and its name
     * goes out as the signature. It is cleared after a successful SMS send or when the image fails
     * to decode.
     */
    private BinaryResult captchaImage = null;

    private boolean requestingCaptcha = false;

    /**
     * Verify token from the last successful send; it is reset when the full number changes, so it
     * is only reused for the same number.
     */
    private String smsToken = null;

    private String lastFullNumber = "";

    private TimeoutDialog smsLoadingDialog;

    private TimeoutDialog loadingDialog = null;

    private AccountDialogHandler accountDialogHandler;

    /**
     * Pattern passed to phone validation; it stays empty until a country is chosen, restored or
     * passed in.
     */
    private String phonePattern = "";

    private PageResultHandler pageResultHandler;

    private ZoneItem selectedZone;

    private AccountInfoStore accountInfoStore;

    private String headIconSize;

    private String loginSecType;

    private String userInfoFields;

    private boolean supportOversea;

    /**
     * countryCode and phoneNumber are captured in login and joined again in onTokenInfo to build
     * the masked uid.
     */
    private String countryCode;

    private String phoneNumber;

    private boolean loginInProgress = false;

    private SmsSender sender;

    private SmsCodeObserver smsCodeObserver;

    /**
     * onCreate reads these three keys; when the account is non-empty and the flag is true, an SMS
     * code is sent straight away.
     */
    public static Bundle createAutoLoginArgs(String account, ZoneItem country) {
        Bundle b = new Bundle();
        b.putString("_quc_subpage_auto_login_account", account);
        b.putParcelable("_quc_subpage_auto_login_country", country);
        b.putBoolean("_quc_subpage_auto_login", true);
        return b;
    }

    private final TimeoutDialog.OnDismissListener smsDismissListener = new TimeoutDialog.OnDismissListener() {

        @Override
        public void onDismiss(Dialog dialog) {
            sendingSms = false;
            dialog.dismiss();
        }
    };

    /**
     * Each callback ends the send and removes the dialog. Every path except success asks for a
     * fresh captcha; onFailure does so only for non-network errors.
     */
    private final RequestListener sendSmsListener = new RequestListener() {

        @Override
        public void onStart() {
            sendingSms = false;
            dismissSmsDialog();
            requestCaptcha();
            MessageManager.getInstance().showMessage(account,
                    SkinUtils.getText(account, StringIds.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onFailure(int module, int code, String message) {
            sendingSms = false;
            dismissSmsDialog();
            if (!ErrorMessages.isNetworkError(code)) {
                requestCaptcha();
            }
            MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, module, code, message));

        }

        @Override
        public void onVerifyResponse(VerifyResponse verifyResponse) {
            sendingSms = false;
            dismissSmsDialog();
            MessageManager.getInstance().showMessage(account,
                    SkinUtils.getText(account, StringIds.qihoo_accounts_toast_sms_send_success));
            // Keeping the token makes later sends to the same number skip the captcha; dropping
            // captchaImage means no captcha text is required next time.
            smsToken = verifyResponse.verifyToken;
            captchaImage = null;
            startSmsObserver();
        }

        @Override
        public void onFinish() {
            sendingSms = false;
            dismissSmsDialog();
            MessageManager.getInstance().showMessage(account,
                    SkinUtils.getText(account, StringIds.qihoo_accounts_toast_captcha_prompt));
            requestCaptcha();

        }
    };

    /**
     * Both outcomes release the captcha guard, so a later request can start.
     */
    private final ResultListener captchaListener = new ResultListener() {

        @Override
        public void onStatus(int errno) {
            requestingCaptcha = false;
            showErrorCode(errno);
        }

        @Override
        public void onResult(BinaryResult ret) {
            requestingCaptcha = false;
            showCaptcha(ret);
        }
    };

    private final AccountCallback loginListener = new AccountCallback() {

        @Override
        public void onStart() {
            loginInProgress = false;
            dismissLoadingDialog();
            requestCaptcha();
        }

        @Override
        public void onFailureDetail(int module, int code, String message, JSONObject info) {
            loginInProgress = false;
            dismissLoadingDialog();
            handleError(module, code, message, info);
        }
        
        @Override
        public void onError(int module, String message, JSONObject info) {
        }

        @Override
        public void onTokenInfo(TokenInfo info) {
            loginInProgress = false;
            // The masked full number replaces the uid before the token info goes to the dialog
            // handler.
            String maskPhone = PhoneNumberMasker.maskPhoneNumber(countryCode + phoneNumber);
            info.uid = maskPhone;
            // Created once and reused; the same handler also receives activity results in
            // onActivityResult.
            if (accountDialogHandler == null) {
                accountDialogHandler = new AccountDialogHandler(account, SmsPhoneLoginPresenter.this);
            }
            accountDialogHandler.handleResult(info);
        }

        @Override
        public void onCredentials(String pc, String tk) {
        }

        @Override
        public void onFinish() {
            loginInProgress = false;
            dismissLoadingDialog();
            requestCaptcha();
            MessageManager.getInstance().showMessage(account,
                    SkinUtils.getText(account, StringIds.qihoo_accounts_login_error_captcha));
        }
    };

    private final TimeoutDialog.OnDismissListener loadingDismissListener = new TimeoutDialog.OnDismissListener() {

        @Override
        public void onDismiss(Dialog dialog) {
            loginInProgress = false;
        }
    };

    private final void showErrorCode(int errno) {
        MessageManager.getInstance().showMessage(account,
                ErrorMessages.getErrorMessage(account, 10002, errno, ""));
    }

    /**
     * Decodes the bytes at full size as ARGB_8888 with density 240, and tapping the image asks for
     * a new captcha. decodeByteArray returns null for undecodable data, so setDensity then throws
     * and the catch clears captchaImage.
     */
    private final void showCaptcha(BinaryResult ret) {
        captchaImage = ret;
        byte[] buff = ret.data;
        try {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
            ops.inSampleSize = 1;
            Bitmap bm = BitmapFactory.decodeByteArray(buff, 0, buff.length, ops);
            bm.setDensity(240);
            view.showCaptcha(bm, new ActionCallback() {

                @Override
                public void call() {
                    requestCaptcha();
                }
            });
        } catch (Throwable t) {
            captchaImage = null;
        }
    }

    /**
     * The page result handler may consume the error code by returning true; otherwise the mapped
     * error message is shown.
     */
    private final void handleError(int module, int error, String msg, JSONObject errorInfo) {
        final PageResultHandler pr = pageResultHandler;
        if (pr != null) {
            if (pr.onResultCode(module, error, msg)) {
                return;
            }
        }
        MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, module, error, msg));
    }

    private void dismissLoadingDialog() {
        DialogUtils.dismissDialogSafely(account, loadingDialog);
    }

    private void dismissSmsDialog() {
        DialogUtils.dismissDialogSafely(account, smsLoadingDialog);
    }

    /**
     * At most one captcha request runs at a time, and none starts without an activity.
     */
    private final void requestCaptcha() {
        if (account == null) {
            return;
        }
        if (requestingCaptcha) {
            return;
        }
        requestingCaptcha = true;
        new CaptchaRequest(account, RequestConfig.getInstance(), captchaListener).request();
    }

    /**
     * Checks run in order: hide the keyboard, protocol consent, phone format, the captcha when one
     * is shown, then the SMS code. Any failure stops before a request is made.
     */
    private void login() {
        KeyboardUtils.hideKeyboard(account);
        if (view == null) {
            return;
        }
        if (loginInProgress) {
            return;
        }
        
        if (!view.isProtocolChecked()) {
            MessageManager.getInstance().showMessage(
                    account,
                    ErrorMessages.getErrorMessage(account, 10002,
                            201010, ""));
            return;
        }
        
        countryCode = view.getCountryCode();
        phoneNumber = view.getPhoneNumber();

        if (!ValidationUtils.isValidPhone(account, phoneNumber, phonePattern)) {
            return;
        }
        String sig = "";
        String scaptcha = "";
        if (captchaImage != null) {
            scaptcha = view.getCaptcha();
        }
        // The signature is sent only with non-empty captcha text; the validity check below rejects
        // a shown captcha left empty.
        if (captchaImage != null && !TextUtils.isEmpty(scaptcha)) {
            sig = captchaImage.name;
        }
        if (captchaImage != null && !CodeValidator.isImageCaptchaValid(account, scaptcha)) {
            return;
        }

        String ssmsCode = view.getSmsCode();
        if (!CodeValidator.isSmsCodeValid(account, ssmsCode)) {
            return;
        }
        // hideLoading sets loginInProgress and shows the loading dialog before the request starts;
        // the listener or the dialog's dismiss clears the flag.
        hideLoading();

        LoginRequest request = new LoginRequest(account, RequestConfig.getInstance(), loginListener);
        request.loginBySms(countryCode + phoneNumber,
                ssmsCode, sig, scaptcha, headIconSize, loginSecType, userInfoFields);
    }

    private void sendSmsCode() {
        KeyboardUtils.hideKeyboard(account);
        if (view == null) {
            return;
        }
        if (sendingSms) {
            return;
        }

        // This local variable holds the phone number and shadows the field, so the activity is
        // reached through this.account below.
        String account = view.getPhoneNumber();
        if (!ValidationUtils.isValidPhone(this.account, account, phonePattern)) {
            return;
        }

        String scaptcha = "";
        if (captchaImage != null) {
            scaptcha = view.getCaptcha();
        }
        String sig = "";
        if (captchaImage != null && !TextUtils.isEmpty(scaptcha)) {
            sig = captchaImage.name;
        }

        if (captchaImage != null && !CodeValidator.isImageCaptchaValid(this.account, scaptcha)) {
            return;
        }

        sendingSms = true;
        smsLoadingDialog = LoadingDialogManager.getInstance().showDialogWithCallback(this.account,
                5, smsDismissListener);
        // The sender is built once with the send listener and reused for later sends.
        if (sender == null) {
            SmsSender.Builder builder = new SmsSender.Builder(this.account);
            builder.setConfig(RequestConfig.getInstance());
            builder.setType("0");
            builder.setMode("0");
            builder.setListener(sendSmsListener);
            sender = builder.build();
        }
        // Example: sending to "+1" + "5550100" with no token uses the signature and captcha; after
        // success the token is stored, and the next send to "+15550100" uses it. Switching to
        // "+44" gives a new full number, so the token is reset.
        String fullNumber = view.getCountryCode() + account;
        if (!fullNumber.equals(lastFullNumber)) {
            lastFullNumber = fullNumber;
            smsToken = null;
        }
        
        if (smsToken != null) {
            sender.send(fullNumber, smsToken);
        } else {
            sender.send(fullNumber, sig, scaptcha);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing or wrongly typed callback object leaves no page handler, so errors and
            // results fall back to the default handling.
            pageResultHandler = (PageResultHandler) savedInstanceState
                    .getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            pageResultHandler = null;
        }
        
        // Empty or missing options fall back to defaults: no icon size, sec type "bool" and a
        // fixed field list.
        headIconSize = savedInstanceState.getString("user_head_icon_size");
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "";
        }
        loginSecType = savedInstanceState.getString("user_login_sec_type");
        if (TextUtils.isEmpty(loginSecType)) {
            loginSecType = "bool";
        }
        userInfoFields = savedInstanceState.getString("user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        supportOversea = savedInstanceState.getBoolean("support_oversea_type", false);
        view.showCountrySelectView(supportOversea);
        
        accountInfoStore = new AccountInfoStore(account);
        boolean showLastAccount = savedInstanceState.getBoolean("show_last_account");
        // The last number is restored only when the last session was saved as "SMS" by
        // onAccountChecked.
        if (showLastAccount) {
            SessionStore sessionStore = new SessionStore(account);
            if ("SMS".equals(sessionStore.load())) {
                ClientInfo clientInfo = accountInfoStore.load();
                ZoneItem country = clientInfo.getCountry();
                selectedZone = country;
                phonePattern = country.getPattern();
                countryCode = country.getZone();
                String phoneNumber = clientInfo.getPackageName();
                if (country != null && !TextUtils.isEmpty(phoneNumber)) {
                    view.setLastLoginPhoneNumber(country.getZone(), country.getState(), phoneNumber);
                }
            }
        }
        
        // Auto-login values override any restored country; any exception here is swallowed so page
        // setup still completes.
        try {
            String phoneNumber = savedInstanceState.getString("_quc_subpage_auto_login_account");
            ZoneItem country = savedInstanceState.getParcelable("_quc_subpage_auto_login_country");
            boolean autoLogin = savedInstanceState.getBoolean("_quc_subpage_auto_login");
            if (!TextUtils.isEmpty(phoneNumber)) {
                view.setPhoneNumber(phoneNumber);
            }
            if (country != null) {
                selectedZone = country;
                phonePattern = country.getPattern();
                countryCode = country.getZone();
                view.updateSelectedCountryInfo(country.getZone(), country.getState());
            }
            if (autoLogin && !TextUtils.isEmpty(phoneNumber)) {
                sendSmsCode();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 is the request code used by the country action in onStart. selectedZone is always
        // replaced, but the view and pattern are updated only when oversea numbers are supported.
        if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            selectedZone = data.getParcelableExtra("data");
            
            if (supportOversea) {
                view.updateSelectedCountryInfo(selectedZone.getZone(), selectedZone.getState());
                String pattern = selectedZone.getPattern();
                phonePattern = pattern;
            }
            
        } else {
            // Any other result goes to the dialog handler, if one exists yet.
            if (accountDialogHandler != null) {
                accountDialogHandler.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onError(int module, int err, String msg, JSONObject errorInfo) {
        // A shown captcha is refreshed before the error is reported.
        if (captchaImage != null) {
            requestCaptcha();
        }
        handleError(module, err, msg, errorInfo);
    }

    @Override
    public void onBindSuccess(TokenInfo tokenInfo) {
    }

    @Override
    public void hideLoading() {
        loginInProgress = true;
        loadingDialog = LoadingDialogManager.getInstance().showDialogWithCallback(this.account,
                1, loadingDismissListener);
    }

    @Override
    public void showLoading() {
        loginInProgress = false;
        dismissLoadingDialog();
    }

    /**
     * The saved number, zone and "SMS" marker are what onCreate restores when show_last_account is
     * set. The page handler may consume the result; otherwise the activity finishes with the token
     * info.
     */
    @Override
    public void onAccountChecked(TokenInfo tokenInfo) {
        if (accountInfoStore != null) {
            ClientInfo rec = new ClientInfo(view.getPhoneNumber(), selectedZone);
            accountInfoStore.save(rec);
        }
        SessionStore sessionStore = new SessionStore(account);
        sessionStore.save("SMS");
        dismissLoadingDialog();
        PageResultHandler ret = pageResultHandler;
        if (ret != null && ret.onPageResult(account, tokenInfo)) {
            return;
        }
        account.finishWithResult(tokenInfo);
    }

    @Override
    public void onDestroy() {
        DialogUtils.dismissDialog(smsLoadingDialog);
        DialogUtils.dismissDialog(loadingDialog);
        // The SMS observer is unregistered and the countdown timer cancelled along with the
        // dialogs.
        SmsCodeTimer.unregisterSmsObserver(account, smsCodeObserver);
        SmsCodeTimer.cancelTimer();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        view.setCountryAction(new ActionCallback() {
            @Override
            public void call() {
                // Opens country selection with request code 17, which onActivityResult checks.
                sendEventWithCode("qihoo_account_select_country", null, 17);
            }
        });
        view.setSendSmsListener(new ActionCallback() {
            @Override
            public void call() {
                sendSmsCode();
            }
        });
        view.setLoginListener(new ActionCallback() {
            @Override
            public void call() {
                login();
            }
        });
    }

    private void startSmsObserver() {
        // The previous observer is removed first, so only one fills codes into the view; the
        // 120-second resend countdown then starts.
        SmsCodeTimer.unregisterSmsObserver(account, smsCodeObserver);
        smsCodeObserver = SmsCodeTimer.registerSmsObserver(account, new SmsCodeObserver.SmsCodeListener() {
            @Override
            public void fillSmsCode(String code) {
                if (view != null) {
                    view.fillSmsCode(code);
                }
            }
        });
        view.showSendSmsCountDown120s();
    }
}

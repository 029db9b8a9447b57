/*
 * Drives the SMS-code verification and login step for a number and country code given in the page
 * arguments. Code sends go through one lazily built SmsSender. If an earlier send to the same
 * number produced a token, it resends with that token; otherwise it sends with the current image
 * captcha. Challenges and failures make refreshCaptcha fetch and show a new captcha image. Login
 * checks the protocol box, the number, any captcha and the SMS code before sending a LoginRequest.
 * A resulting token goes to an AccountDialogHandler created with this object as its
 * DialogListener. The flags sendingSms, verifying and loginInProgress each hold back a second
 * send, captcha fetch or login while one is running.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.request.api.CaptchaRequest;
import app.request.api.LoginRequest;
import app.request.api.SmsSender;
import app.callback.AccountCallback;
import app.callback.RequestListener;
import app.callback.ResultListener;
import app.model.BinaryResult;
import app.model.TokenInfo;
import app.request.RequestConfig;
import app.request.response.VerifyResponse;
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
import accounts.dialog.error.PhoneNumberMasker;
import accounts.dialog.error.SmsCodeObserver;
import accounts.dialog.error.SmsCodeTimer;
import accounts.dialog.error.ValidationUtils;
import account.ui.view.PhoneSmsView;
import ui.widget.TimeoutDialog;

import org.json.JSONObject;

public class SmsPhoneVerifyPersenter extends BasePresenter<PhoneSmsView> implements AccountDialogHandler.DialogListener {

    private SmsSender smsCodeRequest;
    private SmsCodeObserver smsCodeObserver;

    private TimeoutDialog sendDialog;
    private boolean sendingSms = false;
    /**
     * Set once a captcha image has been shown. While set, captcha text is required for sending and
     * login, and its name is sent as the captcha token. It is cleared after a successful send or
     * when the image cannot be decoded.
     */
    private BinaryResult captchaImage = null;
    /**
     * Blocks a second captcha fetch until captchaListener reports back.
     */
    private boolean verifying = false;
    /**
     * Token from the last successful send. sendSms reuses it for resends to the same number and
     * drops it when the number changes.
     */
    private String smsToken = null;

    private String mobile, countryCode;

    /**
     * Country code plus number of the last send. A change resets smsToken.
     */
    private String lastMobileKey = "";

    private boolean loginInProgress = false;
    private TimeoutDialog loginDialog = null;

    /**
     * Empty when the object is created and set to empty again in onCreate, so phone validation
     * always gets an empty pattern here.
     */
    private String countryCodeText = "";

    private PageResultHandler pageResultHandler;
    private AccountDialogHandler dialogHandler;

    private String headIconSize;
    private String loginSecType;
    private String userInfoFields;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Any exception, such as a failed cast, leaves this null. onAccountChecked then falls
            // back to finishing with the token.
            pageResultHandler = (PageResultHandler) savedInstanceState.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            pageResultHandler = null;
        }

        // Missing login options fall back to defaults: an empty icon size, "bool" and a fixed
        // field list. The login request always receives non-empty strings for the last two.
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

        mobile = savedInstanceState.getString("qihoo_account_verify_mobile");
        countryCode = savedInstanceState.getString("qihoo_account_verify_mobile_country_code");
        // Shows the full number, for example "+1" and "5550100" as "+15550100".
        view.setPhoneNumber(countryCode + mobile);

        // 自动发送
        try {
            String phone = savedInstanceState.getString("qihoo_account_verify_mobile");
            String country = savedInstanceState.getString("qihoo_account_verify_mobile_country_code");
            boolean hasZone = TextUtils.equals(country, "+86");
            countryCodeText = "";
            final ZoneItem selectedCountry = new ZoneItem("unknow", country, countryCodeText, "unknow");
            // The code is sent once on creation, but only when both the country code and the
            // number are present.
            if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(phone)) {
                sendSms();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        view.setSendSmsListener(new ActionCallback() {
            @Override
            public void call() {
                sendSms();
            }
        });

        view.setLoginListener(new ActionCallback() {
            @Override
            public void call() {
                verifyLogin();
            }
        });
    }

    /**
     * Dismissing the send dialog releases the flag, so the user can send again even without a
     * response.
     */
    private final TimeoutDialog.OnDismissListener sendDismissListener = new TimeoutDialog.OnDismissListener() {
        @Override
        public void onDismiss(Dialog dialog) {
            sendingSms = false;
            dialog.dismiss();
        }
    };

    /**
     * Closes only the send dialog. Each callback clears sendingSms itself.
     */
    private void dismissVerifying() {
        DialogUtils.dismissDialogSafely(account, sendDialog);
    }

    /**
     * Outcomes of a code send. Start and finish are treated as the server asking for a captcha, so
     * a new image is fetched along with a prompt.
     */
    private final RequestListener smsRequestListener = new RequestListener() {

        @Override
        public void onStart() {
            sendingSms = false;

            dismissVerifying();

            refreshCaptcha();
            MessageManager.getInstance().showMessage(account, SkinUtils.getText(account, StringIds.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onFailure(int type, int code, String message) {
            sendingSms = false;

            dismissVerifying();

            // Network errors keep the current captcha. Any other failure fetches a new one before
            // the message is shown.
            if (!ErrorMessages.isNetworkError(code)) {
                refreshCaptcha();
            }

            MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, type, code, message));
        }

        @Override
        public void onVerifyResponse(VerifyResponse info) {
            sendingSms = false;
            dismissVerifying();
            MessageManager.getInstance().showMessage(account, SkinUtils.getText(account, StringIds.qihoo_accounts_toast_sms_send_success));

            // The token allows resends without a captcha. Clearing captchaImage means neither send
            // nor login asks for captcha text afterwards.
            smsToken = info.verifyToken;
            captchaImage = null;
            showSendCountdown();
        }

        @Override
        public void onFinish() {
            sendingSms = false;

            dismissVerifying();

            MessageManager.getInstance().showMessage(account, SkinUtils.getText(account, StringIds.qihoo_accounts_toast_captcha_prompt));
            refreshCaptcha();
        }

    };

    /**
     * The old SMS observer is removed first so only one fills incoming codes into the view. The
     * 120-second countdown follows.
     */
    private void showSendCountdown() {
        SmsCodeTimer.unregisterSmsObserver(account, smsCodeObserver); // 取消监听
        smsCodeObserver = SmsCodeTimer.registerSmsObserver(account, new SmsCodeObserver.SmsCodeListener() {
            @Override
            public void fillSmsCode(String smsCode) {
                if (view != null) {
                    view.fillSmsCode(smsCode);
                }
            }
        });
        view.showSendSmsCountDown120s();
    }

    /**
     * Fetches a new captcha image unless the page has no activity or a fetch is already running.
     * The result arrives in captchaListener.
     */
    private final void refreshCaptcha() {

        if (account == null) {
            return;
        }

        final ResultListener l = captchaListener;

        if (verifying) {
            return;
        }

        verifying = true;

        // 将服务器返回的验证码字节流转化为图片并进行显示
        CaptchaRequest request = new CaptchaRequest(account, RequestConfig.getInstance(), l);
        request.request();
    }

    /**
     * Both outcomes release the verifying guard. Only a successful result shows an image.
     */
    private final ResultListener captchaListener = new ResultListener() {

        @Override
        public void onStatus(int stateCode) {
            verifying = false;
            showCaptchaError(stateCode);
        }

        @Override
        public void onResult(BinaryResult result) {
            verifying = false;
            showCaptcha(result);
        }

    };

    private final void showCaptchaError(int code) {
        // Status codes are shown through the same error-message lookup as other errors, using a
        // fixed type.
        MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, 10002, code, ""));
    }

    /**
     * Keeps the result before decoding. If decoding fails, decodeByteArray returns null, the
     * following call throws, and the catch clears captchaImage so the forms stop demanding captcha
     * text.
     */
    private final void showCaptcha(BinaryResult result) {
        captchaImage = result;
        byte[] bytes = result.data;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            // Marks the bitmap as high density, so it is scaled relative to that density when
            // drawn.
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH); // 计算显示的像素
            view.showCaptcha(bitmap, new ActionCallback() {
                @Override
                public void call() {
                    refreshCaptcha();
                }
            });
        } catch (Throwable t) {
            captchaImage = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only after the dialog handler has been created by a login result.
        if (dialogHandler != null) {
            dialogHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAccountChecked(final TokenInfo tokenInfo) {
        dismissSending();
        if (pageResultHandler == null || !pageResultHandler.onPageResult(account, tokenInfo)) {
            account.finishWithResult(tokenInfo);
        }
    }

    @Override
    public void onBindSuccess(TokenInfo tokenInfo) {
    }

    /**
     * Ends the login state by clearing loginInProgress and closing the login dialog.
     */
    @Override
    public void showLoading() {
        loginInProgress = false;
        dismissSending();
    }

    /**
     * Sets loginInProgress and opens the login dialog. verifyLogin calls this just before sending
     * the login request.
     */
    @Override
    public void hideLoading() {
        loginInProgress = true;
        loginDialog = LoadingDialogManager.getInstance().showDialogWithCallback(account, 1,
                loginDismissListener);
    }

    private void dismissSending() {
        DialogUtils.dismissDialogSafely(account, loginDialog);
    }

    @Override
    public void onError(int type, int code, String errorMessage, JSONObject errorData) {
        // A new captcha is fetched only if one was in use, since the old one may no longer be
        // valid.
        if (captchaImage != null) {
            refreshCaptcha();
        }
        handleError(type, code, errorMessage, errorData);
    }

    private final void handleError(int type, int code, String errorMessage, JSONObject errorData) {
        // A page-result handler returning true takes over the error, and no message is shown.
        if (pageResultHandler != null && pageResultHandler.onResultCode(type, code, errorMessage)) {
            return;
        }
        MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, type, code, errorMessage));
    }

    /**
     * Login outcomes. Start and finish both close the dialog, fetch a new captcha and prompt for
     * it, while a token is passed on for account checks.
     */
    private final AccountCallback loginCallback = new AccountCallback() {

        @Override
        public void onStart() {
            loginInProgress = false;
            dismissSending();
            refreshCaptcha();
        }

        @Override
        public void onTokenInfo(final TokenInfo tokenInfo) {
            loginInProgress = false;
            // The returned uid is replaced by the masked country code plus number.
            tokenInfo.uid = PhoneNumberMasker.maskPhoneNumber(countryCode + mobile);
            // The dialog handler is created on the first token and reused for later ones and for
            // activity results.
            if (dialogHandler == null) {
                dialogHandler = new AccountDialogHandler(account, SmsPhoneVerifyPersenter.this);
            }
            dialogHandler.handleResult(tokenInfo);
        }

        @Override
        public void onCredentials(String qid, String credential) {
        }

        @Override
        public void onFailureDetail(int type, int code, String errorMessage, JSONObject errorData) {
            loginInProgress = false;
            dismissSending();
            handleError(type, code, errorMessage, errorData);
        }

        @Override
        public void onError(int errorType, String errorDesc, JSONObject errorData) {
        }

        @Override
        public void onFinish() {
            loginInProgress = false;
            dismissSending();
            refreshCaptcha();
            MessageManager.getInstance().showMessage(account, SkinUtils.getText(account, StringIds.qihoo_accounts_login_error_captcha));
        }
    };

    /**
     * Returns silently while a login is running or the view is gone. Each failed check, whether
     * the protocol box, the number, the captcha or the SMS code, stops the login before any dialog
     * is shown.
     */
    private void verifyLogin() {
        KeyboardUtils.hideKeyboard(account);

        if (view == null) {
            return;
        }

        if (loginInProgress) {
            return;
        }

        if (!view.isProtocolChecked()) {
            MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, 10002, 201010, ""));
            return;
        }

        if (!ValidationUtils.isValidPhone(account, mobile, countryCodeText)) {
            return;
        }

        // With no captcha shown, both values are empty. With a captcha shown, the token is its
        // name only when text was typed, so empty text sends an empty token.
        final String captcha = captchaImage != null ? view.getCaptcha() : "";
        final String token = (captchaImage != null && !TextUtils.isEmpty(captcha)) ? captchaImage.name : "";

        if (captchaImage != null && !CodeValidator.isImageCaptchaValid(account, captcha)) {
            return;
        }

        String smsCode = view.getSmsCode();
        if (!CodeValidator.isSmsCodeValid(account, smsCode)) {
            return;
        }

        hideLoading();

        new LoginRequest(account, RequestConfig.getInstance(), loginCallback).loginBySms(countryCode + mobile, smsCode,
                token, captcha, headIconSize, loginSecType, userInfoFields);
    }

    /**
     * Uses the same guards and captcha rules as verifyLogin, but without the protocol and SMS-code
     * checks. Its loading dialog and flag are separate from login's.
     */
    private void sendSms() {
        KeyboardUtils.hideKeyboard(account);

        if (view == null) {
            return;
        }

        if (sendingSms) {
            return;
        }

        if (!ValidationUtils.isValidPhone(account, mobile, countryCodeText)) {
            return;
        }

        final String captcha = captchaImage != null ? view.getCaptcha() : "";
        final String token = (captchaImage != null && !TextUtils.isEmpty(captcha)) ? captchaImage.name : "";
        if (captchaImage != null && !CodeValidator.isImageCaptchaValid(account, captcha)) {
            return;
        }

        sendingSms = true;
        sendDialog = LoadingDialogManager.getInstance().showDialogWithCallback(account, 5,
                sendDismissListener);

        // 进行验证码交互 取得发送短信服务参数
        if (smsCodeRequest == null) {
            final SmsSender.Builder builder = new SmsSender.Builder(account);
            builder.setConfig(RequestConfig.getInstance());
            builder.setType("0");
            builder.setMode("0");
            builder.setListener(smsRequestListener);
            smsCodeRequest = builder.build();
        }

        String phone = countryCode + mobile;
        if (!phone.equals(lastMobileKey)) {
            lastMobileKey = phone;
            smsToken = null;
        }

        // A stored token for this number resends without a captcha. Otherwise the captcha token
        // and text are sent, and both may be empty.
        if (smsToken != null) {
            smsCodeRequest.send(phone, smsToken);
        } else {
            smsCodeRequest.send(phone, token, captcha); // 进行图形码的异步post请求 取得返回结果
        }
    }

    /**
     * Dismissing the login dialog only releases the login flag.
     */
    private final TimeoutDialog.OnDismissListener loginDismissListener = new TimeoutDialog.OnDismissListener() {

        @Override
        public void onDismiss(Dialog dialog) {
            loginInProgress = false;
        }
    };

    @Override
    public void onDestroy() {
        // Closes both dialogs, then stops SMS observation and the countdown timer so neither
        // outlives the page.
        DialogUtils.dismissDialog(sendDialog);
        DialogUtils.dismissDialog(loginDialog);
        SmsCodeTimer.unregisterSmsObserver(account, smsCodeObserver);
        SmsCodeTimer.cancelTimer();
        super.onDestroy();
    }
}

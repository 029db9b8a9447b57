/*
 * Runs a phone SMS-code screen. onCreate reads the number, country and tokens from the bundle and
 * starts a countdown and an SMS auto-fill observer. onStart wires the view's send and login
 * buttons. Send asks SmsSender for a new code. Login does one of two things: a plain SMS login
 * through LoginRequest, or, when the page was opened for completing user info, a
 * CommonAccount.oauthLogin request carrying the platform token. Both success paths hand a
 * TokenInfo to an AccountDialogHandler. The presenter is also that handler's DialogListener, and
 * its onAccountChecked stores account details and finishes. The flags sendingSms, verifying and
 * sending block repeat taps while a request and its loading dialog are active.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.request.api.DataRequest;
import app.request.api.SmsSender;
import app.request.api.LoginRequest;
import app.callback.AccountCallback;
import app.callback.RequestListener;
import app.callback.ResponseHandler;
import app.model.TokenInfo;
import app.request.RequestConfig;
import app.request.response.DataResponse;
import app.request.response.VerifyResponse;
import accounts.ui.resources.PageResultHandler;
import accounts.ui.resources.StringIds;
import login.userinfo.LoginTokenResult;
import ui.page.type.PageType;
import app.region.ZoneItem;
import ui.skin.SkinUtils;
import accounts.dialog.error.CodeValidator;
import accounts.dialog.error.CountryInfoStore;
import accounts.dialog.error.DialogUtils;
import accounts.dialog.error.ErrorMessages;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import app.net.util.NetworkUtil;
import accounts.dialog.error.PhoneNumberMasker;
import accounts.dialog.error.SmsCodeObserver;
import accounts.dialog.error.SmsCodeTimer;
import accounts.dialog.error.ValidationUtils;
import account.prefs.AccountInfoStore;
import account.prefs.ClientInfo;
import account.prefs.SessionStore;
import account.prefs.TokenStore;
import account.ui.view.SmsCodeView;
import ui.widget.TimeoutDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SmsVerifyPresenter extends BasePresenter<SmsCodeView> implements AccountDialogHandler.DialogListener {

    /**
     * Packs the four values every variant carries, under the keys onCreate reads. The captcha keys
     * stay absent, so onCreate falls back to "" for them. The platform name, access token and open
     * id are read as null.
     */
    public static Bundle buildArguments(PageType fromTag, ZoneItem country, String mobile, String vt) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.from_tag", fromTag);
        bundle.putParcelable("key.sms.country", country);
        bundle.putString("key.sms.mobile", mobile);
        bundle.putString("key.sms.vt", vt);
        return bundle;
    }

    /**
     * Adds the captcha pair. sendSmsCode uses it when no verify token is held, and verifySmsCode
     * always passes it to loginBySms.
     */
    public static Bundle buildArguments(PageType fromTag, ZoneItem country, String mobile, String vt, String captchaUc,
            String captchaSc) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.from_tag", fromTag);
        bundle.putParcelable("key.sms.country", country);
        bundle.putString("key.sms.mobile", mobile);
        bundle.putString("key.sms.vt", vt);
        bundle.putString("key.sms.captcha_uc", captchaUc);
        bundle.putString("key.sms.captcha_sc", captchaSc);
        return bundle;
    }

    // complete_user_info
    public static Bundle buildArguments(PageType fromTag, ZoneItem country, String mobile, String vt, String platformName,
            String accessToken, String openid) {
        // The platform name, access token and open id are only sent by submitLogin, which the
        // login button calls when fromTag is COMPLETE_INFO.
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.from_tag", fromTag);
        bundle.putParcelable("key.sms.country", country);
        bundle.putString("key.sms.mobile", mobile);
        bundle.putString("key.sms.vt", vt);
        bundle.putString("key.complete.user_info.platform_name", platformName);
        bundle.putString("key.complete.user_info.access_token", accessToken);
        bundle.putString("key.complete.user_info.open_id", openid);
        return bundle;
    }

    // complete_user_info
    public static Bundle buildArguments(PageType fromTag, ZoneItem country, String mobile, String vt, String captchaUc,
            String captchaSc, String platformName, String accessToken, String openid) {
        // Combines the captcha pair with the complete-info fields. The two groups use separate
        // keys, so neither overwrites the other.
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.from_tag", fromTag);
        bundle.putParcelable("key.sms.country", country);
        bundle.putString("key.sms.mobile", mobile);
        bundle.putString("key.sms.vt", vt);
        bundle.putString("key.sms.captcha_uc", captchaUc);
        bundle.putString("key.sms.captcha_sc", captchaSc);

        bundle.putString("key.complete.user_info.platform_name", platformName);
        bundle.putString("key.complete.user_info.access_token", accessToken);
        bundle.putString("key.complete.user_info.open_id", openid);
        return bundle;
    }

    /**
     * Holds the same bundle passed to onCreate. resultHandler, the SMS fields and the head-size
     * and fields settings all come from it.
     */
    private Bundle arguments;

    /**
     * Guards sendSmsCode. It is set before the request and cleared by every captchaSendCallback
     * branch and by dismissal of the send dialog.
     */
    private boolean sendingSms = false;
    /**
     * Starts as the bundle's "key.sms.vt" and is replaced by each successful send. While it is
     * non-empty, sendSmsCode sends with it instead of the captcha pair.
     */
    private String verifyToken = null;
    /**
     * Guards verifySmsCode. hideLoading sets it; showLoading, verifyDismissListener and every
     * verifyCallback branch except onCredentials and onError clear it.
     */
    private boolean verifying = false;
    private TimeoutDialog sendCodeTask;
    /**
     * Holds the loading dialog for either login path, since beginSending also stores its dialog
     * here. cancelVerifyTask therefore closes whichever is showing.
     */
    private TimeoutDialog verifyTask = null;
    /**
     * Holds the country's phone pattern, used to validate the number before sending or verifying.
     * It stays "" if reading the arguments throws before it is set.
     */
    private String mobilePattern = "";

    private PageResultHandler resultHandler;
    private ZoneItem country;
    private String headIconSize;
    private String loginSecType;
    private String userInfoFields;
    private AccountInfoStore accountCache;
    private AccountDialogHandler loginHelper;
    /**
     * Snapshot of mobile taken when the oauth request starts. loginCallback uses it to choose the
     * uid it reports.
     */
    private String lastMobile;
    /**
     * onCreate overwrites this with the bundle value, which is null when the key is absent. In
     * that case the login button goes to verifySmsCode, because COMPLETE_INFO == null is false.
     */
    private PageType fromTag = PageType.LOGIN;
    private String mobile = "";
    private String captchaUc = "";
    private String captchaSc = "";
    private String platformName = "";
    private String accessToken = "";
    private String openId = "";
    /**
     * Joined directly in front of mobile, with no separator, in every number sent to the server
     * and in the masked uid.
     */
    private String countryCode = "";
    /**
     * Kept so startSmsCountDown can unregister the previous observer before registering a new one,
     * and so onDestroy can unregister it.
     */
    private SmsCodeObserver smsCodeListener;
    /**
     * Built on the first send and reused afterwards, so the same listener answers every later
     * send.
     */
    private SmsSender captchaHelper;

    /**
     * Dismissing the send dialog clears sendingSms, so the user can tap send again even if no
     * callback arrives.
     */
    private final TimeoutDialog.OnDismissListener captchaDismissListener = new TimeoutDialog.OnDismissListener() {

        @Override
        public void onDismiss(Dialog task) {
            sendingSms = false;
            task.dismiss();
        }
    };
    /**
     * Every branch clears sendingSms and closes the send dialog before showing a message. Only
     * onVerifyResponse stores a new token and restarts the countdown.
     */
    private final RequestListener captchaSendCallback = new RequestListener() {

        @Override
        public void onStart() {
            sendingSms = false;
            cancelSendTask();
            MessageManager.getInstance().showMessage(account, SkinUtils.getText(account, StringIds.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onVerifyResponse(VerifyResponse resp) {
            sendingSms = false;
            cancelSendTask();
            MessageManager.getInstance().showMessage(account, SkinUtils.getText(account, StringIds.qihoo_accounts_toast_sms_send_success));
            verifyToken = resp.verifyToken;
            startSmsCountDown();
        }

        @Override
        public void onFinish() {
            sendingSms = false;
            cancelSendTask();
            MessageManager.getInstance().showMessage(account, SkinUtils.getText(account, StringIds.qihoo_accounts_toast_captcha_prompt));
        }

        @Override
        public void onFailure(int type, int errno, String error) {
            sendingSms = false;
            cancelSendTask();
            MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, type, errno, error));
        }
    };

    /**
     * Clears only the flag. Unlike captchaDismissListener, it does not call dismiss on the dialog.
     */
    private final TimeoutDialog.OnDismissListener verifyDismissListener = new TimeoutDialog.OnDismissListener() {

        @Override
        public void onDismiss(Dialog task) {
            verifying = false;
        }
    };
    /**
     * Used for the oauth-login dialog, so dismissing it reopens submitLogin to taps.
     */
    private final TimeoutDialog.OnDismissListener sendingDismissListener = new TimeoutDialog.OnDismissListener() {

        @Override
        public void onDismiss(Dialog task) {
            task.dismiss();
            sending = false;
        }
    };

    /**
     * Answers loginBySms from verifySmsCode. A token result goes on to loginHelper; failures clear
     * the code field and go through handleError.
     */
    private final AccountCallback verifyCallback = new AccountCallback() {

        @Override
        public void onStart() {
            verifying = false;
            cancelVerifyTask();

            MessageManager.getInstance().showMessage(account, SkinUtils.getText(account, StringIds.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onTokenInfo(TokenInfo info) {
            verifying = false;
            // The uid becomes the masked country code plus mobile. This local variable shadows the
            // account field, which is why the helper below is built with
            // SmsVerifyPresenter.this.account.
            String account = PhoneNumberMasker.maskPhoneNumber(countryCode + mobile);
            info.uid = account;
            // Created on first success and shared with loginCallback. onActivityResult forwards to
            // it once it exists.
            if (loginHelper == null) {
                loginHelper = new AccountDialogHandler(SmsVerifyPresenter.this.account, SmsVerifyPresenter.this);
            }
            loginHelper.handleResult(info);
        }

        @Override
        public void onFinish() {
            verifying = false;
            cancelVerifyTask();
            MessageManager.getInstance().showMessage(account, SkinUtils.getText(account, StringIds.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onCredentials(String name, String password) {
        }

        @Override
        public void onFailureDetail(int type, int errno, String error, JSONObject data) {
            verifying = false;

            // Clears the entered code so the user must type or receive it again after a failed
            // check.
            view.fillSmsCode("");
            cancelVerifyTask();
            handleError(type, errno, error, data);
        }

        @Override
        public void onError(int errno, String error, JSONObject data) {
        }
    };

    /**
     * Answers the oauthLogin request from submitLogin. onResponse treats every call as an error
     * and shows it through handleError.
     */
    private final ResponseHandler loginCallback = new ResponseHandler() {

        @Override
        public void onResponse(int type, int errno, String error, DataResponse response) {
            sending = false;

            view.fillSmsCode("");
            cancelVerifyTask();
            handleError(type, errno, error, null);
        }

        @Override
        public void onData(DataResponse resp) {
            sending = false;

            // The cast holds because the parser in requestOauthLogin only returns LoginTokenResult
            // or null.
            LoginTokenResult result = (LoginTokenResult)resp;
            result.getAccessToken();

            TokenInfo info = result.getUserInfo();
            String mobile = PhoneNumberMasker.maskPhoneNumber(countryCode + lastMobile);
            // Example: with lastMobile empty and nickname "" the uid becomes the username. With
            // nickname set, it becomes the nickname. With lastMobile set, it becomes the masked
            // country code plus number.
            info.uid = (TextUtils.isEmpty(SmsVerifyPresenter.this.lastMobile)) ? (TextUtils
                    .isEmpty(info.nickname) ? info.username : info.nickname) : mobile;
            info.platform = platformName;
            new SessionStore(account).save(platformName);

            if (loginHelper == null) {
                loginHelper = new AccountDialogHandler(SmsVerifyPresenter.this.account, SmsVerifyPresenter.this);
            }
            loginHelper.handleResult(info);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded only after a helper exists, that is, after at least one login reached
        // handleResult.
        if (loginHelper != null) {
            loginHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // arguments and savedInstanceState are the same bundle, so every later read comes from the
        // page's arguments.
        arguments = savedInstanceState;
        try {
            // A missing or wrong-typed entry throws, or yields null, and leaves resultHandler
            // null, so handleError and onAccountChecked fall back to their default behaviour.
            resultHandler = (PageResultHandler) savedInstanceState.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            resultHandler = null;
        }

        // If anything in this block throws, every later assignment in it is skipped. Those fields
        // keep their initial values: "" for the strings and LOGIN for fromTag.
        try {
            fromTag = (PageType) arguments.getSerializable("key.from_tag");
            mobile = arguments.getString("key.sms.mobile");
            captchaUc = arguments.getString("key.sms.captcha_uc", "");
            captchaSc = arguments.getString("key.sms.captcha_sc", "");
            verifyToken = arguments.getString("key.sms.vt");

            // Complete Info
            platformName = arguments.getString("key.complete.user_info.platform_name");
            accessToken = arguments.getString("key.complete.user_info.access_token");
            openId = arguments.getString("key.complete.user_info.open_id");

            country = (ZoneItem) arguments.getParcelable("key.sms.country");
            if (country == null) {
                // Falls back to the default country when none was passed, so countryCode and
                // mobilePattern are still filled.
                country = CountryInfoStore.getDefaultCountry(this.account);
            }
            countryCode = country.getZone();
            mobilePattern = country.getPattern();
        } catch (Exception e) {
        }

        // Missing settings get defaults: an empty head size, "bool" for the security type and a
        // fixed list of profile fields.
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

        accountCache = new AccountInfoStore(account);

        // The countdown and the SMS auto-fill observer start as soon as the page is created,
        // before any send tap.
        view.showSendSmsCountDown120s();
        startSmsCountDown();
    }

    @Override
    public void onBindSuccess(TokenInfo info) {
    }

    @Override
    public void onDestroy() {
        // Closes both dialogs and removes the SMS observer and timer before the base teardown, so
        // no callback reaches a dead view.
        DialogUtils.dismissDialog(sendCodeTask);
        DialogUtils.dismissDialog(verifyTask);
        SmsCodeTimer.unregisterSmsObserver(account, smsCodeListener);
        SmsCodeTimer.cancelTimer();
        super.onDestroy();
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
        view.setLoginListener(new ActionCallback() {

            @Override
            public void call() {
                // Complete-info pages log in with the platform token plus the SMS code. All other
                // pages verify the SMS code directly.
                if (PageType.COMPLETE_INFO == fromTag) {
                    submitLogin("0");
                } else {
                    verifySmsCode();
                }
            }
        });
    }

    /**
     * skipFill "0" requires a valid phone and code and adds them to the request. Any other value
     * posts only the platform fields. This class only passes "0".
     */
    private void submitLogin(String skipFill) {
        NetworkUtil.isNetworkAvailable(account);
        if (view == null) {
            return;
        }
        // A pending oauth request blocks repeat taps until loginCallback or the dialog's dismissal
        // clears sending.
        if (sending) {
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("platform", platformName);
        param.put("skip_fill", skipFill);
        param.put("access_token", accessToken);
        param.put("openid", openId);
        param.put("head_type", headIconSize);
        param.put("fields", userInfoFields);

        if (skipFill.equals("0")) {
            if (!ValidationUtils.isValidPhone(account, mobile, country.getPattern())) {
                return;
            }
            String code = view.getSmsCode();

            if (!CodeValidator.isSmsCodeValid(account, code)) {
                return;
            }
            param.put("mobile", countryCode + mobile);
            param.put("smscode", code);
            // The verify token is attached only when it is non-empty.
            if (!TextUtils.isEmpty(verifyToken)) {
                param.put("", verifyToken);
            }
        }
        // sending is set and the dialog shown before the request, so a second tap returns early.
        beginSending();
        requestOauthLogin(param);
    }

    /**
     * Stores its dialog in verifyTask, so the cancelVerifyTask call in loginCallback's error path
     * closes it.
     */
    public void beginSending() {
        sending = true;
        verifyTask = LoadingDialogManager.getInstance().showDialogWithCallback(account, 9, sendingDismissListener);
    }

    /**
     * 登录请求
     */
    private void requestOauthLogin(Map<String, String> param) {
        DataRequest apiRequest = new DataRequest(account, RequestConfig.getInstance(), loginCallback);
        lastMobile = mobile;
        apiRequest.request("CommonAccount.oauthLogin", param, null, null, new DataRequest.ResponseParser() {

            @Override
            public DataResponse parse(String response) {
                // Returns null when the body does not parse as a LoginTokenResult.
                LoginTokenResult result = new LoginTokenResult();
                if (result.parse(response)) {
                    return result;
                }
                return null;
            }
        });
    }

    /**
     * resultHandler gets the first chance. A true return suppresses the default error message.
     * data is not used.
     */
    private final void handleError(int type, int errno, String error, JSONObject data) {
        if (resultHandler != null) {
            if (resultHandler.onResultCode(type, errno, error)) {
                return;
            }
        }
        MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, type, errno, error));
    }

    @Override
    public void onError(int type, int errno, String error, JSONObject data) {
        handleError(type, errno, error, data);
    }

    /**
     * Sets verifying and shows the verify loading dialog. verifySmsCode calls it just before the
     * request.
     */
    @Override
    public void hideLoading() {
        verifying = true;
        verifyTask = LoadingDialogManager.getInstance().showDialogWithCallback(account, 1, verifyDismissListener);
    }

    /**
     * Clears verifying and closes the verify dialog.
     */
    @Override
    public void showLoading() {
        verifying = false;
        cancelVerifyTask();
    }

    /**
     * Saves the mobile with its country, the platform name and, if non-empty, the country code.
     * resultHandler may then consume the result; otherwise the page finishes with info.
     */
    @Override
    public void onAccountChecked(TokenInfo info) {
        if (accountCache != null) {
            accountCache.save(new ClientInfo(mobile, country));
        }

        new SessionStore(account).save(platformName);
        if (!TextUtils.isEmpty(countryCode)) {
            new TokenStore(account).save(countryCode);
        }
        cancelVerifyTask();

        if (resultHandler != null) {
            if (resultHandler.onPageResult(account, info)) {
                return;
            }
        }

        account.finishWithResult(info);
    }

    private void cancelVerifyTask() {
        DialogUtils.dismissDialogSafely(account, verifyTask);
    }

    private void cancelSendTask() {
        DialogUtils.dismissDialogSafely(account, sendCodeTask);
    }

    /**
     * Checks run in order: view, the pending flag, the phone pattern, then the code. Only after
     * all pass are the flag and dialog set and the request sent.
     */
    private void verifySmsCode() {
        NetworkUtil.isNetworkAvailable(account);
        if (view == null) {
            return;
        }
        if (verifying) {
            return;
        }
        if (!ValidationUtils.isValidPhone(account, mobile, mobilePattern)) {
            return;
        }

        String code = view.getSmsCode();

        if (!CodeValidator.isSmsCodeValid(account, code)) {
            return;
        }
        hideLoading();

        LoginRequest req = new LoginRequest(account, RequestConfig.getInstance(), verifyCallback);
        req.loginBySms(countryCode + mobile, code, captchaSc, captchaUc, headIconSize, loginSecType, userInfoFields);
    }

    /**
     * Skips when a send is pending or the number fails the country pattern. Otherwise it shows the
     * send dialog and sends.
     */
    private void sendSmsCode() {
        NetworkUtil.isNetworkAvailable(account);
        if (view == null) {
            return;
        }
        if (sendingSms) {
            return;
        }
        if (!ValidationUtils.isValidPhone(account, mobile, mobilePattern)) {
            return;
        }
        sendingSms = true;
        sendCodeTask = LoadingDialogManager.getInstance().showDialogWithCallback(account, 5, captchaDismissListener);
        if (captchaHelper == null) {
            SmsSender.Builder builder = new SmsSender.Builder(account);
            builder.setConfig(RequestConfig.getInstance());
            builder.setType("0");
            builder.setMode("0");
            builder.setListener(captchaSendCallback);
            captchaHelper = builder.build();
        }
        String zoneCode = countryCode + mobile;
        // Example: with a token from the bundle or a prior send, only the number and token go out.
        // With an empty token, the captcha pair is sent instead.
        if (!TextUtils.isEmpty(verifyToken))
            captchaHelper.send(zoneCode, verifyToken);
        else
            captchaHelper.send(zoneCode, captchaSc, captchaUc);
    }

    /**
     * Unregisters any earlier observer first, so repeated sends don't stack observers. On the
     * first call the listener is still null.
     */
    private void startSmsCountDown() {
        SmsCodeTimer.unregisterSmsObserver(account, smsCodeListener);
        smsCodeListener = SmsCodeTimer.registerSmsObserver(account, new SmsCodeObserver.SmsCodeListener() {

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
     * Guards submitLogin. beginSending sets it; loginCallback and sendingDismissListener clear it.
     */
    private boolean sending;
}

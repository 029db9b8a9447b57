/*
 * Drives a phone-number password reset screen: it reads options from the launch Bundle, wires the
 * view's actions, and runs two network chains. Sending an SMS code first checks the account, then
 * asks an SmsSender for a code, fetching an image captcha after every sender outcome except
 * success and network failures, and reusing a verify token while the account stays the same.
 * Resetting pre-checks the phone and new password, then posts the MD5 of the password with the SMS
 * code, builds a TokenInfo from the reply, stores the login type and phone, and finishes with it.
 * The sendingSms, resetting and captchaLoading flags block repeat taps while a request is in
 * flight, and the loading dialogs clear the first two when dismissed.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.request.api.DataRequest;
import app.request.api.CaptchaRequest;
import app.request.api.PreCheckRequest;
import app.request.api.SmsSender;
import app.callback.RequestListener;
import app.callback.ResponseHandler;
import app.callback.ResultListener;
import app.callback.StatusCallback;
import app.model.BinaryResult;
import app.model.TokenInfo;
import app.request.RequestConfig;
import app.request.response.DataResponse;
import app.request.response.UserInfoResponse;
import app.request.response.VerifyResponse;
import accounts.ui.resources.PageResultHandler;
import accounts.ui.resources.StringIds;
import app.region.ZoneItem;
import ui.skin.SkinUtils;
import accounts.dialog.error.CodeValidator;
import accounts.dialog.error.DialogUtils;
import accounts.dialog.error.ErrorDialogs;
import accounts.dialog.error.ErrorMessages;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import accounts.dialog.error.PasswordValidator;
import accounts.dialog.error.PhoneNumberMasker;
import accounts.dialog.error.SmsCodeObserver;
import accounts.dialog.error.SmsCodeTimer;
import accounts.dialog.error.ValidationUtils;
import account.prefs.AccountInfoStore;
import account.prefs.ClientInfo;
import account.prefs.SessionStore;
import account.prefs.TokenStore;
import account.ui.view.PhoneResetPasswordView;
import ui.widget.TimeoutDialog;
import app.crypto.Md5Util;

import java.util.HashMap;

import org.json.JSONObject;

public class FindPwdPresenter extends BasePresenter<PhoneResetPasswordView> {
    private PageResultHandler callbackListener;
    private String headIconSize;
    private String userInfoFields;
    private AccountInfoStore phoneDataStore;
    private TokenStore countryCache;
    private ZoneItem selectedCountry;
    private boolean supportOverseaType;
    private Bundle extras;

    private SmsSender smsSender;
    /**
     * Non-null while an image captcha is loaded and must be entered; set in setAccount, cleared
     * after a successful SMS send or a failed image decode.
     */
    private BinaryResult captcha = null;
    private boolean captchaLoading = false;
    private boolean sendingSms = false;
    private TimeoutDialog smsSendDialog;
    private SmsCodeObserver smsCodeListener;
    private String autoLogin = "1";
    private String accountType = "user";
    private boolean resetting = false;
    private TimeoutDialog pendingDialog;
    private TimeoutDialog resetDialog;
    private String countryCode;
    private String phoneNumber;

    /**
     * Verify token from the last successful SMS send; it is reused only while the account matches
     * lastAccount.
     */
    private String smsCodeToken = null;
    private String lastAccount = "";
    /**
     * Pattern handed to phone validation; it stays empty until a country is restored or picked.
     */
    private String selectedRegion = "";

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);

        extras = args;
        // Any failure reading or casting the listener leaves it null, and goToNext then finishes
        // the host directly.
        try {
            callbackListener = (PageResultHandler) args.getSerializable("qihoo_account_callback_listener");
        } catch (Exception e) {
            callbackListener = null;
        }
        args.getString("default_phone_number");
        headIconSize = args.getString("user_head_icon_size");
        headIconSize = TextUtils.isEmpty(headIconSize) ? "" : headIconSize;

        userInfoFields = args.getString("user_info_fields");
        // Without a caller-supplied field list, this default set of user fields is requested in
        // the reset call.
        userInfoFields = TextUtils.isEmpty(userInfoFields) ? "qid,username,nickname,loginemail,head_pic,mobile"
                : userInfoFields;

        phoneDataStore = new AccountInfoStore(account);
        countryCache = new TokenStore(account);
        supportOverseaType = args.getBoolean("support_oversea_type", false);
        view.showCountrySelectView(supportOverseaType);

        // A country saved earlier preselects the region, so phone validation uses its pattern from
        // the start.
        if (!TextUtils.isEmpty(countryCache.load())) {
            selectedCountry = new ZoneItem("", countryCache.load(), "", "");
            view.updateSelectedCountryInfo(selectedCountry.getZone(), selectedCountry.getState());
            selectedRegion = selectedCountry.getPattern();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        view.setSendSmsListener(new ActionCallback() {
            @Override
            public void call() {
                onSendSmsClick();
            }
        });
        view.setResetPasswordListener(new ActionCallback() {
            @Override
            public void call() {
                onResetPasswordClick();
            }
        });
        view.setCountryAction(new ActionCallback() {
            @Override
            public void call() {
                // Request code 17 is the one onActivityResult accepts when reading the picked
                // country.
                sendEventWithCode("qihoo_account_select_country", null, 17);
            }
        });
        view.setOtherWaysAction(new ActionCallback() {
            @Override
            public void call() {
                onOtherWaysClick();
            }
        });

    }

    @Override
    public void onDestroy() {
        DialogUtils.dismissDialog(smsSendDialog);
        DialogUtils.dismissDialog(pendingDialog);
        DialogUtils.dismissDialog(resetDialog);
        // The SMS observer is unregistered and the countdown stopped, so neither can reach the
        // view after destroy.
        SmsCodeTimer.unregisterSmsObserver(account, smsCodeListener);
        SmsCodeTimer.cancelTimer();
        super.onDestroy();
    }

    /**
     * 发送短信验证码事件.
     */
    private void onSendSmsClick() {
        ErrorDialogs.dismissAll(account);
        // The flag stays set until the account check answers, an SMS callback arrives, or the
        // loading dialog is dismissed.
        if (sendingSms) {
            return;
        }
        String phone = view.getPhoneNumber();
        if (!ValidationUtils.isValidPhone(account, phone, selectedRegion)) {
            return;
        }
        String captchaChallenge = "";
        // The captcha field is read and validated only when a captcha image has been loaded.
        if (captcha != null) {
            captchaChallenge = view.getCaptcha();
        }
        if (captcha != null && !CodeValidator.isImageCaptchaValid(account, captchaChallenge)) {
            return;
        }
        sendingSms = true;
        smsSendDialog = LoadingDialogManager.getInstance().showDialogWithCallback(account, 5,
                sendSmsDialogListener);

        // The check uses the full account, country code plus phone; only on success does
        // sendSmsCode run.
        checkAccount(view.getCountryCode() + phone);
    }

    /**
     * Clearing the flag on dismiss lets the user tap again after the dialog times out or is
     * cancelled, even if the request is still pending.
     */
    private final TimeoutDialog.OnDismissListener sendSmsDialogListener = new TimeoutDialog.OnDismissListener() {
        @Override
        public void onDismiss(Dialog d) {
            sendingSms = false;
            d.dismiss();
        }

    };

    /**
     * 检查账号.
     *
     * @param account 登陆账号
     */
    private void checkAccount(final String account) {
        // The parameter shadows the host field, so the host is reached as this.account, while
        // account inside the callbacks is the full phone string.
        new DataRequest(this.account, RequestConfig.getInstance(), new ResponseHandler() {
            @Override
            public void onResponse(final int requestId, final int errNo, final String errTip,
                    final DataResponse data) {

                sendingSms = false;
                dismissSmsDialog();
                // For error 1040503 the errdetail title and jump target go into the shared extras
                // and a web-view page opens; any other error is shown as a message.
                if (errNo == 1040503) {
                    ErrorDetailResponse resp = (ErrorDetailResponse) data;
                    extras.putString("title", resp.errorDetail2.title);
                    extras.putString("url", resp.errorDetail2.jumpTo);
                    sendEvent("qihoo_account_web_view", extras);
                } else {
                    showErrorMessage(requestId, errNo, errTip);
                }
            }

            @Override
            public void onData(final DataResponse response) {
                sendSmsCode(account);
            }
        }).request("UserIntf.checkAccount", new HashMap<String, String>() {
            {
                put("account", account.trim());
            }
        }, null, null, new DataRequest.ResponseParser() {
            @Override
            public DataResponse parse(String jsonString) {
                ErrorDetailResponse resp = new ErrorDetailResponse();
                resp.parse(jsonString);
                return resp;
            }
        });
    }


    //获取错误详情
    class ErrorDetailResponse extends DataResponse {

        ErrorDetail errorDetail2;

        @Override
        public void parseJson(JSONObject json) {
            super.parseJson(json);
            errorDetail2 = new ErrorDetail();
            errorDetail2.parse(json.optJSONObject("errdetail"));
        }
    }

    //获取错误详情
    class ErrorDetail {

        private String jumpTo;
        private String title;

        public void parse(JSONObject json) {
            // A reply without errdetail leaves both title and jumpTo null.
            if (json == null) {
                return;
            }
            jumpTo = json.optString("jump_to");
            title = json.optString("title");
        }
    }
    /**
     * 修改密码事件.
     */
    private void onResetPasswordClick() {
        ErrorDialogs.dismissAll(account);
        if (view == null) {
            return;
        }
        if (resetting) {
            return;
        }
        // Country code and phone are kept in fields because findPassword and handleResponse read
        // them after the asynchronous pre-check.
        countryCode = view.getCountryCode();
        phoneNumber = view.getPhoneNumber();
        if (!ValidationUtils.isValidPhone(account, phoneNumber, selectedRegion)) {
            return;
        }
        // The captcha is checked only when the view shows the captcha box and an image has been
        // loaded.
        if (view.isCaptchaVisiable()) {
            String captchaChallenge = "";
            if (captcha != null) {
                captchaChallenge = view.getCaptcha();
            }
            if (captcha != null && !CodeValidator.isImageCaptchaValid(account, captchaChallenge)) {
                return;
            }
        }
        final String smsCode = view.getSmsCode();
        if (!CodeValidator.isSmsCodeValid(account, smsCode)) {
            return;
        }

        final String newPassword = view.getNewPassword();
        if (!PasswordValidator.validatePassword(account, newPassword)) {
            return;
        }

        // Set before the dialog opens; cleared by either failure path, the reset callback or the
        // dialog's dismiss.
        resetting = true;
        pendingDialog = LoadingDialogManager.getInstance().showDialogWithCallback(account, 5,
                resetDialogListener);

        // The pre-check runs on the phone and new password first; failure shows a message, success
        // continues into findPassword.
        PreCheckRequest rr = new PreCheckRequest(account, RequestConfig.getInstance(), new StatusCallback() {
            @Override
            public void onFailure(final int requestId, final int errNo, final String errTip) {
                resetting = false;
                dismissResetDialog();
                MessageManager.getInstance().showMessage(account,
                        ErrorMessages.getErrorMessage(account, requestId, errNo, errTip));
            }

            @Override
            public void onSuccess() {
                findPassword(newPassword, smsCode);
            }
        });

        rr.execute(phoneNumber, newPassword);
    }

    private void findPassword(final String newPassword, final String smsCode) {
        String urlStr = "CommonAccount.findAccountPwd";
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                // The account is the country code plus phone captured at the click, not the view's
                // current text.
                put("account", countryCode + phoneNumber);
                put("smscode", smsCode);
                put("", Md5Util.md5(newPassword));
                // autoLogin and accountType keep their initial values, "1" and "user", as nothing
                // here changes them.
                put("autoLogin", autoLogin);
                put("head_type", headIconSize);
                put("fields", userInfoFields);
            }
        };

        new DataRequest(account, RequestConfig.getInstance(), resetCallback)
                .request(urlStr, params, null, null, null, accountType);
    }

    private final ResponseHandler resetCallback = new ResponseHandler() {

        @Override
        public void onResponse(int status, int error, String message, DataResponse response) {
            // Both outcomes clear the flag and close the dialog before doing anything else, so the
            // button is usable again.
            resetting = false;
            dismissResetDialog();
            showError(status, error, message);
        }

        @Override
        public void onData(DataResponse response) {
            resetting = false;
            dismissResetDialog();

            handleResponse(response);
        }

    };

    private final void handleResponse(DataResponse response) {
        String account = countryCode + phoneNumber;
        final TokenInfo session = buildSession(account, response);
        goToNext(session);
    }

    private final TokenInfo buildSession(String account, DataResponse response) {
        // Without JSON data the host goes back and null is returned, which makes goToNext do
        // nothing.
        if (response.getJsonData() == null) {
            this.account.back();
            return null;
        }
        final UserInfoResponse uiRes = new UserInfoResponse("user");

        // The user info is filled from the raw JSON and then from the response headers before
        // conversion.
        uiRes.parse(response.getRawJson());
        uiRes.fillFromParams(response.getHeaders());

        // The masked phone becomes the account name in the TokenInfo.
        String actName = PhoneNumberMasker.maskPhoneNumber(account);
        TokenInfo info = uiRes.toTokenInfo(actName);

        return info;
    }

    public final void dismissResetDialog() {
        DialogUtils.dismissDialogSafely(account, pendingDialog);
    }

    private final TimeoutDialog.OnDismissListener resetDialogListener = new TimeoutDialog.OnDismissListener() {
        @Override
        public void onDismiss(Dialog d) {
            d.dismiss();
            resetting = false;
        }

    };

    private void goToNext(final TokenInfo info) {
        if (info == null) {
            return;
        }
        // The login type saved depends on the view's current country code: "+86" stores one label,
        // any other code stores "PhonePwd".
        if (view.getCountryCode().equals("+86")) {
            new SessionStore(account).save("default_360");
        } else {
            new SessionStore(account).save("PhonePwd");
        }

        if (phoneDataStore != null) {
            phoneDataStore.save(new ClientInfo(view.getPhoneNumber(), selectedCountry));
        }

        // The caller's listener is given the result first; the host finishes with it only if there
        // is no listener or the listener returns false.
        if (callbackListener == null || !callbackListener.onPageResult(account, info)) {
            account.finishWithResult(info);
        }
    }

    private final void showError(int status, int error, String message) {
        MessageManager.getInstance().showMessage(account,
                ErrorMessages.getErrorMessage(account, status, error, message));
    }


    /**
     * 向服务器发送请求.
     * @param account
     *            帐号
     */
    private void sendSmsCode(final String account) {
        String captchaName = "";
        String captchaChallenge = "";
        // The captcha is read and validated again here because this runs after the asynchronous
        // account check.
        if (captcha != null) {
            captchaChallenge = view.getCaptcha();
            // A captcha name is sent only when the user typed a challenge; otherwise both values
            // stay empty.
            captchaName = (TextUtils.isEmpty(captchaChallenge) || captcha == null) ? "" : captcha.name;
        }
        if (captcha != null && !CodeValidator.isImageCaptchaValid(this.account, captchaChallenge)) {
            return;
        }

        // The sender is built once, on first use, with this presenter's callback, and reused for
        // later sends.
        if (smsSender == null) {
            SmsSender.Builder sb = new SmsSender.Builder(this.account);
            sb.setConfig(RequestConfig.getInstance());
            sb.setType("1");
            sb.setMode("1");
            sb.setListener(smsSendCallback);
            smsSender = sb.build();
        }

        // A different account drops the stored token, so its first send goes through the captcha
        // path.
        if (!account.equals(lastAccount)) {
            lastAccount = account;
            smsCodeToken = null;
        }
        // With a token from a previous success for this account the send uses it; otherwise it
        // sends the captcha name and answer.
        if (smsCodeToken != null) {
            smsSender.send(account, smsCodeToken);
        } else {
            smsSender.send(account, captchaName, captchaChallenge);
        }

    }

    private final RequestListener smsSendCallback = new RequestListener() {

        // This callback is treated as a captcha-required signal: it ends the sending state, loads
        // a captcha and shows the captcha error text.
        @Override
        public void onStart() {
            sendingSms = false;
            dismissSmsDialog();
            requestCaptcha();

            MessageManager.getInstance().showMessage(account,
                    SkinUtils.getText(account, StringIds.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onFailure(final int requestId, final int errNo, final String errTip) {
            sendingSms = false;
            dismissSmsDialog();
            // Network errors keep the current captcha; other failures load a new one.
            if (!ErrorMessages.isNetworkError(errNo)) {
                requestCaptcha();
            }

            MessageManager.getInstance().showMessage(account,
                    ErrorMessages.getErrorMessage(account, requestId, errNo, errTip));
        }

        @Override
        public void onVerifyResponse(VerifyResponse data) {
            sendingSms = false;
            dismissSmsDialog();
            MessageManager.getInstance().showMessage(account,
                    SkinUtils.getText(account, StringIds.qihoo_accounts_toast_sms_send_success));

            // The token is kept for the next send to the same account, and captcha is cleared so
            // the next send needs no image.
            smsCodeToken = data.verifyToken;
            captcha = null;

            startSmsListener();
        }

        @Override
        public void onFinish() {
            // Handled like onStart, but with the captcha prompt text instead of the error text.
            sendingSms = false;
            dismissSmsDialog();

            MessageManager.getInstance().showMessage(account,
                    SkinUtils.getText(account, StringIds.qihoo_accounts_toast_captcha_prompt));

            requestCaptcha();
        }

    };

    private void dismissSmsDialog() {
        DialogUtils.dismissDialogSafely(account, smsSendDialog);
    }
    /**
     * 移动验证码的弹出和监听
     */
    private void startSmsListener() {
        // Any earlier observer is removed first, so only one is listening for the incoming code.
        SmsCodeTimer.unregisterSmsObserver(account, smsCodeListener);
        smsCodeListener = SmsCodeTimer.registerSmsObserver(account, new SmsCodeObserver.SmsCodeListener() {
            @Override
            public void fillSmsCode(String smsCode) {
                if (view != null) {
                    view.fillSmsCodeET(smsCode);
                }
            }
        });

        view.showSendSmsCountDown120s();
    }

    /**
     * 请求人机验证码.
     */
    private final void requestCaptcha() {
        // Only one captcha request runs at a time; the flag is cleared by either callback.
        if (captchaLoading) {
            return;
        }

        captchaLoading = true;
        new CaptchaRequest(account, RequestConfig.getInstance(), captchaCallback).request();
    }

    private final ResultListener captchaCallback = new ResultListener() {

        @Override
        public void onStatus(int status) {
            captchaLoading = false;

            showCaptchaError(status);
        }

        @Override
        public void onResult(BinaryResult result) {
            captchaLoading = false;

            setAccount(result);
        }

    };

    private final void setAccount(BinaryResult result) {
        // The result is stored before decoding, so a failed decode must reset it.
        captcha = result;

        byte[] buffer = result.data;
        try {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
            ops.inSampleSize = 1;
            // decodeByteArray returns null for undecodable data, so setDensity throws and the
            // catch clears captcha, leaving no challenge required.
            Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, ops);
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            // Tapping the shown image calls requestCaptcha again for a fresh one.
            view.showCaptcha(bitmap, new ActionCallback() {
                @Override
                public void call() {
                    requestCaptcha();
                }
            });
        } catch (Throwable e) {
            captcha = null;
        }
    }

    private final void showCaptchaError(int error) {
        // 10002 is passed as the request id and the status as the error number, with no tip text.
        MessageManager.getInstance().showMessage(account,
                ErrorMessages.getErrorMessage(account, 10002, error, ""));
    }

    private void onOtherWaysClick() {
        sendEvent("qihoo_account_find_pwd_other", extras);
    }

    private final void showErrorMessage(int requestId, int errNo, String errTip) {
        // Codes 1660 and 1105 are shown with the valid-phone prompt instead of the server's tip.
        if (errNo == 1660 || errNo == 1105) {
            errTip = SkinUtils.getText(account, StringIds.qihoo_accounts_findpwd_valid_phone);
        }
        MessageManager.getInstance().showMessage(account,
                ErrorMessages.getErrorMessage(account, requestId, errNo, errTip));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked country is applied only for request code 17 with RESULT_OK and when overseas
        // numbers are enabled.
        if ((requestCode != 241 || resultCode != 1) && requestCode == 17
                && resultCode == Activity.RESULT_OK && supportOverseaType) {
            ZoneItem selectedItem = data.getParcelableExtra("data");
            selectedCountry = selectedItem;
            view.updateSelectedCountryInfo(selectedItem.getZone(), selectedItem.getState());
            selectedRegion = selectedItem.getPattern();
        }
    }
}

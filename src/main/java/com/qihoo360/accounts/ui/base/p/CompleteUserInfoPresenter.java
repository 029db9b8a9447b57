/*
 * Drives the screen that finishes a third-party sign-in by binding a mobile number, or by skipping
 * that step. onCreate reads the OAuth token, openid, platform and display options from the extras,
 * and bindListeners wires the view actions to checkAccountExist (on phone focus loss), sendSmsCode
 * and submitLogin. submitLogin builds the parameter map and may first pre-check the phone and
 * password; requestOauthLogin then posts the map, and oauthLoginCallback either hands the user
 * info to AccountDialogHandler or reveals the password field. The flags sending, verifying,
 * captchaRequesting and checkingAccount block duplicate requests, and the callbacks and dialog
 * dismiss listeners clear them.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.net.ApiClient;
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
import app.request.response.VerifyResponse;
import app.crypto.Md5Util;
import accounts.ui.resources.StringIds;
import login.userinfo.LoginTokenResult;
import app.region.ZoneItem;
import ui.skin.SkinUtils;
import accounts.dialog.error.CodeValidator;
import accounts.dialog.error.CountryInfoStore;
import accounts.dialog.error.DialogUtils;
import accounts.dialog.error.ErrorMessages;
import ui.helper.KeyboardUtils;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import accounts.dialog.error.PasswordValidator;
import accounts.dialog.error.PhoneNumberMasker;
import accounts.dialog.error.ValidationUtils;
import account.prefs.SessionStore;
import account.ui.view.PasswordLoginView;
import ui.widget.TimeoutDialog;

import java.util.HashMap;
import java.util.Map;

public class CompleteUserInfoPresenter extends BaseLoginPresenter<PasswordLoginView> {
    /**
     * Request code for the country picker; onActivityResult accepts a zone only from a result
     * carrying this code.
     */
    private static final int REQUEST_CODE_ZONE_LIST = 0x11;
    private String accessToken;
    private AccountDialogHandler oauthLoginHelper;
    private String openId;
    private String userInfoFlag;
    private String userInfoFields;
    private String headIconSize;
    private String platform;
    private TimeoutDialog loadingDialog;
    private TimeoutDialog waitDialog;
    private boolean sending;
    private boolean verifying;
    private boolean captchaRequesting;
    /**
     * Last captcha image received; while non-null, the next SMS send must include the typed
     * captcha and this image's name. It is cleared after a successful send and when the image
     * fails to decode.
     */
    private BinaryResult captcha;
    private ZoneItem zoneItem;
    /**
     * Zone-prefixed number the last SMS went to; a change of number drops verifyToken, so a token
     * is never sent for a different number.
     */
    private String lastMobile;
    /**
     * Token from a successful SMS send, passed back on resends to the same number and sent as "vt"
     * with the login.
     */
    private String verifyToken;
    private boolean overseaSupported;
    private boolean checkingAccount = false;
    /**
     * Whether the password field is shown and must be filled; in submitLogin it also decides
     * whether a phone/password pre-check runs before the OAuth login.
     */
    private boolean passwordRequired = false;
    /**
     * Phone number captured when the OAuth login is sent; the login callback uses it to build the
     * displayed uid.
     */
    private String mobileNumber;

    /**
     * These defaults match the fallbacks onCreate applies when the extras leave the values empty.
     */
    public CompleteUserInfoPresenter() {
        headIconSize = "s";// 头像大小
        userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";// 获取用户信息时需要获取的字段
    }

    /**
     * Clears sending whenever the SMS loading dialog is dismissed, including on its timeout, so
     * another code can be requested.
     */
    private final TimeoutDialog.OnDismissListener loadingDismissListener = new TimeoutDialog.OnDismissListener() {
        @Override
        public void onDismiss(Dialog dialog) {
            dialog.dismiss();
            sending = false;
        }
    };

    /**
     * Clears verifying when the wait dialog is dismissed, so submitLogin accepts a new submit.
     */
    private final TimeoutDialog.OnDismissListener waitDismissListener = new TimeoutDialog.OnDismissListener() {
        @Override
        public void onDismiss(Dialog dialog) {
            dialog.dismiss();
            verifying = false;
        }
    };

    /**
     * 检查手机号是否存在
     */
    private void checkAccountExist() {
        // Runs when the phone field loses focus; it does nothing while a check is in flight or
        // when the input does not match the current zone's pattern.
        if (checkingAccount) {
            return;
        }
        if (null == view) {
            return;
        }
        final String account = view.getPhoneNumber();
        if (!ValidationUtils.isMatchingPhone(this.account, account, zoneItem.getPattern())) {
            return;
        }
        // Set before the request and cleared in both callbacks, so at most one existence check
        // runs at a time.
        checkingAccount = true;
        DataRequest request = new DataRequest(
                this.account, RequestConfig.getInstance(),
                new ResponseHandler() {
                    @Override
                    public void onResponse(int errorCode, int subCode, String subLabel, DataResponse response) {
                        checkingAccount = false;
                        // On failure only sub-code 1037 changes the form, hiding the password
                        // field; any other failure leaves the field as it was.
                        if (subCode == 1037) {
                            passwordRequired = false;
                            if (view != null) {
                                view.showPasswordView(passwordRequired);
                            }
                        }
                    }

                    @Override
                    public void onData(DataResponse response) {
                        checkingAccount = false;
                        // An errorCode of 0 shows the password field and makes it required; any
                        // other code hides it.
                        if (response.errorCode == 0) {
                            passwordRequired = true;
                        } else {
                            passwordRequired = false;
                        }
                        view.showPasswordView(passwordRequired);
                    }
                });
        request.request("CommonAccount.checkAccountExist",
                new HashMap<String, String>() {
                    {
                        // The account is sent with the zone prefix, e.g. zone "+1" and input
                        // "5550100" give "+15550100".
                        put("account", zoneItem.getZone() + account);
                        put("type", "2");
                    }
                },
                null,
                null,
                ApiClient.ResponseType.RESPONSE_STRING);
    }

    /**
     * Handles the oauthLoginNew reply for both the direct path and the path that pre-checks the
     * password.
     */
    private final ResponseHandler oauthLoginCallback = new ResponseHandler() {
        @Override
        public void onResponse(int errorCode, int subCode, String subLabel, DataResponse response) {
            // The wait dialog is closed before the base class reports the error.
            dismissWaitDialog();
            handleLoginError(errorCode, subCode, subLabel, null, 0);
        }

        @Override
        public void onData(DataResponse response) {
            verifying = false;
            LoginTokenResult loginTokenResult = (LoginTokenResult) response;
            // An empty access token in the reply completes the login here; a non-empty one instead
            // reveals the required password field and closes the wait dialog, so the user submits
            // again with a password.
            if (TextUtils.isEmpty(loginTokenResult.getAccessToken())) {
                TokenInfo info = loginTokenResult.getUserInfo();
                String mobile = PhoneNumberMasker.maskPhoneNumber(
                        view.getCountryCode() + mobileNumber);
                // Displayed uid: with no mobile entered it is the nickname, or the username when
                // the nickname is empty; otherwise it is the masked country code plus number.
                info.uid = TextUtils.isEmpty(mobileNumber) ?
                        (TextUtils.isEmpty(info.nickname) ? info.username : info.nickname) :
                        mobile;
                info.platform = platform;
                // Records the platform used for this login before the result is handed on.
                SessionStore storage = new SessionStore(account);
                storage.save(platform);
                // Created on first use and reused for later results.
                if (null == oauthLoginHelper) {
                    oauthLoginHelper = new AccountDialogHandler(account,
                                                      CompleteUserInfoPresenter.this);

                }
                oauthLoginHelper.handleResult(info);
            } else {
                passwordRequired = true;
                view.showPasswordView(passwordRequired);
                dismissWaitDialog();
            }
        }
    };

    /**
     * 请求图片验证码的回调
     */
    private final ResultListener captchaCallback = new ResultListener() {
        @Override
        public void onStatus(int status) {
            // The flag is cleared on both outcomes so a later tap can request another image; a
            // failure status is shown through showErrorCode.
            captchaRequesting = false;
            showErrorCode(status);
        }

        @Override
        public void onResult(BinaryResult result) {
            captchaRequesting = false;
            showCaptchaImage(result);
        }
    };
    /**
     * 发送短信验证码的回调
     */
    private final RequestListener smsCallback = new RequestListener() {

        @Override
        public void onStart() {
            // Fetches a new captcha image and shows the captcha error text, so the next send
            // carries a captcha.
            dismissLoading();
            requestCaptcha();
            MessageManager.getInstance().showMessage(
                    account,
                    SkinUtils.getText(account, StringIds.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onFailure(int errorCode, int subCode, String subLabel) {
            dismissLoading();
            MessageManager.getInstance().showMessage(account,
                                                     ErrorMessages.getErrorMessage(account, errorCode,
                                                                                   subCode, subLabel));
        }

        @Override
        public void onVerifyResponse(VerifyResponse result) {
            dismissLoading();
            MessageManager.getInstance().showMessage(
                    account,
                    SkinUtils.getText(account, StringIds.qihoo_accounts_toast_sms_send_success));
            // The token is kept for resends to the same number, and captcha is cleared so the old
            // image is no longer required.
            verifyToken = result.verifyToken;
            captcha = null;
            if (view != null) {
                view.showSmsCountdown();
            }
        }

        @Override
        public void onFinish() {
            // A new captcha image is fetched whenever the send finishes.
            dismissLoading();
            requestCaptcha();
        }
    };

    private void showErrorCode(int code) {
        // The status arrives as the sub-code under the fixed error code 10002.
        int errorCode = 10002;
        MessageManager.getInstance().showMessage(account,
                                                 ErrorMessages.getErrorMessage(account, errorCode, code,
                                                                               ""));
    }

    /**
     * 请求图片验证码
     */
    private final void requestCaptcha() {
        // Guarded so overlapping taps produce one request; captchaCallback clears the flag.
        if (captchaRequesting) {
            return;
        }
        captchaRequesting = true;
        CaptchaRequest request = new CaptchaRequest(
                account,
                RequestConfig.getInstance(),
                captchaCallback);
        request.request();
    }

    private final void showCaptchaImage(BinaryResult result) {
        // Stored before decoding and cleared when the image fails to decode, so sendSmsCode asks
        // for captcha input only when an image is shown.
        captcha = result;
        // Decoded at full size (sample size 1) in ARGB_8888 and marked as 240 dpi; the view's
        // refresh action requests a new image. A failed decode returns a null bitmap, so
        // setDensity throws and the catch clears captcha.
        byte[] data = result.data;
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inSampleSize = 1;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            bitmap.setDensity(240);
            if (null != view) {
                view.showCaptcha(bitmap, new ActionCallback() {
                    @Override
                    public void call() {
                        requestCaptcha();
                    }
                });
            }
        } catch (Throwable e) {
            captcha = null;
        }
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsCode() {
        // The keyboard is hidden before any check, even when the send is then refused.
        KeyboardUtils.hideKeyboard(account);
        if (view == null) {
            return;
        }
        if (sending) {// 正在发送短信
            return;
        }
        String phone = view.getPhoneNumber();
        // An invalid number returns before sending is set, so the user can correct it and retry.
        if (!ValidationUtils.isValidPhone(account, phone, zoneItem.getPattern())) {
            return;
        }
        String captchaValue = "";
        String id = "";
        // Captcha text and image name are read only after an image has been received; otherwise
        // both stay empty strings.
        if (captcha != null) {// 是否需要图形验证码
            captchaValue = view.getCaptcha();
            id = captcha.name;
            if (captcha != null
                    && !CodeValidator.isImageCaptchaValid(account, captchaValue)) {
                return;
            }
        }
        if (captcha != null
                && !CodeValidator.isImageCaptchaValid(account, captchaValue)) {
            return;
        }

        // Set before the dialog shows and cleared by dismissLoading in smsCallback or by the
        // dialog's dismiss listener.
        sending = true;
        loadingDialog = LoadingDialogManager.getInstance()
                .showDialogWithCallback(account, 4,
                                        loadingDismissListener);
        SmsSender.Builder builder = new SmsSender.Builder(account);
        builder.setConfig(RequestConfig.getInstance());
        builder.setType("12");
        builder.setMode("0");
        builder.setListener(smsCallback);
        SmsSender service = builder.build();// 发送验证码
        String value = zoneItem.getZone() + phone;
        // Example: a first send to "+15550100" stores it with a null token; a resend to
        // "+15550100" reuses the stored token; a send to "+15550199" stores the new number and
        // resets the token to null.
        if (TextUtils.isEmpty(lastMobile) || !value.equals(lastMobile)) {
            lastMobile = value;
            verifyToken = null;
        }
        service.send(lastMobile, id, captchaValue, verifyToken);
    }

    private void submitLogin(String isDirectJump) {// isDirectJump 作为 skip_fill 参数，"1" 表示跳过填写
        KeyboardUtils.hideKeyboard(account);
        if (null == view) {
            return;
        }
        // 防止重复提交
        if (verifying) {
            return;
        }

        // Parameters shared by both paths; the skip path ("1") sends only these.
        final Map<String, String> params = new HashMap<>();
        params.put("platform", platform);
        params.put("skip_fill", isDirectJump);
        params.put("access_token", accessToken);
        params.put("openid", openId);
        params.put("head_type", headIconSize);
        params.put("fields", userInfoFields);

        /**
         * 监测输入的手机号码是否有效
         */
        if (isDirectJump.equals("0")) {
            // Bind path only: checks the number, the captcha (when visible and an image was
            // received), the SMS code and, when passwordRequired, the password; any failure
            // returns before the wait dialog opens.
            String number = view.getPhoneNumber();// 用户输入的手机号
            if (!ValidationUtils.isValidPhone(account, number, zoneItem.getPattern())) {
                return;
            }
            if (view.isCaptchaVisiable()) { // 是否需要图形验证码
                String captchaValue = "";
                if (captcha != null) {
                    captchaValue = view.getCaptcha();
                }
                if (captcha != null
                        && !CodeValidator.isImageCaptchaValid(account, captchaValue)) {
                    return;
                }
            }
            String smsCode = view.getSmsCode();
            if (!CodeValidator.isSmsCodeValid(account, smsCode)) {
                return;
            }
            String password = view.getPassword();
            if (passwordRequired && !PasswordValidator
                    .validatePassword(account, password)) {
                return;
            }
            params.put("mobile", zoneItem.getZone() + number);
            if (!TextUtils.isEmpty(password)) {
                // The password is sent as Md5Util.md5 of the text, and only when non-empty.
                params.put("password", Md5Util.md5(password));
            }
            params.put("smscode", smsCode);
            // vt is added only when an SMS send returned a token.
            if (!TextUtils.isEmpty(verifyToken)) {
                params.put("vt", verifyToken);
            }
        }

        // 弹出等待框
        showWaitDialog();

        // The pre-check runs only on the bind path with a password required; success continues to
        // the same requestOauthLogin, failure clears verifying, closes the wait dialog and shows
        // the error.
        if (passwordRequired && isDirectJump.equals("0")) {
            // 校验手机号与密码
            PreCheckRequest checkPassword = new PreCheckRequest(account,
                                             RequestConfig.getInstance(),
                                             new StatusCallback() {
                                                 @Override
                                                 public void onFailure(int errorCode, int subCode, String subLabel) {
                                                     verifying = false;
                                                     dismissWaitDialog();
                                                     MessageManager.getInstance().showMessage(account,
                                                                                              ErrorMessages.getErrorMessage(
                                                                                                      account,
                                                                                                      errorCode, subCode, subLabel));
                                                 }

                                                 @Override
                                                 public void onSuccess() {
                                                     // 手机号与密码校验通过，发送授权登录
                                                     requestOauthLogin(params);
                                                 }
                                             });
            checkPassword.execute(view.getPhoneNumber(), view.getPassword());
        } else {
            // 无需校验密码，直接发送授权登录
            requestOauthLogin(params);
        }
    }

    private void requestOauthLogin(final Map<String, String> params) {
        // The wait dialog stays open until oauthLoginCallback closes it.
        DataRequest request = new DataRequest(
                account, RequestConfig.getInstance(), oauthLoginCallback);
        // Captured at send time, so the callback uses the number that was submitted rather than
        // later edits.
        mobileNumber = view.getPhoneNumber();// 用户输入的手机号
        request.request("CommonAccount.oauthLoginNew",
                params,
                null,
                null,
                new DataRequest.ResponseParser() {
                    @Override
                    public DataResponse parse(String response) {
                        // A body that LoginTokenResult cannot parse yields null instead of a
                        // result.
                        LoginTokenResult result = new LoginTokenResult();
                        boolean success = result.parse(response);
                        if (success) {
                            return result;
                        }
                        return null;
                    }
                }
        );
    }

    private final void dismissLoading() {
        // sending is cleared before the dismiss, so a new send is allowed even when no dialog is
        // showing.
        sending = false;
        DialogUtils.dismissDialogSafely(account, loadingDialog);
    }

    private void bindListeners() {
        // Skip submits with "1" and the bind button with "0"; losing phone focus starts the
        // existence check.
        view.setJumpClickListener(new ActionCallback() { // 跳过填写
            @Override
            public void call() {
                submitLogin("1");
            }
        });
        view.setPhoneFocusChangeListener(new ActionCallback() { // 输入手机号失
                                                                   // 去焦点，校验手机号
                                                                   @Override
                                                                   public void call() {
                                                                       checkAccountExist();
                                                                   }
                                                               }
        );
        view.setSendSmsCodeListener(new ActionCallback() {// 发送短信验证码
            @Override
            public void call() {
                sendSmsCode();
            }
        });
        view.setCompleteUserInfoListener(new ActionCallback() {// 绑定手机号并登录
            @Override
            public void call() {
                submitLogin("0");
            }

        });
        view.setSelectCountryListener(new ActionCallback() {
            @Override
            public void call() {
                // Opens the country picker; its result comes back to onActivityResult under
                // REQUEST_CODE_ZONE_LIST.
                sendEventWithCode("qihoo_account_select_country", null, REQUEST_CODE_ZONE_LIST);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new zone is taken only while overseas selection is enabled; its pattern then governs
        // phone validation and its zone prefixes every number sent.
        if (REQUEST_CODE_ZONE_LIST == requestCode && resultCode == Activity.RESULT_OK
                && overseaSupported) {
            zoneItem = data.getParcelableExtra("data");
            view.showCountry(zoneItem.getZone(), zoneItem.getState());
        }
    }

    @Override
    public void onCreate(Bundle extra) {
        super.onCreate(extra);
        // zoneItem is set before the listeners are bound, so their callbacks always have a zone.
        zoneItem = CountryInfoStore.getDefaultCountry(account);
        bindListeners();
        accessToken = extra.getString("_quc_subpage_access_token");// 传进来的access_token
        openId = extra.getString("_quc_subpage_open_id");// 第三方的openid
        platform = extra.getString("_quc_subpage_platform_name"); // 第三方联合登录名称
        // Empty extras fall back in order: head size to "s", and fields to
        // "oauth_user_info_fields", then "user_info_fields", then the default list.
        headIconSize = extra.getString("user_head_icon_size");// 头像大小
        if (TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        userInfoFields = extra.getString("oauth_user_info_fields");// 获取用户信息时需要获取的字段
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = extra.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(userInfoFields)) {// 都没有设置时取默认值
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
        userInfoFlag = extra.getString("socialize_login_set_userinfo");
        // Any one condition hides the skip button: flag "2", KEY_IS_SHOW_JUMP false, or
        // must-set-info true; e.g. flag "1", show-jump true and must-set false keep it VISIBLE.
        int visible = "2".equals(userInfoFlag) ? View.GONE : View.VISIBLE;
        visible = extra.getBoolean(
                CompleteUserInfoEnterPresenter.KEY_IS_SHOW_JUMP,
                true) ? visible : View.GONE;
        visible = extra.getBoolean("_quc_subpage_must_set_info", false) ? View.GONE
                : visible;// 必须设置信息时不显示
        view.setJumpBtnVisibility(visible);
        // The same flag shows the country selector and gates zone changes in onActivityResult.
        overseaSupported = extra.getBoolean("support_oversea_type", false);
        view.showCountrySelectView(overseaSupported);
    }

    @Override
    public void onDestroy() {
        if (view != null) {
            // The focus listener is removed so a focus change during teardown starts no existence
            // check.
            view.setPhoneFocusChangeListener(null);
        }
        DialogUtils.dismissDialog(waitDialog);
        DialogUtils.dismissDialog(loadingDialog);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void dismissWaitDialog() {
        // Clearing verifying lets submitLogin accept another submit.
        verifying = false;
        DialogUtils.dismissDialogSafely(account, waitDialog);
    }

    public void showWaitDialog() {
        // verifying is set before the dialog is shown, so a second submit is refused at once.
        verifying = true;
        waitDialog = LoadingDialogManager.getInstance()
                .showDialogWithCallback(account,
                                        9, waitDismissListener);
    }
}

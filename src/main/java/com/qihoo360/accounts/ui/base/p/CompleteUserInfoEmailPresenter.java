/*
 * Collects an email address and email code to complete a third-party login, then submits them to
 * the oauthLoginNew account API. onCreate reads the platform credentials, the user-info field list
 * and the skip-button rules from the arguments, and binds the view's buttons. The send-code button
 * runs sendEmailCode, which validates the email and any captcha and sends the code through
 * EmailCodeSender. The complete and skip buttons run submitUserInfo with skip_fill "0" or "1"; it
 * builds the request map, runs PreCheckRequest first when emailVerifyRequired is set, then calls
 * requestOauthLogin. oauthLoginCallback stores the returned user and hands it to an
 * AccountDialogHandler. The submitting and emailCodeSending flags block repeat taps and are
 * cleared when the matching dialog is hidden or dismissed.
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
import android.view.View;

import accounts.dialog.error.CodeValidator;
import accounts.dialog.error.CountryInfoStore;
import accounts.dialog.error.DialogUtils;
import accounts.dialog.error.ErrorMessages;
import ui.helper.KeyboardUtils;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import accounts.dialog.error.ValidationUtils;
import accounts.ui.resources.StringIds;
import account.prefs.SessionStore;
import account.ui.view.CompleteUserInfoView;
import app.callback.DataCallback;
import app.callback.ResponseHandler;
import app.callback.RequestListener;
import app.callback.ResultListener;
import app.callback.StatusCallback;
import app.model.BinaryResult;
import app.model.TokenInfo;
import app.region.ZoneItem;
import app.request.RequestConfig;
import app.request.response.DataResponse;
import app.request.response.VerifyResponse;
import login.userinfo.LoginTokenResult;
import ui.skin.SkinUtils;
import ui.widget.TimeoutDialog;
import app.request.api.PreCheckRequest;
import app.request.api.EmailCodeSender;
import app.request.api.DataRequest;
import app.request.api.CaptchaRequest;

import java.util.HashMap;
import java.util.Map;

public class CompleteUserInfoEmailPresenter extends BaseLoginPresenter<CompleteUserInfoView> {

    /**
     * Sent as "head_type"; onCreate sets it to "" when the argument is empty.
     */
    private String headType = "";
    /**
     * Comma-separated list sent as "fields"; onCreate restores this same list when neither
     * argument supplies one.
     */
    private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";

    // 图形验证码
    private BinaryResult captchaImage;
    // 图形验证码请求中
    private boolean captchaSending;

    /**
     * Loading dialog for the submit request, opened by showLoading2 and closed by hideLoading2 and
     * onDestroy.
     */
    private TimeoutDialog loadingHandle;
    /**
     * Set by showLoading2; cleared by hideLoading2, the submit dialog's dismiss listener and a
     * failed pre-check.
     */
    private boolean submitting;
    /**
     * Created on the first login result that has no access token, then reused.
     */
    private AccountDialogHandler infoSaver;

    private String accessToken;
    private String openId;
    private String platformName;

    private String smsToken;
    /**
     * 国内/国外注册开关
     */
    private boolean supportOversea;

    /**
     * The value "2" hides the skip button in onCreate.
     */
    private String socialLoginFlag;

    /**
     * Filled from the view in requestOauthLogin, so the login callback can use it for uid and
     * loginEmail.
     */
    private String email;


    /**
     * Loading dialog for the email-code request, closed by hideEmailLoading and onDestroy.
     */
    private TimeoutDialog emailLoadingHandle;

    /**
     * 邮箱验证码按钮，  发送请求后标志
     */
    private boolean emailCodeSending = false;
    /**
     * 是否需要邮箱验证
     */
    private boolean emailVerifyRequired = false;

    /**
     * 提交邮箱后获取验证码的加载框的回调
     */
    private final TimeoutDialog.OnDismissListener emailDialogListener = new TimeoutDialog.OnDismissListener() {
        // Dismissing the email dialog re-enables the send-code button even if no callback arrives.
        @Override
        public void onDismiss(Dialog dialog) {
            dialog.dismiss();
            emailCodeSending = false;
        }
    };

    /**
     * 提交补全信息的回调
     */
    private final TimeoutDialog.OnDismissListener submitDialogListener = new TimeoutDialog.OnDismissListener() {
        // Dismissing the submit dialog re-enables submitUserInfo.
        @Override
        public void onDismiss(Dialog dialog) {
            dialog.dismiss();
            submitting = false;
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the country from the "data" extra only when the result is OK and oversea support
        // is on, so data must be non-null in that case.
        if (requestCode == 17) {
            if (resultCode == Activity.RESULT_OK && supportOversea) {
                ZoneItem country = (ZoneItem) data.getParcelableExtra("data");
            }
        }
    }

    /**
     * 补全成功后回调
     */
    private final ResponseHandler oauthLoginCallback = new ResponseHandler() {
        // Error path: closes the submit dialog and passes the error to handleLoginError.
        @Override
        public void onResponse(int status, int errno, String message, DataResponse response) {
            hideLoading2();
            handleLoginError(status, errno, message, null, 0);
        }

        @Override
        public void onData(DataResponse response) {
            hideLoading2();
            // The parser in requestOauthLogin only ever produces LoginTokenResult, so this cast
            // holds.
            LoginTokenResult loginTokenResult = (LoginTokenResult) response;
            // A result with no access token completes the login here; a non-empty one only sets
            // emailVerifyRequired, so the next "0" submit runs PreCheckRequest first.
            if (TextUtils.isEmpty(loginTokenResult.getAccessToken())) {
                TokenInfo tokenInfo = loginTokenResult.getUserInfo();
                // uid is the email when one was entered, else the nickname, else the username:
                // with email "" and nickname "", a username "abc" gives uid "abc".
                tokenInfo.uid = TextUtils.isEmpty(email) ? (TextUtils
                        .isEmpty(tokenInfo.nickname) ? tokenInfo.username : tokenInfo.nickname) : email;
                tokenInfo.loginEmail = email;
                tokenInfo.platform = platformName;
                // Saves the platform name before the token is handed on.
                SessionStore sessionStore = new SessionStore(account);
                sessionStore.save(platformName);
                if (infoSaver == null) {
                    infoSaver = new AccountDialogHandler(account, CompleteUserInfoEmailPresenter.this);
                }

                infoSaver.handleResult(tokenInfo);
            } else {
                emailVerifyRequired = true;
            }
        }
    };

    /**
     * 图形验证码请求回调
     */
    private final ResultListener captchaCallback = new ResultListener() {
        // Both callbacks clear captchaSending, so sendCaptcha can run again after either outcome.
        @Override
        public void onStatus(int code) {
            captchaSending = false;
            showError(code);
        }

        @Override
        public void onResult(BinaryResult bin) {
            captchaSending = false;
            showCaptchaImage(bin);
        }
    };


    /**
     * 显示图形验证码错误
     */
    private final void showError(final int code) {
        // The error code is reported under the fixed status 10002 with an empty message.
        MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, 10002, code, ""));
    }


    /**
     * 显示图形验证码
     */
    private final void showCaptchaImage(BinaryResult captcha) {
        // The bytes are decoded only to check them; a failed decode clears captchaImage, so
        // sendEmailCode acts as if no captcha exists.
        this.captchaImage = captcha;
        final byte[] array = captcha.data;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, array.length, options);
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
        } catch (Throwable t) {
            this.captchaImage = null;
        }
    }

    /**
     * skipFill is "1" from the skip button and "0" from the complete button.
     */
    private void submitUserInfo(String skipFill) {
        KeyboardUtils.hideKeyboard(account);

        if (view == null) {
            return;
        }

        if (submitting) {
            return;
        }

        final String mAccessToken = accessToken;
        final String mOpenId = openId;
        final String mPlatformName = platformName;

        // Base parameters sent on every submit; the non-skip branch below adds email and
        // emailcode.
        Map<String, String> p = new HashMap<String, String>();
        p.put("platform", mPlatformName);
        p.put("skip_fill", skipFill);
        p.put("access_token", mAccessToken);
        p.put("openid", mOpenId);
        p.put("head_type", headType);
        p.put("fields", userInfoFields);

        // no skip

        if (skipFill.equals("0")) {
            // Only a non-skip submit validates the email and code; a failed check returns before
            // showLoading2, so submitting stays false.
            String email = view.getEmail();
            // 验证邮箱
            if (!ValidationUtils.isValidEmail(account, email)) {
                return;
            }
            String emailSmsCode = view.getEmailSmsCode();
            if (!CodeValidator.isEmailCodeValid(account, emailSmsCode)) {
                return;
            }
            p.put("email", email);
            p.put("emailcode", emailSmsCode);
        }
        // Sets submitting, so repeat taps return early until the request ends.
        showLoading2();

        // 如果需要邮箱验证，则做个校验
        if (emailVerifyRequired && skipFill.equals("0")) {
            // The pre-check runs only for a non-skip submit after a result has set
            // emailVerifyRequired.
            new PreCheckRequest(account, RequestConfig.getInstance(), new StatusCallback() {

                @Override
                public void onSuccess() {
                    // On success the loading dialog stays open until oauthLoginCallback closes it.
                    requestOauthLogin(p);
                }

                @Override
                public void onFailure(int status, int errno, String message) {
                    // Failure clears the flag and closes the dialog itself, because
                    // oauthLoginCallback will not be called.
                    submitting = false;
                    hideLoading2();
                    MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, status, errno,
                            message));
                }

            });
        } else {
            requestOauthLogin(p);
        }
    }

    /**
     * 补全信息请求
     *
     * @param p 请求参数
     */

    private void requestOauthLogin(Map<String, String> p) {
        // Results go to oauthLoginCallback, which closes the submit dialog on both paths.
        DataRequest executor = new DataRequest(account, RequestConfig.getInstance(), oauthLoginCallback);
        // The email is read even on a skip submit, where it may be empty; the callback then falls
        // back to nickname or username.
        email = view.getEmail();
        executor.request("CommonAccount.oauthLoginNew", p, null, null, new DataRequest.ResponseParser() {
            @Override
            public DataResponse parse(String json) {
                LoginTokenResult result = new LoginTokenResult();
                // A parse failure returns null instead of a partial result.
                return result.parse(json) ? result : null;

            }
        });

    }

    /**
     * 隐藏加载提示
     */
    private final void hideEmailLoading() {
        // Clears the flag and closes the dialog together, so every email-code callback re-enables
        // the button.
        emailCodeSending = false;
        DialogUtils.dismissDialogSafely(account, emailLoadingHandle);
    }


    /**
     * 图形验证码发送请求
     */
    private final void sendCaptcha() {
        // 处于发送状态中，不再请求
        if (captchaSending) {
            // captchaCallback clears this flag when the fetch ends.
            return;
        }
        // Set before the request, so a second call made while it runs returns early.
        captchaSending = true;
        CaptchaRequest task = new CaptchaRequest(account, RequestConfig.getInstance(), captchaCallback);
        task.request();
    }

    public CompleteUserInfoEmailPresenter() {
        new RequestListener() {
            @Override
            public void onStart() {
                hideEmailLoading();
                sendCaptcha();
                MessageManager.getInstance().showMessage(
                        account,
                        SkinUtils.getText(account, StringIds.qihoo_accounts_login_error_captcha));
            }

            @Override
            public void onFailure(int status, int errno, String message) {
                hideEmailLoading();
                MessageManager.getInstance().showMessage(account, ErrorMessages
                        .getErrorMessage(account, status, errno, message));
            }

            @Override
            public void onVerifyResponse(VerifyResponse param) {
                hideEmailLoading();
                MessageManager.getInstance().showMessage(
                        account,
                        SkinUtils.getText(account, StringIds.qihoo_accounts_toast_sms_send_success));
                smsToken = param.verifyToken;
                captchaImage = null;

                if (view != null) {
                    view.showSmsCountdown();
                }
            }

            @Override
            public void onFinish() {
                hideEmailLoading();
                sendCaptcha();
            }

        };
    }


    /**
     * 邮箱请求验证码回调
     */
    private final DataCallback sendEmailCodeCallback = new DataCallback() {
        // Both outcomes close the email loading dialog through hideEmailLoading.
        @Override
        public void onFailure(int status, int errno, String message) {
            hideEmailLoading();
            MessageManager.getInstance()
                    .showMessage(account, ErrorMessages.getErrorMessage(account, status, errno, message));
        }

        @Override
        public void onData(DataResponse result) {
            hideEmailLoading();
            MessageManager.getInstance().showMessage(
                    account,
                    SkinUtils.getText(account, StringIds.qihoo_accounts_toast_ems_send_success));

            // The view may be gone when the callback arrives, so the countdown starts only if it
            // is still attached.
            if (view != null) {
                view.showSmsCountdown();
            }

        }
    };

    /**
     * 邮箱验证码发送
     */
    private void sendEmailCode() {
        // The keyboard is hidden before any check, so it closes even when the send is refused.
        KeyboardUtils.hideKeyboard(account);
        if (view == null) {
            return;
        }
        if (emailCodeSending) {
            return;
        }
        /* 邮箱验证码发送 */
        String email = view.getEmail();
        // Each failed check returns before emailCodeSending is set, so the user can fix the input
        // and tap again.
        if (!ValidationUtils.isValidEmail(account, email)) {//检验邮箱规则
            return;
        }

        String captcha = "";
        String captchaName = "";
        // Captcha text and name are read only while a captcha image is held.
        if (captchaImage != null) {
            captcha = view.getCaptcha();
        }
        if (captchaImage != null) {
            captchaName = captchaImage.name;
        }
        if (captchaImage != null && !CodeValidator.isImageCaptchaValid(
                account, captcha)) {
            return;
        }
        if (captchaImage != null && !CodeValidator.isImageCaptchaValid(
                account, captcha)) {
            return;
        }
        // Set before the dialog and request, so repeat taps return early until hideEmailLoading or
        // the dismiss listener clears it.
        emailCodeSending = true;
        // 点击发送按钮后显示 loading
        emailLoadingHandle = LoadingDialogManager.getInstance()
                .showDialogWithCallback(account, 4, emailDialogListener);

        // A new sender is built for each send, using the sendCodeByEmail action with type "2".
        EmailCodeSender.Builder requestBuilder = new EmailCodeSender.Builder(account);
        requestBuilder.setConfig(RequestConfig.getInstance());
        requestBuilder.setAction("CommonAccount.sendCodeByEmail");
        requestBuilder.setType("2");
        requestBuilder.setListener(sendEmailCodeCallback);
        requestBuilder.build().send(email);
    }

    /**
     * Skip submits with "1", complete submits with "0", and the send-code button sends an email
     * code.
     */
    private void bindListeners() {
        view.setJumpClickListener(new ActionCallback() {
            @Override
            public void call() {
                submitUserInfo("1");
            }
        });
        view.setSendSmsCodeListener(new ActionCallback() {
            @Override
            public void call() {
                sendEmailCode();
            }
        });
        view.setCompleteUserInfoListener(new ActionCallback() {
            @Override
            public void call() {
                submitUserInfo("0");
            }
        });
    }

    @Override
    public void onCreate(final Bundle args) {
        super.onCreate(args);
        CountryInfoStore.getDefaultCountry(account);

        // Listeners are bound before the arguments are read, so args must be non-null for the
        // reads below.
        bindListeners();

        accessToken = args.getString("_quc_subpage_access_token");
        openId = args.getString("_quc_subpage_open_id");
        platformName = args.getString("_quc_subpage_platform_name");
        headType = args.getString("user_head_icon_size");

        if (TextUtils.isEmpty(headType)) {
            headType = "";
        }
        // Falls back from "oauth_user_info_fields" to "user_info_fields" to the built-in list,
        // stopping at the first non-empty value.
        userInfoFields = args.getString("oauth_user_info_fields");
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = args.getString("user_info_fields");
        }
        if (TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }

        socialLoginFlag = args.getString("socialize_login_set_userinfo");
        // The skip button starts hidden: flag "2" keeps it hidden, otherwise it shows when the
        // show-jump argument is true (the default), and must-set-info hides it again; flag null,
        // show-jump true and must-set-info false give VISIBLE.
        int goneFlag = View.GONE;
        boolean isShowJump = args.getBoolean(CompleteUserInfoEnterPresenter.KEY_IS_SHOW_JUMP, true);
        if ("2".equals(socialLoginFlag)) {
            goneFlag = View.GONE;
        } else if (isShowJump == true) {
            goneFlag = View.VISIBLE;
        }

        boolean isMustShowInfo = args.getBoolean("_quc_subpage_must_set_info", false);

        if (isMustShowInfo) {// 必须补全信息时不显示跳过按钮
            goneFlag = View.GONE;
        }

        view.setJumpBtnVisibility(goneFlag);

        // Decides whether onActivityResult reads a picked country.
        supportOversea = args.getBoolean("support_oversea_type", false);

    }

    @Override
    public void onDestroy() {
        // Both dialogs are closed before the base teardown, so none stays open after the page
        // ends.
        DialogUtils.dismissDialog(loadingHandle);
        DialogUtils.dismissDialog(emailLoadingHandle);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Also clears submitting, so every path that closes the submit dialog re-enables
     * submitUserInfo.
     */
    public void hideLoading2() {
        submitting = false;
        DialogUtils.dismissDialogSafely(account, loadingHandle);
    }


    /**
     * Sets submitting before opening the dialog; dismissing the dialog clears it through
     * submitDialogListener.
     */
    public void showLoading2() {
        submitting = true;

        loadingHandle = LoadingDialogManager.getInstance().showDialogWithCallback(
                account, 9, submitDialogListener);
    }


}

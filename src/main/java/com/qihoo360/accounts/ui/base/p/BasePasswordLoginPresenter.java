/*
 * Drives a username-and-password login screen. onStart wires the view's login button to login(),
 * which checks the username, the password and, when a captcha image is shown, the captcha text. It
 * then shows a loading dialog and sends a LoginRequest that carries the three settings read in
 * onCreate. Replies arrive in loginCallback, whose branches refresh the captcha, count repeated
 * 5009 failures to offer a forgot-password dialog, show error or email-activation dialogs, or hand
 * the token to runLoginStep. Captcha images come from requestCaptcha, which the captchaLoading
 * flag limits to one request at a time; a decoded image is kept in captchaInfo, and its presence
 * makes the captcha part of the next login.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.request.api.CaptchaRequest;
import app.request.api.LoginRequest;
import app.request.RequestConfig;
import app.callback.AccountCallback;
import app.callback.ResultListener;
import app.model.BinaryResult;
import app.model.TokenInfo;
import accounts.ui.resources.DialogStringRes;
import accounts.ui.resources.StringIds;
import ui.skin.SkinUtils;
import accounts.dialog.error.AccountSession;
import accounts.dialog.error.CodeValidator;
import accounts.dialog.error.CustomDialogManager;
import accounts.dialog.error.DialogCallback;
import accounts.dialog.error.DialogUtils;
import lib.accounts.core.ui.base.util.DownloadHelper;
import accounts.dialog.error.ErrorDialogs;
import accounts.dialog.error.ErrorMessages;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import accounts.dialog.error.PasswordValidator;
import accounts.dialog.error.PhoneNumberMasker;
import accounts.dialog.error.ErrorDialogs;
import accounts.dialog.error.ValidationUtils;
import account.ui.view.BaseLoginView;
import ui.widget.TimeoutDialog;

import org.json.JSONObject;

/**
 * 标准用户名和密码登录页面控制类
 *
 */
public abstract class BasePasswordLoginPresenter<T extends BaseLoginView> extends BaseLoginPresenter<T> {
    
    /**
     * Last captcha image that decoded successfully, or null. When it is non-null, login reads and
     * checks the captcha field, and its name is sent as the code id.
     */
    private BinaryResult captchaInfo;
    
    /**
     * True while a captcha request is in flight. Both captchaCallback branches clear it, so a
     * failed request never leaves it stuck.
     */
    private boolean captchaLoading;

    /**
     * Error or activation dialog shown from loginCallback. Its button listeners and onDestroy
     * dismiss it.
     */
    private Dialog dialog2 = null;
    private TimeoutDialog loadingHandle;
    protected String headIconSize = "s";
    protected String loginSecType = "bool";
    protected String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";

    /**
     * Number of 5009 login failures since the last successful token. showForgetPasswordDialog
     * compares it against 2.
     */
    private int loginErrorCount = 0;

    /**
     * Each of the three login settings is replaced by its argument value, or falls back to the
     * field's default when that value is null or empty.
     */
    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        
        headIconSize = args.getString("user_head_icon_size");
        if(TextUtils.isEmpty(headIconSize)) {
            headIconSize = "s";
        }
        
        loginSecType = args.getString("user_login_sec_type");
        if(TextUtils.isEmpty(loginSecType)) {
            loginSecType = "bool";
        }

        userInfoFields = args.getString("user_info_fields");
        if(TextUtils.isEmpty(userInfoFields)) {
            userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
        }
    }
    
    /**
     * Dismisses the error dialog and the captcha loading dialog so neither outlives the presenter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(dialog2);
        DialogUtils.dismissDialog(loadingHandle);
    }
    
    /**
     * Handed to the view along with each captcha image; when the view invokes it, a new captcha is
     * fetched.
     */
    private ActionCallback captchaRequester = new ActionCallback() {
        
        @Override
        public void call() {
            requestCaptcha();
        }
    };
    
    /**
     * Shows a toast-style message built by ErrorMessages from the fixed code 10002 and the given
     * status.
     */
    private final void showErrorCode(int errorCode) {
        MessageManager msgManager = MessageManager.getInstance();
        msgManager.showMessage(account, ErrorMessages.getErrorMessage(account, 10002, errorCode, ""));
    }
    
    /**
     * Stores the result before decoding it. If decoding or display throws, captchaInfo goes back
     * to null, so login will not ask for a captcha it could not show. The image is tagged as high
     * density so the view scales it as such.
     */
    private final void setAccount(BinaryResult account) {
        
        captchaInfo = account;
        byte[] imageData = account.data;
        
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            
            Bitmap captcha = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
            captcha.setDensity(DisplayMetrics.DENSITY_HIGH);
            
            ((BaseLoginView) view).showCaptcha(captcha, captchaRequester);

        } catch (Throwable e) {
            captchaInfo = null;
        }
        
    }
    
    /**
     * Either branch clears captchaLoading and dismisses the captcha loading dialog; a failure
     * status is shown as a message instead of an image.
     */
    private final ResultListener captchaCallback = new ResultListener() {
        
        @Override
        public void onStatus(int status) {
            
            captchaLoading = false;
            showErrorCode(status);
            DialogUtils.dismissDialogSafely(account, loadingHandle);
        }
        
        @Override
        public void onResult(BinaryResult result) {
            
            captchaLoading = false;
            setAccount(result);
            DialogUtils.dismissDialogSafely(account, loadingHandle);
        }
    };
    
    /**
     * Returns at once while a request is pending, so repeated triggers (several loginCallback
     * branches and onError) do not stack requests or loading dialogs.
     */
    private final void requestCaptcha() {
        
        if (captchaLoading) {
            return;
        }
        
        captchaLoading = true;
        loadingHandle = LoadingDialogManager.getInstance().showDialogWithCallback(account, 9, dismissListener);
        new CaptchaRequest(account, RequestConfig.getInstance(), captchaCallback).request();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        ((BaseLoginView) view).setLoginBtnOnClickListener(loginClickListener);
    }
    
    private ActionCallback loginClickListener = new ActionCallback() {
        
        @Override
        public void call() {
            login();
        }
    };
    
    /**
     * The checks run in order, and each one returns quietly on failure: the view is missing, a
     * login is already loading, the username or password is invalid, or a shown captcha is
     * invalid. For example, with captchaInfo null, both verifyCode and codeId stay "" and the
     * captcha check is skipped. With a captcha shown and the text "ab12", codeId becomes
     * captchaInfo.name before the text is validated.
     */
    public final void login() {
        
        ErrorDialogs.dismissAll(account);
        
        if (view == null) {
            return;
        }
        
        if (loading) {
            return;
        }
        
        String username = ((BaseLoginView) view).getAccount();
        String password = ((BaseLoginView) view).getPassword();
        
        if (!ValidationUtils.isValidUsername(account, username)) {
            return;
        }
        
        if (!PasswordValidator.validatePasswordLength(account, password)) {
            return;
        }
            
        String verifyCode = "";
        
        if (null != captchaInfo) {
            verifyCode = ((BaseLoginView) view).getCaptcha();
        }
        
        String codeId = "";
        
        if (null != captchaInfo && !TextUtils.isEmpty(verifyCode)) {
            codeId = captchaInfo.name;
        }
        
        if (null != captchaInfo && !CodeValidator.isImageCaptchaValid(account, verifyCode)) {
            return;
        }
        
        // Set before the request is sent, so a second tap is ignored by the loading check above
        // until the flag is cleared elsewhere.
        loading = true;
        dialog = LoadingDialogManager.getInstance().showDialogWithCallback(account, 1, dismissListener);
        
        new LoginRequest(account, RequestConfig.getInstance(), loginCallback).login(username, password, codeId, verifyCode,
                headIconSize, loginSecType, userInfoFields);
    }
    
    /**
     * 登录结果回调
     */
    private final AccountCallback loginCallback = new AccountCallback() {

        @Override
        public void onStart() {
            
            showLoading();
            requestCaptcha();
        }

        // A captcha is refetched only if one is already shown and the error is not a network
        // error. Error 5009 increments the counter before the dialog check, so the second such
        // failure is the first to open the forgot-password dialog.
        @Override
        public void onFailureDetail(int type, int error, String description, JSONObject detail) {

            showLoading();
            if (null != captchaInfo && !ErrorMessages.isNetworkError(error)) {
                requestCaptcha();
            }

            if (error == 5009) {
                loginErrorCount++;
                showForgetPasswordDialog();
            }

            handleLoginError(type, error, description, detail, loginErrorCount);
        }

        // The dialog's button handler offers a download, using detail's "downloadUrl" value,
        // unless close or cancel was pressed or DownloadHelper reports the app as already
        // installed.
        @Override
        public void onError(int error, String description, final JSONObject detail) {

            showLoading();

            dialog2 = ErrorDialogs.getInstance().showErrorDialogWithTitle(
                    account, new ErrorDialogs.ButtonListener() {
                        @Override
                        public void onButtonClick(Dialog dialog, int button) {
                            DialogUtils.dismissDialogSafely(account, dialog2);

                            if (button != DialogStringRes.qihoo_accounts_dialog_close &&
                                    button != DialogStringRes.qihoo_accounts_dialog_cancel &&
                                    !DownloadHelper.isInstalled(account)) {
                                DownloadHelper.openDownload(account,
                                        detail.optString("downloadUrl"));
                            }
                        }
                    }, 1,
                    10000,
                    155000,
                    description);
        }

        // Replaces uid with the masked text of the account field and resets the failure counter
        // before the login continues.
        @Override
        public void onTokenInfo(TokenInfo info) {
            info.uid = PhoneNumberMasker.maskPhoneNumber(((BaseLoginView) view).getAccount());
            loginErrorCount = 0;
            runLoginStep(info);
        }

        @Override
        public void onFinish() {
            
            showLoading();
            requestCaptcha();
            MessageManager msgManager = MessageManager.getInstance();
            msgManager.showMessage(account, SkinUtils.getText(account, StringIds.qihoo_accounts_login_error_captcha));
        }
        
        @Override
        public void onCredentials(String email, String emailWebUrl) {
            
            showLoading();

            if (TextUtils.isEmpty(emailWebUrl)) {
                String mail = ((BaseLoginView) view).getAccount();
                emailWebUrl = "http://mail." + mail.substring(mail.indexOf("@") + 1, mail.length());
            }

            AccountSession.setToken(account, emailWebUrl);
            AccountSession.setAccount(account, email);
            
            dialog2 = ErrorDialogs.getInstance().showErrorDialogWithTitle(
                    account, new ErrorDialogs.ButtonListener() {
                        @Override
                        public void onButtonClick(Dialog dialog, int button) {
                            DialogUtils.dismissDialogSafely(account, dialog2);
                            if (button != DialogStringRes.qihoo_accounts_dialog_cancel &&
                                    button != DialogStringRes.qihoo_accounts_dialog_close) {
                                goToEmailActivation();
                            }
                        }
                    }, 1,
                    10002,
                    20109,
                    "");
        }
    };

    /**
     * Does nothing until two 5009 failures have been counted. Button 0 opens SMS login and button
     * 1 opens password recovery, both with savedArgs. Button 2 only dismisses the dialog, and any
     * other value returns without dismissing it.
     */
    private void showForgetPasswordDialog() {
        if (loginErrorCount >= 2) {
            CustomDialogManager.getInstance().showCustomDialog(account,
                    SkinUtils.getText(account, StringIds.qihoo_accounts_dialog_error_title_forget_pwd),
                    new DialogCallback() {
                        @Override
                        public void onResult(Dialog dialog, int which) {
                            switch (which) {
                                case 0:
                                    sendEvent("qihoo_account_sms_phone_login_view", savedArgs);
                                    break;
                                case 1:
                                    sendEvent("qihoo_account_find_pwd", savedArgs);
                                    break;
                                case 2:
                                    //just dismiss
                                    break;
                                default:
                                    return;
                            }
                            dialog.dismiss();
                        }
                    },
                    SkinUtils.getText(account, StringIds.qihoo_accounts_dialog_error_btn_sms_login),
                    SkinUtils.getText(account, StringIds.qihoo_accounts_dialog_error_btn_find_pwd),
                    SkinUtils.getText(account, StringIds.qihoo_accounts_dialog_error_btn_cancel));
        }
    }

    /**
     * After the base handling, a fresh captcha is fetched, but only when one is already on screen.
     */
    @Override
    public void onError(int type, int resultCode, String description, JSONObject detail) {
        super.onError(type, resultCode, description, detail);
        if (null != captchaInfo) {
            requestCaptcha();
        }
    }

    /**
     * 进入邮箱激活页面
     */
    private void goToEmailActivation() {
        // Stores the text of the password field through setUserId before sending the activation
        // event without arguments.
        AccountSession.setUserId(account, ((BaseLoginView) view).getPassword());
        sendEvent("qihoo_account_register_email_active", null);
    }
    
}

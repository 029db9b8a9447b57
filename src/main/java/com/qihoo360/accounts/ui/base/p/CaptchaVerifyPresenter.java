/*
 * Shows an image captcha and sends an SMS code to the phone number passed in, then opens the SMS
 * verification page. onCreate reads the country, mobile and source page from the arguments and
 * fetches the first captcha. onStart binds the view's send button to sendSms. sendSms validates
 * the input, shows a loading dialog and sends through one lazily built SmsSender. smsCallback
 * routes each outcome: a verify response forwards the token and captcha to the verify page, other
 * outcomes fetch a new captcha. The smsSending and captchaRequesting flags block duplicate
 * requests while one is in flight.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import accounts.dialog.error.CodeValidator;
import accounts.dialog.error.CountryInfoStore;
import accounts.dialog.error.DialogUtils;
import accounts.dialog.error.ErrorMessages;
import ui.helper.KeyboardUtils;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import accounts.dialog.error.ValidationUtils;
import accounts.ui.resources.StringIds;
import account.ui.view.CaptchaView;
import app.callback.RequestListener;
import app.callback.ResultListener;
import app.model.BinaryResult;
import app.region.ZoneItem;
import app.request.RequestConfig;
import app.request.response.VerifyResponse;
import ui.page.type.PageType;
import ui.skin.SkinUtils;
import ui.widget.TimeoutDialog;
import app.request.api.SmsSender;
import app.request.api.CaptchaRequest;

/**
 * 图形验证码校验 Presenter
 * <p>
 * 请求图形验证码 - {@link #requestCaptcha()}
 * 显示图形验证码 - {@link #showCaptchaImage(BinaryResult)}
 * 发送短信验证码请求 - {@link #sendSms()}
 */
public class CaptchaVerifyPresenter extends BasePresenter<CaptchaView> {

    /**
     * Loading dialog shown while an SMS request runs; closed by hideLoading and by onDestroy.
     */
    private TimeoutDialog loadingHandle;
    /**
     * Set by sendSms and cleared by every smsCallback branch and by the dialog's dismiss listener,
     * so a timed-out dialog still lets the user retry.
     */
    private boolean smsSending = false;
    /**
     * Built on the first sendSms and reused for later sends.
     */
    private SmsSender smsRequest;
    /**
     * Verify token from the last successful send; once it is non-null, sendSms sends it instead of
     * the captcha.
     */
    private String smsToken = null;
    private ZoneItem country;
    /**
     * Country pattern passed to phone validation in sendSms.
     */
    private String countryIso = "";
    /**
     * Last decoded captcha; null means no captcha is shown, so sendSms skips reading and checking
     * the captcha field.
     */
    private BinaryResult captchaImage = null;
    private boolean captchaRequesting = false;

    /**
     * LOGIN until onCreate reads the "key.from_tag" argument.
     */
    private PageType fromTag = PageType.LOGIN;
    private String mobile = "";
    private Bundle arguments;
    /**
     * Prepended to mobile in sendSms: a zone of "+1" and mobile "5550100" send "+15550100".
     */
    private String countryPrefix = "";

    /**
     * These three values reach the verify page only when fromTag is COMPLETE_INFO.
     */
    private String platformName = "";
    private String accessToken = "";
    private String openId = "";

    /**
     * 构建短信验证页面参数
     */
    public static Bundle newSmsArgs(PageType fromLogin, ZoneItem country, String mobile) {
        // The keys here must match the ones onCreate reads.
        Bundle args = new Bundle();
        args.putSerializable("key.from_tag", fromLogin);
        args.putParcelable("key.sms.country", country);
        args.putString("key.sms.mobile", mobile);
        return args;
    }

    /**
     * Adds the third-party platform name, access token and open id to the SMS arguments; onCreate
     * reads them back into fields of the same names.
     */
    public static Bundle newCompleteArgs(PageType fromSetting, ZoneItem country, String mobile, String platformName, String accessToken,
                                  String openId) {
        Bundle args = new Bundle();
        args.putSerializable("key.from_tag", fromSetting);
        args.putParcelable("key.sms.country", country);
        args.putString("key.sms.mobile", mobile);
        args.putString("key.complete.user_info.platform_name", platformName);
        args.putString("key.complete.user_info.access_token", accessToken);
        args.putString("key.complete.user_info.open_id", openId);
        return args;
    }


    /**
     * 图形验证码请求回调
     */
    private final ResultListener captchaCallback = new ResultListener() {
        // Both callbacks clear captchaRequesting first, so requestCaptcha can run again whether or
        // not the fetch worked.
        @Override
        public void onStatus(int code) {
            captchaRequesting = false;
            showError(code);
        }

        @Override
        public void onResult(BinaryResult bin) {
            captchaRequesting = false;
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
        // Stored before decoding, so the catch below can reset it to null.
        this.captchaImage = captcha;
        final byte[] array = captcha.data;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            // decodeByteArray returns null for bad data, so the next line then throws and the
            // catch takes over.
            Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, array.length, options);
            // Marks the bitmap as high density, which sets how large it draws on screen.
            bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
            // The view's refresh action fetches a new captcha through requestCaptcha.
            view.showCaptcha(bitmap, new ActionCallback() {
                @Override
                public void call() {
                    requestCaptcha();
                }
            });
        } catch (Throwable t) {
            // With no captcha stored, sendSms sends without captcha text or name.
            this.captchaImage = null;
        }
    }

    private final TimeoutDialog.OnDismissListener dialogDismissListener = new TimeoutDialog.OnDismissListener() {
        @Override
        public void onDismiss(Dialog dialog) {
            smsSending = false;
            dialog.dismiss();
        }
    };

    /**
     * Every branch clears smsSending; onStart, onFailure and onFinish also fetch a new captcha, so
     * the old one is replaced after a send that did not finish.
     */
    private final RequestListener smsCallback = new RequestListener() {
        @Override
        public void onStart() {
            smsSending = false;
            hideLoading();
            requestCaptcha();
            MessageManager.getInstance().showMessage(
                    account,
                    SkinUtils.getText(account, StringIds.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onFailure(int status, int errno, String message) {
            smsSending = false;
            hideLoading();

            // Network errors keep the current captcha; any other error fetches a new one.
            if (!ErrorMessages.isNetworkError(errno)) {
                requestCaptcha();
            }
            MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, status, errno, message));
        }

        @Override
        public void onVerifyResponse(VerifyResponse param) {
            smsSending = false;
            MessageManager.getInstance().showMessage(
                    account,
                    SkinUtils.getText(account, StringIds.qihoo_accounts_toast_sms_send_success));
            // Kept for later sends from this page.
            smsToken = param.verifyToken;
            String captcha = "";
            String captchaName = "";
            // The captcha name is sent only when captcha text was entered; with no image both stay
            // empty.
            if (captchaImage != null) {
                captcha = view.getCaptcha();
            }
            if (captchaImage != null && !TextUtils.isEmpty(captcha)) {
                captchaName = captchaImage.name;
            }

            Bundle args;
            // True for every tag except COMPLETE_INFO, a null tag included, so only COMPLETE_INFO
            // adds the platform credentials.
            if (PageType.LOGIN.equals(fromTag) || !PageType.COMPLETE_INFO.equals(fromTag)) {
                args = SmsVerifyPresenter.buildArguments(fromTag, country, mobile, smsToken, captcha, captchaName);
            } else {
                args = SmsVerifyPresenter.buildArguments(
                        fromTag, country, mobile, smsToken, captcha, captchaName, platformName, accessToken, openId);
            }

            sendEvent("qihoo_account_sms_verify_view", args);
            // Cleared after navigating, so a later send on this page reads no captcha unless a new
            // one is fetched.
            captchaImage = null;
            hideLoading();
        }

        @Override
        public void onFinish() {
            // Shows the captcha prompt and fetches a new captcha.
            smsSending = false;
            hideLoading();
            MessageManager.getInstance().showMessage(
                    account,
                    SkinUtils.getText(account, StringIds.qihoo_accounts_toast_captcha_prompt));
            requestCaptcha();
        }
    };

    /**
     * 隐藏加载提示
     */
    private void hideLoading() {
        DialogUtils.dismissDialogSafely(account, loadingHandle);
    }

    /**
     * 图形验证码发送请求
     */
    private final void requestCaptcha() {
        // Without an account context no request is built.
        if (account == null) {
            return;
        }
        // 处于发送状态中，不再请求
        if (captchaRequesting) {
            return;
        }

        captchaRequesting = true;
        CaptchaRequest task = new CaptchaRequest(account, RequestConfig.getInstance(), captchaCallback);
        task.request();
    }

    /**
     * 短信验证码发送
     */
    private void sendSms() {
        // The keyboard is hidden before any check, so it closes even when the send is refused.
        KeyboardUtils.hideKeyboard(account);

        if (view == null) {
            return;
        }

        if (smsSending) {
            return;
        }

        // Each check below returns without setting smsSending or showing the dialog, so the user
        // can correct the input and tap again.
        if (!ValidationUtils.isValidPhone(account, mobile, countryIso)) {
            return;
        }

        String captcha = "";
        String captchaName = "";
        if (captchaImage != null) {
            captcha = view.getCaptcha();
        }
        if (captchaImage != null && !TextUtils.isEmpty(captcha)) {
            captchaName = captchaImage.name;
        }
        // The captcha is checked only while one is shown.
        if (captchaImage != null && !CodeValidator.isImageCaptchaValid(account, captcha)) {
            return;
        }
        smsSending = true;
        // The dismiss listener clears smsSending if the dialog is closed before the callback comes
        // back.
        loadingHandle = LoadingDialogManager.getInstance().showDialogWithCallback(
                account, 5, dialogDismissListener);

        if (smsRequest == null) {
            SmsSender.Builder builder = new SmsSender.Builder(account);
            builder.setConfig(RequestConfig.getInstance());
            builder.setType("0");
            builder.setMode("0");
            builder.setListener(smsCallback);
            smsRequest = builder.build();
        }
        String smsPhone = countryPrefix + mobile;
        // Once a token exists it is sent in place of the captcha name and text.
        if (smsToken != null) {
            smsRequest.send(smsPhone, smsToken);
        } else {
            smsRequest.send(smsPhone, captchaName, captcha);
        }
    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        this.arguments = arguments;
        // Any exception here is only printed; the fields keep their defaults (LOGIN, empty mobile)
        // and the captcha is still requested.
        try {
            fromTag = (PageType) this.arguments.getSerializable("key.from_tag");
            mobile = this.arguments.getString("key.sms.mobile", "");//把手机号带进来了

            platformName = this.arguments.getString("key.complete.user_info.platform_name");
            accessToken = this.arguments.getString("key.complete.user_info.access_token");
            openId = this.arguments.getString("key.complete.user_info.open_id");

            country = this.arguments.getParcelable("key.sms.country");
            if (country == null) {
                // Falls back to the default country when none was passed, so getZone and
                // getPattern have a value.
                country = CountryInfoStore.getDefaultCountry(account);
            }
            countryPrefix = country.getZone();
            countryIso = country.getPattern();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fetched at creation so the image is ready before the first send.
        requestCaptcha();

    }

    @Override
    public void onDestroy() {
        DialogUtils.dismissDialog(loadingHandle);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The send button is bound in onStart, each time onStart runs.
        view.setSendSmsListener(new ActionCallback() {
            @Override
            public void call() {
                sendSms();
            }
        });
    }
}

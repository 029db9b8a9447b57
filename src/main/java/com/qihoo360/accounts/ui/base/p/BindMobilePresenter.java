/*
 * Drives the bind-mobile screen in two stages: sending an SMS code, then submitting that code to
 * bind the number. A send validates the phone and any image captcha, then runs a server check
 * through BindMobileCheckCallback, which may ask the user through CheckDialogListener or a
 * separate page and ends in submitBind; the SMS listener stores the returned token and starts a
 * countdown. The bind stage posts the code with the chosen bind mode, logs in with the result and
 * finishes the activity. Boolean flags block repeated taps, and bindMode, mobileChecked and
 * lastMobile carry the check's outcome between the stages.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import app.request.api.DataRequest;
import app.request.api.LoginRequest;
import app.request.api.CaptchaRequest;
import app.request.api.SmsSender;
import app.callback.MessageHandler;
import app.callback.RequestListener;
import app.callback.ResponseHandler;
import app.callback.ResultListener;
import app.model.BinaryResult;
import app.model.TokenInfo;
import app.request.RequestConfig;
import app.request.response.DataResponse;
import app.request.response.VerifyResponse;
import accounts.ui.resources.StringIds;
import app.region.ZoneItem;
import ui.skin.SkinUtils;
import ui.helper.KeyboardUtils;
import accounts.dialog.error.CodeValidator;
import accounts.dialog.error.DialogUtils;
import accounts.dialog.error.ErrorMessages;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import accounts.dialog.error.PhoneNumberMasker;
import accounts.dialog.error.SmsCodeObserver;
import accounts.dialog.error.SmsCodeTimer;
import accounts.dialog.error.ValidationUtils;
import account.prefs.TokenStore;
import account.ui.view.BindMobileView;
import ui.widget.TimeoutDialog;

import java.util.HashMap;

public class BindMobilePresenter extends BasePresenter<BindMobileView> {
    private SmsCodeObserver smsReceiver;
    /**
     * Set while a check or SMS send is in flight; the check callback, every SMS listener path and
     * the send dialog's dismiss listener clear it.
     */
    boolean sendingSms = false;
    private ResultCallback bindCallback;
    /**
     * Last captcha fetched; while non-null the captcha field is read and validated, and a
     * successful SMS send clears it.
     */
    private BinaryResult captchaInfo = null;
    private boolean captchaLoading = false;
    /**
     * Token from a successful SMS send; when set, submitBind resends with it instead of captcha
     * values, and it is reset whenever the number changes.
     */
    private String smsToken = null;
    /**
     * Sent as force_bind in the bind request; checkMobile resets it, and CheckDialogListener and
     * forceBind set it.
     */
    int bindMode = 0; // 0: 没有绑定， 1: 已绑定顶替, 2: 多个uid绑定同一个手机
    private boolean binding = false;
    private TimeoutDialog bindRequest;
    private SmsSender smsSender;
    private TimeoutDialog sendSmsRequest;

    /**
     * In every path the send guard and loading dialog are cleared first; onStart and onFinish both
     * fetch a new captcha and show a captcha-related message, so the next send goes out with an
     * image code.
     */
    private final RequestListener smsSenderCallback = new RequestListener() {
        @Override
        public void onStart() {
            sendingSms = false;
            hideSendLoading();
            fetchCaptcha();
            MessageManager.getInstance().showMessage(account, SkinUtils.getText(account, StringIds.qihoo_accounts_login_error_captcha));
        }

        @Override
        public void onFailure(int errorCode, int subErrorCode, String msg) {
            sendingSms = false;
            hideSendLoading();
            // Only non-network failures fetch a fresh captcha; on a network error the current one
            // stays for the retry.
            if (!ErrorMessages.isNetworkError(subErrorCode)) {
                fetchCaptcha();
            }
            MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, errorCode, subErrorCode, msg));
        }

        @Override
        public void onVerifyResponse(VerifyResponse response) {
            sendingSms = false;
            hideSendLoading();
            MessageManager.getInstance().showMessage(account, SkinUtils.getText(account, StringIds.qihoo_accounts_toast_sms_send_success));
            // Keeping the token lets the next send for the same number skip the captcha, and
            // clearing captchaInfo stops the captcha field from being read or validated.
            smsToken = response.verifyToken;
            captchaInfo = null;
            startSmsCountdown();
        }

        @Override
        public void onFinish() {
            sendingSms = false;
            hideSendLoading();
            MessageManager.getInstance().showMessage(account, SkinUtils.getText(account, StringIds.qihoo_accounts_toast_captcha_prompt));
            fetchCaptcha();
        }
    };

    /**
     * Completes a fetch started by fetchCaptcha; both paths clear captchaLoading so a later fetch
     * can run.
     */
    private final ResultListener captchaCallback = new ResultListener() {
        @Override
        public void onStatus(int errorCode) {
            captchaLoading = false;
            showError(errorCode);
        }

        @Override
        public void onResult(BinaryResult data) {
            captchaLoading = false;
            showCaptcha(data);
        }
    };
    /**
     * Dialog opened by the check callback for an already-bound number, kept so onDestroy can
     * dismiss it.
     */
    Dialog dialog;
    /**
     * Argument bundle from onCreate; the check callback also reuses it as the arguments of the
     * multi-bind page.
     */
    Bundle savedState;
    private String phoneNumber;
    private String countryCode;
    private boolean supportOversea;
    /**
     * Pattern of the selected country passed to phone validation; it stays empty until the cache,
     * the launch arguments or the country picker supply one.
     */
    private String countryId = "";
    private TokenStore countryCache;
    private String verifyToken;
    private HashMap<String, String> extraParams;
    /**
     * Number last sent to the check; a repeat send with the same number after a positive check
     * goes straight to submitBind.
     */
    private String lastMobile = "";
    private boolean multiBindEnabled;
    boolean mobileChecked = false;

    /**
     * Package-visible so the check callback can close the send loading dialog too.
     */
    final void hideSendLoading() {
        DialogUtils.dismissDialogSafely(account, sendSmsRequest);
    }

    private void hideBindLoading() {
        DialogUtils.dismissDialogSafely(account, bindRequest);
    }

    /**
     * Captcha load errors are reported with the fixed outer code 10002 and the callback's code as
     * the inner one.
     */
    private final void showError(final int errorcode) {
        MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, 10002, errorcode, ""));
    }

    /**
     * captchaInfo is stored before decoding, so a null image or a failed decode still leaves the
     * captcha marked as present.
     */
    private final void showCaptcha(BinaryResult result) {
        captchaInfo = result;
        final byte[] icon = result.data;
        //将数据解码成Bitmat位图
        if (icon != null) {
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                opts.inSampleSize = 1;
                // decodeByteArray returns null for undecodable bytes; the following call then
                // throws and the catch skips showing the image.
                Bitmap iconBmp = BitmapFactory.decodeByteArray(icon, 0, icon.length, opts);
                iconBmp.setDensity(240);
                //显示位图
                view.showCaptcha(iconBmp, new ActionCallback() {
                    @Override
                    public void call() {
                        fetchCaptcha();
                    }
                });
            } catch (Throwable t) {
                return;
            }
        }
    }

    /**
     * Dismissing the send loading dialog clears sendingSms so a new send can start.
     */
    private final TimeoutDialog.OnDismissListener sendSmsDismissListener = new TimeoutDialog.OnDismissListener() {
        @Override
        public void onDismiss(Dialog dialog) {
            sendingSms = false;
            dialog.dismiss();
        }
    };

    /**
     * Dismissing the bind loading dialog clears binding so a new bind submit can start.
     */
    private final TimeoutDialog.OnDismissListener bindDismissListener = new TimeoutDialog.OnDismissListener() {
        @Override
        public void onDismiss(Dialog dialog) {
            binding = false;
            dialog.dismiss();
        }
    };

    /**
     * Example: after a check for a number ends in status 0, a second send with the identical
     * string calls submitBind directly; a different string clears the SMS token, resets bindMode
     * to 0 and asks the server again.
     */
    private void checkMobile(final String phoneNumber) {
        if (phoneNumber.equals(lastMobile) && mobileChecked) {
            submitBind(phoneNumber);
        } else {
            lastMobile = phoneNumber;
            smsToken = null;
            bindMode = 0;
            mobileChecked = false;
            DataRequest bindSmsRequest = new DataRequest(account, RequestConfig.getInstance(), new BindMobileCheckCallback(this, phoneNumber));
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mobile", phoneNumber);
            // multi_bind=1 is sent only when the launch arguments enabled multi-binding.
            if (multiBindEnabled) {
                params.put("multi_bind", "1");
            }
            bindSmsRequest.request("CommonAccount.bindMobileCheck", params, extraParams);
        }
    }

    /**
     * Final step after the bind request succeeds: logs in with values read from that response's
     * headers. On a token, the uid is replaced by the masked country code plus the number read at
     * submit time, the optional caller callback receives it, and the account is put into the
     * activity's intent and returned with result 2834 before finishing. Errors and failures only
     * clear the guard, close the dialog and show a message.
     */
    private void bindMobile(final String phoneNumber, final String firstHeader, final String secondHeader) {
        new LoginRequest(account, RequestConfig.getInstance(), new MessageHandler() {
            @Override
            public void onTokenInfo(TokenInfo token) {
                token.uid = PhoneNumberMasker.maskPhoneNumber(countryCode + BindMobilePresenter.this.phoneNumber);
                binding = false;
                hideBindLoading();
                if (bindCallback != null) {
                    bindCallback.onResult(account, token);
                }
                Intent i = account.getIntent();
                Bundle b = new Bundle();
                b.putParcelable("qihoo_account_user_info", token.toAccount());
                i.putExtras(b);
                account.setResultAndFinish(2834, i);
            }

            @Override
            public void onError(int internalErrorCode, int errorCode, String message) {
                binding = false;
                hideBindLoading();
                MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, internalErrorCode, errorCode, message));
            }

            @Override
            public void onFailure(int internalErrorCode, int errorCode, String message) {
                binding = false;
                hideBindLoading();
                MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, internalErrorCode, errorCode, message));
            }

            @Override
            public void onMessage(String message) {
            }
        }).login(phoneNumber, firstHeader, secondHeader);
    }

    /**
     * Multi-account case: marks the number as checked with bind mode 2 and sends the code; reached
     * from the check callback and from the multi-bind page's result.
     */
    final void forceBind(String phoneNumber) {
        mobileChecked = true;
        bindMode = 2;
        submitBind(phoneNumber);
    }

    /**
     * Sends the SMS code once the check has passed or the user agreed. Example: with captchaInfo
     * set but the field left empty, both captcha token and code go out empty; with a stored
     * smsToken for the same number, the captcha values are not used.
     */
    final void submitBind(final String phoneNumber) {
        String captchaToken = "";
        String captchaCode = "";
        if (captchaInfo != null) {
            captchaCode = view.getCaptcha();
        }
        if (captchaInfo == null || TextUtils.isEmpty(captchaCode)) {
            captchaToken = "";
        } else {
            captchaToken = captchaInfo.name;
        }
        // The sender is built once and reused, always with smsSenderCallback as its listener.
        if (smsSender == null) {
            SmsSender.Builder builder = new SmsSender.Builder(account);
            builder.setConfig(RequestConfig.getInstance());
            builder.setMode("0");
            builder.setListener(smsSenderCallback);
            builder.setType("5");
            smsSender = builder.build();
        }
        // A number different from the last one drops the stored token, so the send falls back to
        // the captcha values.
        if (!phoneNumber.equalsIgnoreCase(lastMobile)) {
            lastMobile = phoneNumber;
            smsToken = null;
        }
        if (smsToken != null) {
            smsSender.send(phoneNumber, smsToken);
        } else {
            smsSender.send(phoneNumber, captchaToken, captchaCode);
        }
    }

    /**
     * Second stage: rereads country code and number from the view and validates them, the captcha
     * only when it is visible and loaded, and the SMS code; any invalid field returns before
     * binding is set.
     */
    private void submitBindMobile() {
        KeyboardUtils.hideKeyboard(account);
        if (view == null)
            return;
        if (binding) {
            return;
        }
        countryCode = view.getCountryCode();
        phoneNumber = view.getPhoneNumber();
        if (!ValidationUtils.isValidPhone(account, phoneNumber, countryId)) {
            return;
        }
        String captchaCode = "";
        if (view.isCaptchaVisiable()) {
            if (captchaInfo != null) {
                captchaCode = view.getCaptcha();
            }
            if (captchaInfo != null &&
                    !CodeValidator.isImageCaptchaValid(account, captchaCode)) {
                return;
            }
        }

        String smsCode = view.getSmsCode();
        if (!CodeValidator.isSmsCodeValid(account, smsCode)) {
            return;
        }
        // The guard is set before the request so repeat taps return early; a response or
        // dismissing the loading dialog clears it.
        binding = true;
        bindRequest = LoadingDialogManager.getInstance().showDialogWithCallback(account, 11, bindDismissListener);
        // The full number is country code plus digits, the same form checkMobile used, and
        // bindMode from the check stage goes out as force_bind.
        final String mobile = countryCode + phoneNumber;
        DataRequest bindMobileRequest = new DataRequest(account, RequestConfig.getInstance(), new ResponseHandler() {
            @Override
            public void onResponse(int errorCode, int subErrorCode, String msg,
                                   DataResponse response) {
                binding = false;
                hideBindLoading();
                MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, errorCode, subErrorCode, msg));
            }

            @Override
            public void onData(DataResponse response) {
                // On success binding stays true until bindMobile's login reports back.
                bindMobile(mobile, (String) response.getHeaders().get(""), (String) response.getHeaders().get(""));
            }
        });
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("mobile", mobile);
                put("smscode", smsCode);
                put("force_bind", String.valueOf(bindMode));
                put("", verifyToken);
            }
        };
        bindMobileRequest.request("CommonAccount.bindMobile", params, extraParams);
    }

    /**
     * Only one captcha request runs at a time; captchaCallback clears the flag on either outcome.
     */
    private final void fetchCaptcha() {
        if (captchaLoading) {
            return;
        }
        captchaLoading = true;

        //获取验证码请求对象和回调
        new CaptchaRequest(account, RequestConfig.getInstance(), captchaCallback).request();
    }

    /**
     * First stage, started by the send button or by auto-login in onCreate; validation failures
     * return before sendingSms is set, so the button stays usable.
     */
    private void sendSmsCode() {
        KeyboardUtils.hideKeyboard(account);
        if (view == null)
            return;
        if (sendingSms) {
            return;
        }
        String phoneNumber = view.getPhoneNumber();
        if (!ValidationUtils.isValidPhone(account, phoneNumber, countryId)) {
            return;
        }
        String captchaCode = "";
        if (captchaInfo != null) {
            captchaCode = view.getCaptcha();
        }
        if (captchaInfo != null &&
                !CodeValidator.isImageCaptchaValid(account, captchaCode)) {
            return;
        }
        sendingSms = true;
        sendSmsRequest = LoadingDialogManager.getInstance().showDialogWithCallback(account, 5, sendSmsDismissListener);
        // The full number is country code plus digits, so checkMobile compares and sends that
        // combined form.
        checkMobile(view.getCountryCode() + phoneNumber);
    }

    private void startSmsCountdown() {
        // The previous observer is removed first so repeated sends don't leave more than one
        // registered.
        SmsCodeTimer.unregisterSmsObserver(account, smsReceiver);
        smsReceiver = SmsCodeTimer.registerSmsObserver(account, new SmsCodeObserver.SmsCodeListener() {
            @Override
            public void fillSmsCode(String smsCode) {
                if (view != null)
                    view.fillSmsCodeET(smsCode);
            }
        });
        view.showSendSmsCountDown120s();
    }

    /**
     * Request 17 is the country picker opened from onStart; its result only updates the country
     * when overseas selection is supported. Request 170 is the multi-bind page opened by the check
     * callback, and the number it returns is force-bound.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 17
                && resultCode == Activity.RESULT_OK) {
            if (supportOversea) {
                ZoneItem item = data.getParcelableExtra("data");
                this.view.updateSelectedCountryInfo(item.getZone(), item.getState());
                countryId = item.getPattern();
            }
        } else if (requestCode == 170
                && resultCode == Activity.RESULT_OK && data != null) {
            forceBind(data.getStringExtra("data"));
        }
    }

    /**
     * Reads the launch arguments; the extra request parameters are kept only when both values are
     * non-empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        bindCallback = (ResultCallback) savedInstanceState.getSerializable("qihoo_account_bind_mobile_callback");
        verifyToken = savedInstanceState.getString("qihoo_account_bind_mobile_vt");
        String firstParam = savedInstanceState.getString("");
        String secondParam = savedInstanceState.getString("");
        if (!TextUtils.isEmpty(firstParam) && !TextUtils.isEmpty(secondParam)) {
            extraParams = new HashMap<String, String>();
            extraParams.put("", firstParam);
            extraParams.put("", secondParam);
        }
        supportOversea = savedInstanceState.getBoolean("support_oversea_type", false);
        view.showCountrySelectView(supportOversea);
        countryCache = new TokenStore(account);
        // A non-empty cached value becomes the selected country, and its pattern feeds phone
        // validation; auto-login arguments below can override it.
        if (!TextUtils.isEmpty((CharSequence) countryCache.load())) {
            ZoneItem item = new ZoneItem("", (String) countryCache.load(), "", "");
            countryId = item.getPattern();
            countryCode = item.getZone();
            view.updateSelectedCountryInfo(item.getZone(), item.getState());
        }
        try {
            String account = savedInstanceState.getString("_quc_subpage_auto_login_account");
            ZoneItem country = savedInstanceState.getParcelable("_quc_subpage_auto_login_country");
            boolean autoLogin = savedInstanceState.getBoolean("_quc_subpage_auto_login");
            if (!TextUtils.isEmpty(account)) {
                view.setPhoneNumber(account);
            }
            if (country != null) {
                countryId = country.getPattern();
                countryCode = country.getZone();
                view.updateSelectedCountryInfo(country.getZone(), country.getState());
            }
            // With auto-login and a number, the SMS send starts right away; exceptions from this
            // block are ignored.
            if (autoLogin && !TextUtils.isEmpty(account)) {
                sendSmsCode();
            }
        } catch (Exception e) {
        }
        multiBindEnabled = savedInstanceState.getBoolean("qihoo_account_support_multi_bind", false);
    }

    /**
     * Dismisses all three dialogs, removes the SMS observer and stops the countdown before the
     * base class is torn down.
     */
    @Override
    public void onDestroy() {
        DialogUtils.dismissDialog(sendSmsRequest);
        DialogUtils.dismissDialog(bindRequest);
        DialogUtils.dismissDialog(dialog);
        SmsCodeTimer.unregisterSmsObserver(account, smsReceiver);
        SmsCodeTimer.cancelTimer();
        super.onDestroy();
    }

    /**
     * Wires the view's buttons each time the presenter starts: send, bind, and country selection,
     * which opens a page under request code 17 handled in onActivityResult.
     */
    @Override
    public void onStart() {
        super.onStart();
        view.setSendSmsListener(new ActionCallback() {
            @Override
            public void call() {
                sendSmsCode();
            }
        });
        view.setBindMobileListener(new ActionCallback() {
            @Override
            public void call() {
                submitBindMobile();
            }
        });
        view.setCountryAction(new ActionCallback() {
            @Override
            public void call() {
                sendEventWithCode("qihoo_account_select_country", null,
                        17);
            }
        });
    }
}

/*
 * Drives the phone-number entry step of SMS login. It prefills the country and number from the
 * saved login state or from the caller's arguments, checks the number, and then starts sending an
 * SMS code. A send first goes through captchaRequest, whose callback continues into
 * refreshCountdown. refreshCountdown sends the code through a lazily built SmsSender, and that
 * sender's listener, verifyCallback, either opens the SMS-verify page with the returned token or
 * falls back to the captcha-verify page. The sending flag and the loading dialog span both stages:
 * sendSms sets them, and they are cleared on a captcha-request failure, on any verifyCallback
 * outcome, or when the dialog is dismissed. Country selection comes back through onActivityResult
 * with request code 17.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import app.request.api.SmsSender;
import app.request.api.SmsLoginRequest;
import app.callback.LoginCallback;
import app.callback.RequestListener;
import app.request.RequestConfig;
import app.request.response.VerifyResponse;
import accounts.ui.resources.StringIds;
import ui.page.type.PageType;
import app.region.ZoneItem;
import ui.skin.SkinUtils;
import accounts.dialog.error.DialogUtils;
import accounts.dialog.error.ErrorMessages;
import ui.helper.KeyboardUtils;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import accounts.dialog.error.ValidationUtils;
import account.prefs.AccountInfoStore;
import account.prefs.ClientInfo;
import account.prefs.SessionStore;
import account.prefs.TokenStore;
import account.ui.view.ChangeCountryView;
import ui.widget.TimeoutDialog;

public class SmsPhonePresenter extends BasePresenter<ChangeCountryView> {

    /**
     * Country passed to the next pages. It is set from the last SMS login, the stored country
     * code, caller arguments or the picker result, and stays null if none of these applies.
     */
    private ZoneItem selectedCountry;
    /**
     * Read from the arguments in onCreate. When false, a country picked in the picker is still
     * stored, but the view and countryCodeText are not updated.
     */
    private boolean supportOverseas;

    private AccountInfoStore lastAccountStore;
    private TokenStore lastCountryStore;

    private TimeoutDialog dialogHandle;
    /**
     * Guards against overlapping sends. It stays true from sendSms until a failure, a
     * verifyCallback outcome or dismissal of the dialog.
     */
    private boolean sending = false;

    private SmsLoginRequest captchaRequest;
    private SmsSender smsCodeRequest;
    /**
     * Token from the last successful send. It is handed to the SMS-verify page and reset to null
     * in refreshCountdown when the country code plus number changes.
     */
    private String sentSmsToken = null;
    /**
     * Starts empty, so the first send with any non-empty country code plus number counts as a new
     * number.
     */
    private String lastPhoneKey = "";

    /**
     * Pattern of the selected country, used by phone validation. It stays empty until a country is
     * set.
     */
    private String countryCodeText = "";

    private void showCaptchaVerify(ZoneItem country, String phone) {
        Bundle bundle = CaptchaVerifyPresenter.newSmsArgs(PageType.LOGIN, country, phone);
        sendEvent("qihoo_account_sms_captcha_verify_view", bundle);
    }

    private void showSmsVerify(ZoneItem country, String phone, String smsToken) {
        Bundle bundle = SmsVerifyPresenter.buildArguments(PageType.LOGIN, country, phone, smsToken);
        sendEvent("qihoo_account_sms_verify_view", bundle);
    }

    @Override
    public void onStart() {

        // Opens the country picker with request code 17, which onActivityResult matches.
        view.setCountryAction(new ActionCallback() {
            @Override
            public void call() {
                sendEventWithCode("qihoo_account_select_country", null, 17);
            }
        });
        // 进行下一步验证码的发送
        view.setSendSmsListener(new ActionCallback() {
            @Override
            public void call() {
                sendSms();
            }
        });
    }

    /**
     * Returns early when the view is gone, a send is already running, or the number fails
     * validation. Only after these checks does it set the flag, show the loading dialog and start
     * the first request.
     */
    private void sendSms() {
        KeyboardUtils.hideKeyboard(account);

        if (view == null) {
            return;
        }

        if (sending) {
            return;
        }

        final String phone = view.getPhoneNumber();
        String countryCode = view.getCountryCode();

        if (!ValidationUtils.isValidPhone(account, phone, countryCodeText)) {
            return;
        }

        sending = true;
        dialogHandle = LoadingDialogManager.getInstance().showDialogWithCallback(account, 5,
                dialogDismissListener);

        // Created once with sendSmsCallback and reused for later sends.
        if (captchaRequest == null) {
            captchaRequest = new SmsLoginRequest(account, RequestConfig.getInstance(), sendSmsCallback);
        }
        captchaRequest.request(countryCode, phone);
    }

    /**
     * Clears the flag when the loading dialog is dismissed, so a new send is accepted even if no
     * response arrived.
     */
    private final TimeoutDialog.OnDismissListener dialogDismissListener = new TimeoutDialog.OnDismissListener() {
        @Override
        public void onDismiss(Dialog dialog) {
            sending = false;
            dialog.dismiss();
        }
    };

    private final LoginCallback sendSmsCallback = new LoginCallback() {

        @Override
        public void onStart() {
            // A start is handled the same as a success: both go on to send the code.
            onSuccess();
        }

        @Override
        public void onFailure(int type, int code, String message) {
            // Only failure releases the flag here. On success the flag and dialog stay active
            // until verifyCallback reports.
            dismissSending();

            MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, type, code, message));
        }

        @Override
        public void onSuccess() {
            refreshCountdown();
        }
    };

    /**
     * Outcomes of the code send: a verify response leads to the SMS-verify page, while start,
     * finish and non-network failures lead to the captcha-verify page.
     */
    private final RequestListener verifyCallback = new RequestListener() {
        @Override
        public void onStart() {
            dismissSending();

            showCaptchaVerify(selectedCountry, view.getPhoneNumber());
        }

        @Override
        public void onFailure(int type, int code, String message) {
            dismissSending();

            // Network errors only show a message and keep the user on this page. Any other failure
            // code is treated as needing captcha verification.
            if (!ErrorMessages.isNetworkError(code)) {
                showCaptchaVerify(selectedCountry, view.getPhoneNumber());
                return;
            }

            MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, type, code, message));
        }

        @Override
        public void onVerifyResponse(VerifyResponse info) {
            dismissSending();
            MessageManager.getInstance().showMessage(account, SkinUtils.getText(account, StringIds.qihoo_accounts_toast_sms_send_success));

            sentSmsToken = info.verifyToken;
            showSmsVerify(selectedCountry, view.getPhoneNumber(), sentSmsToken);
        }

        @Override
        public void onFinish() {
            dismissSending();

            showCaptchaVerify(selectedCountry, view.getPhoneNumber());
        }
    };

    /**
     * Ends the sending state by clearing the flag and closing the shared loading dialog.
     */
    private void dismissSending() {
        sending = false;
        DialogUtils.dismissDialogSafely(account, dialogHandle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a picker result with RESULT_OK replaces the country. A cancelled pick keeps the
        // previous one.
        if (17 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                ZoneItem newSelectedCountry = data.getParcelableExtra("data");
                selectedCountry = newSelectedCountry;
                if (supportOverseas) {
                    view.updateSelectedCountryInfo(selectedCountry.getZone(), selectedCountry.getState());
                    countryCodeText = selectedCountry.getPattern();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle passed to onCreate carries the page arguments, such as the overseas switch
        // and the auto-login values.
        supportOverseas = savedInstanceState.getBoolean("support_oversea_type", false);
        view.showCountrySelectView(supportOverseas);

        lastAccountStore = new AccountInfoStore(account);
        lastCountryStore = new TokenStore(account);

        final boolean showLastAccount = savedInstanceState.getBoolean("show_last_account");

        final SessionStore session = new SessionStore(account);
        final String lastType = session.load();

        // 上次请求参数 打底
        if (showLastAccount && "SMS".equals(lastType)) {
            // After an SMS login, the stored account supplies the country and the number. The
            // value from getPackageName is shown as the last login number.
            ClientInfo lastAccount = lastAccountStore.load();
            selectedCountry = lastAccount.getCountry();
            countryCodeText = selectedCountry.getPattern();
            String zone = selectedCountry.getZone();
            String uid = lastAccount.getPackageName();
            if (selectedCountry != null && !TextUtils.isEmpty(uid)) {
                view.setLastLoginPhoneNumber(selectedCountry.getZone(), selectedCountry.getState(), uid);
            }
        } else if (!TextUtils.isEmpty(lastCountryStore.load())) {
            // Only a stored country code exists here. It is wrapped in a ZoneItem with empty other
            // fields, and the number field is left empty.
            selectedCountry = new ZoneItem("", lastCountryStore.load(), "", "");
            countryCodeText = selectedCountry.getPattern();
            final String zone = selectedCountry.getZone();
            view.setLastLoginPhoneNumber(selectedCountry.getZone(), selectedCountry.getState(), "");
        }

        // 填充其他页面传递过来的数据
        try {
            // Values passed by the calling page override whatever was restored above. Any
            // exception in this block leaves the restored state as it is.
            final String account = savedInstanceState.getString("_quc_subpage_auto_login_account");
            final ZoneItem country = savedInstanceState.getParcelable("_quc_subpage_auto_login_country");
            boolean autoLogin = savedInstanceState.getBoolean("_quc_subpage_auto_login");

            if (!TextUtils.isEmpty(account)) {
                view.setPhoneNumber(account);
            }

            if (country != null) {
                selectedCountry = country;
                countryCodeText = selectedCountry.getPattern();
                final String zone = selectedCountry.getZone();
                view.updateSelectedCountryInfo(selectedCountry.getZone(), selectedCountry.getState());
            }

            if (autoLogin && !TextUtils.isEmpty(account)) {
                // Defers the send until the main looper is idle, after onCreate has returned.
                // Returning false removes the handler, so it runs once. It calls refreshCountdown
                // directly, without validation, the first request, or the sending flag and dialog.
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        refreshCountdown();
                        return false;
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    private void refreshCountdown() {

        // The sender is built once with verifyCallback as its listener and reused afterwards.
        if (smsCodeRequest == null) {
            final SmsSender.Builder builder = new SmsSender.Builder(account);
            builder.setConfig(RequestConfig.getInstance());
            builder.setType("0");
            builder.setMode("0");
            builder.setListener(verifyCallback);
            smsCodeRequest = builder.build();
        }

        // Key is the country code followed by the number, for example "+1" and "5550100" give
        // "+15550100". A different key drops the old token.
        String phone = view.getCountryCode() + view.getPhoneNumber();
        if (!phone.equals(lastPhoneKey)) {
            lastPhoneKey = phone;
            sentSmsToken = null;
        }

        smsCodeRequest.send(phone);
    }

    @Override
    public void onDestroy() {
        // Closes the loading dialog so it does not outlive the page.
        DialogUtils.dismissDialog(dialogHandle);
        super.onDestroy();
    }
}

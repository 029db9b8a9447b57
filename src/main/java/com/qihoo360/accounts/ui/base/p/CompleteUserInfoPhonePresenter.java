/*
 * Binds a phone number for a user who signed in through a third-party platform, with SMS
 * verification, optional country selection and a skip option. sendSmsCode checks the number and
 * runs SmsLoginRequest. smsCallback then calls requestSmsCaptcha, and captchaCallback opens either
 * the captcha page or the SMS code page with the returned session token. The skip button calls
 * submit("1"), which sends an oauthLogin request; loginCallback masks the phone for display and
 * passes the token info to AccountDialogHandler. Two flags, each paired with its own loading
 * dialog, stop duplicates: isSendingSms for SMS sends and isRequesting for logins.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import accounts.dialog.error.CountryInfoStore;
import accounts.dialog.error.DialogUtils;
import accounts.dialog.error.ErrorMessages;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import accounts.dialog.error.ErrorDialogs;
import accounts.dialog.error.PhoneNumberMasker;
import accounts.dialog.error.ValidationUtils;
import accounts.ui.resources.StringIds;
import account.prefs.SessionStore;
import account.prefs.TokenStore;
import account.ui.view.CountrySelectPhoneView;
import app.callback.LoginCallback;
import app.callback.RequestListener;
import app.callback.ResponseHandler;
import app.model.TokenInfo;
import app.region.ZoneItem;
import app.request.RequestConfig;
import app.request.response.DataResponse;
import app.request.response.VerifyResponse;
import login.userinfo.LoginTokenResult;
import ui.page.type.PageType;
import ui.skin.SkinUtils;
import ui.widget.TimeoutDialog;
import app.request.api.DataRequest;
import app.request.api.SmsSender;
import app.request.api.SmsLoginRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Complete User Info phone page
 */
public class CompleteUserInfoPhonePresenter extends BaseLoginPresenter<CountrySelectPhoneView> {
	/**
	 * 文件组合 qid,username,nickname,loginemail,head_pic,mobile....
	 */
	@SuppressWarnings("SpellCheckingInspection")
	private String fieldList = "qid,username,nickname,loginemail,head_pic,mobile";
	private AccountDialogHandler userInfoHandler;
	private String headIconSize = "s";

	/**
	 * Verify token from the last successful SMS send; cleared when requestSmsCaptcha sees a
	 * different number.
	 */
	private String smsSession;
	// Send mobile verification code.
	private SmsLoginRequest smsSender;

	private boolean isRequesting;
	// Cancel dialog box.
	private TimeoutDialog pendingCancelHandle;

	// Is the selected country support.
	private boolean supportOverseas;
	/**
	 * If its loaded value is non-empty, onCreate uses it as the zone of the selected country.
	 */
	private TokenStore countryStore;

	/**
	 * Starts as the default country and is replaced by the stored zone or the picker result; its
	 * pattern validates the phone and its zone prefixes it.
	 */
	private ZoneItem country;
	/**
	 * Zone plus phone of the last SMS send, used to tell whether the number changed.
	 */
	private String lastPhone;
	/**
	 * Pre-set user information access_token
	 */
	private String accessToken = "";
	/**
	 * Pre-set user information openid
	 */
	private String openId = "";
	/**
	 * Pre-set user information platformName
	 */
	private String platformName = "";
	private String setUserInfoFlag;

	//verification
	private boolean isSendingSms;

	//SMS request box
	private TimeoutDialog smsPendingHandle;

	/**
	 * Cancel the SMS sending state.
	 */
	private final TimeoutDialog.OnDismissListener smsDismissListener = new TimeoutDialog.OnDismissListener() {
		@Override
		public void onDismiss(Dialog dialog) {
			dialog.dismiss();
			// Closing the SMS dialog by hand allows a new send.
			isSendingSms = false;
		}
	};

	private final TimeoutDialog.OnDismissListener requestDismissListener = new TimeoutDialog.OnDismissListener() {
		@Override
		public void onDismiss(Dialog dialog) {
			dialog.dismiss();
			isRequesting = false;
		}
	};

	/**
	 * Mobile certification callback.
	 */
	private final LoginCallback smsCallback = new LoginCallback() {
		@Override
		public void onStart() {
			// onStart is handled like success, so both lead to requestSmsCaptcha.
			onSuccess();
		}

		@Override
		public void onFailure(int category, int statusCode, String message) {
			cancelSmsRequest();
			// The server message is shown as given, not mapped through ErrorMessages.
			MessageManager.getInstance().showMessage(account, message);
		}

		@Override
		public void onSuccess() {
			requestSmsCaptcha();
		}
	};

	/**
	 * Finally sent to verification callback.
	 */
	private final RequestListener captchaCallback = new RequestListener() {
		@Override
		public void onStart() {
			// Both onStart and onFinish close the SMS dialog and open the captcha page for the
			// number currently in the field.
			cancelSmsRequest();
			showCaptchaVerify(country, view.getPhoneNumber());
		}

		@Override
		public void onFailure(int category, int statusCode, String reason) {
			cancelSmsRequest();
			MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, category, statusCode, reason));
		}

		@Override
		public void onVerifyResponse(VerifyResponse response) {
			cancelSmsRequest();
			MessageManager.getInstance().showMessage(account, SkinUtils.getText(account, StringIds.qihoo_accounts_toast_sms_send_success));

			// The token is kept so it can be passed to the SMS verification page.
			smsSession = response.verifyToken;

			showSmsVerify(country, view.getPhoneNumber(), smsSession);
		}

		@Override
		public void onFinish() {
			cancelSmsRequest();
			showCaptchaVerify(country, view.getPhoneNumber());
		}
	};

	private final ResponseHandler loginCallback = new ResponseHandler() {
		@Override
		public void onResponse(int category, int statusCode, String reason, DataResponse data) {
			cancelPending();
			handleLoginError(category, statusCode, reason, null, 0);
		}

		@Override
		public void onData(DataResponse data) {
			// The flag is cleared at once, but the dialog only closes through cancelPending after
			// the session is saved.
			isRequesting = false;
			LoginTokenResult response = (LoginTokenResult) data;
			TokenInfo tokenInfo = response.getUserInfo();
			// Privacy phone.
			String phoneNumberPrivacy = PhoneNumberMasker.maskPhoneNumber(view.getCountryCode() + phoneNumber);
			// phoneNumber is the field value captured in requestLogin; if it is empty the uid is
			// the nickname, falling back to the username, otherwise it is the masked country code
			// plus phone.
			tokenInfo.uid = TextUtils.isEmpty(phoneNumber) ? TextUtils.isEmpty(tokenInfo.nickname) ? tokenInfo.username : tokenInfo.nickname : phoneNumberPrivacy;
			tokenInfo.platform = platformName;

			new SessionStore(account).save(platformName);
			// Cancel the responsive state.
			cancelPending();
			if (userInfoHandler == null) {
				userInfoHandler = new AccountDialogHandler(account, CompleteUserInfoPhonePresenter.this);
			}
			userInfoHandler.handleResult(tokenInfo);
		}
	};

	private void showCaptchaVerify(ZoneItem country, String phoneNumber) {
		// Both verification pages get platformName, accessToken and openId so they can carry the
		// same third-party login forward.
		sendEvent("qihoo_account_sms_captcha_verify_view", CaptchaVerifyPresenter.newCompleteArgs(PageType.COMPLETE_INFO, country, phoneNumber, platformName, accessToken, openId));
	}

	private void showSmsVerify(ZoneItem country, String phoneNumber, String sessionId) {
		sendEvent("qihoo_account_sms_verify_view", SmsVerifyPresenter.buildArguments(PageType.COMPLETE_INFO, country, phoneNumber, sessionId, platformName, accessToken, openId));
	}

	/**
	 * User information completed submission.
	 *
	 * @param jumpSQJ "1"jump, "0"don't jump.
	 */
    private void submit(String jumpSQJ) {
        ErrorDialogs.dismissAll(account);
        if (isRequesting) {
            return;
        }

        Map<String, String> args = new HashMap<String, String>();
        args.put("platform", platformName);
        args.put("skip_fill", jumpSQJ);
        args.put("access_token", accessToken);
        args.put("openid", openId);
        args.put("head_type", headIconSize);
        args.put("fields", fieldList);

        // Only a non-skipping submit checks the phone against the country pattern and sends mobile
        // as zone and phone joined with no separator; an invalid number returns before any dialog
        // or flag is set.
        if (jumpSQJ.equals("0")) {
            String phone = view.getPhoneNumber();
            if (!ValidationUtils.isValidPhone(account, phone, country.getPattern())) {
                return;
            }
            args.put("mobile", country.getZone() + phone);
        }
        beginPending();

        requestLogin(args);
    }

    private String phoneNumber;

	private void requestLogin(Map<String, String> args) {
        DataRequest request = new DataRequest(account, RequestConfig.getInstance(), loginCallback);
        // Captured when the request is made, so later edits to the field do not change the uid
        // that loginCallback builds.
        phoneNumber = view.getPhoneNumber();
        request.request("CommonAccount.oauthLogin",
                args,
                null,
                null,
                new DataRequest.ResponseParser() {
                    @Override
                    public DataResponse parse(String s) {
                        LoginTokenResult data = new LoginTokenResult();
                        if (data.parse(s)) {
                            // The platform name is saved here during parsing and again in
                            // loginCallback.onData.
                            new SessionStore(account).save(platformName);
                            return data;
                        }
                        return null;
                    }
                });
    }

    /**
	 * Send the mobile number to the server.
	 */
	private void sendSmsCode() {
		ErrorDialogs.dismissAll(account);
		if (view == null) {
			return;
		}
		if (isSendingSms) {
			return;
		}
		String phone = view.getPhoneNumber();
		// The country code comes from the view, while validation uses the pattern of the stored
		// country.
		String countryCode = view.getCountryCode();
		if (!ValidationUtils.isValidPhone(account, phone, country.getPattern())) {
			return;
		}

		// Cleared by cancelSmsRequest or by closing the dialog (type 5).
		isSendingSms = true;

		smsPendingHandle = LoadingDialogManager.getInstance().showDialogWithCallback(
				account, 5, smsDismissListener);

		if (smsSender == null) {
			// Created on first use and reused, always reporting to smsCallback.
			smsSender = new SmsLoginRequest(account, RequestConfig.getInstance(), smsCallback);
		}
		smsSender.request(countryCode, phone);
	}

	private void bindListeners() {
		view.setSendSmsCodeListener(new ActionCallback() {
			@Override
			public void call() {
				sendSmsCode();
			}
		});

		view.setJumpClickListener(new ActionCallback() {
			@Override
			public void call() {
				submit("1");
			}
		});

		view.setSelectCountryListener(new ActionCallback() {
			@Override
			public void call() {
				// Request code 17 is the one onActivityResult matches.
				sendEventWithCode("qihoo_account_select_country", null, 17);
			}
		});
	}

	private final void cancelSmsRequest() {
		isSendingSms = false;
		DialogUtils.dismissDialogSafely(account, smsPendingHandle);
	}

	private void requestSmsCaptcha() {
		ErrorDialogs.dismissAll(account);
		SmsSender.Builder builder = new SmsSender.Builder(account);
		builder.setConfig(RequestConfig.getInstance());
		builder.setType("12");
		builder.setMode("0");
		builder.setListener(captchaCallback);
		SmsSender request = builder.build();

		String number = country.getZone() + view.getPhoneNumber();

		// The session is kept only when the number matches the previous send, e.g. lastPhone
		// "Z123" and number "Z123" keep smsSession; any other number replaces lastPhone and clears
		// it, so the send always uses the current number.
		if (TextUtils.isEmpty(lastPhone) || !number.equals(lastPhone)) {
			lastPhone = number;
			smsSession = null;
		}
		request.send(lastPhone);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked country is only applied when overseas support is on.
		if (requestCode == 17
				&& resultCode == Activity.RESULT_OK
				&& supportOverseas) {
			country = data.getParcelableExtra("data");
			view.showCountry(country.getZone(), country.getState());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		country = CountryInfoStore.getDefaultCountry(account);
		Bundle args = savedInstanceState;
		// Exceptions while reading these three values are swallowed, so any value not yet read
		// keeps its empty-string default.
		try {
			accessToken = args.getString("_quc_subpage_access_token");
			openId = args.getString("_quc_subpage_open_id");
			platformName = args.getString("_quc_subpage_platform_name");
		} catch (Exception ignored) {
		}

		headIconSize = args.getString("user_head_icon_size");
		if (TextUtils.isEmpty(headIconSize)) {
			headIconSize = "s";
		}
		// Field list order: oauth_user_info_fields, then user_info_fields, then the built-in list.
		fieldList = args.getString("oauth_user_info_fields");
		if (TextUtils.isEmpty(fieldList)) {
			fieldList = args.getString("user_info_fields");
		}
		if (TextUtils.isEmpty(fieldList)) {
			fieldList = "qid,username,nickname,loginemail,head_pic,mobile";
		}
		setUserInfoFlag = args.getString("socialize_login_set_userinfo");
		int jumpfinish = "2".equals(setUserInfoFlag) ? View.GONE : View.VISIBLE;
		jumpfinish = args.getBoolean("_quc_subpage_must_set_info",
				false) ? View.GONE : jumpfinish;

		// This flag both shows the country picker and gates applying its result.
		supportOverseas = args.getBoolean("support_oversea_type", false);
		view.showCountrySelectView(supportOverseas);

		countryStore = new TokenStore(account);

		if (!TextUtils.isEmpty((CharSequence) countryStore.load())) {
			// The stored zone replaces the default country, with an empty state and a pattern of 5
			// to 15 digits after optional whitespace.
			country = new ZoneItem("", (String) countryStore.load(), "\\s*[0-9]{5,15}", "");
			view.showCountry(country.getZone(), country.getState());
		}

		// Hidden when the flag is "2" or must_set_info is true.
		view.setJumpBtnVisibility(jumpfinish);
	}

	@Override
	public void onDestroy() {
		DialogUtils.dismissDialog(pendingCancelHandle);
		DialogUtils.dismissDialog(smsPendingHandle);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Listeners are bound in onStart, so they are set again each time the page starts.
		bindListeners();
	}

	/**
	 * Login cancel response status.
	 */
	public void cancelPending() {
		isRequesting = false;
		DialogUtils.dismissDialogSafely(account, pendingCancelHandle);
	}

	/**
	 * Login to the start of the response state.
	 */
	public void beginPending() {
		isRequesting = true;
		// Shows loading dialog type 9; dismissing it clears isRequesting through
		// requestDismissListener.
		pendingCancelHandle = LoadingDialogManager.getInstance().showDialogWithCallback(account, 9, requestDismissListener);
	}
}

/*
 * Drives a page where a user who signed in through a third-party platform can add more account
 * details or skip that step. onCreate reads the platform name, access token, openid and head icon
 * size from the bundle it receives, and sets whether the skip button is visible. The skip button
 * calls submit("1"), while the phone and email buttons open other pages with the same bundle.
 * submit builds the oauthLoginNew arguments and shows a loading dialog, then either runs a
 * pre-check first or sends the login straight away. loginCallback closes the dialog and hands the
 * parsed token info to AccountDialogHandler. The isRequesting flag blocks overlapping submits;
 * beginPending sets it, and cancelPending or dismissing the dialog clears it.
 */
package com.qihoo360.accounts.ui.base.p;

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
import account.prefs.SessionStore;
import account.ui.view.CompleteInfoView;
import app.callback.ResponseHandler;
import app.callback.StatusCallback;
import app.model.TokenInfo;
import app.request.RequestConfig;
import app.request.response.DataResponse;
import login.userinfo.LoginTokenResult;
import ui.widget.TimeoutDialog;
import app.request.api.DataRequest;
import app.request.api.PreCheckRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Complete User Info Enter Presenter
 */
public class CompleteUserInfoEnterPresenter extends BaseLoginPresenter<CompleteInfoView> {

	/**
	 * Key of whether jump.
	 */
	public static String KEY_IS_SHOW_JUMP = "key_is_show_jump";
	/**
	 * File group include qid,username,nickname,loginemail,head_pic,mobile....
	 */
	@SuppressWarnings("SpellCheckingInspection")
	private String fieldList = "qid,username,nickname,loginemail,head_pic,mobile";
	private String prefillName;
	private AccountDialogHandler userInfoHandler;
	private String headIconSize = "s";

	/**
	 * Set when a login response carries a non-empty access token; after that, a non-skipping
	 * submit runs PreCheckRequest before logging in again.
	 */
	private boolean hasError = false;
	// Cancellation dialog box.
	private TimeoutDialog pendingRequest;

	private boolean isRequesting;

	private String platformName;
	private String accessToken;
	private String openId;
	private String setUserInfoFlag;

	/**
	 * Cancel dialog listener.
	 */
	private final TimeoutDialog.OnDismissListener dismissListener2 = new TimeoutDialog.OnDismissListener() {
		@Override
		public void onDismiss(Dialog dialog) {
			// Clearing the flag when the user closes the loading dialog lets submit run again even
			// before the pending response arrives.
			dialog.dismiss();
			isRequesting = false;
		}
	};

	private final ResponseHandler loginCallback = new ResponseHandler() {

		@Override
		public void onResponse(int category, int statusCode, String reason, DataResponse data) {
			cancelPending();
			// Failures go to the base presenter's handler with no extra data.
			handleLoginError(category, statusCode, reason, null, 0);
		}

		@Override
		public void onData(DataResponse data) {
			cancelPending();
			LoginTokenResult response = (LoginTokenResult) data;
			// An empty access token is the success path here; a non-empty one only marks hasError.
			if (TextUtils.isEmpty(response.getAccessToken())) {
				TokenInfo tokenInfo = response.getUserInfo();
				if (!TextUtils.isEmpty(prefillName)) {
					// With prefillName set, the display uid is left empty; otherwise it is the
					// nickname, falling back to the username, e.g. nickname "" and username "abc"
					// give "abc".
					tokenInfo.uid = "";
				} else {
					tokenInfo.uid = TextUtils.isEmpty(tokenInfo.nickname) ? tokenInfo.username : tokenInfo.nickname;
				}
				tokenInfo.platform = platformName;

				new SessionStore(account).save(platformName);
				if (userInfoHandler == null) {
					// The handler is created on first success and reused for later results.
					userInfoHandler = new AccountDialogHandler(account, CompleteUserInfoEnterPresenter.this);
				}
				userInfoHandler.handleResult(tokenInfo);
			} else {
				hasError = true;
			}
		}
	};


	/**
	 * Submit to the first time to enter the user information details.
	 *
	 * @param jumpSQJ "1":jump, "0" don't jump.
	 */
	private void submit(String jumpSQJ) {
		// Error dialogs are dismissed before the guards, so even a submit that is ignored clears
		// them.
		ErrorDialogs.dismissAll(account);
		if (view == null) {
			return;
		}
		if (isRequesting){
			return;
		}

		Map<String, String> args = new HashMap<String, String>();
		args.put("platform", platformName);
		args.put("skip_fill", jumpSQJ);
		args.put("access_token", accessToken);
		args.put("openid", openId);
		args.put("head_type", headIconSize);
		args.put("fields", fieldList);
		beginPending();

		// The pre-check only runs when an earlier response set hasError and the user is not
		// skipping; on success it sends the same arguments without is_authorize, and on failure it
		// closes the dialog and shows the mapped error.
		if (hasError && jumpSQJ.equals("0")) {
			new PreCheckRequest(account, RequestConfig.getInstance(), new StatusCallback() {
				@Override
				public void onFailure(int category, int status, String reason) {
					isRequesting = false;
					// Cancel dialog.
					cancelPending();
					MessageManager.getInstance().showMessage(account, ErrorMessages.getErrorMessage(account, category, status, reason));
				}

				@Override
				public void onSuccess() {
					requestLogin(args);
				}
			});
		} else {
			// is_authorize is only added on the direct login path.
			args.put("is_authorize", "1");
			requestLogin(args);
		}
	}

	private void requestLogin(Map<String, String> args) {
        new DataRequest(account, RequestConfig.getInstance(), loginCallback)
                .request("CommonAccount.oauthLoginNew", args, null, null, new DataRequest.ResponseParser() {
                    @Override
                    public DataResponse parse(String s) {
                        LoginTokenResult data = new LoginTokenResult();
                        // A response that LoginTokenResult cannot parse is turned into null rather
                        // than a result object.
                        if (data.parse(s)) {
                            return data;
                        }
                        return null;
                    }
                });
	}

	private void bindListeners() {
		view.setJumpClickListener(new ActionCallback() {

			@Override
			public void call() {
				submit("1");
			}
		});

		view.setCompletePhoneListener(new ActionCallback() {

			@Override
			public void call() {
				// This writes into the same Bundle that onCreate stored, so the flag stays false
				// for later clicks too; request code 17 identifies the result.
				arguments.putBoolean(KEY_IS_SHOW_JUMP, false);
				sendEventWithCode("qihoo_account_complete_user_info", arguments, 17);
			}
		});

		view.setCompleteEmailListener(new ActionCallback() {

			@Override
			public void call() {
				arguments.putBoolean(KEY_IS_SHOW_JUMP, false);
				sendEventWithCode("qihoo_account_complete_user_email_info", arguments, 17);
			}
		});
	}

	private Bundle arguments;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CountryInfoStore.getDefaultCountry(account);

		bindListeners();

		// All page settings come from the bundle passed to onCreate.
		Bundle args = savedInstanceState;
		accessToken = args.getString("_quc_subpage_access_token");
		openId = args.getString("_quc_subpage_open_id");
		platformName = args.getString("_quc_subpage_platform_name");

		headIconSize = args.getString("user_head_icon_size");
		if (TextUtils.isEmpty(headIconSize)) {
			headIconSize = "s";
		}

		setUserInfoFlag = args.getString("socialize_login_set_userinfo");
		// The skip button is hidden when the flag is "2" or when _quc_subpage_must_set_info is
		// true, e.g. flag "1" with must_set_info false leaves it VISIBLE.
		int jumpfinish = "2".equals(setUserInfoFlag) ? View.GONE : View.VISIBLE;
		jumpfinish = args.getBoolean("_quc_subpage_must_set_info",
				false) ? View.GONE : jumpfinish;
		view.setJumpBtnVisibility(jumpfinish);
		// The phone and email listeners bound above only read this field when clicked, so it is
		// set by then.
		arguments = args;
	}

	@Override
	public void onDestroy() {
		DialogUtils.dismissDialog(pendingRequest);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Login to cancel the response state of the list.
	 */
	public void cancelPending() {
		isRequesting = false;
		DialogUtils.dismissDialogSafely(account, pendingRequest);
	}

	/**
	 * Login response state of the start.
	 */
	public void beginPending() {
		isRequesting = true;
		// Shows loading dialog type 9; dismissing it runs dismissListener2.
		pendingRequest = LoadingDialogManager.getInstance().showDialogWithCallback(account, 9, dismissListener2);
	}
}

/*
 * Decides how to finish a login that needs a mobile binding: on start it asks the server for the
 * account's security contact methods using values taken from the launch arguments. A bound secure
 * mobile leads straight to a login with that number; otherwise email information opens a
 * security-ways page, and with neither the bind-mobile page opens. Success is passed to the
 * serializable callback and the host finishes with code 2834 and the user info; missing arguments
 * or a failed lookup finish it with 2835.
 */
package com.qihoo360.accounts.ui.base.p;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import app.request.api.DataRequest;
import app.request.api.LoginRequest;
import app.callback.MessageHandler;
import app.callback.ResponseHandler;
import app.model.TokenInfo;
import app.request.RequestConfig;
import app.request.response.DataResponse;
import accounts.ui.resources.StringIds;
import app.region.RegionInfo;
import ui.skin.SkinUtils;
import accounts.dialog.error.DialogUtils;
import accounts.dialog.error.ErrorMessages;
import accounts.dialog.error.LoadingDialogManager;
import accounts.dialog.error.MessageManager;
import accounts.dialog.error.OnceRunner;
import account.ui.view.Marker;
import ui.widget.TimeoutDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowBindMobilePresenter extends BasePresenter<Marker> {
	private ResultCallback callback;
	private String bindArg1;
	private String bindArg2;
	private HashMap<String, String> bindParams;
	private OnceRunner networkWatcher = new OnceRunner();
	private Bundle resultBundle;
	private TimeoutDialog loadingDialog;

	/**
	 * Builds the Bundle that onCreate reads the callback and login values from.
	 */
	public static Bundle newArguments(ResultCallback callback, String loginNick, String loginParam) {
		Bundle b = new Bundle();
		b.putSerializable("qihoo_account_bind_mobile_callback", callback);
		b.putString("", loginNick);
		b.putString("", loginParam);
		return b;
	}

	@Override
	public void onCreate(Bundle args) {
		super.onCreate(args);

		resultBundle = args;
		callback = (ResultCallback) args.getSerializable("qihoo_account_bind_mobile_callback");
		bindArg1 = args.getString("");
		bindArg2 = args.getString("");

		// The request map is built only when both values are non-empty; otherwise it stays null
		// and loadSecWays finishes with 2835.
		if (!TextUtils.isEmpty(bindArg1) && !TextUtils.isEmpty(bindArg2)) {
			bindParams = new HashMap<String, String>();
			bindParams.put("", bindArg1);
			bindParams.put("", bindArg2);
 		}
	}

	@Override
	public void onDestroy() {
		DialogUtils.dismissDialog(loadingDialog);

		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();

		networkWatcher.runOnce(new OnceRunner.OnceAction() {
			@Override
			public void run() {
				loadSecWays(bindParams);
			}
		});
	}

	private void loadSecWays(HashMap<String, String> bindParams) {
		// Without request values there is nothing to look up, so the user sees the not-logged-in
		// text and the host finishes with 2835.
		if (bindParams == null || bindParams.isEmpty()) {
			MessageManager.getInstance().showMessage(account,
					SkinUtils.getText(account, StringIds.qihoo_accounts_not_login));
			account.setResultAndFinish(2835, null);
			return;
		}

		// Dismissing this dialog only closes it; the lookup and any later login continue.
		loadingDialog = LoadingDialogManager.getInstance().showDialogWithCallback(account, 11,
				new TimeoutDialog.OnDismissListener() {

					@Override
					public void onDismiss(Dialog d) {
						d.dismiss();
					}
				});

		DataRequest req = new DataRequest(account, RequestConfig.getInstance(), new ResponseHandler() {
			@Override
			public void onResponse(final int requestId, final int errNo, final String errTip, final DataResponse data) {
				// A failed lookup shows the error and finishes the host with 2835.
				DialogUtils.dismissDialogSafely(account, loadingDialog);

				MessageManager.getInstance().showMessage(account,
						ErrorMessages.getErrorMessage(account, requestId, errNo, errTip));

				account.setResultAndFinish(2835, null);
			}

			@Override
			public void onData(final DataResponse response) {
				final RegionInfo info = ((SecWaysResponse) response).secWays;
				// The branch runs 300 ms later, and the loading dialog stays up through the delay
				// and, on the mobile path, until the login answers.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (info != null && info.detail != null && !TextUtils.isEmpty(info.detail.text)) {
							// The number to log in with is the zone code followed by the number.
							String mobile = info.detail.code + info.detail.text;
							bindMobile(mobile, bindArg1, bindArg2);
						} else if (info != null && (!TextUtils.isEmpty(info.summary) || !TextUtils.isEmpty(info.title))) {
							Bundle args = SecWaysPresenter.createArguments(info,
									((SecWaysResponse) response).extraInfo);
							resultBundle.putAll(args);
							DialogUtils.dismissDialogSafely(account, loadingDialog);
							sendEventWithFlag("qihoo_account_sec_ways", resultBundle, true);
						} else {
							DialogUtils.dismissDialogSafely(account, loadingDialog);
							sendEventWithFlag("qihoo_account_bind_mobile", resultBundle, true);

						}
					}
				}, 300);
			}
		});

		// The request values go as the third argument, with the second left null; a custom parser
		// yields a SecWaysResponse.
		req.request("AccountToken.getSecWays", null, bindParams, null, new DataRequest.ResponseParser() {
			@Override
			public DataResponse parse(String json) {
				SecWaysResponse resp = new SecWaysResponse();

				resp.parse(json);
				return resp;
			}
		});
	}

	class SecWaysResponse extends DataResponse {
		String extraInfo;
		RegionInfo secWays;

		@Override
		public void parseJson(JSONObject json) {
			super.parseJson(json);

			this.secWays = parseSecWays(json.optJSONObject("secways"));
			this.extraInfo = json.optString("");
		}
	}

	/**
	 * Maps secEmail to title, loginEmail to summary and secMobile to detail; a secMobile lacking
	 * zone or number makes getString throw, detail is then never assigned, and the region is still
	 * returned with its email fields.
	 */
	private RegionInfo parseSecWays(JSONObject obj) {
		if (obj == null) {
			return null;
		}

		RegionInfo region = new RegionInfo();
		try {
			region.title = obj.optString("secEmail");
			region.summary = obj.optString("loginEmail");
			RegionInfo.Detail detail = null;

			RegionInfo.Detail mobile = new RegionInfo.Detail();
			JSONObject mobileobj = obj.optJSONObject("secMobile");
			if (mobileobj != null) {
				mobile.code = mobileobj.getString("zone");
				mobile.text = mobileobj.getString("number");
				detail = mobile;
			}
			region.detail = detail;
		} catch (JSONException e) {
		}

		return region;
	}

	/**
	 * Logs in with the resolved mobile and the two launch values; failures only show a message and
	 * leave the page open.
	 */
	private void bindMobile(String mobile, String loginNick, String loginParam) {
		new LoginRequest(account, RequestConfig.getInstance(), new MessageHandler() {
			@Override
			public void onFailure(int requestId, int errNo, String errTip) {
				DialogUtils.dismissDialogSafely(account, loadingDialog);

				MessageManager.getInstance().showMessage(account,
						ErrorMessages.getErrorMessage(account, requestId, errNo, errTip));
			}

			@Override
			public void onMessage(String message) {

			}

			@Override
			public void onTokenInfo(TokenInfo session) {
				DialogUtils.dismissDialogSafely(account, loadingDialog);

				// The callback is told before the host finishes, and only when one was passed in.
				if (callback != null) {
					callback.onResult(account, session);
				}

				Intent intent = account.getIntent();
				Bundle extras = new Bundle();
				// The user info is added to the host's own intent, which is returned with code
				// 2834.
				extras.putParcelable("qihoo_account_user_info", session.toAccount());
				intent.putExtras(extras);
				account.setResultAndFinish(2834, intent);
			}

			@Override
			public void onError(int requestId, int errNo, String errTip) {
				DialogUtils.dismissDialogSafely(account, loadingDialog);

				MessageManager.getInstance().showMessage(account,
						ErrorMessages.getErrorMessage(account, requestId, errNo, errTip));
			}
		}).login(mobile, loginNick, loginParam);
	}

}

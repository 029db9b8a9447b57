/*
 * Sends the request that asks the server to text a verification code. A builder collects the
 * context, request config, method name, condition type, SMS scene and listener. The two public
 * send methods check their arguments, build the parameters and headers, and issue a DataRequest.
 * That request's handler turns each response into RequestListener calls.
 */
package sms.sender;

import android.content.Context;
import android.text.TextUtils;

import app.callback.RequestListener;
import app.callback.ResponseHandler;
import app.request.RequestConfig;
import app.request.api.DataRequest;
import app.request.response.DataResponse;
import app.request.response.VerifyResponse;

import java.util.HashMap;
import java.util.Map;

public class SmsCodeSender {
	
	private Context context;
	private String method;
	private String conditionType;
	private RequestConfig client;
	private String smsScene;
	private RequestListener listener;
	
	/**
	 * method and conditionType always keep the builder's defaults, because the builder has no
	 * setters for them.
	 */
	private SmsCodeSender(SmsCodeSenderBuilder builder) {
		context = builder.context;
		client = builder.client;
		method = builder.method;
		conditionType = builder.conditionType;
		smsScene = builder.smsScene;
		listener = builder.listener;
	}
	

	
	/**
	 * Argument problems found before any request is made are reported at once through onFailure,
	 * with code 10002 and a null message.
	 */
	private void sendSmsCodeInternal(final String url, final String token, String verifyId, String verifyCode, String captcha, String account) {
		
		// Stops only when both url and token are empty; either one alone is enough to go on.
		if (TextUtils.isEmpty(url) && TextUtils.isEmpty(token)) {
			if (listener != null) listener.onFailure(10002, 20015, null);
			return;
		}
		
		// a verify code without its id cannot be sent
		if (TextUtils.isEmpty(verifyId) && !TextUtils.isEmpty(verifyCode)) {
			if (listener != null) listener.onFailure(10002, 20016, null);
			return;
		}

		
		
		DataRequest request = new DataRequest(context, client, new ResponseHandler() {
			
			@Override
			public void onResponse(int macaroonCode, int innerCode, String message, DataResponse response) {
				// Inner codes 5010 and 5011 end handling with onFinish and onStart; every other
				// code goes to onFailure with the codes and message unchanged.
				if (innerCode == 5010) {
					if (listener != null) {
						listener.onFinish();
					}
					return;
				} else if (innerCode == 5011) {
					if (listener != null) {
						listener.onStart();
					}
					return;
				}
				if (listener != null) listener.onFailure(macaroonCode, innerCode, message);
			}
			
			@Override
			public void onData(DataResponse response) {
				// A body that VerifyResponse cannot parse is reported as failure 10002/20001;
				// otherwise the parsed response goes to onVerifyResponse.
				VerifyResponse verifyResponse = new VerifyResponse();
				if (!verifyResponse.parse(response.getRawJson())) {
					if (listener != null) listener.onFailure(10002, 20001, null);
					return;
				}
				if (listener != null) listener.onVerifyResponse(verifyResponse);
			}
		});
		
		HashMap<String, String> params = new HashMap<String, String>();
		if (!TextUtils.isEmpty(smsScene)) {
			params.put("sms_scene", smsScene);
		}
		// condition is 1 when no account is given and the configured conditionType (2 by default)
		// when one is; sendSmsCode with an empty account therefore sends condition 1 and no
		// account key.
		String conditionTypeParam = "1";
		if (!TextUtils.isEmpty(account)) {
			params.put("account", account);
			conditionTypeParam = this.conditionType;
		}
		params.put("condition", conditionTypeParam);
		// Verify id and code are added only as a pair; the earlier check already turned away a
		// code without an id.
		if (!TextUtils.isEmpty(verifyId) && !TextUtils.isEmpty(verifyCode)) {
			params.put("", verifyId);
			params.put("", verifyCode);
		}
		if (!TextUtils.isEmpty(captcha)) {
			params.put("", captcha);
		}
		
		// The anonymous HashMap subclass fills its entries in an instance initializer, and url and
		// token are final so that it can capture them.
		Map<String, String> headers = new HashMap<String, String>() {{
			put("", url);
			put("", token);
		}};
		request.request(method, params, headers);
		
	}
	
	/**
	 * Captcha path: no verify id or verify code is sent.
	 */
	public void sendSmsCode(String url, String token, String captcha, String account) {
		sendSmsCodeInternal(url, token, null, null, captcha, account);
	}
	
	/**
	 * Verify path: no captcha is sent, and verifyId must be non-empty whenever verifyCode is.
	 */
	public void sendSmsCodeWithExtra(String url, String token, String verifyId, String verifyCode, String account) {
		sendSmsCodeInternal(url, token, verifyId, verifyCode, null, account);
	}
	
	public static final class SmsCodeSenderBuilder {
		
		private Context context;
		private RequestConfig client;
		private String method;
		private String conditionType;
		private String smsScene;
		private RequestListener listener;
		
		/**
		 * Starts with the shared RequestConfig instance, method CommonAccount.sendSmsCodeNew and
		 * condition type 2. listener and smsScene stay null until set, and a null listener means
		 * no callbacks reach the caller.
		 */
		public SmsCodeSenderBuilder(Context context) {
			client = RequestConfig.getInstance();
			method = "CommonAccount.sendSmsCodeNew";
			conditionType = "2";
			this.context = context;
		}
		
		public SmsCodeSenderBuilder setListener(RequestListener listener) {
			this.listener = listener;
			return this;
		}
		
		
		public SmsCodeSenderBuilder setClient(RequestConfig client) {
			this.client = client;
			return this;
		}
		
		public SmsCodeSenderBuilder setSmsScene(String scene) {
			this.smsScene = scene;
			return this;
		}
		
		public SmsCodeSender build() {
			return new SmsCodeSender(this);
		}
	}

}

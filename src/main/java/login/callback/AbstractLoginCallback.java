/*
 * Base for auth listeners that report login errors. The constructor reads icon size and user-info
 * field options from a Bundle. onError forwards each auth error to a LoginErrorListener with a
 * code that the subclass chooses.
 */
package login.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import social.auth.AuthException;
import social.auth.AuthListener;

public abstract class AbstractLoginCallback implements AuthListener {
	private String headIconSize = "";
	private String userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
	private LoginErrorListener listener;
	

	public AbstractLoginCallback(Context context, Bundle callbackOptions, LoginErrorListener listener) {
		readOptions(callbackOptions);
		this.listener = listener;
	}
	
	/**
	 * The bundle must be non-null. userInfoFields falls back from oauth_user_info_fields to
	 * user_info_fields, then to the built-in field list, and a missing icon size becomes an empty
	 * string.
	 */
	private void readOptions(Bundle bundle) {		
		headIconSize = bundle.getString("user_head_icon_size");
		if (TextUtils.isEmpty(headIconSize)) {
			headIconSize = "";
		}
		userInfoFields = bundle.getString("oauth_user_info_fields");
		if (TextUtils.isEmpty(userInfoFields)) {
			userInfoFields = bundle.getString("user_info_fields");
		}
		if (TextUtils.isEmpty(userInfoFields)) {
			userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
		}
		String socialUserinfoSet = bundle.getString("socialize_login_set_userinfo");
		String socialUserinfoShowview = bundle.getString("socialize_login_set_userinfo_showview");
		if (TextUtils.isEmpty(socialUserinfoSet)) {
			socialUserinfoSet = "0";
		}
		socialUserinfoSet.equals("1");
		boolean isBindLogin = bundle.getBoolean("key.is.bind.logic", false);
		String oauthType = bundle.getString("");
		String oauthValue = bundle.getString("");
	}
	
	/**
	 * Each subclass returns the fixed code reported for errors whose type is not 30000.
	 */
	protected abstract int getErrorCode();
	
	/**
	 * Does nothing when there is no listener, and error must be non-null. Error type 30000 is
	 * reported as code 10003 in place of the subclass code; the error's own code and message go
	 * along as subCode and message.
	 */
	@Override
	public void onError(String platform, int action, AuthException error) {
		if (listener == null) return;
		int code = getErrorCode();
		if (error.getErrorType() == 30000) {
			code = 10003;
		}
		listener.onError(code, error.getErrorCode(), error.getMessage());
	}

}

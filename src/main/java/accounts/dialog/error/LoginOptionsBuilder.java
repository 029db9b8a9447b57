/*
 * Assembles a Bundle of login screen options. The constructor sets default values, and the setter
 * methods write extra keys straight into the Bundle. build() then writes the default fields under
 * their own keys and returns that same Bundle instance.
 */
package accounts.dialog.error;

import android.os.Bundle;
import android.text.TextUtils;

public class LoginOptionsBuilder {
	
	private String firstPage;
	private int addEmail;
	private int addEmailType;
	private boolean showLastAccount;
	private boolean supportOverseaType;
	private String socialUserinfoSet;
	private String socialUserinfoShowview;
	private String userHeadIconSize;
	private String userInfoFields;
	private String oauthUserInfoFields;
	/**
	 * Each build() call returns this one Bundle, so setter calls made after build() also change
	 * Bundles that were already returned.
	 */
	private Bundle options;
	
	public LoginOptionsBuilder() {
		firstPage = "qihoo_account_sms_phone_login_view";
		// With addEmail at 255, the add_email_type branch in writeOptions is not taken, because
		// this class has no setter that changes addEmail.
		addEmail = 255;
		addEmailType = 65280;
		showLastAccount = true;
		supportOverseaType = true;
		socialUserinfoSet = "0";
		socialUserinfoShowview = "2";
		userHeadIconSize = "";
		userInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
		oauthUserInfoFields = "qid,username,nickname,loginemail,head_pic,mobile";
		options = new Bundle();
	}
	
	/**
	 * Runs inside build(), after any setter calls; its key names differ from the setters' keys, so
	 * neither overwrites the other. add_email_type is written only when addEmail equals 65280.
	 */
	private void writeOptions() {
		
		options.putString("qihoo_account_first_page", firstPage);
		options.putInt("add_email", addEmail);
		if (addEmail == 65280) {
			options.putInt("add_email_type", addEmailType);
		}
		options.putBoolean("show_last_account", showLastAccount);
		options.putBoolean("support_oversea_type", supportOverseaType);
		options.putString("socialize_login_set_userinfo", socialUserinfoSet);
		options.putString("socialize_login_set_userinfo_showview", socialUserinfoShowview);
		options.putString("user_head_icon_size", userHeadIconSize);
		options.putString("user_info_fields", userInfoFields);
		options.putString("oauth_user_info_fields", oauthUserInfoFields);
		
	}
	
	/**
	 * Calling build() again writes the same keys with the same values.
	 */
	public Bundle build() {
		writeOptions();
		return options;
	}
	
	/**
	 * A null or empty URL is left out, but white_url is set to true on every call.
	 */
	public LoginOptionsBuilder setAgreementUrls(String licenseUrl, String privacyUrl) {
		if (!TextUtils.isEmpty(licenseUrl)) {
			options.putString("qihoo_account_license_url", licenseUrl);
		}
		if (!TextUtils.isEmpty(privacyUrl)) {
			options.putString("qihoo_account_privacy_url", privacyUrl);
		}
		options.putBoolean("white_url", true);
		return this;
	}
	
	public LoginOptionsBuilder setFullPage(boolean isFullPage) {
		options.putBoolean("qihoo_account_is_full_page", isFullPage);
		return this;
	}
	
	public LoginOptionsBuilder setHideCloseImg(boolean hideCloseImg) {
		options.putBoolean("qihoo_account_is_hide_close_img", hideCloseImg);
		return this;
	}
}

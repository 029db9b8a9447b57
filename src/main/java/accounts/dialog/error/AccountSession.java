/*
 * Holds the current account name, token and user id in static fields shared by the whole process,
 * and hands browser requests to BrowserUtils.openUrl.
 */
package accounts.dialog.error;

import android.content.Context;

public class AccountSession {
	private static String account;
	private static String token;
	private static String userId;

	/**
	 * No setter or getter here reads its Context argument; each value is null until its setter
	 * runs and lasts only as long as the process.
	 */
	public static void setAccount(Context context, String account) {
		AccountSession.account = account;
	}

	public static void setToken(Context context, String token) {
		AccountSession.token = token;
	}

	public static void setUserId(Context context, String userId) {
		AccountSession.userId = userId;
	}
	
	public static String getAccount(Context context) {
		return account;
	}
	
	public static String getToken(Context context) {
		return token;
	}
	
	public static String getUserId(Context context) {
		return userId;
	}

	public static void openBrowser(Context context, String backUrl) {
		BrowserUtils.openUrl(context, backUrl);
	}

}

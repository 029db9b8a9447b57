/*
 * Opens a URL with an ACTION_VIEW intent after checking that the intent can be handled, and shows
 * a skinned error message when it cannot; it also packs a title and a URL into a Bundle under the
 * keys title and url.
 */
package accounts.dialog.error;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import accounts.ui.resources.StringIds;
import app.crypto.IntentChecker;
import ui.skin.SkinUtils;

public class BrowserUtils {
	
	public static void openUrl(Context context, String url) {
		Uri uri = Uri.parse(url);
		Intent browser = new Intent(Intent.ACTION_VIEW, uri);
		// startActivity is reached only when IntentChecker.canHandle accepts the intent; otherwise
		// the no-browser text is shown through MessageManager and nothing is launched.
		if (!IntentChecker.canHandle(context, browser, true, true, "")) {
			String errorTip = SkinUtils.getText(context, StringIds.qihoo_accounts_valid_email_error_no_browser);
			MessageManager.getInstance().showMessage(context, errorTip);
			return;
		}
		context.startActivity(browser);
	}

	public static Bundle buildWebBundle(String backText, String url) {
		Bundle bundle = new Bundle();
		bundle.putString("title", backText);
		bundle.putString("url", url);
		
		return bundle;
	}

	
}

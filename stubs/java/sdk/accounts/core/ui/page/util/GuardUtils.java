package sdk.accounts.core.ui.page.util;

import android.content.Context;

import accounts.dialog.error.BrowserUtils;

/** Stand-in for the account-guard app (another app, not rebuilt): it is never installed, and opening it opens its install page in the browser. */
public class GuardUtils {
    public static boolean isGuardInstalled(Context context) {
        return false;
    }

    public static void openGuard(Context context, String url) {
        BrowserUtils.openUrl(context, url);
    }
}

package lib.accounts.core.ui.base.util;

import android.content.Context;

import accounts.dialog.error.BrowserUtils;

/** Stand-in for the app a login error asks to download (another app, not rebuilt): it is never installed, and its download page opens in the browser. */
public class DownloadHelper {
    public static boolean isInstalled(Context context) {
        return false;
    }

    public static void openDownload(Context context, String url) {
        BrowserUtils.openUrl(context, url);
    }
}

package sdk.accounts.core.ui.page.util;

import android.app.Activity;

/** Stand-in for the account SDK host's resume hook (the host app's statistics are not rebuilt): does nothing. */
public class ResumeHelper {
    public static void notifyResume(Activity activity) {
    }
}

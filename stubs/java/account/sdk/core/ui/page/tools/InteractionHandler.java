package account.sdk.core.ui.page.tools;

import android.app.Activity;

/** Stand-in for the account SDK host's user-interaction hook (the host app's statistics are not rebuilt): does nothing. */
public class InteractionHandler {
    public static void onUserInteraction(Activity activity) {
    }
}

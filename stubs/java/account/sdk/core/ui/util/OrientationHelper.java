package account.sdk.core.ui.util;

import android.app.Activity;

/** Stand-in for the account SDK host's landscape support check (a device setting of the host app): landscape is not supported. */
public class OrientationHelper {
    public static boolean isLandscapeSupported(Activity activity) {
        return false;
    }
}

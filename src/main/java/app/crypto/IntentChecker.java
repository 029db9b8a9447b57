package app.crypto;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

public class IntentChecker {
    /**
     * Whether an activity can handle the intent; with onlyDefault only default-category activities
     * count, with excludeSelf this app's own ones don't, and a non-empty packageName must be the handler's.
     */
    public static boolean canHandle(Context context, Intent intent, boolean onlyDefault, boolean excludeSelf, String packageName) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                onlyDefault ? PackageManager.MATCH_DEFAULT_ONLY : 0);
        for (ResolveInfo info : list) {
            String pkg = info.activityInfo.packageName;
            if (excludeSelf && context.getPackageName().equals(pkg)) continue;
            if (TextUtils.isEmpty(packageName) || packageName.equals(pkg)) return true;
        }
        return false;
    }
}

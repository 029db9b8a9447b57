/*
 * Reports whether the app may post notifications, which MessageManager uses to choose between a
 * toast and a dialog. On API 19 to 23 it reads AppOpsManager's OP_POST_NOTIFICATION by reflection
 * and calls checkOpNoThrow for the app's uid and package. On API 24 and up it calls
 * NotificationManager.areNotificationsEnabled by reflection. Below API 19 it returns true.
 */
package accounts.dialog.error;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationChecker {
	@SuppressLint("NewApi")
	public static boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 24) {
            AppOpsManager appOps = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass = null; 
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                        String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // The field is static, so Field.get ignores the object passed in.
                int value = (int) opPostNotificationValue.get(Integer.class);
                // Only MODE_ALLOWED counts as enabled; every other mode gives false.
                return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                // Any reflection failure, such as a missing field or method, is reported as
                // disabled.
                return false;
            } 
        } else if (Build.VERSION.SDK_INT >= 24){
        	NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			try {
				Method areNotificationsEnable = NotificationManager.class.getMethod("areNotificationsEnabled");
				return (boolean) areNotificationsEnable.invoke(notifyManager);
			} catch (Exception e) {
				return false;
			}
        }else {
        	return true;
		}
    }
}

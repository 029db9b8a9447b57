/*
 * Reports whether any network known to ConnectivityManager is connected or connecting; a missing
 * service, a null list or any thrown error gives false.
 */
package app.net.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
		try {
	        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if (mgr == null) return false;
            NetworkInfo[] info = mgr.getAllNetworkInfo();
            if (info == null) return false;

			for (NetworkInfo ni : info) {
		    if (ni.isConnectedOrConnecting()) {
        				return true;
	       		}
			}
		} catch (Throwable t) {}

		return isAvailable;
	}
}

/*
 * Answers whether the device has a connected active network and which kind it is. Both public
 * methods go through one private lookup of the active NetworkInfo, which returns null when there
 * is no ConnectivityManager or on any exception, so callers see no network instead of an error.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm != null ? cm.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            // A null context or a failing system service lands here and reads as not connected.
            return null;
        }
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile", "ethernet" or the connection's own type name; "none" when not connected.
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = context != null ? activeNetwork(context) : null;
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                // Any other type gives the platform's type name, lower-cased in the default
                // locale.
                return info.getTypeName().toLowerCase();
        }
    }
}

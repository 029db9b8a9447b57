/*
 * Static helpers that read device identifiers and load native libraries. getM2 joins getDeviceId1,
 * getAndroidId and getSerialNo into one string and passes it to MD5.encryptMD5, returning an empty
 * string if anything throws. Both loaders return false instead of throwing, and they report
 * failures of transcore to SoErrorReport.
 */
package com.qihoo.livecloud.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.getkeepsafe.relinker.livecloud.ReLinker;

import java.lang.reflect.Method;

public class SDKUtils {
    final private static String DEFAULT = "default";

    @Deprecated
    public static String getM2(Context context) {
        try {
            return MD5.encryptMD5(getDeviceId1(context) + getAndroidId(context) + getSerialNo());
        } catch (Throwable e) {
            // do nothing
        }

        return "";
    }

    /**
     * Falls back from the IMEI to the Wi-Fi MAC and then to the literal "default", so the result
     * is never null or empty.
     */
    public static String getDeviceId1(Context ctx) {
        String deviceId = null;
        if (ctx != null) {
            deviceId = getImei(ctx);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getWifiMac(ctx);
            }
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DEFAULT;
        }

        return deviceId;
    }

    /**
     * Reads the ro.serialno property by reflection on the hidden android.os.SystemProperties.get.
     * The receiver argument is ignored for this static method, and any failure leaves the empty
     * string.
     */
    public static String getSerialNo() {
        String serial = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
        }
        return serial;
    }

    @SuppressLint({"MissingPermission"})
    public static String getImei(Context ctx) {
        String deviceId = null;
        if (ctx != null) {
            // getDeviceId can throw SecurityException without the phone-state permission; the
            // exception is swallowed and null is returned.
            TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager != null) {
                try {
                    deviceId = telManager.getDeviceId();
                } catch (Exception e) {
                }
            }
        }

        return deviceId;
    }

    public static String getAndroidId(Context ctx) {
        return Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint({"MissingPermission"})
    public static String getWifiMac(Context ctx) {
        String mac = null;
        // Error is caught as well as Exception, so any failure yields null.
        try {
            if (ctx != null) {
                WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        mac = wifiInfo.getMacAddress();
                    }
                }
            }
        } catch (Exception | Error e) {

        }

        return mac;
    }

    /**
     * With a context the library is loaded through ReLinker; with null it falls back to
     * System.loadLibrary. Any Throwable, including UnsatisfiedLinkError, is logged and makes the
     * result false. A transcore failure (compared ignoring case) is also reported, with context !=
     * null as the third argument.
     */
    public static boolean loadLibrary(Context context, String libName) {
        boolean result = true;
        try {
            Logger.d("loadLibrary", "relinker context=" + context + ", loadLibrary : " + libName);

            if (context != null) {
                ReLinker.loadLibrary(context, libName);
            } else {
                System.loadLibrary(libName);
            }
        } catch (Throwable e) {
            Logger.ef(LogEntry.logGetTransportId(),"loadLibrary", "relinker loadLibrary %s : %s", libName, e.getMessage());
            result = false;
            if (!TextUtils.isEmpty(libName) && libName.compareToIgnoreCase("transcore") == 0) {
                SoErrorReport.report("LogEntryLoadLibrary", -1, context != null, true);
            }
        }

        return result;
    }

    /**
     * Same contract as the overload above, but always uses System.loadLibrary and reports
     * transcore failures with false as the third argument.
     */
    public static boolean loadLibrary(String libName) {
        boolean result = true;
        try {
            Logger.d("loadLibrary", "loadLibrary : " + libName);
            System.loadLibrary(libName);
        } catch (Throwable e) {
            Logger.e("loadLibrary", "loadLibrary %s : %s", libName, e.getMessage());
            result = false;

            if (!TextUtils.isEmpty(libName) && libName.compareToIgnoreCase("transcore") == 0) {
                SoErrorReport.report("LogEntryLoadLibrary", -1, false, true);
            }
        }

        return result;
    }
}

package com.qihoo.livecloud.tools;

import android.content.Context;

public class DeviceIDUtils {
    /**
     * The device's IMEI, or "" when it cannot be read.
     */
    public static String getIMEI2(Context context) {
        String imei = SDKUtils.getImei(context);
        return imei != null ? imei : "";
    }
}

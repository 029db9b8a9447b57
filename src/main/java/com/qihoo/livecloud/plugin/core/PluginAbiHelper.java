package com.qihoo.livecloud.plugin.core;

import android.content.Context;
import android.os.Build;

public class PluginAbiHelper {
    /**
     * The ABI whose native libraries the app uses: the device's first supported ABI.
     */
    public static String getCurrentAbi(Context context) {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : "armeabi-v7a";
    }
}

package net.renrira.videocloud.localserver;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Where the local server finds its SSL library: a plugin directory, used on all but x86 devices.
 */
public class SslHelper {
    public static boolean isX86() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 && abis[0].startsWith("x86");
    }

    public static String getPluginDir(Context context) {
        return new File(context.getFilesDir(), "plugins/ssl").getAbsolutePath();
    }
}

package com.qihoo.videocloud;

import android.content.Context;

import com.qihoo.livecloud.tools.Stats;

import java.io.File;

/**
 * The lent H.265 decoder, beside QHVCQyCodec: a library bundled in the APK, or a plugin installed
 * under the plugin directory. This build bundles none and downloads none, so it is never supported.
 */
public class QHVCLentCodec {

    private static final String LENT_CODEC = "lenthevcdec";

    /** lent 库或插件是否可用 */
    public static boolean supportLent265dec(Context context) {
        return isLentSoInApk(context);
    }

    /** 下载和安装lent插件: there is no plugin to download. */
    public static void downloadAndInstall(Context context) {
    }

    public static boolean isLentSoInApk(Context context) {
        return new File(getLentSoInstallPath(context), "lib" + LENT_CODEC + ".so").exists();
    }

    public static String getLentSoInstallPath(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    /** The directory plugins are installed under (in the SDK's files directory), with a trailing separator. */
    public static String getPluginDir() {
        return new File(Stats.getContext().getFilesDir(), "plugins").getPath() + File.separator;
    }
}

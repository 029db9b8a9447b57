/* Stand-in for the app-update library's helpers (see com.xupdate.Updater): where packages are kept. */
package com.xupdate.utils;

import android.content.Context;

import java.io.File;

public final class UpdateUtils {
    private UpdateUtils() {}

    public static String getCacheDir(Context context) {
        return new File(context.getCacheDir(), "update").getPath();
    }
}

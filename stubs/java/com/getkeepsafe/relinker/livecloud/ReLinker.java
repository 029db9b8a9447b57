/*
 * Stand-in for ReLinker (com.getkeepsafe.relinker, repackaged under .livecloud), served only as an
 * AAR. Plain: it loads the library with System.loadLibrary.
 */
package com.getkeepsafe.relinker.livecloud;

import android.content.Context;

public class ReLinker {
    public static void loadLibrary(Context context, String library) {
        System.loadLibrary(library);
    }
}

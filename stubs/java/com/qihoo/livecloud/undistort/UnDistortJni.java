/*
 * Stand-in for the fisheye undistort library's JNI class (com.qihoo.livecloud.undistort). Plain:
 * the global init succeeds; no image is undistorted here.
 */
package com.qihoo.livecloud.undistort;

import android.content.Context;

public class UnDistortJni {
    public static int undistort_global_init(Context context) {
        return 0;
    }
}

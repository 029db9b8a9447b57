/*
 * Wraps one EGL window surface created on an HCEglCore for an Android Surface, and passes
 * make-current, timestamp and swap calls to the core with that surface. release frees the EGL
 * surface, and frees the Android Surface only when the constructor was told to own it.
 */
package com.qihoo.livecloud.recorder.hc;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface over an Android Surface (here the video encoder's input).
 */
public class HCWindowSurface {
    private final HCEglCore mEglCore;
    private EGLSurface mEglSurface;
    private Surface mSurface;
    private final boolean mReleaseSurface;

    public HCWindowSurface(HCEglCore eglCore, Surface surface, boolean releaseSurface) {
        mEglCore = eglCore;
        mSurface = surface;
        mReleaseSurface = releaseSurface;
        mEglSurface = eglCore.createWindowSurface(surface);
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(mEglSurface);
    }

    public void setPresentationTime(long nsecs) {
        mEglCore.setPresentationTime(mEglSurface, nsecs);
    }

    public boolean swapBuffers() {
        return mEglCore.swapBuffers(mEglSurface);
    }

    public void release() {
        // Checking for EGL_NO_SURFACE makes a second release a no-op for the EGL side.
        if (mEglSurface != null && mEglSurface != EGL14.EGL_NO_SURFACE) {
            mEglCore.releaseSurface(mEglSurface);
            mEglSurface = EGL14.EGL_NO_SURFACE;
        }
        if (mSurface != null && mReleaseSurface) {
            mSurface.release();
        }
        mSurface = null;
    }
}

/*
 * Stand-in for the GL renderer that sits between a player's decoder and the app's texture (the
 * "swap surface": filters, subtitles, undistortion, recording). It draws nothing. It hands the
 * decoder an input SurfaceTexture and reports it created; the first frame is reported once, when
 * the input texture gets one or the decoded video's size arrives. Each frame it takes asks the
 * subtitle manager for the texture at the player's position and logs it. It keeps the sizes it is
 * given and answers a snapshot with a Bitmap of the video's size (else the viewport's).
 */
package com.qihoo.livecloud.view.elgcore;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.Log;

import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.subtitle.QHVCSubtitleManager;

import java.util.Map;

public class SurfaceTextureEGLSurface {

    public interface SurfaceTextureListener {
        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

        void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture);

        void onFirstFrameAvailable();
    }

    public interface SurfaceTextureSnapshotListener {
        void onSuccess(Bitmap bitmap);

        void onError(int errorCode, String errorMsg);
    }

    private static final String TAG = "SurfaceTextureEGLSurface";
    private final Object mGLThreadManager = new Object();
    private SurfaceTextureListener mListener;
    private SurfaceTexture mInput;
    private SurfaceTexture mOutput;
    private boolean mFirstFrame;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mViewportWidth;
    private int mViewportHeight;
    private QHVCSubtitleManager mSubtitleManager;

    public void init(SurfaceTextureListener listener, IQHVCPlayerAdvanced.SurfaceRenderListener renderListener) {
        mListener = listener;
    }

    public void setSurface(SurfaceTexture output) {
        mOutput = output;
        if (output != null && mInput == null && mListener != null) {
            mInput = new SurfaceTexture(0);
            mInput.setOnFrameAvailableListener(this::onFrameAvailable);
            mListener.onSurfaceTextureCreated(mInput);
        }
    }

    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (!mFirstFrame && mOutput != null) {
            mFirstFrame = true;
            mListener.onFirstFrameAvailable();
        }
        if (mSubtitleManager != null && mOutput != null) {
            Log.d(TAG, "subtitle texture " + mSubtitleManager.getTexture());
        }
    }

    public boolean isFirstFrameAvailable() {
        return mFirstFrame;
    }

    public void snapshot(SurfaceTextureSnapshotListener listener) {
        int width = mVideoWidth > 0 ? mVideoWidth : mViewportWidth;
        int height = mVideoHeight > 0 ? mVideoHeight : mViewportHeight;
        if (mOutput == null || width <= 0 || height <= 0) {
            listener.onError(-1, "no surface");
            return;
        }
        listener.onSuccess(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    public Object getGLThreadManager() {
        return mGLThreadManager;
    }

    public void notifyMediaCodecFlush() {
    }

    public void setVideoWxH(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        if (width > 0 && height > 0) {
            onFrameAvailable(mInput);
        }
    }

    public void setSurfaceViewport(int x, int y, int width, int height) {
        mViewportWidth = width;
        mViewportHeight = height;
    }

    public void setRecordSurface(SurfaceTexture surfaceTexture) {
    }

    public void setFilterValues(float brightness, float contrast, float saturation) {
    }

    public void setSubtitleManager(QHVCSubtitleManager manager) {
        mSubtitleManager = manager;
    }

    public void enableUndistort(boolean enable) {
    }

    public void setUndistorType(int type, Map<Integer, Integer> param) {
    }

    public void release() {
        if (mInput != null && mListener != null) {
            mListener.onSurfaceTextureDestroyed(mInput);
            mInput.release();
        }
        mInput = null;
        mOutput = null;
    }
}

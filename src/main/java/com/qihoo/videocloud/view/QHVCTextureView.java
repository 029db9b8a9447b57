/*
 * Shows player video in a TextureView. The SurfaceTexture it receives is kept in a DisplayCtrl and
 * handed to the attached player with a reason string, but only after onPlay and before onStop.
 * Size, placement and rotation of the picture come from updateTransform, which every setter and
 * size change reruns from the stored video ratio, render mode, extra rotation and translation plus
 * the player's own rotation. No transform is applied until a nonzero video ratio is set.
 */
package com.qihoo.videocloud.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;

import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;

public class QHVCTextureView extends TextureView implements TextureView.SurfaceTextureListener, ILiveCloudDisplay {

    private static final String TAG = "TexturePlayView";
    /**
     * Stored by setHandle and only written into the setSurface log line.
     */
    private long handle = 0; //surface id
    private DisplayCtrl m_dis_ctrl = null; //surface控制类
    /**
     * While false, surfaces are still kept in DisplayCtrl but neither passed to the player nor
     * transformed.
     */
    private boolean m_is_play = false; //控制类surface的控制模式，切换时play，前台模式pause模式

    private IQHVCPlayerAdvanced mLiveCloudPlayer;
    /**
     * Width-to-height ratio of the video; 0 makes updateTransform return without doing anything.
     */
    private float mVideoRatio = 0;
    /**
     * -1 means unset; the first transform replaces it with the player's render mode, or 0 when no
     * player is attached.
     */
    private int mVideoRendMode = -1;
    private boolean mOnlyMatchVideoSize = false;
    /**
     * Pixel offsets of the picture's left and top edges; 0 on an axis centres the picture on that
     * axis instead.
     */
    private int mTranslateX = 0;
    private int mTranslateY = 0;
    private float mRotateZ = 0;

    /**
     * Keeps the latest SurfaceTexture between the available and destroyed callbacks, so pause,
     * resume and the native query can hand it over again.
     */
    class DisplayCtrl {
        private SurfaceTexture m_surfaceTexture = null;


        public DisplayCtrl() {
        }

        public SurfaceTexture getSurfaceTexture() {
            return m_surfaceTexture;
        }

        public void setSurfaceTexture(SurfaceTexture texture) {
            m_surfaceTexture = null;
            m_surfaceTexture = texture;
        }
    }

    public QHVCTextureView(Context context) {
        super(context);
        initialize();
    }

    public QHVCTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        m_dis_ctrl = new DisplayCtrl();
        setSurfaceTextureListener(this);
    }

    @Override
    public void setHandle(long handle) {
        PlayerLogger.e(TAG, "setPlayerId handle=" + handle);
        this.handle = handle;
    }

    /**
     * a selects the event. For the change event, b packs width in bits 16-31 and height in bits
     * 0-15, e.g. 0x07800438 gives 1920x1080, which is only logged; the query event re-sends the
     * kept texture with reason "query".
     */
    public void render_proc(long a, long b) {
        final long DEVICE_RENDER_CHANGE_SURFACE = 0x2;
        final long DEVICE_RENDER_QUERY_SURFACE = 0x1;

        if (a == DEVICE_RENDER_CHANGE_SURFACE) {
            int w = (int) ((b >> 16) & (0xffff));
            int h = (int) ((b) & (0xffff));
            PlayerLogger.d(TAG, "suface change " + b + " width " + w + " height " + h);
        } else if (a == DEVICE_RENDER_QUERY_SURFACE) {
            PlayerLogger.d(TAG, "suface DEVICE_RENDER_QUERY_SURFACE");
            SurfaceTexture surfaceTexture = m_dis_ctrl.getSurfaceTexture();
            if (null != surfaceTexture) {
                setSurface("query", surfaceTexture);
            }
        }
    }

    @Override
    public void startRender() {
        PlayerLogger.d(TAG, "startRender");
    }

    @Override
    public void stopRender() {
        PlayerLogger.d(TAG, "stopRender");
    }

    public void onPlay() {
        m_is_play = true;
        PlayerLogger.i(TAG, "on_play");
    }

    public void onStop() {
        m_is_play = false;
        PlayerLogger.i(TAG, "on_stop");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                          int height) {
        PlayerLogger.d(TAG, "onSurfaceTextureAvailable width=" + width + " height=" + height);
        m_dis_ctrl.setSurfaceTexture(surface);
        setSurface("new", m_dis_ctrl.getSurfaceTexture());
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        PlayerLogger.d(TAG, "onSurfaceTextureDestroyed");
        m_dis_ctrl.setSurfaceTexture(null);
        setSurface("destroy", m_dis_ctrl.getSurfaceTexture());
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * DisplayCtrl keeps the texture, so resumeSurface can send it back.
     */
    public void pauseSurface() {
        PlayerLogger.i(TAG, "pauseSurface");
        //player set null surface
        setSurface("pause", null);
    }

    public void resumeSurface() {
        PlayerLogger.i(TAG, "resumeSurface");
        //player set real surface
        setSurface("resume", m_dis_ctrl.getSurfaceTexture());
    }

    /**
     * A non-null surface also reruns updateTransform so it gets the current placement.
     */
    private void setSurface(String reason, SurfaceTexture surface) {
        PlayerLogger.i(TAG, "setSurface texture=" + surface + " m_is_play=" + m_is_play + " handle=" + handle);
        if (m_is_play) {
            if (mLiveCloudPlayer != null) {
                mLiveCloudPlayer.setSurface(reason, surface);
            }
            if (null != surface) {
                updateTransform();
            }
        }
    }

    public void setVideoRatio(float videoRatio) {
        mVideoRatio = videoRatio;
        PlayerLogger.d(TAG, "TextureView setVideoRatio renderMode: " + mVideoRendMode + " videoRatio: " + mVideoRatio);
        updateTransform();
    }

    public void setVideoRatio(float videoRatio, boolean onlyMatchVideoSize) {
        mVideoRatio = videoRatio;
        mOnlyMatchVideoSize = onlyMatchVideoSize;
        PlayerLogger.d(TAG, "TextureView setVideoRatio renderMode: " + mVideoRendMode
                + " videoRatio: " + mVideoRatio + " onlyMatchVideoSize: " + mOnlyMatchVideoSize);
        updateTransform();
    }

    public void setDisplayMode(int renderMode) {
        PlayerLogger.i(TAG, "setDisplayMode mode : " + renderMode);
        mVideoRendMode = renderMode;
        updateTransform();
    }

    /*
     * 视频旋转角度处理
     */
    public void setRotate(float angleZ) {
        PlayerLogger.i(TAG, " angleZ : " + angleZ);
        mRotateZ = angleZ;
        updateTransform();
    }

    public void setPlayer(IQHVCPlayerAdvanced player) {
        mLiveCloudPlayer = player;
    }


    /**
     * From API 24 TextureView throws on a non-null background, so one is only passed on below 24;
     * otherwise it is logged and dropped, and null is dropped on every level.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (Build.VERSION.SDK_INT < 24 && null != background) {
            super.setBackgroundDrawable(background);
        } else {
            PlayerLogger.w(TAG, "android api level = " + Build.VERSION.SDK_INT + ", param background = " + background);
        }
    }

    /**
     * Works out the picture size (w, h) from the view size and places it; the whole view is then
     * mapped onto that rectangle and rotated about the view centre.
     */
    private void updateTransform() {
        if (mVideoRatio == 0) {
            return;
        }

        if (mVideoRendMode == -1) {
            mVideoRendMode = mLiveCloudPlayer != null ? mLiveCloudPlayer.getRenderMode() : 0;
        }

        double videoRatio = mVideoRatio;
        float rotate = mLiveCloudPlayer != null ? mLiveCloudPlayer.getPropertyRotate() : 0;
        int w = getWidth();
        int h = getHeight();
        // Player rotation of 90 or 270 inverts the ratio, e.g. 16:9 content is fitted as 9:16.
        if (rotate == 90 || rotate == 270) {
            videoRatio = 1 / videoRatio;
        }

        // The view sides swap only when the sum is exactly 90 or 270; sums such as 360 or 450 do
        // not swap.
        float totalRotate = rotate + mRotateZ;
        if (totalRotate == 90 || totalRotate == 270) {  // 修复旋转带来的问题
            w = getHeight();
            h = getWidth();
        }

        // Example: view 1080x1920, ratio 16/9: 1080 <= 1.778*1920, so h = (int)(607.5+0.5) = 608
        // and the picture is 1080x608.
        if (mVideoRendMode == 0) {  // whole video fits inside the view
            if (w <= videoRatio * h) {
                h = (int) (w / videoRatio + 0.5);
            } else {
                w = (int) (videoRatio * h + 0.5);
            }
        } else if (mVideoRendMode == 1) {  // RENDER_MODE_OUT: video covers the view
            // Ignores the view's shape: a wide video keeps the view height and widens, a tall or
            // square one keeps the view width and grows taller.
            if (mOnlyMatchVideoSize) {  // 只要使视频宽高比例小的一边充满全屏，另外一边按照原视频比例缩放
                PlayerLogger.d(TAG, "TextureView RENDER_MODE_OUT OnlyMatchVideoSize==true");
                if (videoRatio > 1) {
                    w = (int) (h * videoRatio + 0.5);
                } else {
                    h = (int) (w / videoRatio + 0.5);
                }
            } else {
                // Same view and ratio: 1080 < 3413.3, so w becomes 3413, h stays 1920 and the
                // picture overflows left and right.
                if (w >= videoRatio * h) {
                    h = (int) (w / videoRatio + 0.5);
                } else {
                    w = (int) (videoRatio * h + 0.5);
                }
            }
        }

        // Modes other than 0 and 1 keep w and h at the view size, stretching the picture.
        RectF to = new RectF(0, 0, getWidth(), getHeight());
        float left = mTranslateX;
        float top = mTranslateY;
        // Centering example: a 1080x608 picture in a 1080x1920 view gets left 0 and top 656.
        if (mTranslateX == 0) {
            left = (to.width() - w) / 2;
        }
        if (mTranslateY == 0) {
            top = (to.height() - h) / 2;
        }
        RectF destRect = new RectF(left, top, left + w, top + h);
        PlayerLogger.d(TAG, "TextureView updateTransform  left " + destRect.left + " top " + destRect.top + " right " + destRect.right + " bottom " + destRect.bottom);
        try {
            Matrix mMtx = new Matrix();
            Matrix m = getMatrix();
            if (m != null) {
                mMtx.set(m);
            }
            // setRectToRect overwrites the matrix with the view-to-destRect mapping; the rotation
            // is then added about the view centre.
            mMtx.setRectToRect(to, destRect, Matrix.ScaleToFit.FILL);
            mMtx.postRotate(totalRotate, to.centerX(), to.centerY());
            setTransform(mMtx);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        PlayerLogger.d(TAG, "TextureView onSizeChanged  width " + w + " height " + h);
        updateTransform();
    }

    public void setTranslate(int x, int y) {
        PlayerLogger.i(TAG, "setTranslate x : " + x + " y : " + y);
        mTranslateX = x;
        mTranslateY = y;
        updateTransform();
    }
}

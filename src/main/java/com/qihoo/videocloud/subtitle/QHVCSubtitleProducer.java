/*
 * Renders subtitles into textures through native code, looked up by playback time. initThread must
 * run first: it loads the native libraries and starts a handler thread. create then posts a
 * message so the native producer is built on that thread from the stored subtitle and font-config
 * paths and the video size read from metadata. The native handle is shared between that thread and
 * callers of getTextureByTime, so each access from outside the thread holds the object lock, and 0
 * means no producer exists.
 */
package com.qihoo.videocloud.subtitle;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qihoo.livecloud.tools.LocalSoLoadManager;
import com.qihoo.livecloud.utils.PlayerLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class QHVCSubtitleProducer implements Handler.Callback {

    private static final String TAG = "QHVCSubtitleProducer";
    private static final int MSG_CREATE = 1;
    private static final int MSG_DESTORY = 2;
    private static final int MSG_CHECK_BUFFER = 3;
    private static final int MSG_QUIT = 100;
    private static AtomicBoolean isSoLoaded = new AtomicBoolean(false);

    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Native producer pointer; while it is 0, getTextureByTime returns -2.
     */
    private long mNativeHandle;
    private String mVideoPath;
    private String mSubTitlePath;
    private String mFontConfigPath;
    private int mWidth;
    private int mHeight;
    /**
     * Set on the handler thread after a successful native create; cleared by a failed create, or
     * at once by destrory on the caller's thread.
     */
    private boolean mIsCreate;
    private final int maxCacheNum = 5;

    private native long create(String path, String fontConfigPath, int width, int height, int maxCacheNum);

    private native int destory(long nativHandle);

    private native int getTextureByTime(long nativHandle, long timestamp);

    private native int requestCacheBuffer(long nativHandle);

    private native int getCurrentCacheNum(long nativHandle);

    /**
     * Static synchronized together with the process-wide flag, so the four libraries are loaded at
     * most once across all instances.
     */
    private static synchronized void checkSoLoad() {
        if (isSoLoaded.get()) {
            return;
        }
        LocalSoLoadManager.getInstance().loadSo("transcore", "viewer", "ffmpeg", "subtitle");
        isSoLoaded.set(true);
    }

    /**
     * Paths starting with "/" are opened as local files, others with a fixed User-Agent header.
     * Rotation 90 or 270 swaps the pair, e.g. 1920x1080 stored with rotation 90 gives 1080x1920. A
     * failure such as missing metadata is printed, and fields not yet assigned keep their earlier
     * values, which MSG_CREATE then checks for being positive.
     */
    private void getVideoWidthAndHeight() {
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        try {
            if (mVideoPath != null) {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                if (mVideoPath.startsWith("/")) {
                    m.setDataSource(mVideoPath);
                } else {
                    m.setDataSource(mVideoPath, headers);
                }
            }
            String width = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            int ratation = Integer.valueOf(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (ratation == 90 || ratation == 270) {
                mWidth = Integer.valueOf(height);
                mHeight = Integer.valueOf(width);
            } else {
                mWidth = Integer.valueOf(width);
                mHeight = Integer.valueOf(height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                m.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only stored; the path is read when MSG_CREATE is handled, so it must be set before then or
     * creation logs a failure and stops.
     */
    int setSubtitles(String path) {
        mSubTitlePath = path;
        return 0;
    }

    int setFontConfig(String path) {
        mFontConfigPath = path;
        return 0;
    }

    /**
     * Posts to mHandler, so it needs initThread first; it returns 0 at once and success shows
     * later through isCreate.
     */
    public int create(String videoPath) {
        mVideoPath = videoPath;
        mHandler.sendEmptyMessage(MSG_CREATE);
        return 0;
    }

    /**
     * mIsCreate turns false right away, before the handler thread frees the handle.
     */
    public int destrory() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_DESTORY);
        }
        mIsCreate = false;
        return 0;
    }

    public void initThread() {
        checkSoLoad();
        if (null == mHandlerThread) {
            mHandlerThread = new HandlerThread("QHVCSubtitleProducerThread");
            mHandlerThread.start();

            mHandler = new Handler(mHandlerThread.getLooper(), this);
        }
    }

    /**
     * MSG_DESTORY is queued before MSG_QUIT and a looper runs messages in order, so the producer
     * is freed before the thread stops. mHandler is kept, so later getTextureByTime calls get -2.
     */
    public void unInitThread() {
        if (null != mHandlerThread) {
            mHandler.sendEmptyMessage(MSG_DESTORY);
            mHandler.sendEmptyMessage(MSG_QUIT);
            mHandlerThread = null;
        }
    }

    /**
     * Returns -1 before initThread, -2 without a native producer, otherwise the native result.
     */
    public int getTextureByTime(long timestamp) {
        if (mHandler == null) {
            return -1;
        }

        // The lock is held across the native call, so MSG_DESTORY cannot free the handle while it
        // is in use.
        synchronized (this) {
            if (mNativeHandle == 0) {
                return -2;
            }
            long startTime = SystemClock.elapsedRealtime();
            int textrture = getTextureByTime(mNativeHandle, timestamp);
            long takeTime = SystemClock.elapsedRealtime() - startTime;
            return textrture;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CREATE:
                // The old handle is swapped to 0 under the lock but destroyed outside it;
                // meanwhile readers get -2.
                long oldNativeHandle = 0;
                // 确保create之前已经destory
                synchronized (this) {
                    if (mNativeHandle != 0) {
                        oldNativeHandle = mNativeHandle;
                        mNativeHandle = 0;
                    }
                }

                if (oldNativeHandle != 0) {
                    PlayerLogger.i(TAG, "QHVCSubtitleProducer destory before create");
                    destory(oldNativeHandle);
                }

                if (TextUtils.isEmpty(mVideoPath)) {
                    return false;
                }
                getVideoWidthAndHeight();

                // On this early return mNativeHandle stays 0 from the swap above.
                if (TextUtils.isEmpty(mSubTitlePath) || TextUtils.isEmpty(mFontConfigPath) || mWidth <= 0 || mHeight <= 0) {
                    PlayerLogger.e(TAG, String.format(Locale.US, "create failed %s %s %d %d", mSubTitlePath, mFontConfigPath, mWidth, mHeight));
                    return false;
                }
                // The assignment is under the lock; readers only see either 0 or the new
                // handle.
                long newNativeHandle = create(mSubTitlePath, mFontConfigPath, mWidth, mHeight, maxCacheNum);
                synchronized (this) {
                    mNativeHandle = newNativeHandle;
                }
                // Reading without the lock is fine because only this thread writes the handle.
                if (mNativeHandle == 0) {
                    mIsCreate = false;
                    PlayerLogger.e(TAG, String.format(Locale.US, "create failed %s %s %dx%d -> %dx%d", mSubTitlePath, mFontConfigPath,
                            mWidth, mHeight,
                            mWidth, mHeight));
                    break;
                }
                mIsCreate = true;
                PlayerLogger.i(TAG, String.format(Locale.US, "create success %s %s %dx%d -> %dx%d", mSubTitlePath, mFontConfigPath,
                        mWidth, mHeight,
                        mWidth, mHeight));
                break;
            case MSG_DESTORY:
                synchronized (this) {
                    if (mNativeHandle != 0) {
                        destory(mNativeHandle);
                        mNativeHandle = 0;
                    }
                    PlayerLogger.i(TAG, "destory");
                }
                break;
            case MSG_QUIT:
                // Messages posted after the loop quits are not handled.
                mHandler.getLooper().quit();

                PlayerLogger.i(TAG, "MSG_QUIT");
                break;
            default:
                break;
        }
        return false;

    }

    public boolean isCreate() {
        return mIsCreate;
    }

}

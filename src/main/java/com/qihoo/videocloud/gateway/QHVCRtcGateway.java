/*
 * Static JNI bridge to a native gateway library that is loaded when the class initializes.
 * createSession returns a long session id, which the answer, candidate, frame-sending and destroy
 * calls then take. Each public wrapper forwards its arguments unchanged to the matching native
 * method. setLogLevel is the only one that validates its input or catches a linkage error.
 */
package com.qihoo.videocloud.gateway;

import com.qihoo.livecloud.tools.LocalSoLoadManager;

public class QHVCRtcGateway {

    private static final String TAG = "QHVCRtcGateway";

    static {
        // Loading happens in the static initializer, so the libraries are present before any
        // native method here is first invoked.
        LocalSoLoadManager.getInstance().loadSo("transcore", "ffmpeg", "gateway");
    }

    /**
     * These values span 0 to 4, which is exactly the range setLogLevel accepts.
     */
    public static final int
    LOG_NONE = 0,
            LOG_FATAL = 1,
            LOG_WARN = 2,
            LOG_INFO = 3,
            LOG_DEBUG = 4;

    private native static String CreateAnswer(long sid);

    private native static String CreateCandidate(long sid);

    private native static long CreateSession(String mode, onFrameDataCallback callback, int width, int height);

    private native static int Destory();

    private native static int DestorySession(long sid);

    private native static int Init();

    private native static int SendFrame(long sid, int type, long ntp, int length, long addr,
                int stamp, int extLength);

    private native static void SetLogLevel(int loglevel);

    /**
     * Records the last accepted level and is written only in setLogLevel.
     */
    private static int sLogLevel = LOG_NONE;

    public static String createAnswer(long sid){
        return CreateAnswer(sid);
    }

    public static String createCandidate(long sid){
        return CreateCandidate(sid);
    }

    /**
     * The offer string is passed as the native mode parameter.
     */
    public static long createSession(String offer, onFrameDataCallback callback,int width, int height){
        return CreateSession(offer, callback, width, height);
    }

    public static int destory(){
        return Destory();
    }

    public static int destorySession(long sid){
        return DestorySession(sid);
    }

    public static int init(){
        return Init();
    }

    /**
     * The frame's fields in the order onFrameDataCallback hands them out.
     */
    public static int sendFrame(long sid, int type, long ntp, int length, long addr, int
        stamp, int extLength){
        return SendFrame(sid, type, ntp, length, addr, stamp, extLength);
    }

    public static void setLogLevel(int level) {
        // For example, 5 returns without changes, while 3 is stored and then forwarded.
        if (level < 0 || level > 4) {
            return;
        }
        // The level is stored before the native call, so it is kept even when the call throws
        // UnsatisfiedLinkError below.
        sLogLevel = level;
        try {
            SetLogLevel(level);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public interface onFrameDataCallback {
        void onRtcFrameCallback(int type, long ntp, int length, long addr, int stamp, int extLength);
    }
}

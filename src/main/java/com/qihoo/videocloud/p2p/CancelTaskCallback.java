package com.qihoo.videocloud.p2p;

/**
 * Result of a core's cancelTask: the code and the vendor's name.
 */
public interface CancelTaskCallback {
    void onCallback(int code, String vendor);
}

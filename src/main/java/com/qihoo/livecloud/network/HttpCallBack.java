/*
 * Receives an LCHttpPost's outcome on that post's own worker thread.
 */
package com.qihoo.livecloud.network;

public interface HttpCallBack {
    void onSuccess(String result);

    void onFailed(int code, String message);

    void onProgressAdd(int progress);
}

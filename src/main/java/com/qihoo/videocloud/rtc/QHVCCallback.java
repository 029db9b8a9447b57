package com.qihoo.videocloud.rtc;

/**
 * Result of an asynchronous RTC call.
 */
public interface QHVCCallback<T> {
    void onSuccess(T result);

    void onFailed(int errCode, String errMsg);
}

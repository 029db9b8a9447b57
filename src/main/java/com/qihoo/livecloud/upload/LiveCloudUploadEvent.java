package com.qihoo.livecloud.upload;

/**
 * A started upload, which the caller can cancel before its file is sent.
 */
public interface LiveCloudUploadEvent {
    void cancel();
}

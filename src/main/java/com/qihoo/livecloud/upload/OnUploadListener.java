/*
 * Receives one upload's progress and outcome; LiveCloudUploadManager calls it from its background
 * upload thread.
 */
package com.qihoo.livecloud.upload;

import com.qihoo.livecloud.upload.utils.UploadError;

public interface OnUploadListener {
    void onProgress(long completed, long total);

    void onSuccess(String result);

    void onFailed(UploadError error);

    void onBlockProgress(int count, int completed);
}

package com.qihoo.livecloud.upload.config;

import org.json.JSONObject;

/**
 * The "upload" section of cloud control: files larger than the threshold (in thousands of bytes)
 * are uploaded in blocks over queue_num queues.
 */
public class SDKUploadControl {
    private int file_size_threshhold = 500;
    private int queue_num = 3;

    /**
     * Null when the JSON cannot be parsed or has no "upload" section.
     */
    public static SDKUploadControl fromJsonString(String json) {
        try {
            JSONObject section = new JSONObject(json).getJSONObject("upload");
            SDKUploadControl control = new SDKUploadControl();
            control.file_size_threshhold = section.optInt("file_size_threshhold", control.file_size_threshhold);
            control.queue_num = section.optInt("queue_num", control.queue_num);
            return control;
        } catch (Exception e) {
            return null;
        }
    }

    public int getFileSizeThreshhold() {
        return file_size_threshhold;
    }

    public int getQueueNum() {
        return queue_num;
    }
}

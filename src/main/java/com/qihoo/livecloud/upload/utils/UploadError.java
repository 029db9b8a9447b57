/*
 * Immutable failure of an upload: an HTTP status with the server's body, or a negative local code
 * with a message.
 */
package com.qihoo.livecloud.upload.utils;

public class UploadError {
    private final int errCode;
    private final String errMsg;

    public UploadError(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}

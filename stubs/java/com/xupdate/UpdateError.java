/* Stand-in for the app-update library's error (see Updater): a code and a message. */
package com.xupdate;

public class UpdateError {
    /** The update info could not be fetched. */
    public static final int CHECK_FAILED = 2000;
    /** The update info could not be read. */
    public static final int BAD_INFO = 2001;
    /** The update info names no newer version than the app's. */
    public static final int NO_NEW_VERSION = 2004;
    /** The package could not be downloaded. */
    public static final int DOWNLOAD_FAILED = 4000;

    private final int code;
    private final String message;

    public UpdateError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "UpdateError{code=" + code + ", message=" + message + "}";
    }
}

/*
 * Appends byte arrays to a file on one background executor, keeping a single output stream open
 * across calls for the same path. When a different path is requested, it closes the old stream and
 * starts the new file from scratch. Writes happen only while external storage is mounted, and any
 * failure is only logged. The path and lock are static, the stream belongs to the instance
 * returned by getInstance, and destroy closes the stream.
 */
package com.qihoo.livecloud.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WriteInfoToFile {
    private static String mPath;
    private FileOutputStream fileOStream;
    private static WriteInfoToFile mSelf;
    /**
     * Because there is a single worker thread, writes run one at a time in the order writeToFile
     * was called.
     */
    private ExecutorService sThread = Executors.newSingleThreadExecutor();
    private static Object mLock = new Object();

    public static WriteInfoToFile getInstance() {
        if (mSelf == null) {
            mSelf = new WriteInfoToFile();
        }
        return mSelf;
    }

    private static boolean equal(String a, String b) {
        if (a != null && b != null) {
            return a.equals(b);
        }
        return a == null && b == null;
    }

    private void executeCommand(Runnable r) {
        sThread.execute(r);
    }

    /**
     * The stream is closed but mPath is kept. A later write to the same path therefore sees
     * reOpenFile false with a null stream, and reopens the file in append mode.
     */
    public void destroy() {
        synchronized (mLock) {
            if (this.fileOStream != null) {
                try {
                    this.fileOStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                this.fileOStream = null;
            }
        }
    }

    private void writeVideoToFile(String videoPath, byte[] inputArray) throws IOException {
        FileOutputStream fos;
        File file = new File(videoPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e2) {
                e2.printStackTrace();
                return;
            }
        }
        // On the first write mPath is null, so the file is opened without append and is truncated.
        // Later writes to the same path reuse the open stream.
        boolean reOpenFile = false;
        synchronized (mLock) {
            if (mPath == null) {
                mPath = file.getAbsolutePath();
                reOpenFile = true;
            } else if (equal(mPath, file.getAbsolutePath())) {
                reOpenFile = false;
            } else {
                // a different file was requested: close the current stream first
                reOpenFile = true;
                if (this.fileOStream != null) {
                    this.fileOStream.close();
                }
                this.fileOStream = null;
                mPath = null;
            }
            fos = this.fileOStream;
            if (reOpenFile || fos == null) {
                mPath = file.getAbsolutePath();
                // The append flag is the inverse of reOpenFile: a new or switched path truncates,
                // while a reopen of the current path appends.
                this.fileOStream = new FileOutputStream(file, !reOpenFile);
            }
            this.fileOStream.write(inputArray);
        }
    }

    private static boolean externalStorageExist() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED. Any other state skips the write and
        // drops the data.
        if (Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {
            return true;
        }
        return false;
    }

    public void writeToFile(final String fileName, final byte[] data) {
        executeCommand(new Runnable() {
            public void run() {
                if (WriteInfoToFile.externalStorageExist()) {
                    try {
                        WriteInfoToFile.this.writeVideoToFile(fileName, data);
                    } catch (Throwable e) {
                        Log.e("Sam", "Sam, writeVideofile fail, " + e);
                    }
                }
            }
        });
    }
}

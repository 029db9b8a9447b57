/*
 * Runs a single-file HTTP PUT on a new thread for each uploadFile call. The file is streamed in 64
 * KB chunks with a progress callback after each chunk, and the response body then becomes either
 * the success result or the failure message. The cancel flag is shared between the caller's thread
 * and the upload thread: it stops the copy loop and suppresses every later callback, including
 * errors that cancelling itself causes.
 */
package com.qihoo.livecloud.upload.core;

import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.UrlSafeEncode;
import com.qihoo.livecloud.upload.LiveCloudUploadConfig;
import com.qihoo.livecloud.upload.LiveCloudUploadEvent;
import com.qihoo.livecloud.upload.OnUploadListener;
import com.qihoo.livecloud.upload.utils.UploadError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Uploads a file to the upload host: an HTTP PUT of its bytes to http://host/upload with the token
 * in the Authorization header, the file's name and the upload config as query parameters. Answers on its own thread:
 * onSuccess with the server's body for HTTP 200, else onFailed (-1 when the host cannot be reached,
 * -105 when the file cannot be read).
 */
public class LiveCloudUploadManager implements LiveCloudUploadEvent {
    private static final String TAG = "LiveCloudUploadManager";
    private final String mHost;
    /**
     * Atomic so that a cancel() from another thread is seen by the copy loop. It is never reset,
     * so once cancelled, every later upload of an existing file through this instance ends without
     * a callback.
     */
    private final AtomicBoolean mCanceled = new AtomicBoolean(false);

    public LiveCloudUploadManager(String host) {
        mHost = host;
    }

    @Override
    public void cancel() {
        mCanceled.set(true);
    }

    public boolean isCanceled() {
        return mCanceled.get();
    }

    public void uploadFile(final File file, final String token, final LiveCloudUploadConfig config,
                           final OnUploadListener listener) {
        // Each call starts its own thread, so concurrent uploads on one instance share mCanceled
        // and one cancel() stops them all.
        new Thread(() -> upload(file, token, config, listener), TAG).start();
    }

    private void upload(File file, String token, LiveCloudUploadConfig config, OnUploadListener listener) {
        // Checked before any connection opens; a missing path or a directory gives -105.
        if (file == null || !file.isFile()) {
            listener.onFailed(new UploadError(-105, "file not found"));
            return;
        }
        HttpURLConnection connection = null;
        try {
            StringBuilder url = new StringBuilder("http://").append(mHost).append("/upload?file=")
                    .append(UrlSafeEncode.encode(file.getName()));
            String[] query = config.toQuery();
            // toQuery() alternates names and values, so the loop steps by two; a null value is
            // sent empty, e.g. a null mid gives "&mid=".
            for (int i = 0; i < query.length; i += 2) {
                url.append('&').append(query[i]).append('=')
                        .append(UrlSafeEncode.encode(query[i + 1] != null ? query[i + 1] : ""));
            }
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            // Streams the body with a Content-Length of file.length() instead of buffering the
            // whole file; closing the stream after writing fewer bytes than that throws.
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Authorization", token != null ? token : "");
            long total = file.length();
            long done = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[64 * 1024];
                // Stops when cancelled or at end of file; with full reads, a 153600-byte file
                // reports 65536, 131072 and then 153600 bytes done.
                for (int n; !mCanceled.get() && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    listener.onProgress(done, total);
                }
            }
            // A cancel that arrives after the last chunk also ends here, without reading the
            // response or calling the listener.
            if (mCanceled.get()) {
                return;
            }
            int code = connection.getResponseCode();
            // getInputStream throws for error statuses, so the error stream is read instead; it
            // can be null, which leaves the result empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream input = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = input.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            String result = new String(body.toByteArray(), StandardCharsets.UTF_8);
            // Only 200 counts as success; any other status, including other 2xx codes, goes to
            // onFailed with the status and the body.
            if (code == HttpURLConnection.HTTP_OK) {
                listener.onSuccess(result);
            } else {
                listener.onFailed(new UploadError(code, result));
            }
        } catch (Exception e) {
            // Cancelling mid-copy leaves the fixed-length body short, so closing it throws; this
            // check keeps that from reaching the listener as an error.
            if (mCanceled.get()) {
                return;
            }
            Logger.e(TAG, "upload " + file.getName() + " failed: " + e);
            // The message may be null; String.valueOf then yields the text "null".
            listener.onFailed(new UploadError(-1, String.valueOf(e.getMessage())));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

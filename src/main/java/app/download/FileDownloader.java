/*
 * Downloads a URL into a file on its own thread and reports to an optional DownloadListener.
 * download stores the target and starts the thread, so an instance serves one download, since a
 * second Thread.start call throws. A listener set after download may miss onStart. run follows 302
 * redirects, writes the body to the file in 1 KB chunks and judges success by comparing bytes read
 * with the Content-Length. cancel clears the volatile running flag, which the read loop checks
 * after every read.
 */
package app.download;

import app.crypto.IoUtil;
import app.logging.UpdateLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader extends Thread {
    private DownloadListener listener;
    private String url;
    private String saveDir;
    private String fileName;
    private volatile boolean running;

    public int download(final String url, final String saveDir, final String fileName) {
        UpdateLog.debug("download " + url + " --> " + saveDir + File.separator + fileName);
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;
        this.running = true;
        start();
        // Always returns 0; the outcome reaches the caller only through the listener.
        return 0;
    }

    public void cancel() {
        UpdateLog.debug("cancelDownload");
        // Before download, or after an earlier cancel, running is already false, so this only
        // logs.
        if (!this.running) {
            UpdateLog.warn("cancelDownload end1");
            return;
        }
        this.running = false;
        UpdateLog.debug("cancelDownload end2");
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        UpdateLog.debug("run1111");
        if (this.listener != null) {
            this.listener.onStart();
        }
        String requestUrl = this.url;
        HttpURLConnection conn = null;
        FileOutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            // Follow 302 redirects until a final response is reached
            while (true) {
                conn = (HttpURLConnection) new URL(requestUrl).openConnection();
                // Only status 302 is handled here; the Location header is read from the response
                // already received before the connection was dropped.
                if (conn.getResponseCode() != 302) {
                    break;
                }
                conn.disconnect();
                requestUrl = conn.getHeaderField("Location");
            }
            UpdateLog.debug("run2222");
            File fileDir = new File(this.saveDir);
            // The result of mkdirs is not checked; if the directory still cannot be used, opening
            // the FileOutputStream throws and the IOException branch reports it.
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            File file = new File(this.saveDir + File.separator + this.fileName);
            outputStream = new FileOutputStream(file);
            inputStream = conn.getInputStream();
            byte[] buf = new byte[1024];
            // getContentLength gives -1 when the length is unknown, and in that case no progress
            // is reported.
            int totalLength = conn.getContentLength();
            int readLength = 0;
            while (true) {
                int len = inputStream.read(buf);
                // running is checked after each read, so a cancel takes effect within one chunk,
                // and the chunk already read is not written.
                if (len == -1 || !this.running) {
                    break;
                }
                outputStream.write(buf, 0, len);
                outputStream.flush();
                readLength += len;
                if (this.listener != null && totalLength > 0) {
                    // Progress is a fraction, not a percentage: 512000 of 1024000 bytes gives 0.5.
                    this.listener.onProgress(((float) readLength) / totalLength, totalLength);
                }
            }
            UpdateLog.debug("run33332");
            if (this.listener != null) {
                // The download succeeds on an exact byte count, or on an unknown length with no
                // cancel. A cancel after 2048 of 10000 bytes gives 2048 != 10000, so it ends in
                // onError.
                if (readLength == totalLength || (totalLength < 0 && this.running)) {
                    this.listener.onSuccess(this.saveDir + File.separator + this.fileName);
                } else {
                    this.listener.onError("大小不对");
                }
            }
            UpdateLog.debug("run44444");
            outputStream.close();
            UpdateLog.debug("run44444 a");
            inputStream.close();
            UpdateLog.debug("run44444 b");
            conn.disconnect();
            UpdateLog.debug("run6666");
        } catch (IOException e) {
            e.printStackTrace();
            if (this.listener != null) {
                this.listener.onError("网络异常");
            }
            UpdateLog.error("runeeeeeeeeeee");
        } finally {
            // Runs on every path, so the stream and connection are also closed when an exception
            // skipped the explicit closes above.
            IoUtil.close(outputStream);
            IoUtil.close(inputStream);
            IoUtil.close(conn);
        }
        UpdateLog.debug("run33333");
    }
}

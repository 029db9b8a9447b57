/*
 * Fetches a URL's body as a string on its own thread and passes it to DownloadListener.onSuccess.
 * get stores the URL and starts the thread, so an instance serves one request. run follows 302
 * redirects, collects every byte and decodes them once with the platform default charset. onStart
 * and onProgress are never called here.
 */
package app.download;

import android.util.Log;

import app.crypto.IoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetter extends Thread {
    private DownloadListener listener;
    private String url;
    private boolean running;

    public int get(String url) {
        Log.e("HttpGet", "get " + url);
        this.url = url;
        start();
        // Always returns 0; the body or the error arrives only through the listener.
        return 0;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Log.d("HttpGet", "run1111");
        this.running = true;
        String requestUrl = this.url;
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        try {
            // Follow 302 redirects until a final response is reached
            while (true) {
                conn = (HttpURLConnection) new URL(requestUrl).openConnection();
                if (conn.getResponseCode() != 302) {
                    break;
                }
                conn.disconnect();
                // The Location header is read after disconnect, from the response that was already
                // received.
                requestUrl = conn.getHeaderField("Location");
            }
            Log.d("HttpGet", "run2222");
            inputStream = conn.getInputStream();
            byte[] buf = new byte[1024];
            // Collect raw bytes so multi-byte characters are not split between reads
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The length is -1 when the server sends no Content-Length, and the check below
            // accepts that case.
            int totalLength = conn.getContentLength();
            int readLength = 0;
            while (true) {
                int len = inputStream.read(buf);
                if (len == -1 || !this.running) {
                    break;
                }
                bytes.write(buf, 0, len);
                readLength += len;
            }
            if (this.listener != null) {
                // An unknown length or an exact match succeeds. For example, 1500 bytes read
                // against a Content-Length of 1500 passes, while 1200 against 1500 goes to
                // onError.
                if (totalLength < 0 || readLength == totalLength) {
                    this.listener.onSuccess(bytes.toString());
                } else {
                    this.listener.onError("大小不对");
                }
            }
            inputStream.close();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            IoUtil.close(inputStream);
            IoUtil.close(conn);
            if (this.listener != null) {
                this.listener.onError("网络异常");
            }
            Log.e("HttpGet", "runeeeeeeeeeee");
        }
    }
}

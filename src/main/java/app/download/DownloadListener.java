/*
 * Callbacks for the start, progress, successful result and failure of a transfer.
 */
package app.download;

public interface DownloadListener {
    void onStart();
    void onProgress(float progress, int total);
    void onSuccess(String fileName);
    void onError(String errInfo);
}

/*
 * Stand-in for the app-update library that MainActivity calls (no registry serves it): a small
 * replacement over the project's app.download and app.logging.UpdateLog. check(url) fetches the
 * update info there, a JSON object {"versionCode": n, "versionName": "...", "downloadUrl": "..."};
 * when versionCode is not above the app's, the failure listener gets UpdateError.NO_NEW_VERSION,
 * else the package at downloadUrl is downloaded into the cache dir. Failures are reported to the
 * listener with the codes in UpdateError.
 */
package com.xupdate;

import android.content.Context;

import app.download.DownloadListener;
import app.download.FileDownloader;
import app.download.HttpGetter;
import app.logging.UpdateLog;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class Updater {
    private static final Updater INSTANCE = new Updater();

    private volatile boolean busy;
    private String cacheDir;
    private OnUpdateFailureListener failureListener;
    private WeakReference<Context> context;

    public static Updater get() {
        return INSTANCE;
    }

    public boolean isBusy() {
        return busy;
    }

    public void reset() {
        busy = false;
        cacheDir = null;
        failureListener = null;
        context = null;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void setFailureListener(OnUpdateFailureListener failureListener) {
        this.failureListener = failureListener;
    }

    public void setContext(WeakReference<Context> context) {
        this.context = context;
    }

    public void check(String url) {
        busy = true;
        UpdateLog.info("check " + url);
        HttpGetter getter = new HttpGetter();
        getter.setListener(new Listener(UpdateError.CHECK_FAILED) {
            @Override
            public void onSuccess(String info) {
                onInfo(info);
            }
        });
        getter.get(url);
    }

    @SuppressWarnings("deprecation")
    private void onInfo(String text) {
        String url;
        try {
            JSONObject info = new JSONObject(text);
            Context app = context.get();
            int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
            if (info.getInt("versionCode") <= version) {
                fail(new UpdateError(UpdateError.NO_NEW_VERSION, "no new version"));
                return;
            }
            url = info.getString("downloadUrl");
        } catch (Exception e) {
            fail(new UpdateError(UpdateError.BAD_INFO, e.toString()));
            return;
        }
        FileDownloader downloader = new FileDownloader();
        downloader.setListener(new Listener(UpdateError.DOWNLOAD_FAILED) {
            @Override
            public void onSuccess(String file) {
                UpdateLog.info("downloaded " + file);
                busy = false;
            }
        });
        downloader.download(url, cacheDir, url.substring(url.lastIndexOf('/') + 1));
    }

    private void fail(UpdateError error) {
        busy = false;
        UpdateLog.error(error.toString());
        if (failureListener != null) {
            failureListener.onFailure(error);
        }
    }

    private abstract class Listener implements DownloadListener {
        private final int code;

        Listener(int code) {
            this.code = code;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(float progress, int total) {
        }

        @Override
        public void onError(String errInfo) {
            fail(new UpdateError(code, errInfo));
        }
    }
}

/*
 * Wraps the shared Logger so that each v/d/i/w/e call both prints to the log window and appends an
 * entry to the log file under one lazily created log id. It also gathers log files, zips them on a
 * new background thread and uploads the archive through a LiveCloudUploadManager. Whether the
 * upload goes as one form or in blocks depends on the archive size and the cloud control config.
 * The manager is returned at once so the caller can cancel it. Results reach the caller only
 * through the OnUploadListener, and the zip is deleted once the upload ends or is cancelled.
 */
package com.qihoo.livecloud.upload.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.upload.LiveCloudUploadConfig;
import com.qihoo.livecloud.upload.LiveCloudUploadEvent;
import com.qihoo.livecloud.upload.OnUploadListener;
import com.qihoo.livecloud.upload.config.SDKUploadControl;
import com.qihoo.livecloud.upload.core.LiveCloudUploadManager;
import com.qihoo.livecloud.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logger日志的API. 以下日志方法调用Logger.d/i/w/e/v方法输出到日志窗口;
 * 调用Logger.f方法将一条日志项加入日志文件.
 */
public class UploadLogger {

    public static final String TAG = "LiveCloud_Upload";

    public static void d(String tag, String message) {
        Logger.d(tag, message);
        // File level 1 marks debug; across this class the levels run from 0 for verbose to 4 for
        // error.
        Logger.f(logGetAndroidUploadId(), 1, tag, message);
    }

    public static void d(String tag, String format, Object... args) {
        Logger.d(tag, format, args);
        Logger.f(logGetAndroidUploadId(), 1, tag, format, args);
    }

    public static void e(String tag, String message) {
        Logger.e(tag, message);
        Logger.f(logGetAndroidUploadId(), 4, tag, message);
    }

    public static void e(String tag, String format, Object... args) {
        Logger.e(tag, format, args);
        Logger.f(logGetAndroidUploadId(), 4, tag, format, args);
    }

    public static void i(String tag, String message) {
        Logger.i(tag, message);
        Logger.f(logGetAndroidUploadId(), 2, tag, message);
    }

    public static void i(String tag, String format, Object... args) {
        Logger.i(tag, format, args);
        Logger.f(logGetAndroidUploadId(), 2, tag, format, args);
    }

    /**
     * A value of -1 means no file logger exists yet. The first log call creates it and every later
     * call reuses the cached id.
     */
    private static int sLogUploadId = -1;
    private static int logGetAndroidUploadId() {
        if ( sLogUploadId < 0 ) {
            sLogUploadId = LogEntry.createLogger("android_upload");
        }
        return sLogUploadId;
    }

    /**
     * An empty or null path list is reported as error -105 and null is returned. A null listener
     * is tolerated here only on that path, because the private overload throws on it.
     */
    public static LiveCloudUploadEvent uploadLog(Context context, int logDays, final LiveCloudUploadConfig config, final OnUploadListener listener){
       String[] logDir = LogEntry.getLogFiles(logDays);
        if(null == logDir || logDir.length==0){
            if (null != listener){
                UploadError error = new UploadError(-105, "文件不存在");
                listener.onFailed(error);
            }
            return null;
        }
        final ArrayList<File> files = new ArrayList<>(logDir.length);
        for (String path: logDir
             ) {
            files.add(new File(path));
        }
        return uploadLog(context, files, config, listener);
    }


    /**
     * There is no early check here. An empty list falls through to the private overload, which
     * reports -105 after its null checks.
     */
    public static LiveCloudUploadEvent uploadLog(Context context, final LiveCloudUploadConfig config, final OnUploadListener listener){
        final ArrayList<File> files = new ArrayList<>();
        File[] dir = LogEntry.getLogFiles();
        if(null != dir && dir.length>0){
            for (File file: dir
                 ) {
                files.add(file);
            }
        }
        return uploadLog(context, files, config, listener);
    }


    /**
     * The config and listener must be non-null or a NullPointerException is thrown. On success the
     * return value is the manager, not a finished upload.
     */
    private static LiveCloudUploadEvent uploadLog(Context context, final List<File> files, final LiveCloudUploadConfig config, final OnUploadListener listener){
        if (config == null) {
            throw new NullPointerException("LiveCloudUploadConfig is null!");
        }

        if (listener == null) {
            throw new NullPointerException("OnUploadListener is null!");
        }

        if (files == null || files.isEmpty()) {
            UploadError error = new UploadError(-105, "文件不存在");
            listener.onFailed(error);
            return null;
        }
        // The manager is created before the thread starts so that it can be returned for
        // cancellation while the zip is still being built.
        final LiveCloudUploadManager manager =new LiveCloudUploadManager("upload.example");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The archive is written into the log directory itself. With no directory there is
                // nowhere to put it, so the listener gets -105.
                String dir = LogEntry.getLogDir();
                if(TextUtils.isEmpty(dir)){
                    UploadError error = new UploadError(-105, "文件不存在");
                    listener.onFailed(error);
                    return;
                }
                String uid = config.getUid();
                // With a null uid the middle field is empty, giving a name like bid__mid_ followed
                // by a 14-digit timestamp and .zip.
                String zipName = String.format("%s_%s_%s_%s.zip",
                        Stats.getBid(), null == uid ? "" : uid, config.getMid(),
                        DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance()));
                File zipFile = new File(dir,zipName);
                try {
                    // The result of createNewFile is ignored. An IOException from either call is
                    // reported as the same -105 error.
                    zipFile.createNewFile();
                    ZipUtils.zipFiles(files, zipFile);
                } catch (IOException e) {
                    UploadError error = new UploadError(-105, "文件不存在");
                    listener.onFailed(error);
                    return;
                }

                // large archives are uploaded in blocks, small ones as a single form upload
                int queueNum = 0;
                SDKUploadControl sdkUploadControl = SDKUploadControl.fromJsonString(CloudControlManager.getInstance().getConfigJson());
                // The threshold is scaled by 1000. For example, a threshold of 500 means 500000
                // bytes, so a 600000-byte zip takes the configured queue count and a smaller one
                // keeps 0. If the configured count is itself 0, the form path is still used.
                if (zipFile.length() > (sdkUploadControl.getFileSizeThreshhold() * 1000)) {
                    queueNum = sdkUploadControl.getQueueNum();
                }

                String uploadToken;
                String cloudBucket = "sdk-log-report";
                String ak = Stats.getak();
                String sk = Stats.getsk();
                if (queueNum == 0) {
                    uploadToken = UploadUtil.getFormToken(zipFile, cloudBucket, ak, sk);
                } else {
                    uploadToken = UploadUtil.getBlockToken(zipFile, cloudBucket, queueNum, ak, sk);
                }
                // This is the only cancellation check. A cancel that comes after this point is
                // left to the manager.
                if(!manager.isCanceled()){
                    manager.uploadFile(zipFile, uploadToken, config, new OnUploadListener() {
                        @Override
                        public void onBlockProgress(int count, int completed) {
                            listener.onBlockProgress(count, completed);
                        }

                        @Override
                        public void onProgress(long completed, long total) {
                            listener.onProgress(completed, total);
                        }

                        @Override
                        public void onSuccess(String json) {
                            // The success statistic records the module, SDK version and zip name
                            // before the caller is told.
                            Map<String, String> extend = new HashMap<String, String>();
                            extend.put("module", "upload");
                            extend.put("sdk_ver", LiveCloudUploadConfig.getSdkver());
                            extend.put("file", zipName);
                            Stats.notifyWithJniOrAndroid("action", "keylog", "406", 0, extend);
                            listener.onSuccess(json);
                            // The zip is deleted only after the caller's callback returns, so the
                            // callback can still read it.
                            zipFile.delete();
                        }

                        @Override
                        public void onFailed(UploadError error) {
                            listener.onFailed(error);
                            zipFile.delete();
                        }
                    });
                }else{
                    // When cancelled, the listener is never called. Only the temporary zip is
                    // removed.
                    zipFile.delete();
                }
            }
        });
        // The method returns before zipping starts, so every listener callback runs off the
        // caller's thread.
        thread.start();
        return manager;
    }

    public static void v(String tag, String message) {
        Logger.v(tag, message);
        Logger.f(logGetAndroidUploadId(), 0, tag, message);
    }

    public static void v(String tag, String format, Object... args) {
        Logger.v(tag, format, args);
        Logger.f(logGetAndroidUploadId(), 0, tag, format, args);
    }

    public static void w(String tag, String message) {
        Logger.w(tag, message);
        Logger.f(logGetAndroidUploadId(), 3, tag, message);
    }

    public static void w(String tag, String format, Object... args) {
        Logger.w(tag, format, args);
        Logger.f(logGetAndroidUploadId(), 3, tag, format, args);
    }
}

/*
 * Decides when and whether to load native libraries. Below API level CHECK_SO_IN_APK it first
 * scans the APK's lib/<abi>/ entries on a background thread, and holds load requests in a queue
 * until that scan ends. init stores the application context, creates a main-looper Handler and
 * builds mLoadSoRunnable. The scan thread posts that runnable when it finishes; the runnable
 * drains mSoToLoad and loads each queued name that is in the APK and not cancelled. On newer
 * levels no scan runs and loadSo loads directly. mCheckStatus and the sets guarded by mLock are
 * shared by the scan thread, callers and the main thread.
 */
package com.qihoo.livecloud.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.livecloud.plugin.core.PluginAbiHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LocalSoLoadManager {
    static final String TAG = "LocalSoLoadManager";
    /**
     * Number of attempts to open the APK as a zip before the scan gives up.
     */
    private static int MAX_TRIES = 3;
    /**
     * API level at and above which no APK scan is done; below it, loads are filtered by the scan
     * result.
     */
    private static int CHECK_SO_IN_APK = Build.VERSION_CODES.LOLLIPOP;

    private Context mContext;
    private Handler mHanlder;
    /**
     * -1 while the scan is pending, 1 after a successful scan, 0 after it failed; 0 makes
     * isSoInApk treat every name as present.
     */
    private AtomicInteger mCheckStatus = new AtomicInteger(-1);
    /**
     * Library names found in the APK, with the lib prefix and .so suffix stripped, e.g.
     * lib/<abi>/libtranscore.so gives transcore.
     */
    private HashSet<String> mSoSetInApk = new HashSet<>();
    /**
     * Names passed to cancelLoadSo; every filtered load path skips them.
     */
    private HashSet<String> mSoSetDynamic = new HashSet<>();
    /**
     * Names requested while the scan is pending, drained by mLoadSoRunnable.
     */
    private ArrayList<String> mSoToLoad = new ArrayList<>();
    private final Object mLock = new Object();
    private Runnable mLoadSoRunnable;

    /**
     * Set true once the scan ends either way, or at once in init on newer API levels; the
     * synchronized accessors below guard it on the class lock.
     */
    static boolean apkCheckFinish = false;

    @SuppressLint("StaticFieldLeak")
    private static LocalSoLoadManager instance = null;

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls get the
     * same object.
     */
    public static synchronized LocalSoLoadManager getInstance() {
        if (instance == null) {
            instance = new LocalSoLoadManager();
        }

        return instance;
    }

    public static synchronized boolean isApkCheckFinish() {
        return apkCheckFinish;
    }

    public static synchronized void setApkCheckFinish(boolean apkCheckFinish) {
        LocalSoLoadManager.apkCheckFinish = apkCheckFinish;
    }

    public void init(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
            mHanlder = new Handler(Looper.getMainLooper());
        }

        // Runs on the main thread after the scan. The queue is copied and cleared under mLock, so
        // loadSo calls from other threads cannot disturb the iteration, and the loading itself
        // happens outside the lock. A successful load of transcore (compared ignoring case) runs
        // RunnableManager's pending work. verifyLibrary then checks the tools library and may fall
        // back to the plugin.
        mLoadSoRunnable = new Runnable() {
            @Override
            public void run() {
                ArrayList<String> list = new ArrayList<>();
                synchronized (mLock) {
                    list.addAll(mSoToLoad);
                    mSoToLoad.clear();
                }

                for (int i = 0; i < list.size(); i++) {
                    String soName = list.get(i);
                    if (isSoInApk(soName) && !isSoDynamicLoad(soName)) {
                        wrietLog("mLoadSoRunnable load so " + soName);
                        if (SDKUtils.loadLibrary(mContext, soName)) {
                            if (soName.compareToIgnoreCase("transcore") == 0) {
                                RunnableManager.getInstance().runAll();
                            }
                        }
                    } else {
                        wrietLog("mLoadSoRunnable not need load so " + soName);
                    }
                }

                SoLoadTool.verifyLibrary(mContext);
            }
        };

        // Below CHECK_SO_IN_APK the scan runs on its own thread, off the caller's thread.
        // Otherwise the check is marked finished and the library is verified straight away.
        if (Build.VERSION.SDK_INT < CHECK_SO_IN_APK) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();
                    checkSoInApk();
                    wrietLog("checkSoInApk use time: " + (System.currentTimeMillis() - startTime));
                }
            }).start();
        } else {
            setApkCheckFinish(true);
            SoLoadTool.verifyLibrary(mContext);
        }
    }

    public static void loadLibrary(String soName) {
        getInstance().loadSo(soName);
    }


    /**
     * Opens the installed APK at sourceDir, trying up to MAX_TRIES times, and records every entry
     * under lib/<current abi>/ in mSoSetInApk. Any failure, including a null context, sets
     * mCheckStatus to 0 and reports it. The finally block marks the check finished, closes the zip
     * and posts mLoadSoRunnable, so queued requests are handled after both success and failure.
     */
    private void checkSoInApk() {
        ZipFile zipFile = null;
        try {
            if (mContext == null) {
                throw new IllegalArgumentException("checkSoInApk context is null");
            }

            ApplicationInfo applicationInfo = mContext.getApplicationInfo();
            int i = 0;
            // With MAX_TRIES 3, the post-increment test passes for i = 0, 1 and 2, giving three
            // attempts. An IOException is ignored and the open is retried; a success breaks out.
            while (i++ < MAX_TRIES) {
                try {
                    zipFile = new ZipFile(
                            new File(applicationInfo.sourceDir),
                            ZipFile.OPEN_READ);

                    break;
                } catch (IOException e) {
                }
            }

            if (zipFile == null) {
                wrietLog("zipFile error ");
                throw new IOException("checkSoInApk read apk failed");
            }

            String prefix = "lib" + File.separatorChar + PluginAbiHelper.getCurrentAbi(mContext) + File.separatorChar;
            Enumeration<? extends ZipEntry> e = zipFile.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = e.nextElement();
                String entryName = entry.getName();
                if (!TextUtils.isEmpty(entryName) && entryName.startsWith(prefix)) {
                    // For lib/arm64-v8a/libfoo.so, the prefix is lib/arm64-v8a/ and this yields
                    // foo.
                    String soName = entryName.replace(prefix + "lib", "").replace(".so", "");
                    if (!TextUtils.isEmpty(soName)) {
                        synchronized (mLock) {
                            mSoSetInApk.add(soName);
                            wrietLog("get so in apk " + soName);
                        }
                    }
                }
            }

            mCheckStatus.set(1);
        } catch (Throwable e) {
            mCheckStatus.set(0);
            SoErrorReport.report("checkSoInApk", -1, false, false);
        } finally {
            setApkCheckFinish(true);
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }

            // Removing the runnable first keeps at most one copy of it queued on the handler.
            mHanlder.removeCallbacks(mLoadSoRunnable);
            mHanlder.post(mLoadSoRunnable);
        }
    }

    /**
     * After a failed scan (status 0) every name counts as present, so loading is not blocked.
     * While the scan is pending or after it succeeds, the answer depends on the set.
     */
    private boolean isSoInApk(String soName) {
        if (mCheckStatus.get() == 0) {
            return true;
        }

        synchronized (mLock) {
            return mSoSetInApk.contains(soName);
        }
    }

    private boolean isSoDynamicLoad(String soName) {
        synchronized (mLock) {
            return mSoSetDynamic.contains(soName);
        }
    }

    /**
     * Acts only below CHECK_SO_IN_APK. It removes the first queued occurrence of each name and
     * marks the name cancelled, so later filtered loads skip it. On newer levels it does nothing.
     */
    public void cancelLoadSo(String... soNames) {
        if (Build.VERSION.SDK_INT < CHECK_SO_IN_APK) {
            for (int i = 0; i < soNames.length; i++) {
                String soName = soNames[i];
                synchronized (mLock) {
                    mSoToLoad.remove(soName);
                    mSoSetDynamic.add(soName);
                }

                wrietLog("cancelLoadSo: " + soName);
            }
        }
    }

    public void loadSo(String... soNames) {
        if (Build.VERSION.SDK_INT < CHECK_SO_IN_APK) {
            // Scan still pending: names are queued for mLoadSoRunnable. Without init there is no
            // handler or runnable, and the request is dropped.
            if (mCheckStatus.get() == -1) {
                if (mHanlder == null || mLoadSoRunnable == null) {
                    return;
                }

                for (int j = 0; j < soNames.length; j++) {
                    String soName = soNames[j];
                    synchronized (mLock) {
                        // isSoDynamicLoad takes mLock again; Java monitors are reentrant, so the
                        // nested lock does not block.
                        if (!isSoDynamicLoad(soName)) {
                            mSoToLoad.add(soName);
                        }

                        wrietLog("loadSo save to list: " + soName);
                    }
                }
            } else {
                // Scan done: loads on the calling thread, filtered by the scan result and the
                // cancel set.
                for (int i = 0; i < soNames.length; i++) {
                    String soName = soNames[i];
                    if (isSoInApk(soName) && !isSoDynamicLoad(soName)) {
                        SDKUtils.loadLibrary(mContext, soName);
                        wrietLog("loadSo check finish:" + soName);
                    } else {
                        wrietLog("loadSo not need load so " + soName + " isSoInApk " + isSoInApk(soName) +
                                " isSoDynamicLoad " + isSoDynamicLoad(soName));
                    }
                }
            }
        } else {
            // Newer API levels: every name is loaded without filtering.
            for (int i = 0; i < soNames.length; i++) {
                String soName = soNames[i];
                SDKUtils.loadLibrary(mContext, soName);
                wrietLog("loadSo no check:" + soName);
            }
        }
    }

    /**
     * Like loadSo but never queues. Below CHECK_SO_IN_APK it filters at once, even while the scan
     * is pending. In that case the set may be empty or partial, and names not yet recorded are
     * skipped.
     */
    void loadSoSync(String... soNames) {
        if (Build.VERSION.SDK_INT < CHECK_SO_IN_APK) {
            for (int i = 0; i < soNames.length; i++) {
                String soName = soNames[i];
                if (isSoInApk(soName) && !isSoDynamicLoad(soName)) {
                    SDKUtils.loadLibrary(mContext, soName);
                    wrietLog("loadSoSync check:" + soName);
                } else {
                    wrietLog("loadSoSync not need load so " + soName);
                }
            }
        } else {
            for (int i = 0; i < soNames.length; i++) {
                String soName = soNames[i];
                SDKUtils.loadLibrary(mContext, soName);
                wrietLog("loadSoSync no check:" + soName);
            }
        }
    }

    private void wrietLog(String msg) {
        Logger.d(TAG, msg);
    }
}

package com.qihoo.livecloud.sdk;

import android.content.Context;

import com.qihoo.livecloud.authentication.QHVCAppAuth;
import com.qihoo.livecloud.crashupload.DefaultExceptionHandler;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.LocalSoLoadManager;
import com.qihoo.livecloud.tools.LogEntry;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.utils.NetLogger;

import java.io.File;

/**
 * Entry of the video SDK. init keeps the global configuration and starts what the other parts wait
 * for: the stats context, cloud control, the logs, app auth's context and countdown, native
 * library loading and crash capture. validityCheck hands the app token on to QHVCAppAuth.
 */
public class QHVCSdk {
    private static final String TAG = "QHVCSdk";
    private static final QHVCSdk sInstance = new QHVCSdk();
    private volatile QHVCSdkConfig mConfig;

    public static QHVCSdk getInstance() {
        return sInstance;
    }

    public QHVCSdkConfig getConfig() {
        return mConfig;
    }

    /**
     * Returns 0, or -1 when the config or its context is missing.
     */
    public int init(QHVCSdkConfig config) {
        if (config == null || config.getContext() == null) {
            Logger.e(TAG, "init failed, config or context is null");
            return -1;
        }
        Context context = config.getContext().getApplicationContext();
        mConfig = config;
        Stats.init(context, config.getBusinessId());
        CloudControlManager.getInstance().getConfigJson(context);
        updateDebugUtils(config.getDebugUtils());
        QHVCAppAuth.getInstance().setContext(context);
        QHVCAppAuth.getInstance().authInvokeCheck();
        LocalSoLoadManager.getInstance().init(context);
        // Started once: a second start would keep the handler itself as the handler it hands on to.
        if (Thread.getDefaultUncaughtExceptionHandler() != DefaultExceptionHandler.getInstance()) {
            DefaultExceptionHandler.getInstance().init(context);
        }
        DefaultExceptionHandler.getInstance().uploadCrashZipFile();
        Logger.i(TAG, "init, bid=" + config.getBusinessId() + " uid=" + config.getUserId());
        return 0;
    }

    /**
     * Applies the log levels, and starts or stops writing the log files (under the app's files
     * directory).
     */
    public void updateDebugUtils(DebugUtils debugUtils) {
        if (debugUtils == null) {
            return;
        }
        QHVCSdkConfig config = mConfig;
        if (config != null) {
            config.debugUtils = debugUtils;
        }
        Logger.setLogLevel(debugUtils.getKeyLogLevel());
        PlayerLogger.setLogLevel(debugUtils.getPlayerLogLevel());
        NetLogger.setLogLevel(debugUtils.getNetLogLevel());
        LogEntry.setLogLevel(debugUtils.getTransportLogLevel());
        if (debugUtils.getWriteLogs() && config != null) {
            LogEntry.setLogDir(new File(config.getContext().getFilesDir(), "livecloud/log").getAbsolutePath());
        } else {
            LogEntry.setLogDir(null);
        }
    }

    /**
     * Sends the app token to the auth server; the answer reaches callback and QHVCAppAuth's status.
     */
    public int validityCheck(String appId, String authorization, long authTime, int randomNum,
                             QHVCAppAuth.ResultCallback<String> callback) {
        QHVCAppAuth.getInstance().apiAuth(appId, authorization, authTime, randomNum, callback);
        return 0;
    }
}

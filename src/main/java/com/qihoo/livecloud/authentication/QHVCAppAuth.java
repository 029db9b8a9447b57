/*
 * Runs the SDK's app-id authentication. apiAuth posts the app id with token headers to an auth
 * server, and authInvokeCheck starts a countdown that marks the status AUTH_NOT_INVOKED if apiAuth
 * has not been called when it fires. All state lives in the one instance from getInstance:
 * mAuthStatus, the invokedAuthAPI flag, the timer executor and enableAuthenticate. Call
 * authInvokeCheck before apiAuth, because only it can turn authentication on from the
 * cloud-control config. Call setContext before getAuthStatus so the package whitelist can be
 * checked. Each apiAuth result is also reported through Stats.
 */
package com.qihoo.livecloud.authentication;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.livecloud.network.HttpCallBack;
import com.qihoo.livecloud.network.LCHttpPost;
import com.qihoo.livecloud.network.LiveCloudHttpParam;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.CloudControlTrans;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.NetUtil;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.UrlSafeEncode;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class QHVCAppAuth {
 
    /**
     * Static but set through the instance method setDebug; true sends requests to the dev server
     * instead of the release one.
     */
    private static boolean DEBUG = false;
    private static final String TAG = "QHVCAppAuth";
    private final String QHVCITL_RELEASE_ENV_ROOM_SERVER_URL = "https://auth.vcloud.example";
    private final String QHVCITL_DEV_ENV_ROOM_SERVER_URL = "http://10.182.222.108:8187";
    private final String AUTH_PATH = "/ApiAuth/getAppidInfo";
    /**
     * Created lazily by authInvokeCheck and set back to null by releaseExecutorService once it has
     * terminated, so a later authInvokeCheck can create a new one.
     */
    private ScheduledExecutorService mExecutorService = null;
    private final String AUTH_VERSION = "1.0";
    private Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts at 1, the value of StatusCode.AUTH_OK, so the status reads OK until the countdown or
     * a server error changes it.
     */
    private int mAuthStatus = 1;
    /**
     * Set by apiAuth before its request is sent and read by the countdown task, so a call made
     * before the countdown fires keeps AUTH_NOT_INVOKED from being set.
     */
    private AtomicBoolean invokedAuthAPI = new AtomicBoolean(false);
    private Context mContext;
    /**
     * 0 disables everything: apiAuth returns without calling its callback and authInvokeCheck
     * schedules nothing. Only authInvokeCheck changes it, from the cloud-control config.
     */
    private int enableAuthenticate = 0;

    public QHVCAppAuth() {
    }

    /**
     * The holder is initialized on the first getInstance call, and class initialization makes the
     * instance get created only once.
     */
    private static class QHVCAppAuthHolder {
        private static QHVCAppAuth instance = new QHVCAppAuth();
    }

    public static QHVCAppAuth getInstance() {
        return QHVCAppAuthHolder.instance;
    }

    public interface StatusCode {
        int AUTH_FAILED = -11001;
        int AUTH_NOT_INVOKED = -11002;
        int AUTH_OK = 1;
    }

    /**
     * Used by getPackageName for the whitelist check and by auhtDot for the network type. Left
     * null, the package name is null and the network type is reported as "unknow".
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailed(int errNo, String errMessage);
    }

    public void setDebug(boolean isTestEnv) {
        DEBUG = isTestEnv;
    }

    private String getServerRoomServerUrl() {
        if (DEBUG) {
            return QHVCITL_DEV_ENV_ROOM_SERVER_URL;
        } else {
            return QHVCITL_RELEASE_ENV_ROOM_SERVER_URL;
        }
    }

    /**
     * Logs "***" in place of a non-null token. The HTTP wrapper delivers results on the main
     * thread. Each result is passed to the callback first and then reported through auhtDot, with
     * error code 0 and message "non" on success.
     */
    public void apiAuth(final String appId, final String authorization, final long authTime, final int randomNum,
                        final ResultCallback<String> callback) {
        Logger.i(TAG, TAG + ", apiAuth, appId: " + appId + " authorization: "
                + (authorization != null ? "***" : null)
                + " authTime: " + authTime + " randomNum: " + randomNum);
        if (enableAuthenticate == 0) {
            return;
        }
        // Set before the request is sent, so the countdown counts the call even if the response
        // never arrives.
        invokedAuthAPI.set(true);
        commonHttpPost(getServerRoomServerUrl() + AUTH_PATH, appId, authorization, authTime, randomNum,
                new HttpCallBack() {

                    @Override
                    public void onProgressAdd(int progress) {
                    }

                    @Override
                    public void onSuccess(String result) {
                        Logger.i(TAG, "apiAuth(), onSuccess, result: " + result);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                        auhtDot(appId, authorization, authTime, randomNum, 0, "non");
                    }

                    @Override
                    public void onFailed(int errNo, String errMessage) {
                        Logger.i(TAG, "apiAuth(), onFailed, errCode: " + errNo + " errMessage: " + errMessage);
                        if (callback != null) {
                            callback.onFailed(errNo, errMessage);
                        }
                        auhtDot(appId, authorization, authTime, randomNum, errNo, errMessage);
                    }
                });
    }

    /**
     * 开始倒计时。若倒计时结束后，没有Token鉴权，则状态置为StatusCode.AUTH_NOT_INVOKED；
     * 若Token鉴权失败，则状态为StatusCode.AUTH_FAILED；
     * 否则状态为StatusCode.AUTH_OK；
     */
    public void authInvokeCheck() {
        // A default of 120 seconds is used when the config cannot be parsed. In that case
        // enableAuthenticate also keeps its previous value.
        int authenticateDelay = 120;
        CloudControlTrans config = CloudControlTrans.fromJsonString(
                CloudControlManager.getInstance().getConfigJson());
        if (config != null) {
            enableAuthenticate = config.enable_authenticate;
            authenticateDelay = config.authenticate_delay;
        }
        Logger.i(TAG, TAG + ", authInvokeCheck, enableAuthenticate: " + enableAuthenticate
                + " authenticateDelay: " + authenticateDelay);
        if (enableAuthenticate == 0) {
            return;
        }
        // Only the first call creates the timer, so repeated calls do not restart the countdown.
        // The delay must be positive, because scheduleAtFixedRate rejects a period of zero or
        // less.
        if (mExecutorService == null) {
            mExecutorService = Executors.newScheduledThreadPool(1);
            // Runs once in effect. With a delay of 120, the task fires at 120 s, marks the status
            // AUTH_NOT_INVOKED if apiAuth was never called, and then shuts the executor down
            // before a second run at 240 s.
            mExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (!invokedAuthAPI.get()) {
                        setAuthStatus(StatusCode.AUTH_NOT_INVOKED);
                    }
                    releaseExecutorService();
                }
            }, authenticateDelay, authenticateDelay, TimeUnit.SECONDS);
        }
    }

    /**
     * A whitelisted package always gets 1 (AUTH_OK), whatever the stored status is. Synchronized
     * with setAuthStatus so the read sees the latest write.
     */
    public synchronized int getAuthStatus() {
        String packageName = getPackageName();
        boolean whiteList = Stats.localAuchCheck(packageName);
        Logger.i(TAG, TAG + ", authInvokeCheck,  isWhiteList:  " + whiteList + ", packageName: " + packageName);
        if (whiteList) {
            return 1;
        } else {
            return mAuthStatus;
        }
    }

    private synchronized void releaseExecutorService() {
        // Shutdown and the wait happen on a separate thread because the caller can be the
        // executor's own task. Awaiting termination from inside that task would block forever.
        Thread releaseThread = new Thread() {
            @Override
            public void run() {
                if (mExecutorService != null) {
                    mExecutorService.shutdown();
                    try {
                        mExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mExecutorService = null;
                }
            }
        };
        releaseThread.start();
    }

    private synchronized void setAuthStatus(int status) {
        mAuthStatus = status;
    }

    private void commonHttpPost(String serverUrl, String appId, String accessToken, long time, int randStr,
                                final HttpCallBack callback) {
        // The body carries only the app id. The token, auth version, time and random number travel
        // as headers, with the numbers written as decimal strings.
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("appid", appId);
        HashMap<String, String> requestPropertys = new HashMap<String, String>();
        requestPropertys.put("Authorization", accessToken);
        requestPropertys.put("Auth-Ver", AUTH_VERSION);
        requestPropertys.put("Auth-Time", time + "");
        requestPropertys.put("Rand-Num", randStr + "");
        LiveCloudHttpParam parameter = new LiveCloudHttpParam();
        parameter.setPostParameter(postParams);
        parameter.setRequestProperty(requestPropertys);

        LCHttpPost httpPost = new LCHttpPost(serverUrl, parameter, new HttpCallBack() {

            @Override
            public void onSuccess(final String result) {
                // With a null callback the response is ignored entirely, including the AUTH_FAILED
                // update below. apiAuth always passes a callback.
                if (null == callback)
                    return;
                // errno defaults to 0, so a body that is not JSON or lacks errno counts as
                // success. For example, the body "ok" makes the parse throw, errno stays 0, and
                // onSuccess runs.
                int errno = 0;
                String errmsg = null;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    errno = jsonObject.optInt("errno", 0);
                    errmsg = jsonObject.optString("errmsg");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (errno == 0) {
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } else {
                    final int finalerrno = errno;
                    final String finalerrmsg = errmsg;
                    // A server-reported error marks the status failed and stops the pending
                    // countdown before the caller is told.
                    setAuthStatus(StatusCode.AUTH_FAILED);
                    releaseExecutorService();
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(finalerrno, finalerrmsg);
                        }
                    });
                }
            }

            @Override
            public void onProgressAdd(final int progress) {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback)
                            callback.onProgressAdd(progress);
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                // A transport failure keeps the given code and message unless the message is JSON
                // carrying errno or errmsg, which replace them. Unlike a server error, it leaves
                // mAuthStatus unchanged.
                int errno = code;
                String errmsg = message;
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    if (jsonObject.has("errno")) {
                        errno = jsonObject.optInt("errno");
                    }
                    if (jsonObject.has("errmsg")) {
                        errmsg = jsonObject.optString("errmsg");
                    }
                } catch (Throwable e) {
                }
                final int finalerrno = errno;
                final String finalerrmsg = errmsg;
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback)
                            callback.onFailed(finalerrno, finalerrmsg);
                    }
                });
            }
        });
        httpPost.post();
    }

    /**
     * Opens a one-off Stats session under a random trace id, sends a single "aksk_auth" event with
     * the error code and request fields, then stops and destroys the session.
     */
    private void auhtDot(String appId, String authorization, long authTime, int randomNum, int errorCode, String
            errorMsg) {
        String traceId = MD5.encryptMD5(System.currentTimeMillis() + String.valueOf(new Random().nextInt()));
        // Concatenates the app id, token, time and random number, then URL-safe encodes the result
        // as the session's token.
        String publicToken = UrlSafeEncode.encode(appId + authorization + authTime + randomNum);
        Map<String, String> customDict = new HashMap<>();

        customDict.put("appid", appId);
        customDict.put("token", authorization);
        customDict.put("time", authTime + "");
        customDict.put("random", randomNum + "");
        customDict.put("errmsg", errorMsg);

        QHVCSdkConfig qhvcSdkConfig = QHVCSdk.getInstance().getConfig();
        // Without an SDK config the user id is reported as an empty string.
        String userId = qhvcSdkConfig != null ? qhvcSdkConfig.getUserId() : "";
        String networkTypeName = mContext != null ? NetUtil.getNetworkTypeName(mContext) : "unknow";
        Stats.sessionStart(traceId, userId, "QHVC_auth", networkTypeName, publicToken, null);
        Stats.notifyCommonStat(traceId, "aksk_auth", 413, errorCode, customDict);
        Stats.sessionStop(traceId);
        Stats.sessionDestroy(traceId);
    }

    /**
     * Returns null when no context is set or the package lookup throws, which makes the whitelist
     * check in getAuthStatus run on null.
     */
    private synchronized String getPackageName() {
        try {
            if (mContext != null) {
                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                return packageInfo.packageName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

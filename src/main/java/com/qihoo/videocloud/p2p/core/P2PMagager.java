/*
 * Routes media urls through one of three plugin-loaded P2P cores, picked by weights from the
 * cloud-control config, and tracks each source url as a reference-counted task. initialize reads
 * the config, rolls the random P2P decision, registers a network listener and builds the core.
 * createTask then loads and initializes the core as needed, records the task and maps the returned
 * p2p url back to its source. cancelTask drops references and stops the session when the last one
 * goes. A one-second timer reports CDN and peer speeds per task, started by createTask and stopped
 * once no task remains; task maps are guarded by mTaskLock.
 */
package com.qihoo.videocloud.p2p.core;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qihoo.livecloud.authentication.QHVCAppAuth;
import com.qihoo.livecloud.network.NetworkStateMonitor;
import com.qihoo.livecloud.plugin.ILiveCloudPlugin;
import com.qihoo.livecloud.plugin.ILiveCloudPluginEx;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.NetUtil;
import com.qihoo.livecloud.tools.Version;
import com.qihoo.videocloud.p2p.CancelTaskCallback;
import com.qihoo.videocloud.p2p.TaskInfo;
import com.qihoo.videocloud.p2p.config.CloudControlP2P;
import com.qihoo.videocloud.p2p.core.xingyu.XyP2PCore;
import com.qihoo.videocloud.p2p.core.xingyu.XyP2PPlugin;
import com.qihoo.videocloud.p2p.core.xpcnd.XPCdnP2PCore;
import com.qihoo.videocloud.p2p.core.xpcnd.XPCdnP2PPlugin;
import com.qihoo.videocloud.p2p.core.yunfan.YfP2PCore;
import com.qihoo.videocloud.p2p.core.yunfan.YfP2PPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * p2p管理器
 */

public class P2PMagager implements IP2PServer {
    /**
     * Per-source-url record: refCount counts createTask calls not yet cancelled, addTasktTime is
     * when the first was added, lastReportTime stays 0 until the first speed report, and p2pUrl is
     * what the core returned.
     */
    class P2PTaskInfo {
        long addTasktTime = 0L;
        long lastReportTime = 0L;
        String p2pUrl;
        int refCount = 0;

        P2PTaskInfo() {
        }
    }

    /**
     * Timer ticks every 1000 ms, so a task is reported on the first tick more than 60 000 ms after
     * its last report; a new task (lastReportTime 0) qualifies on the next tick.
     */
    private static final long NOTIFY_SPEED_INFO_INTERVAL = 60000;
    private static final int P2P_MOUDLE_COUNT = 3;
    private static final String TAG = "P2PServer";
    private static final String VERSION = "2.5.8.20121801";
    private static P2PMagager sInst = null;
    private String mCId;
    private String mCacheDir;
    private int mCacheSize;
    private CloudControlP2P mCloudControlP2p = null;
    private Context mContext;
    /**
     * Null means not initialized (isInit), and most delegating calls then return 1002 or a default
     * value.
     */
    private IP2PCore mCurrentP2P = null;
    /**
     * Keyed by source url; the size counts distinct urls, not references.
     */
    Map<String, P2PTaskInfo> mCurrentTaskMap = new HashMap();
    NetworkStateMonitor.NetworkChangeListener mNetworkChangeListener;
    private String mNetworkType;
    /**
     * Starts true so the first P2P createTask pushes mCacheSize to the core.
     */
    private boolean mParamChanged = true;
    private Map<String, Object> mParams = new HashMap();
    /**
     * Reverse lookup for getOriginUrl; filled by setTaskP2pUrl and emptied for a url when its last
     * reference is cleared.
     */
    Map<String, String> mP2pUrlToUrlMap = new HashMap();
    /**
     * -1 not rolled yet, 1 use P2P for every task, 0 fall back to forceP2P per call.
     */
    private int mRandomUseP2P = -1;
    /**
     * -1 until a core index is drawn; 0, 1 and 2 select a vendor core, and it stays -1 when the
     * weights are empty or sum to zero or less, which makes createP2PCore return null.
     */
    private int mScheeduleIndex = -1;
    Object mTaskLock = new Object();
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    private String mUId;

    /**
     * Default cache size of 50 is only handed to the core on the first P2P createTask.
     */
    public P2PMagager() {
        this.mCacheSize = 0;
        this.mCacheSize = 50;
    }

    /**
     * First call for a url creates its record with refCount 1 and the current time; later calls
     * only increment, e.g. two players opening the same url leave refCount 2.
     */
    private void addP2PTask(String url) {
        P2PTaskInfo taskInfo;
        synchronized (this.mTaskLock) {
            if (this.mCurrentTaskMap.containsKey(url)) {
                taskInfo = (P2PTaskInfo) this.mCurrentTaskMap.get(url);
                taskInfo.refCount++;
            } else {
                taskInfo = new P2PTaskInfo();
                taskInfo.refCount = 1;
                taskInfo.addTasktTime = System.currentTimeMillis();
                this.mCurrentTaskMap.put(url, taskInfo);
            }
        }
    }

    /**
     * Maps p2p_upload_net_type to the core's upload switch: 0 off, 1 on only for wifi, 2 on only
     * when not wifi, 3 on, anything else off. Does nothing without config or core; runs at core
     * creation, before each task and on reconnect.
     */
    private void checkNetStatus() {
        if (this.mCloudControlP2p != null) {
            if (this.mCurrentP2P != null) {
                P2PLogger.v(TAG, "P2PMagager checkNetStatus p2p_upload_type = " + this.mCloudControlP2p.p2p_upload_net_type);
                switch (this.mCloudControlP2p.p2p_upload_net_type) {
                    case 0:
                        this.mCurrentP2P.enableUpload(false);
                        return;
                    case 1:
                        // Case-insensitive, so a type of "WIFI" also counts as wifi.
                        if ("wifi".compareToIgnoreCase(this.mNetworkType) == 0) {
                            this.mCurrentP2P.enableUpload(true);
                            return;
                        } else {
                            this.mCurrentP2P.enableUpload(false);
                            return;
                        }
                    case 2:
                        if ("wifi".compareToIgnoreCase(this.mNetworkType) != 0) {
                            this.mCurrentP2P.enableUpload(true);
                            return;
                        } else {
                            this.mCurrentP2P.enableUpload(false);
                            return;
                        }
                    case 3:
                        this.mCurrentP2P.enableUpload(true);
                        return;
                    default:
                        this.mCurrentP2P.enableUpload(false);
                        return;
                }
            }
        }
    }

    /**
     * Returns true when the caller should stop the underlying task. With refCount 2 the first call
     * only decrements to 1 and returns false; the next call removes the record and its reverse
     * mapping and returns true.
     */
    private boolean clearP2PTask(String url) {
        boolean result = false;
        synchronized (this.mTaskLock) {
            if (this.mCurrentTaskMap.containsKey(url)) {
                if (((P2PTaskInfo) this.mCurrentTaskMap.get(url)).refCount <= 1) {
                    String p2pUrl = ((P2PTaskInfo) this.mCurrentTaskMap.get(url)).p2pUrl;
                    if (!TextUtils.isEmpty(p2pUrl)) {
                        this.mP2pUrlToUrlMap.remove(p2pUrl);
                        P2PLogger.v(TAG, "P2PMagager url cache. remove p2pUrl=" + p2pUrl);
                    }
                    this.mCurrentTaskMap.remove(url);
                    result = true;
                } else {
                    ((P2PTaskInfo) this.mCurrentTaskMap.get(url)).refCount--;
                }
            } else {
                // An untracked url also counts as cleared, so cancelTask still forwards the cancel
                // to the core.
                result = true;
            }
        }
        return result;
    }

    /**
     * The vendor index is drawn once per manager from colon-separated weights. With "2:1:1" the
     * sum is 4 and the cumulative thresholds are 50, 75 and 100, so p=60 fails 50 and passes 75,
     * picking index 1.
     */
    private IP2PCore createP2PCore() {
        if (this.mCloudControlP2p == null) {
            return null;
        }
        if (this.mScheeduleIndex == -1) {
            int p = (int) (Math.random() * 100.0d);
            String p2pStrs = this.mCloudControlP2p.p2p_operators;
            if (!TextUtils.isEmpty(p2pStrs)) {
                String[] arrays = p2pStrs.split(":");
                // Only the first three fields count; a non-numeric field makes parseInt throw out
                // of this method.
                int arraysLen = Math.min(arrays.length, 3);
                int sum = 0;
                for (int i = 0; i < arraysLen; i++) {
                    sum += Integer.parseInt(arrays[i].trim());
                }
                // The last cumulative threshold always equals 100, so with a positive sum any p in
                // 0..99 selects some index.
                if (sum > 0) {
                    int rate = 0;
                    for (int i = 0; i < arraysLen; i++) {
                        rate += Integer.parseInt(arrays[i].trim());
                        if (p < (rate * 100) / sum) {
                            this.mScheeduleIndex = i;
                            break;
                        }
                    }
                }
            }
        }
        P2PLogger.i(TAG, "P2PMagager createP2PCore with index " + this.mScheeduleIndex);
        IP2PCore mP2pCore = null;
        // Each branch marks the default plugin as not installed, loads an installed plugin (0
        // means loaded) and constructs its core; a constructor failure is caught and leaves the
        // result null.
        if (this.mScheeduleIndex == 0) {
            ILiveCloudPlugin plugin = YfP2PPlugin.getInstance();
            plugin.setDefaultPluginInstalled(false);
            if (plugin.isPluginInstalled()) {
                if (plugin.loadPlugin() == 0) {
                    try {
                        mP2pCore = new YfP2PCore();
                    } catch (Throwable t) {
                        t.printStackTrace();
                        P2PLogger.i(TAG, "P2PMagager new YfP2PCore faild");
                    }
                } else {
                    P2PLogger.i(TAG, "P2PMagager YfP2PPlugin loadPlugin faild");
                    return null;
                }
            } else {
                // Starts installing the plugin and returns null; the index is kept, so a later
                // call retries the same vendor once it is installed.
                plugin.checkInstallPlugin(this.mContext, null, null);
                P2PLogger.i(TAG, "P2PMagager YfP2PPlugin begin download");
                return null;
            }
        } else if (this.mScheeduleIndex == 1) {
            ILiveCloudPlugin plugin2 = XyP2PPlugin.getInstance();
            plugin2.setDefaultPluginInstalled(false);
            if (plugin2.isPluginInstalled()) {
            if (plugin2.loadPlugin() == 0) {
            try {
                    mP2pCore = new XyP2PCore();
            } catch (Throwable t2) {
                t2.printStackTrace();
                    P2PLogger.i(TAG, "P2PMagager new XyP2PCore faild");
            }
            } else {
                    P2PLogger.i(TAG, "P2PMagager XyP2PPlugin loadPlugin faild");
                    return null;
                }
            } else {
                plugin2.checkInstallPlugin(this.mContext, null, null);
                P2PLogger.i(TAG, "P2PMagager XyP2PPlugin begin download");
                return null;
            }
        } else if (this.mScheeduleIndex == 2) {
            ILiveCloudPluginEx plugin3 = XPCdnP2PPlugin.getInstance();
            plugin3.setDefaultPluginInstalled(false);
            if (plugin3.isPluginInstalled()) {
            if (plugin3.loadPlugin() == 0) {
            try {
                    mP2pCore = new XPCdnP2PCore();
            } catch (Throwable t3) {
                t3.printStackTrace();
                    P2PLogger.i(TAG, "P2PMagager new XPCdnP2PCore faild");
            }
            } else {
                    P2PLogger.i(TAG, "P2PMagager XPCdnP2PPlugin loadPlugin faild");
                    return null;
                }
            } else {
                plugin3.checkInstallPlugin(this.mContext, null, null);
                P2PLogger.i(TAG, "P2PMagager XPCdnP2PPlugin begin download");
                return null;
            }
        }
        checkNetStatus();
        return mP2pCore;
    }

    private int getAllTaskCount() {
        int size;
        synchronized (this.mTaskLock) {
            size = this.mCurrentTaskMap.size();
        }
        return size;
    }

    /**
     * static synchronized already holds the P2PMagager.class monitor, so the inner block re-enters
     * the same lock.
     */
    public static synchronized P2PMagager getInstance() {
        P2PMagager p2PMagager;
        synchronized (P2PMagager.class) {
            if (sInst == null) {
                sInst = new P2PMagager();
            }
            p2PMagager = sInst;
        }
        return p2PMagager;
    }

    /**
     * Returns 0 for an untracked url.
     */
    private long getTaskLastReportTime(String url) {
        synchronized (this.mTaskLock) {
            long j;
            if (this.mCurrentTaskMap.containsKey(url)) {
                j = ((P2PTaskInfo) this.mCurrentTaskMap.get(url)).lastReportTime;
                return j;
            }
            j = 0;
            return j;
        }
    }

    /**
     * Keys are copied under the lock so the timer can iterate while other threads add or remove
     * tasks.
     */
    private List<String> getTaskList() {
        List<String> allTasks;
        synchronized (this.mTaskLock) {
            allTasks = new ArrayList();
            for (Map.Entry<String, P2PTaskInfo> entry : this.mCurrentTaskMap.entrySet()) {
                allTasks.add((String) entry.getKey());
            }
        }
        return allTasks;
    }

    /**
     * Gives "" for an untracked url and null for a tracked one whose core url isn't stored yet;
     * createTask treats both as no cached url.
     */
    private String getTaskP2pUrl(String url) {
        synchronized (this.mTaskLock) {
            if (this.mCurrentTaskMap.containsKey(url)) {
                url = ((P2PTaskInfo) this.mCurrentTaskMap.get(url)).p2pUrl;
            } else {
                url = "";
            }
        }
        return url;
    }

    /**
     * Timer and task are created only when absent, so repeated createTask calls never stack extra
     * schedules.
     */
    private synchronized void initTimer() {
        if (this.mTimer == null) {
            P2PLogger.d(TAG, "initTimer");
            this.mTimer = new Timer();
        }
        if (this.mTimerTask == null) {
            this.mTimerTask = new TimerTask() {
                public void run() {
                    if (P2PMagager.this.mCurrentP2P != null) {
                        try {
                            for (String url : P2PMagager.this.getTaskList()) {
                                if (System.currentTimeMillis() - P2PMagager.this.getTaskLastReportTime(url) > P2PMagager.NOTIFY_SPEED_INFO_INTERVAL) {
                                    TaskInfo info = new TaskInfo();
                                    // 0 means the core filled info; otherwise the report is
                                    // skipped and retried on the next tick.
                                    if (P2PMagager.this.getTaskInfo(url, info) == 0) {
                                        Util.notifySpeedInfo(P2PMagager.this.getSessionId(url), P2PMagager.this.mCurrentP2P.getName(), info.cdnDownSpeed, info.p2pDownSpeed, url);
                                        P2PMagager.this.setTaskLastReportTime(url, System.currentTimeMillis());
                                    } else {
                                        P2PLogger.v(P2PMagager.TAG, "P2PMagager notifySpeedInfo failed,  not get info " + url);
                                    }
                                }
                            }
                        } catch (Throwable th) {
                        }
                    }
                }
            };
            this.mTimer.scheduleAtFixedRate(this.mTimerTask, 0, 1000);
        }
    }

    /**
     * Rolls once whether P2P is used for all tasks. It stays 0 when enable_p2p is 0. Otherwise p
     * in 0..99 must be below p2p_coverage: coverage 30 lets p=0..29 through, which is 30 of the
     * 100 values.
     */
    private void intRandomUseP2P() {
        boolean useP2p = false;
        if (this.mRandomUseP2P != -1) {
            return;
        }
        // Without config the value stays -1, so a later initialize attempt can roll again.
        if (this.mCloudControlP2p == null) {
            return;
        }
        int p = (int) (Math.random() * 100.0d);
        if (this.mCloudControlP2p.enable_p2p == 0) {
            P2PLogger.i(TAG, "P2PMagager CloudControlP2p use_p2p == 0, return");
        } else if (p < this.mCloudControlP2p.p2p_coverage) {
            useP2p = true;
        } else {
            P2PLogger.i(TAG, "P2PMagager rand > CloudControlP2p p2p_rate, return rand = " + p);
        }
        this.mRandomUseP2P = useP2p ? 1 : 0;
    }

    /**
     * Used only when the random roll did not pick P2P: forceP2P is honored unless the config
     * disables P2P.
     */
    private boolean isCanUseP2P(boolean forceP2P) {
        if (this.mCloudControlP2p.enable_p2p == 0) {
            return false;
        }
        return forceP2P;
    }

    /**
     * Ignores a url cancelled between the timer's list copy and its report.
     */
    private void setTaskLastReportTime(String url, long lastReportTime) {
        synchronized (this.mTaskLock) {
            if (this.mCurrentTaskMap.containsKey(url)) {
                ((P2PTaskInfo) this.mCurrentTaskMap.get(url)).lastReportTime = lastReportTime;
            }
        }
    }

    /**
     * The reverse mapping is written even when the url isn't tracked.
     */
    private void setTaskP2pUrl(String url, String p2pUrl) {
        synchronized (this.mTaskLock) {
            if (this.mCurrentTaskMap.containsKey(url)) {
                ((P2PTaskInfo) this.mCurrentTaskMap.get(url)).p2pUrl = p2pUrl;
            }
            P2PLogger.v(TAG, "P2PMagager url cache. put p2pUrl=" + p2pUrl + "\r\n ->  url=" + url);
            this.mP2pUrlToUrlMap.put(p2pUrl, url);
        }
    }

    /**
     * Both are nulled because a cancelled Timer can't schedule again; the next initTimer builds
     * fresh ones.
     */
    private synchronized void unInitTimer() {
        if (this.mTimer != null) {
            P2PLogger.d(TAG, "unInitTimer");
            this.mTimer.cancel();
            this.mTimer = null;
        }
        if (this.mTimerTask != null) {
            this.mTimerTask.cancel();
            this.mTimerTask = null;
        }
    }

    /**
     * Without a core the callback gets 1002. While other references remain, only the count drops;
     * the session and core task stop only on the last one.
     */
    public void cancelTask(String url, CancelTaskCallback callback) {
        P2PLogger.i(TAG, "P2PMagager cancelTask url=" + url);
        if (this.mCurrentP2P == null) {
            if (callback != null) {
                callback.onCallback(1002, "common");
            }
            return;
        }
        P2PLogger.v(TAG, "P2PMagager clearP2PTask url=" + url);
        if (clearP2PTask(url)) {
            // Session id depends on the url alone, so it matches the one used at start even though
            // the record is already gone.
            Util.sessionStop(getSessionId(url));
            this.mCurrentP2P.cancelTask(url, callback);
        }
        if (getAllTaskCount() == 0) {
            unInitTimer();
        }
    }

    /**
     * Builds and initializes the core on demand; 1002 when no core can be made, e.g. while the
     * plugin is still being installed.
     */
    public int clearCache() {
        if (this.mCurrentP2P == null) {
            this.mCurrentP2P = createP2PCore();
        }
        if (this.mCurrentP2P == null) {
            return 1002;
        }
        if (!this.mCurrentP2P.isInit()) {
            this.mCurrentP2P.initialize(this.mContext, this.mCacheDir, this.mParams);
        }
        return this.mCurrentP2P.clearCache();
    }

    /**
     * Returns the url the player should open. If auth fails, the url is empty, P2P is off, or an
     * error occurs, it returns the source url unchanged. A url that is already tracked returns its
     * cached p2p url and adds a reference.
     */
    public String createTask(String url, int type, boolean forceP2P) {
        P2PLogger.i(TAG, "P2PMagager createTask origin url = " + url + ", mode = " + type + ", forceP2P  = " + forceP2P);
        int authStatus = QHVCAppAuth.getInstance().getAuthStatus();
        if (authStatus != 1) {
            P2PLogger.e(TAG, "P2PMagager auth fail! errCode=" + authStatus);
            return url;
        }
        // Checked before the empty-url test: a tracked url returns its cached p2p url and only
        // gains a reference.
        String cachedP2pUrl = getTaskP2pUrl(url);
        if (!TextUtils.isEmpty(cachedP2pUrl)) {
            addP2PTask(url);
            return cachedP2pUrl;
        }
        if (TextUtils.isEmpty(url)) {
            P2PLogger.i(TAG, "P2PMagager url is empty, return");
            return url;
        }
        try {
            // A roll of 1 uses P2P regardless of forceP2P; otherwise forceP2P decides.
            boolean useP2p = this.mRandomUseP2P == 1;
            if (!useP2p) {
                useP2p = isCanUseP2P(forceP2P);
            }
            if (useP2p) {
                if (this.mCurrentP2P == null) {
                    this.mCurrentP2P = createP2PCore();
                }
                if (this.mCurrentP2P != null) {
                    // The task is recorded before the core is initialized, so a reference exists
                    // for cancelTask even if a later step throws into the catch.
                    addP2PTask(url);
                    if (getAllTaskCount() > 0) {
                        initTimer();
                    }
                    Util.sessionStart(getSessionId(url), this.mCId, this.mUId, this.mCurrentP2P.getName());
                    if (!this.mCurrentP2P.isInit()) {
                        this.mCurrentP2P.initialize(this.mContext, this.mCacheDir, this.mParams);
                    }
                    // The cache size is pushed only when setCacheSize changed it since the last
                    // push.
                    if (this.mParamChanged) {
                        this.mCurrentP2P.setCacheSize(this.mCacheSize);
                        P2PLogger.v(TAG, "P2PMagager p2pCore set param mCacheSize = " + this.mCacheSize);
                        this.mParamChanged = false;
                    }
                    checkNetStatus();
                    String taskP2pUrl = this.mCurrentP2P.createTask(url, type);
                    // Storing the pair lets a repeated createTask return the cached url and
                    // getOriginUrl resolve it back.
                    setTaskP2pUrl(url, taskP2pUrl);
                    return taskP2pUrl;
                }
                P2PLogger.v(TAG, "P2PMagager mCurrentP2P == null");
                return url;
            }
            P2PLogger.v(TAG, "P2PMagager useP2p = " + useP2p);
            return url;
        } catch (Throwable th) {
            P2PLogger.v(TAG, "P2PMagager exception. url = " + url);
        }
        return url;
    }

    /**
     * After this isInit is false, so initialize can run its full setup again.
     */
    public synchronized void destroy() {
        unInitTimer();
        if (this.mCurrentP2P != null) {
            this.mCurrentP2P.destroy();
            this.mCurrentP2P = null;
        }
        if (!(this.mContext == null || this.mNetworkChangeListener == null)) {
            NetworkStateMonitor.getInstance().unRegisterNetworkChangeListener(this.mContext, this.mNetworkChangeListener);
            this.mNetworkChangeListener = null;
        }
    }

    public long getContinuousCacheSizeFromPos(String sessionId, long offset) {
        if (this.mCurrentP2P != null) {
            return this.mCurrentP2P.getContinuousCacheSizeFromPos(sessionId, offset);
        }
        return 0;
    }

    public String getKey() {
        if (this.mCurrentP2P != null) {
            return this.mCurrentP2P.getName();
        }
        return "unknow";
    }

    public String getNativeVersion() {
        if (this.mCurrentP2P != null) {
            return this.mCurrentP2P.getVersion();
        }
        return "0.0.0.0";
    }

    /**
     * Null before initialize; then updated by the network listener.
     */
    public String getNetworkType() {
        return this.mNetworkType;
    }

    /**
     * Null for a p2p url that isn't mapped.
     */
    public String getOriginUrl(String p2pUrl) {
        String str;
        synchronized (this.mTaskLock) {
            str = (String) this.mP2pUrlToUrlMap.get(p2pUrl);
        }
        return str;
    }

    /**
     * The returned id is the MD5 of the url alone, so createTask, cancelTask and the timer agree
     * on it; "" if hashing throws.
     */
    String getSessionId(String url) {
        synchronized (this.mTaskLock) {
            if (this.mCurrentTaskMap.containsKey(url)) {
                String sessionKey = url + ((P2PTaskInfo) this.mCurrentTaskMap.get(url)).addTasktTime;
            }
        }
        try {
            return MD5.encryptMD5(url);
        } catch (Throwable th) {
            return "";
        }
    }

    public int getTaskInfo(String url, TaskInfo info) {
        if (this.mCurrentP2P != null) {
            return this.mCurrentP2P.getTaskInfo(url, info);
        }
        return 1002;
    }

    public String getVersion() {
        return VERSION;
    }

    /**
     * Returns 0 on success or when already initialized, 1000 for an empty cacheDir and -2 when no
     * core could be built. isInit tests the core, so after -2 a later call reruns the whole setup.
     * An empty cId throws.
     */
    public synchronized int initialize(Context context, String cacheDir, String cId, String uId, Map<String, Object> params) {
        int i = 0;
        synchronized (this) {
            P2PLogger.v(TAG, "initialize cacheDir = " + cacheDir);
            Version.check("2.0.3.0");
            if (TextUtils.isEmpty(cId)) {
                throw new IllegalArgumentException("need channel id");
            } else if (isInit()) {
            } else {
                if (TextUtils.isEmpty(cacheDir)) {
                    P2PLogger.i(TAG, "cacheDir is empty!");
                    i = 1000;
                } else {
                    if (context != null) {
                        this.mContext = context.getApplicationContext();
                    }
                    this.mCacheDir = cacheDir;
                    if (TextUtils.isEmpty(cId)) {
                        this.mCId = "";
                    } else {
                        this.mCId = cId;
                    }
                    if (TextUtils.isEmpty(uId)) {
                        this.mUId = "";
                    } else {
                        this.mUId = uId;
                    }
                    if (params != null) {
                        this.mParams.putAll(params);
                    }
                    // Config is parsed fresh from the cloud-control JSON on each setup attempt.
                    this.mCloudControlP2p = CloudControlP2P.fromJsonStr(CloudControlManager.getInstance().getConfigJson());
                    intRandomUseP2P();
                    // Drops a listener left by an earlier failed attempt so only one stays
                    // registered.
                    if (this.mContext != null && this.mNetworkChangeListener != null) {
                        NetworkStateMonitor.getInstance().unRegisterNetworkChangeListener(this.mContext, this.mNetworkChangeListener);
                    }
                    this.mNetworkChangeListener = new NetworkStateMonitor.NetworkChangeListener() {
                        public void onNetworkChange(NetworkInfo info, String type) {
                            P2PLogger.d(P2PMagager.TAG, "P2PMagager onNetworkChange type= " + type);
                            P2PMagager.this.mNetworkType = type;
                            // The type is stored on every change, but upload is re-evaluated only
                            // while connected.
                            if (info.isConnected()) {
                                P2PMagager.this.checkNetStatus();
                            }
                        }
                    };
                    if (this.mContext != null) {
                        // Seeds the type once; later values come from the listener.
                        this.mNetworkType = NetUtil.getNetworkTypeName(context);
                        NetworkStateMonitor.getInstance().registerNetworkChangeListener(this.mContext, this.mNetworkChangeListener);
                    }
                    this.mCurrentP2P = createP2PCore();
                    if (this.mCurrentP2P == null) {
                        i = -2;
                    }
                }
            }
        }
        return i;
    }

    public synchronized boolean isInit() {
        return this.mCurrentP2P != null;
    }

    /**
     * Sizes of 0 or below return 1000. A new value such as 50 to 100 only sets mParamChanged; the
     * core sees it at the next P2P createTask, not now.
     */
    public int setCacheSize(int size) {
        if (size <= 0) {
            return 1000;
        }
        if (this.mCacheSize != size) {
            this.mCacheSize = size;
            this.mParamChanged = true;
        }
        return 0;
    }

    public int setVideoDuration(String sessionId, int duration) {
        if (this.mCurrentP2P != null) {
            return this.mCurrentP2P.setVideoDuration(sessionId, duration);
        }
        return 1002;
    }

    public int setVideoRate(String sessionId, int rate) {
        if (this.mCurrentP2P == null) {
            return 1002;
        }
        P2PLogger.d(TAG, "setVideoRate = " + rate + " url=" + sessionId);
        return this.mCurrentP2P.setVideoRate(sessionId, rate);
    }
}

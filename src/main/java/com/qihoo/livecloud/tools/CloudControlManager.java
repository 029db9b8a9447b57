package com.qihoo.livecloud.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the cloud-control JSON the SDK runs with: one object with a section per part ("trans",
 * "upload", "net", "p2p", "webrtc", ...). It starts as the configuration shipped with the SDK
 * (cloud_control.json beside this class) and stays so, as no update is fetched: the callbacks that
 * wait for one are only kept.
 */
public class CloudControlManager {
    private static final String TAG = "CloudControlManager";
    private static final CloudControlManager sInstance = new CloudControlManager();
    private final List<updateConfigCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private volatile String mConfigJson;

    public interface updateConfigCallback {
        void updateConfigFinish();
    }

    public static CloudControlManager getInstance() {
        return sInstance;
    }

    public String getConfigJson() {
        if (mConfigJson == null) {
            synchronized (this) {
                if (mConfigJson == null) {
                    mConfigJson = readShippedConfig();
                }
            }
        }
        return mConfigJson;
    }

    public String getConfigJson(Context context) {
        return getConfigJson();
    }

    public void addCallback(updateConfigCallback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(updateConfigCallback callback) {
        mCallbacks.remove(callback);
    }

    private static String readShippedConfig() {
        try (InputStream in = CloudControlManager.class.getResourceAsStream("cloud_control.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.e(TAG, "read cloud control failed: " + e);
            return null;
        }
    }
}

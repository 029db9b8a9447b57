/*
 * Settings copied from a Builder when build is called, and fixed afterwards except for debugUtils,
 * which QHVCSdk.updateDebugUtils replaces. Options is a free-form map read by typed getters that
 * fall back to their defaults when a key is missing or holds the wrong type. The network type is
 * asked of the context on every call, not stored.
 */
package com.qihoo.livecloud.sdk;

import android.content.Context;

import com.qihoo.livecloud.tools.NetUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's global configuration, made by its Builder and handed to QHVCSdk.init. The business id
 * is the app id. Options: "enableStats" (Boolean, default true), "controlUrl" and "scheduleUrl"
 * (String, default none).
 */
public class QHVCSdkConfig {
    private final Context context;
    private final String appId;
    private final String appVersion;
    private final String machineId;
    private final String userId;
    private final Map<String, Object> options;
    /**
     * This field is package-private and not final so that QHVCSdk can swap the debug settings
     * after init.
     */
    DebugUtils debugUtils;

    private QHVCSdkConfig(Builder builder) {
        context = builder.context;
        appId = builder.appId;
        appVersion = builder.appVersion;
        machineId = builder.machineId;
        userId = builder.userId;
        debugUtils = builder.debugUtils;
        options = builder.options;
    }

    public Context getContext() {
        return context;
    }

    public String getBusinessId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getMachineId() {
        return machineId;
    }

    public String getUserId() {
        return userId;
    }

    public DebugUtils getDebugUtils() {
        return debugUtils;
    }

    public boolean getEnableStats() {
        Object value = options.get("enableStats");
        // A missing key, or any non-Boolean value such as the string "false", counts as true, so
        // only a Boolean false turns stats off.
        return !(value instanceof Boolean) || (Boolean) value;
    }

    public String getControlUrl() {
        Object value = options.get("controlUrl");
        // A value that is not a String, such as a URI object, yields null.
        return value instanceof String ? (String) value : null;
    }

    public String getScheduleUrl() {
        Object value = options.get("scheduleUrl");
        return value instanceof String ? (String) value : null;
    }

    public String getNetworkType() {
        // The value is read anew on each call, so it follows network changes.
        return NetUtil.getNetworkTypeName(context);
    }

    public static class Builder {
        private final Context context;
        private String appId;
        private String appVersion;
        private String machineId;
        private String userId;
        private DebugUtils debugUtils;
        /**
         * The map starts empty, so the getters return their defaults when setOptions is never
         * called.
         */
        private Map<String, Object> options = new HashMap<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setMachineId(String machineId) {
            this.machineId = machineId;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setDebugUtils(DebugUtils debugUtils) {
            this.debugUtils = debugUtils;
            return this;
        }

        public Builder setOptions(Map<String, Object> options) {
            // The caller's map is copied (shallowly), so later changes to it do not reach the
            // config, and a null map gives an empty one.
            this.options = options != null ? new HashMap<>(options) : new HashMap<String, Object>();
            return this;
        }

        /**
         * Nothing is validated here: appId or context may be null, and only QHVCSdk.init rejects a
         * null context.
         */
        public QHVCSdkConfig build() {
            return new QHVCSdkConfig(this);
        }
    }
}

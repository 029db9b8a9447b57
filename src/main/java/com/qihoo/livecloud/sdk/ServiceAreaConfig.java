package com.qihoo.livecloud.sdk;

/**
 * The service area the SDK runs in and the schedule server of that area.
 */
public class ServiceAreaConfig {
    public static final String AREA_DEFAULT = "default";
    private static final String SCHEDULE_URL = "http://schedule.example/";

    public static String getCurrentArea() {
        return AREA_DEFAULT;
    }

    public static String getScheduleUrl() {
        return SCHEDULE_URL;
    }
}

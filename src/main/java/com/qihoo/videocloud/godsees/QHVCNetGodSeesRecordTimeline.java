package com.qihoo.videocloud.godsees;

/**
 * One recorded span of a device's timeline, built by the native core for onRecordTimeline.
 */
public class QHVCNetGodSeesRecordTimeline {
    public long startMS;
    public long durationMS;

    public QHVCNetGodSeesRecordTimeline(long startMS, long durationMS) {
        this.startMS = startMS;
        this.durationMS = durationMS;
    }
}

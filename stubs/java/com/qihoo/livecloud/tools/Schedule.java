/*
 * Stand-in for the stream scheduler of the native library libtranscore
 * (com.qihoo.livecloud.tools.Schedule), which asks the schedule server where a live stream name is
 * served. Plain: a URL needs no schedule; no schedule server answers, so scheduling a stream name
 * ends with event 5 (failed) on the scheduler's own thread.
 */
package com.qihoo.livecloud.tools;

public class Schedule {
    public static boolean scheduleIsNecessary(String sn) {
        return sn != null && !sn.contains("://");
    }

    public static void scheduleDoscheduling(final String sid, String url, int delaySecond, String a, String b,
                                            int c, int d, String e, String f, String sign, String encodeType,
                                            String resolution, String streamType, final ScheduleCallBack callBack) {
        new Thread(() -> callBack.scheduleState(5, -1, sid, null), "Schedule").start();
    }

    public static void scheduleDestroy(String sid) {
    }
}

package com.qihoo.livecloud.tools;

/**
 * Result of Schedule.scheduleDoscheduling: event 4 with the server addresses, or 5 on failure.
 */
public interface ScheduleCallBack {
    void scheduleState(int event, int code, String sid, ServerAddrs serverAddrs);
}

package com.qihoo.gongxiangyun.pcdn;

/**
 * Every method is a native entry point, so loading the library in the static initializer makes it
 * available before any of them can be called.
 */
public class XPCdnSDK {

    static {
        System.loadLibrary("xpcdn");
    }

    /// 初始化。
    /// data_dir: 调用方的用于数据保存的目录路径;
    public static native boolean init(String data_dir);

    public static native boolean config(String access_id, String version);

    /// debug开关。
    public static native void setloglevel(int debug);

    /// url改写，返回值为改写后的url。
    /// url: 原始url；
    public static native String urlrewrite(String url);

    /// 获取任务信息。
    /// task_id: 任务ID；
    /// task_info: 任务信息；
    public static native boolean getinfo(String task_id, TaskInfo2 task_info);

    /// 终止指定任务
    public static native boolean stoptask(String task_id);

    /// 释放资源。
    public static native boolean release();
}

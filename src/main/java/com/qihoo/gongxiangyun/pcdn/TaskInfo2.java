/*
 * Holds one download task's speed and size figures. XPCdnSDK.getinfo takes an instance of it as
 * the object that receives a task's figures.
 */
package com.qihoo.gongxiangyun.pcdn;

public class TaskInfo2 {
    public int provider;
    public long downSpeed;
    public long p2pDownSpeed;
    public long cdnDownSpeed;
    public long p2pDownSize;
    public long cdnDownSize;
    public long totalSize;

    @Override
    public String toString() {
        // The label reads "TaskInfo", not the class name, and lists every field in declaration
        // order.
        return "TaskInfo{" +
                "provider=" + provider +
                ", downSpeed=" + downSpeed +
                ", p2pDownSpeed=" + p2pDownSpeed +
                ", cdnDownSpeed=" + cdnDownSpeed +
                ", p2pDownSize=" + p2pDownSize +
                ", cdnDownSize=" + cdnDownSize +
                ", totalSize=" + totalSize +
                '}';
    }
}

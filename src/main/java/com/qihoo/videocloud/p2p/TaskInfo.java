package com.qihoo.videocloud.p2p;

/**
 * Figures of one P2P download task, filled by a core's getTaskInfo.
 */
public class TaskInfo {
    public long downSpeed;
    public long p2pDownSpeed;
    public long cdnDownSpeed;
    public long p2pDownSize;
    public long cdnDownSize;
    public long cachedSize;
    public long totalSize;
    public boolean cacheFinish;
}

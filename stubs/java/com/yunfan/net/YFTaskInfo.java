package com.yunfan.net;

/** Stand-in for the Yunfan P2P SDK's task figures, filled by Yfnet.JGetTaskInfo (see Yfnet). */
public class YFTaskInfo {
    public long downSpeed;
    public long p2pDownSpeed;
    public long cdnDownSpeed;
    public long p2pDownSize;
    public long cdnDownSize;
    public long continuousCacheSize;
    public long totalSize;
}

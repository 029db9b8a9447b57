package com.qihoo.livecloud.upload;

import com.qihoo.livecloud.tools.Stats;

/**
 * Who uploads a file and through which channel; sent with the file as query parameters. mid is the
 * machine id (the device's IMEI where the caller has it).
 */
public class LiveCloudUploadConfig {
    private final String uid;
    private final String sid;
    private final String channel;
    private final String version;
    private final String net;
    private final String fileName;
    private final String mid;

    public LiveCloudUploadConfig(String uid, String sid, String channel, String version, String net,
                                 String fileName, String mid) {
        this.uid = uid;
        this.sid = sid;
        this.channel = channel;
        this.version = version;
        this.net = net;
        this.fileName = fileName;
        this.mid = mid;
    }

    public static String getSdkver() {
        return Stats.getVersion();
    }

    public String getUid() {
        return uid;
    }

    public String getMid() {
        return mid;
    }

    public String[] toQuery() {
        return new String[]{"uid", uid, "sid", sid, "channel", channel, "ver", version, "net", net,
                "fname", fileName, "mid", mid, "sdkver", getSdkver()};
    }
}

package com.qihoo.livecloud.sdk;

/**
 * Debug settings of the SDK: whether logs are written to files, and the log level of each part
 * (0 verbose, 1 debug, 2 info, 3 warn, 4 error, 5 and above none). QHVCSdk applies them.
 */
public class DebugUtils {
    private boolean writeLogs = false;
    private int playerLogLevel = 2;
    private int transportLogLevel = 2;
    private int netLogLevel = 2;
    private int keyLogLevel = 2;

    public boolean getWriteLogs() {
        return writeLogs;
    }

    public DebugUtils setWriteLogs(boolean writeLogs) {
        this.writeLogs = writeLogs;
        return this;
    }

    public int getPlayerLogLevel() {
        return playerLogLevel;
    }

    public DebugUtils setPlayerLogLevel(int playerLogLevel) {
        this.playerLogLevel = playerLogLevel;
        return this;
    }

    public int getTransportLogLevel() {
        return transportLogLevel;
    }

    public DebugUtils setTransportLogLevel(int transportLogLevel) {
        this.transportLogLevel = transportLogLevel;
        return this;
    }

    public int getNetLogLevel() {
        return netLogLevel;
    }

    public DebugUtils setNetLogLevel(int netLogLevel) {
        this.netLogLevel = netLogLevel;
        return this;
    }

    public int getKeyLogLevel() {
        return keyLogLevel;
    }

    public DebugUtils setKeyLogLevel(int keyLogLevel) {
        this.keyLogLevel = keyLogLevel;
        return this;
    }
}

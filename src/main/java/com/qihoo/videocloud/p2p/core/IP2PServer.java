package com.qihoo.videocloud.p2p.core;

/**
 * Marks the P2P server and its cores; its name prefixes the parameter keys
 * ("com.qihoo.videocloud.p2p.core.IP2PServer.LOG_LEVEL", ".BID", ".CID", ".DEVICE_ID").
 */
public interface IP2PServer {
}

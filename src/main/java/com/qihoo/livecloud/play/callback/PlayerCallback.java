package com.qihoo.livecloud.play.callback;

/**
 * What the player engine reports back for an open player, identified by its player id.
 */
public interface PlayerCallback {

    /** An engine message: a command code with two parameters, on the engine's thread. */
    void onPlayerMsg(long playerId, int command, long para1, long para2, int user);

    /** The same message, handled on the player's event thread. */
    void onPlayerMsgHandle(long playerId, int command, long para1, long para2, int user);

    void onMessage(long playerId, int what, int type, int extra, int size, long reserved, long pts);

    /** A media packet before decoding; the result replaces the packet's result. */
    long onPacketCallBack(long playerId, long packet, long result);

    void onSeiMeta(long index, long type, byte[] data, int size);

    void onCustomizeSeiMeta(long playerId, byte[] uuid, byte[] data);

    void onUpdateGPPlayState(long index, long nt, long bvt, long bat);

    void onUpdateStatus(long nativePlayerId, int vbps, int abps, int vfps, int afps, int fps, int bitrate,
                        int param1, int param2, int ex);

    void onUserDefineData(long playerId, byte[] data, int len);
}

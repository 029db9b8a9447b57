/*
 * Runs a second PlayerControl beside the current player for the length of a resolution switch.
 * mSwitchStatus and mSecondPlayer are the state shared by switchResolution, the engine's callback
 * and the owning player. The owner must call switchResolution first, and then either
 * getSecondPlayer followed by resetValue, or destory.
 */
package com.qihoo.videocloud.resolution;

import android.content.Context;

import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.QHVCPlayer;

/**
 * Opens the second player of a resolution switch. switchResolution opens the new source muted at
 * the given position on its own PlayerControl, configured like the current one, and reports it
 * through OnSwitchListener.onPlayerOpened once the engine says it is ready to play. The player then
 * swaps it in (getSecondPlayer) or stops the switch (destory). The switch status is the player's:
 * 0 idle, 1 opening, 5 opened, 6 swapping, 7 done, 8 stopped.
 */
public class QHVCResolutionMgr {

    private static final String TAG = "QHVCResolutionMgr";

    /**
     * volatile because the status is written by switchResolution, updateStatus and resetValue, and
     * read in SecondPlayerCallback, with no lock around either side.
     */
    private volatile int mSwitchStatus = 0;
    /**
     * Never null: it starts as an empty info and resetValue replaces it with a new one, so destory
     * and the callback's identity check can read it without a null test.
     */
    private SecondPlayerInfo mSecondPlayer = new SecondPlayerInfo();

    /**
     * switchResolution fills url, sessionId, control and playerId; position is set only when the
     * callback sees command -999.
     */
    public static class SecondPlayerInfo {
        public long playerId;
        public PlayerControl control;
        public int position;
        public String url;
        public String sessionId;
    }

    public interface OnSwitchListener {
        void onError(int ret, String msg);

        void onPlayerOpened(long playerId, PlayerControl playerControl, int position, String sessionId);
    }

    public int getSwitchStatus() {
        return mSwitchStatus;
    }

    /**
     * The callback acts only while the status is 1. Once the owner moves it to any other value,
     * such as 5 after onPlayerOpened, the second player's later messages are dropped.
     */
    public void updateStatus(int status) {
        mSwitchStatus = status;
    }

    /** True while no switch is running. */
    public boolean isUnStart() {
        return mSwitchStatus == 0;
    }

    public SecondPlayerInfo getSecondPlayer() {
        return mSecondPlayer;
    }

    /** After a swap: the second player now belongs to the current player. */
    public void resetValue() {
        mSecondPlayer = new SecondPlayerInfo();
        mSwitchStatus = 0;
    }

    /** Stops a switch: the second player, if one was opened, is closed. */
    public void destory(int reason) {
        PlayerLogger.i(TAG, "destory. reason: " + reason);
        // Detaches the callback before close(0), so the closing engine's messages no longer go to
        // this manager's listener.
        SecondPlayerInfo info = mSecondPlayer;
        if (info.control != null) {
            info.control.setCallback(null);
            info.control.close(0);
        }
        resetValue();
    }

    public void switchResolution(Context context, QHVCPlayer player, QHVCSdkConfig config, String channelId,
                                 String sessionIdInit, PlayerSettings settings, int index, String url, int position,
                                 final OnSwitchListener listener, boolean isAdapt, long switchTimeMillis,
                                 float playBackRate) {
        mSwitchStatus = 1;
        final SecondPlayerInfo info = new SecondPlayerInfo();
        info.url = url;
        // The switch suffix keeps the second player's session id apart from sessionIdInit, which
        // the current player keeps.
        info.sessionId = sessionIdInit + QHVCPlayer.SESSION_ID_SUFFIX_SWITCH;
        info.control = new PlayerControl();
        // Published before openHls. If the open fails, the status stays 1 and this info keeps its
        // control, so the owner's destory is what closes it and returns the status to 0.
        mSecondPlayer = info;
        if (config != null) {
            info.control.setUid(config.getUserId());
        }
        info.control.setCid(channelId);
        info.control.setSN(url);
        info.control.setSid(info.sessionId);
        // A playerId of 0 is the failure case: onError(-1) is reported and nothing else is
        // configured.
        info.playerId = info.control.openHls(url, 1, position, true, 1);
        PlayerLogger.i(TAG, "switch to index " + index + " adapt " + isAdapt + " open id " + info.playerId);
        if (info.playerId == 0) {
            listener.onError(-1, "open second player failed");
            return;
        }
        if (settings != null) {
            info.control.playerSetting(settings);
        }
        // Settings, the owner's configuration, mute and rate are all applied after the open,
        // because setPlayerControlConfig needs the new playerId, and before startLive.
        player.setPlayerControlConfig(info.control, info.playerId, info.sessionId);
        // Muted so the second player's audio does not play over the current one until the owner
        // swaps it in.
        info.control.setMute(true);
        if (!QHVCPlayer.isDefaultPlayBackRate(playBackRate)) {
            info.control.setPlayBackRate(playBackRate);
        }
        // The callback is attached last, just before startLive, so it can only see messages from
        // the fully configured player.
        info.control.setCallback(new SecondPlayerCallback(info, listener));
        info.control.startLive(null);
    }

    /** Waits for the second player's video (-999) and reports its errors. */
    private class SecondPlayerCallback implements PlayerCallback {
        private final SecondPlayerInfo info;
        private final OnSwitchListener listener;

        SecondPlayerCallback(SecondPlayerInfo info, OnSwitchListener listener) {
            this.info = info;
            this.listener = listener;
        }

        @Override
        public void onPlayerMsg(long playerId, int command, long para1, long para2, int user) {
            onPlayerMsgHandle(playerId, command, para1, para2, user);
        }

        @Override
        public void onPlayerMsgHandle(long playerId, int command, long para1, long para2, int user) {
            // Drops messages from a superseded switch (info is no longer mSecondPlayer) and every
            // message once the status has left 1.
            if (info != mSecondPlayer || mSwitchStatus != 1) {
                return;
            }
            if (command == -999) {
                // getPosition packs the position into the upper 32 bits. For example,
                // 0x0000138800000000 shifted right by 32 gives 5000.
                info.position = (int) (info.control.getPosition() >> 32);
                listener.onPlayerOpened(info.playerId, info.control, info.position, info.sessionId);
            } else if (command == -975 || command == -1000 || command == -1001) {
                listener.onError(command, "second player error");
            }
        }

        @Override
        public void onMessage(long playerId, int what, int type, int extra, int size, long reserved, long pts) {
        }

        @Override
        public long onPacketCallBack(long playerId, long packet, long result) {
            return result;
        }

        @Override
        public void onSeiMeta(long index, long type, byte[] data, int size) {
        }

        @Override
        public void onCustomizeSeiMeta(long playerId, byte[] uuid, byte[] data) {
        }

        @Override
        public void onUpdateGPPlayState(long index, long nt, long bvt, long bat) {
        }

        @Override
        public void onUpdateStatus(long nativePlayerId, int vbps, int abps, int vfps, int afps, int fps, int bitrate,
                                   int param1, int param2, int ex) {
        }

        @Override
        public void onUserDefineData(long playerId, byte[] data, int len) {
        }
    }
}

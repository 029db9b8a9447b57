/*
 * Bridges player engine callbacks to application listeners for a QHVCPlayer. QHVCPlayer implements
 * PlayerCallback and keeps a PlayerControl, a player id and a mute flag. Its nested ListenerInfo
 * holds one slot per listener and routes each event through a SafeCall method that skips an absent
 * listener and, for most events, a zero handle. Completion, buffering start and stop, and seek
 * completion also act on the player itself before or after notifying. Two locks split the shared
 * state: mPlayerLock covers the control and id while mute is reapplied, and mHandlerLock covers
 * audio-volume delivery.
 */
package com.qihoo.videocloud;

import com.qihoo.livecloud.play.AudioInfo;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.utils.PlayerLogger;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {
    private PlayerControl mPlayerControl;
    /**
     * Held while ListenerInfo reads mPlayerControl and mPlayerId to reapply mute, so the pair is
     * checked and used together.
     */
    private final ReentrantLock mPlayerLock = new ReentrantLock();
    /**
     * Held around each audio-volume listener call, so anything taking the same lock cannot
     * interleave with a delivery.
     */
    private final ReentrantLock mHandlerLock = new ReentrantLock();
    /**
     * Zero means no engine instance; onBufferingEventStopSafeCall skips setMute in that case.
     */
    private long mPlayerId = 0L;
    /**
     * Requested mute state, pushed to the engine again every time buffering stops.
     */
    private boolean mMute = false;
    /**
     * Volatile so a write from one thread is seen by the buffering callbacks that read it to pause
     * or resume recording.
     */
    private volatile boolean isRecording = false;

    /**
     * One holder per player for all listener slots plus cached audio info; the back reference to
     * the owning player supplies the handle and its locks.
     */
    static class ListenerInfo {
        private volatile IQHVCPlayerAdvanced.OnAudioPCMListener onAudioPCMListener;
        public IQHVCPlayerAdvanced.OnPacketListener onPacketListener;
        QHVCPlayer qhvcPlayer;
        public IQHVCPlayerAdvanced.OnSeiMetaListener onSeiMetaListener;
        public IQHVCPlayerAdvanced.OnCustomizeSeiMetaListener onCustomizeSeiMetaListener;
        private AudioInfo audioInfo;
        private IQHVCPlayerAdvanced.OnUserDefinedDataListener onUserDefinedDataListener;
        private IQHVCPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
        private IQHVCPlayerAdvanced.OnAudioVolumeListener onAudioVolumeListener;
        private IQHVCPlayer.OnCompletionListener onCompletionListener;
        private IQHVCPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
        private IQHVCPlayer.OnBufferingEventListener onBufferingEventListener;
        private IQHVCPlayer.OnSeekCompleteListener onSeekCompleteListener;
        private IQHVCPlayer.onProgressChangeListener onProgressChangeListener;
        private IQHVCPlayer.OnErrorListener onErrorListener;
        private IQHVCPlayer.OnInfoListener onInfoListener;
        private IQHVCPlayer.OnPreparedListener onPreparedListener;
        private IQHVCPlayerAdvanced.OnPlayerNetStatsListener onPlayerNetStatsListener;
        private long onAudioVolumePeriod = 0;

        public ListenerInfo(QHVCPlayer player) {
            qhvcPlayer = player;
        }

        /**
         * Yields 0 when no player is attached. Every SafeCall treats 0 as "do not deliver", except
         * errors, prepared, and info code 2010.
         */
        private int getHandle() {
            if (qhvcPlayer != null) {
                return qhvcPlayer.getHandle();
            } else {
                return 0;
            }
        }

        private void onVideoSizeChangedSafeCall(int i, int i1) {
            if (onVideoSizeChangedListener != null) {
                int handle = getHandle();
                if (handle != 0) {
                    PlayerLogger.i("QHVCPlayer", "onVideoSizeChangedSafeCall" + i + " " + i1);
                    onVideoSizeChangedListener.onVideoSizeChanged(handle, i, i1);
                }
            }
        }

        private void onUserDefinedDataSafeCall(byte[] data) {
            if (onUserDefinedDataListener != null) {
                int handle = getHandle();
                if (handle != 0) {
                    onUserDefinedDataListener.onUserDefinedData(handle, data);
                }
            }
        }

        private void onCustomizeSeiMetaSafeCall(byte[] seiData, byte[] startCode) {
            if (onCustomizeSeiMetaListener != null) {
                int handle = getHandle();
                if (handle != 0) {
                    onCustomizeSeiMetaListener.onCustomizeSeiMeta(handle, seiData, startCode);
                }
            }
        }

        /**
         * Unlike the other calls, the listener is read only under mHandlerLock, so the null check
         * and the call see the same listener.
         */
        private void onAudioVolumeSafeCall(int i) {
            int handle = getHandle();
            if (handle == 0) {
                return;
            }
            if (qhvcPlayer == null) {
                return;
            }
            qhvcPlayer.mHandlerLock.lock();
            try {
                if (onAudioVolumeListener != null) {
                    onAudioVolumeListener.onAudioVolume(handle, i);
                }
            } finally {
                qhvcPlayer.mHandlerLock.unlock();
            }
        }

        /**
         * For on-demand playback, switchResolutionStopInternal(-100) runs before the listener,
         * even when no listener is set or the handle is 0.
         */
        private void onCompletionSafeCall() {
            if (qhvcPlayer != null && qhvcPlayer.isVod()) {
                qhvcPlayer.switchResolutionStopInternal(-100);
            }
            if (onCompletionListener != null) {
                int handle = getHandle();
                if (handle != 0) {
                    onCompletionListener.onCompletion(handle);
                }
            }
        }

        private void onBufferingUpdateSafeCall(int i) {
            if (onBufferingUpdateListener != null) {
                int handle = getHandle();
                if (handle != 0) {
                    onBufferingUpdateListener.onBufferingUpdate(handle, i);
                }
            }
        }

        private void onBufferingEventStartSafeCall() {
            if (onBufferingEventListener != null) {
                int handle = getHandle();
                if (handle != 0) {
                    onBufferingEventListener.onBufferingStart(handle);
                }
            }
            // Recording is paused after the listener hears that buffering started;
            // onBufferingEventStopSafeCall resumes it.
            if (qhvcPlayer.isRecording) {
                qhvcPlayer.pauseRecord();
            }
        }

        private void onBufferingEventProgressSafeCall(int i) {
            if (onBufferingEventListener != null) {
                int handle = getHandle();
                if (handle != 0) {
                    onBufferingEventListener.onBufferingProgress(handle, i);
                }
            }
        }

        /**
         * The order is: reapply mute under mPlayerLock, then notify, then resume recording. Any
         * Throwable from the mute step is logged and swallowed, so the stop event still reaches
         * the listener.
         */
        private void onBufferingEventStopSafeCall() {
            try {
                qhvcPlayer.mPlayerLock.lock();
                try {
                    if (qhvcPlayer.mPlayerControl != null && qhvcPlayer.mPlayerId != 0) {
                        qhvcPlayer.mPlayerControl.setMute(qhvcPlayer.mMute);
                        PlayerLogger.i("QHVCPlayer", "BufferingEventStop. setMute=" + qhvcPlayer.mMute);
                    }
                } finally {
                    qhvcPlayer.mPlayerLock.unlock();
                }
            } catch (Throwable e) {
                PlayerLogger.i("QHVCPlayer", "BufferingEventStop. setMute exception:" + e.toString());
            }
            if (onBufferingEventListener != null) {
                int handle = getHandle();
                if (handle != 0) {
                    onBufferingEventListener.onBufferingStop(handle);
                }
            }
            if (qhvcPlayer.isRecording) {
                qhvcPlayer.resumerRecord();
            }
        }

        /**
         * The seek is counted through statsCount first, whether or not a listener is set.
         */
        private void onSeekCompleteSafeCall() {
            qhvcPlayer.statsCount("seek");
            if (onSeekCompleteListener != null) {
                int handle = getHandle();
                if (handle != 0) {
                    onSeekCompleteListener.onSeekComplete(handle);
                }
            }
        }

        private void setOnProgressChangeSafeCall(int i, int i1) {
            if (onProgressChangeListener != null) {
                int handle = getHandle();
                if (handle != 0) {
                    onProgressChangeListener.onProgressChange(handle, i, i1);
                }
            }
        }

        /**
         * Returns false when no listener is set. The handle is passed through even when it is 0.
         */
        private boolean onErrorSafeCall(int i, int i1) {
            boolean onError = false;
            if (onErrorListener != null) {
                onError = onErrorListener.onError(getHandle(), i, i1);
            }
            return onError;
        }

        private void onInfoSafeCall(int i, int i1) {
            if (onInfoListener != null) {
                int handle = getHandle();
                // Code 2010 is delivered even with a zero handle; all other codes need a live
                // handle.
                if (handle != 0 || i == 2010) {
                    onInfoListener.onInfo(handle, i, i1);
                }
            }
        }

        /**
         * Fires without a handle check, since onPrepared takes no handle.
         */
        private void onPreparedSafeCall() {
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
        }

        private void onAudioFrameDataSafeCall(int pcmFmt, int planeNb, int planeSize, ByteBuffer pcmData, long timeUs) {
            if (onAudioPCMListener != null) {
                int handle = getHandle();
                if (handle == 0) {
                    return;
                }
                // Audio info is fetched on the first frame and cached for later frames; a non-zero
                // result from getAudioInfo is only logged.
                if (audioInfo == null) {
                    audioInfo = new AudioInfo();
                    int ret = qhvcPlayer.getAudioInfo(audioInfo);
                    if (ret != 0) {
                        PlayerLogger.d("QHVCPlayer", "get audio info failed. ret = " + ret);
                    }
                }
                // Casting to Buffer binds position and limit to Buffer's own signatures, so the
                // calls link on runtimes where ByteBuffer has no covariant overrides. The window
                // becomes [0, planeSize); for example, planeSize 4096 exposes bytes 0 through
                // 4095.
                if (audioInfo != null) {
                    ((Buffer) pcmData).position(0);
                    ((Buffer) pcmData).limit(planeSize);
                    // The volatile listener is read again because it may have been cleared since
                    // the first check.
                    if (onAudioPCMListener != null) {
                        onAudioPCMListener.onAudioPCM(handle, pcmFmt, pcmData, timeUs, audioInfo.getChannel(),
                                audioInfo.getSampleRate(), audioInfo.getBitsPerSample());
                    }
                }
            }
        }

        private void onPlayerNetStatsSafeCall(long recv_kbps, long lossrate, long width, long fps,
                                              long video_bitrate, long audio_bitrate, long caton_count,
                                              long caton_duration, long current_quality) {
            if (onPlayerNetStatsListener != null) {
                int handle = getHandle();
                if (handle != 0) {
                    onPlayerNetStatsListener.onPlayerNetStats(handle, recv_kbps, lossrate, width, fps,
                            video_bitrate, audio_bitrate, caton_count, caton_duration, current_quality);
                }
            }
        }
    }

    /**
     * Volatile flags that track how far the start sequence has got, so a write on one thread is
     * seen by readers on another.
     */
    private class PreStartStatus {
        volatile boolean isInternalReStart = false;
        volatile boolean isNeedStartNativeEngine = true;
        volatile boolean isScheduleSuc = false;
        volatile boolean isCallPrepareAsync = false;//sdk是否调过prarectAsync
        volatile boolean isAlreadySetSurface = false;

        /**
         * Used for logging the start state.
         */
        @Override
        public String toString() {
            return "PreStartStatus{" +
                    "isNeedStartNativeEngine=" + isNeedStartNativeEngine +
                    ", isScheduleSuc=" + isScheduleSuc +
                    ", isCallPrepareAsync=" + isCallPrepareAsync +
                    ", isAlreadySetSurface=" + isAlreadySetSurface +
                    '}';
        }
    }

}

/*
 * Declares the basic player contract: setting a live or on-demand data source (optionally with
 * options, a P2P URL, or several sources and a default index), attaching a display or surface, the
 * playback and volume controls, and setters for the listeners that report events.
 */
package com.qihoo.videocloud;

import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;

import java.util.Map;

/**
 * A player: a data source, a surface or display, the play controls and the listeners that report
 * its events. Each listener's first int is the player's handle.
 */
public interface IQHVCPlayer {

    /**
     * Values for the playType argument of every setDataSource overload.
     */
    int PLAYTYPE_LIVE = 0;
    int PLAYTYPE_VOD = 1;

    int setDataSource(int playType, String sn, String filePath);

    int setDataSource(int playType, String sn, String filePath, Map<String, Object> options);

    int setDataSource(int playType, String sn, String filePath, String p2pUrl, Map<String, Object> options);

    /**
     * defaultIndex is an index into the rids and sources arrays.
     */
    int setDataSource(int playType, String[] rids, String[] sources, int defaultIndex, String filePath,
                      String p2pUrl, Map<String, Object> options);

    void setDisplay(ILiveCloudDisplay display);

    void setSurface(String from, SurfaceTexture surfaceTexture);

    int prepareAsync();

    int start();

    int pause();

    int stop();

    void release();

    int seekTo(int position);

    int getDuration();

    int getCurrentPosition();

    int setVolume(float volume);

    float getVolume();

    int setMute(boolean mute);

    boolean isMute();

    boolean isPlaying();

    boolean isPaused();

    void setScreenOnWhilePlaying(boolean screenOn);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnProgressChangeListener(onProgressChangeListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnBufferingEventListener(OnBufferingEventListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    /**
     * OnPreparedListener is the only listener here whose callback gets no handle.
     */
    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnErrorListener {
        /**
         * The one callback in this interface that returns a value, a boolean.
         */
        boolean onError(int handle, int what, int extra);
    }

    interface OnInfoListener {
        void onInfo(int handle, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int handle, int width, int height);
    }

    /**
     * The lower-case interface name is the type that setOnProgressChangeListener takes.
     */
    interface onProgressChangeListener {
        /**
         * total comes before progress in this callback's arguments.
         */
        void onProgressChange(int handle, int total, int progress);
    }

    interface OnCompletionListener {
        void onCompletion(int handle);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(int handle);
    }

    /**
     * Reports buffering as start, progress and stop calls, whereas OnBufferingUpdateListener
     * reports a single percent.
     */
    interface OnBufferingEventListener {
        void onBufferingStart(int handle);

        void onBufferingProgress(int handle, int progress);

        void onBufferingStop(int handle);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(int handle, int percent);
    }
}

package com.qihoo.videocloud.subtitle;

import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;

/**
 * A player's subtitles: one QHVCSubtitleProducer per subtitle file, of which the selected one is
 * built for the player's video. Nothing is loaded until setSubtitles is called.
 */
public class QHVCSubtitleManager {

    private static final String TAG = "QHVCSubtitleManager";

    private String mVideoPath;
    private String mFontConfigPath;
    private IQHVCPlayerAdvanced mPlayer;
    private QHVCSubtitleProducer[] mProducers;
    private int mSelected = -1;

    public synchronized void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
        if (useSubtitle()) {
            mProducers[mSelected].create(videoPath);
        }
    }

    public synchronized void setPlayer(IQHVCPlayerAdvanced player) {
        mPlayer = player;
    }

    public synchronized int setFontConfig(String config) {
        mFontConfigPath = config;
        if (mProducers != null) {
            for (QHVCSubtitleProducer producer : mProducers) {
                producer.setFontConfig(config);
            }
        }
        return 0;
    }

    /** True once subtitles are set and one of them is selected. */
    public synchronized boolean useSubtitle() {
        return mProducers != null && mSelected >= 0;
    }

    /** The selected subtitles' texture at the player's position, for the frame being drawn; 0 with none. */
    public synchronized int getTexture() {
        return useSubtitle() && mPlayer != null
                ? mProducers[mSelected].getTextureByTime(mPlayer.getCurrentPosition()) : 0;
    }

    /** Replaces the subtitle files; returns -1 for no files or a selection outside them. */
    public synchronized int setSubtitles(String[] paths, int selected) {
        if (paths == null || paths.length == 0 || selected < 0 || selected >= paths.length) {
            return -1;
        }
        destory();
        mProducers = new QHVCSubtitleProducer[paths.length];
        for (int i = 0; i < paths.length; i++) {
            mProducers[i] = new QHVCSubtitleProducer();
            mProducers[i].setSubtitles(paths[i]);
            mProducers[i].setFontConfig(mFontConfigPath);
            mProducers[i].initThread();
        }
        return switchSubtitles(selected);
    }

    /** Shows the subtitles at index instead of the current ones; -1 when there are none there. */
    public synchronized int switchSubtitles(int index) {
        if (mProducers == null || index < 0 || index >= mProducers.length) {
            return -1;
        }
        if (mSelected >= 0 && mSelected != index) {
            mProducers[mSelected].destrory();
        }
        mSelected = index;
        PlayerLogger.i(TAG, "switch subtitles to " + index);
        return mProducers[index].create(mVideoPath);
    }

    public synchronized void destory() {
        if (mProducers != null) {
            for (QHVCSubtitleProducer producer : mProducers) {
                producer.unInitThread();
            }
        }
        mProducers = null;
        mSelected = -1;
    }
}

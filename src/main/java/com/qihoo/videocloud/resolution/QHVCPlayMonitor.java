/*
 * Takes player events through stat() and decides in needSwitchResolution whether playback should
 * move to the next entry of the source list. Low cache-size reports and repeated buffering raise a
 * not-full counter. Seeks and player switches reset it, and a seek also suppresses the next
 * buffering-start event. needSwitchResolution weighs network state, whether a next source exists,
 * play position, that counter and the time since the last switch tick. Only isSeek and
 * mLastSwitchTick are volatile; the rest is plain instance state.
 */
package com.qihoo.videocloud.resolution;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.livecloud.tools.NetUtil;
import com.qihoo.livecloud.utils.PlayerLogger;

/**
 * Monitor 360 player's play status.
 *
 */

public class QHVCPlayMonitor {
    private static final String TAG = "QHVCPlayMonitor";

    public static final int STAT_CACHE_SIZE = 0;
    public static final int STAT_PLAY_POSITION = 1;
    public static final int STAT_DATA_SOURCE = 2;
    public static final int STAT_PLAYER_SWITCH_RESULT = 3;
    public static final int STAT_PLAYER_BUFFERING = 4;
    public static final int STAT_SET_RESOLUTION_ADAPT = 5;
    public static final int STAT_SEEK = 6;
    public static final int STAT_PLAYABCK_RATE = 7;

    /**
     * A cache size below this counts as low, and it is also the base of the rate-scaled growth
     * threshold.
     */
    private static final int CACHE_CHECK_THRESHOLD = 10000;  // 10s
    private static final int CACHE_NOT_FULL_COUNT_MAX = 3;
    /**
     * Evaluates to 0, and isPlayPosValid rejects a position or duration equal to it.
     */
    private static final long VIDEO_DURATION = 0*10000L;
    private static final long DURATION_TO_END = 10000L;  // 10s

    private final int maxCacheSize = 30000;
    private final int maxCheckCacheSize = CACHE_CHECK_THRESHOLD;

    private int lastCacheSize;
    private int currentCacheSize;
    private int cacheNotFullCount = 0;
    private int bufferingCount = 0;
    private boolean isFirstBuffering = true;
    private long firstBufferingStartTick = 0;
    private long firstBufferingUseTime = 0;

    private int duration;
    private int playPos;

    /**
     * Source list and current index set by STAT_DATA_SOURCE. isSourceValid checks the entry after
     * srcIdx.
     */
    String[] src;
    int srcIdx;

    private volatile boolean isSeek = false;
    private volatile long mLastSwitchTick = 0;

    private float mPlayBackRate = 1.0f;

    /**
     * Leaves bufferingCount and the first-buffering fields untouched, so they span the monitor's
     * whole life. Setting mLastSwitchTick to now starts the 3000 ms switch cooldown.
     */
    public void resetStat() {
        PlayerLogger.d(TAG, "reset stat.");
        lastCacheSize = 0;
        currentCacheSize = 0;
        cacheNotFullCount = 0;
        duration = 0;
        playPos = 0;
        mLastSwitchTick = System.currentTimeMillis();
    }

    public void stat(int what, int arg1, int arg2, Object obj) {
        PlayerLogger.v(TAG, "stat. what: " + what + " arg1: " + arg1 + " arg2: " + arg2 + " obj: " + (obj == null ? "" : obj));
        switch (what) {
            case STAT_CACHE_SIZE: {
                lastCacheSize = currentCacheSize;
                currentCacheSize = arg1;

                // A low report counts as not full if the cache shrank or grew by less than the
                // rate-scaled threshold. For example, last 4000 and current 6000 at rate 1 is
                // growth of 2000, under 10000, so the count rises. Any report of 10000 or more
                // resets the count.
                if (currentCacheSize < maxCheckCacheSize) {
                    if (currentCacheSize < lastCacheSize
                            || (currentCacheSize - lastCacheSize) < getCheckCacheThresholdValue()) {
                        cacheNotFullCount += 1;
                    }
                    PlayerLogger.d(TAG, "max_cache: " + maxCacheSize + " last_cache:" + lastCacheSize
                            + " current_cache: " + currentCacheSize + " count: " + cacheNotFullCount);
                } else {
                    cacheNotFullCount = 0;
                }

            }
                break;
            case STAT_PLAY_POSITION: {
                duration = arg1;
                playPos = arg2;
            }
                break;
            case STAT_SET_RESOLUTION_ADAPT:
                // Zeroing the tick makes the cooldown check in needSwitchResolution pass at once.
                mLastSwitchTick = 0;
                break;
            case STAT_SEEK: {
                cacheNotFullCount = 0;
                isSeek = true;
            }
            break;
            case STAT_DATA_SOURCE: {
                if (obj != null && obj instanceof String[]) {
                    src = (String[]) obj;
                    srcIdx = arg1;
                }
            }
                break;
            case STAT_PLAYER_SWITCH_RESULT:
                resetStat();
                break;
            case STAT_PLAYABCK_RATE: {
                if(obj instanceof Float){
                    mPlayBackRate = (Float)obj;
                }else{
                    PlayerLogger.e(TAG, "STAT_SWITCH_MULTIPLE_FACTOR param error. " + obj);
                }
            }
            break;
            case STAT_PLAYER_BUFFERING: {
                // On buffering start, the first buffering is timed from here and a buffering right
                // after a seek is skipped. Of the counted ones, the first is ignored, the second
                // sets the counter to its maximum only if the first buffering took over 100 ms,
                // and the third and later always do.
                if (arg1 == 0) {  // begin buffering
                    if (isFirstBuffering) {
                        firstBufferingStartTick = System.currentTimeMillis();
                        PlayerLogger.d(TAG, "first buffering tick: " + firstBufferingStartTick);
                    }

                    if (isSeek) {
                        isSeek = false;
                        PlayerLogger.d(TAG, "seek effect. filter this buffering.");
                        break;
                    }

                    bufferingCount++;

                    if (bufferingCount <= 1) {
                        break;
                    }

                    if (bufferingCount == 2) {
                        if (firstBufferingUseTime > 100) {
                            cacheNotFullCount = CACHE_NOT_FULL_COUNT_MAX;
                        }

                        PlayerLogger.d(TAG, "set cache count max. because first buffering use time: " + firstBufferingUseTime);
                        break;
                    }

                    cacheNotFullCount = CACHE_NOT_FULL_COUNT_MAX;
                    PlayerLogger.d(TAG, "set cache count max. because buffering count: " + bufferingCount);
                } else if (arg1 == 1) {  // end buffering
                    // Only the first end event measures firstBufferingUseTime; later end events
                    // change nothing.
                    if (isFirstBuffering) {
                        firstBufferingUseTime = System.currentTimeMillis() - firstBufferingStartTick;
                        isFirstBuffering = false;
                        PlayerLogger.d(TAG, "first buffering use: " + firstBufferingUseTime);
                    }
                }
            }
                break;
        }
    }

    // 缓存检测阀值 (和播放倍速成正比)
    private int getCheckCacheThresholdValue() {
        // The threshold is 10000 times the playback rate, with rates below 1 treated as 1 and the
        // result capped at 25000. Rate 2 gives 20000 and rate 3 gives 25000.
        float tmp = maxCheckCacheSize * (mPlayBackRate< 1 ? 1 : mPlayBackRate);
        int threshold = 25000;
        if(tmp <= threshold){
            threshold = (int)tmp;
        }
        return threshold;
    }

    public boolean needSwitchResolution(Context context, boolean check, boolean checkAll) {
        // Returns false without a context or a connection, and true when check is false. With
        // check set, a usable next source is required, and checkAll then returns true at once.
        // Otherwise it also needs a valid position, a low cache and more than 3000 ms since the
        // last switch tick.
        if (context != null && NetUtil.isConnected(context)) {
            if (check) {
                if (!isSourceValid()) {
                    return false;
                }

                if (checkAll) {
                    return true;
                }

                if (!isPlayPosValid()) {
                    return false;
                }

                if (!isCacheDecrease()) {
                    return false;
                }

                //check switch tick, avoid switch too frequently.
                long between = System.currentTimeMillis() - mLastSwitchTick;
                PlayerLogger.d(TAG, "between prev switch: " + between);
                if (between <= 3000) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    private boolean isSourceValid() {
        // With srcIdx 0 and two entries, src[1] must be non-empty. When srcIdx is already the last
        // index, this gives false.
        int nextIndex = srcIdx + 1;
        return (src != null && nextIndex >= 0 && nextIndex < src.length && !TextUtils.isEmpty(src[nextIndex]));
    }

    private boolean isCacheDecrease() {

        // Needs at least three not-full counts and a latest cache report still under 10000.
        if (cacheNotFullCount >= CACHE_NOT_FULL_COUNT_MAX && currentCacheSize < maxCheckCacheSize) {
            return true;
        }

        return false;
    }

    private boolean isPlayPosValid() {
        PlayerLogger.d(TAG, "duration: " + duration + " position: " + playPos);

        if (playPos == VIDEO_DURATION || duration == VIDEO_DURATION) {//playPos或duration为0时不返回true
            return false;
        }
        //如果当前播放位置在视频结束前10s 则不切换分辨率
        if (duration <= 0) {
            return false;
        }

        // Rejects the final 10 s. With duration 60000, position 45000 passes, while 52000 fails
        // because 62000 is not below 60000.
        return ((playPos + DURATION_TO_END) < duration);
    }
}

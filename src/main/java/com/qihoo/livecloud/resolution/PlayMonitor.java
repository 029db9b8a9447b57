/*
 * Tracks playback statistics fed in through stat() and decides, in needSwitchResolution(), whether
 * the player should move to the next entry of a source list. stat() writes cache size samples,
 * duration and position, the source array with its index, buffering start and end events, seeks
 * and switch results into shared fields, and needSwitchResolution() reads them. A quick check asks
 * for a switch only when a next source exists, more than 10 seconds of video remain, the network
 * is connected, the cache has run low at least three times, and over 5000 ms have passed since the
 * last switch result.
 */
package com.qihoo.livecloud.resolution;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.livecloud.tools.NetUtil;
import com.qihoo.livecloud.utils.PlayerLogger;

import java.util.Arrays;

public class PlayMonitor {
    private static final String TAG = "LiveCloudPlayer-playMonitor";

    private static final long DURATION_TO_END = 10000L; // 视频结束前判断阈值
    private static final long VIDEO_DURATION = 0;

    public static final int STAT_CACHE_SIZE = 0;
    public static final int STAT_PLAY_POSITION = 1;
    public static final int STAT_DATA_SOURCE = 2;
    public static final int STAT_PLAYER_SWITCH_RESULT = 3;
    public static final int STAT_PLAYER_BUFFERING = 4; // 视频断流或视频卡顿
    public static final int STAT_SET_RESOLUTION_ADAPT = 5; // 自适应码流切流
    public static final int STAT_SEEK = 6;

    private final int maxCacheSize = 30000;
    private final int maxCheckCacheSize = 10000;

    // 当前连续几次缓冲区都不满10秒
    private int cacheNotFullCount = 0;
    // 已经缓冲几次
    private int bufferingCount = 0;
    // 是否仍处于第一次缓冲
    private boolean isFirstBuffering = true;
    // 第一次缓冲开始时间戳
    private long firstBufferingStartTick = 0;
    // 第一次缓冲所用时间
    private long firstBufferingUseTime = 0;

    private int currentCacheSize;
    private int lastCacheSize;
    private int duration;
    private int playPos;
    private volatile boolean isSeek = false;

    String[] src;
    int srcIdx;

    private long mLastSwitchTick = 0;

    /**
     * True after three or more low samples while the latest sample is still below 10000; a
     * buffering event can force the count straight to 3.
     */
    private boolean isCacheDecrease() {
        return cacheNotFullCount >= 3
                && currentCacheSize < maxCheckCacheSize;
    }

    /**
     * Needs a known position and duration with more than DURATION_TO_END left, e.g. duration 60000
     * and position 45000 give 55000 < 60000 (valid), while position 52000 gives 62000 (invalid).
     */
    private boolean isPlayPosValid() {
        return playPos != 0
                && duration != 0
                && duration > 0
                && playPos + DURATION_TO_END < duration;
    }

    private boolean isSourceValid() {
        // The candidate is the entry after srcIdx, so being on the last index or having an empty
        // next string leaves nothing to switch to.
        int index = srcIdx + 1;
        return src != null && index >= 0 && index < src.length && !TextUtils.isEmpty(src[index]);
    }

    public boolean needSwitchResolution(Context context, boolean quickCheck) {
        PlayerLogger.v(TAG, "check need switch resolution!");

        String msg;
        // A full check ignores all statistics and only needs a non-null context with a connection.
        if (!quickCheck) {
            if (context != null && NetUtil.isConnected(context)) {
                return true;
            }

            return false;
        }

        if (!isSourceValid()) {
            msg = "source invalid. index: " + srcIdx + " sources: " + Arrays.toString(src);
        } else if (!isPlayPosValid()) {
            msg = "duration: " + duration + " position: " + playPos;

        } else if (context != null && NetUtil.isConnected(context)) {
            if (!isCacheDecrease()) {
                return false;
            }

            // Throttles switching, since mLastSwitchTick is stamped on each switch result; when it
            // is 0 the interval is huge and this test passes.
            long interval = System.currentTimeMillis() - mLastSwitchTick;
            if (interval > 5000) {
                return true;
            }

            msg = "between last switch: " + interval;
        } else {
            msg = "network not connected!";
        }

        PlayerLogger.d(TAG, msg);
        return false;
    }

    /**
     * Buffering counters, the source list and the last switch time are left untouched.
     */
    public void resetStat() {
        PlayerLogger.d(TAG, "reset stat.");
        lastCacheSize = 0;
        currentCacheSize = 0;
        cacheNotFullCount = 0;
        duration = 0;
        playPos = 0;
    }

    public void stat(int what, int arg1, int arg2, Object obj) {
        PlayerLogger.v(TAG, "stat. what: " + what + " arg1: " + arg1 + " arg2: " + arg2
                + " obj: " + ((obj == null) ? "" : obj));

        switch (what) {
            case STAT_CACHE_SIZE:
                // Keeps the previous sample so the growth between two reports can be judged.
                lastCacheSize = currentCacheSize;
                currentCacheSize = arg1;
                // A cache of 10000 or more ends the run of low samples.
                if (currentCacheSize >= maxCheckCacheSize) {
                    cacheNotFullCount = 0;
                    return;
                }

                // A sample counts as low when it shrank or grew by under 1000, e.g. 4000 then 4500
                // increments the count, 4000 then 5200 does not.
                if (currentCacheSize < lastCacheSize || currentCacheSize - lastCacheSize < 1000) {
                    cacheNotFullCount++;
                }


                PlayerLogger.d(TAG, "max_cache: " + maxCacheSize + " last_cache:" + lastCacheSize
                        + " current_cache: " + currentCacheSize + " count: " + cacheNotFullCount);
                break;

            case STAT_PLAY_POSITION:
                duration = arg1;
                playPos = arg2;
                break;

            case STAT_DATA_SOURCE:
                if (obj != null && obj instanceof String[]) {
                    src = (String[]) obj;
                    srcIdx = arg1;
                }
                break;

            case STAT_PLAYER_SWITCH_RESULT:
                // After a switch the old cache and position figures no longer describe the new
                // stream.
                resetStat();
                mLastSwitchTick = System.currentTimeMillis();
                break;

            case STAT_PLAYER_BUFFERING:
                // arg1 0 marks buffering start and 1 marks its end.
                if (arg1 == 0) {
                    // buffering
                    if (isFirstBuffering) {
                        // Each start re-stamps the tick until the first end event clears
                        // isFirstBuffering.
                        firstBufferingStartTick = System.currentTimeMillis();
                        PlayerLogger.d(TAG, "first buffering tick: " + firstBufferingStartTick);
                    }

                    // The buffering that follows a seek is skipped and not counted.
                    if (isSeek) {
                        isSeek = false;
                        PlayerLogger.d(TAG, "seek effect. filter this buffering.");
                        return;
                    }

                    ++bufferingCount;
                    if (bufferingCount <= 1) {
                        // 第一次缓冲不统计
                        return;
                    }

                    // The second buffering forces a switch only if the first took over 100 ms,
                    // while the third and later ones always do.
                    if (bufferingCount == 2) {
                        if (firstBufferingUseTime > 100) {
                            // 仅当第一次使用时间大于100ms时，才切换
                            cacheNotFullCount = 3;
                        }
                        PlayerLogger.d(TAG, "set cache count max. because first buffering"
                                + " use time: " + firstBufferingUseTime);
                    } else {
                        cacheNotFullCount = 3;
                        PlayerLogger.d(TAG, "set cache count max. because buffering count: "
                                + bufferingCount);
                    }

                } else if (arg1 == 1 && isFirstBuffering) {
                    firstBufferingUseTime = System.currentTimeMillis() - firstBufferingStartTick;
                    isFirstBuffering = false;
                    PlayerLogger.d(TAG, "first buffering use: " + firstBufferingUseTime);
                }
                break;

            case STAT_SET_RESOLUTION_ADAPT:
                // Clearing the tick lifts the 5000 ms throttle for the next quick check.
                mLastSwitchTick = 0;
                break;

            case STAT_SEEK:
                // A seek discards the low-cache run and flags the next buffering to be ignored.
                cacheNotFullCount = 0;
                isSeek = true;
                break;

            default:
                break;
        }
    }

}

/*
 * Decides, one frame per call to limate, whether to drop that frame, aiming at about TARGET_FPS
 * kept frames a second. It has three strategies: keep every frame, drop every second frame, or
 * drop frames that come too soon after the last kept one. Each call also tracks the kept-frame
 * rate and the average gap between calls. After SAMPLE_RANGE one-second samples, autoChange may
 * switch strategy, and setType clears the timing state.
 */
package com.zenvoria.tools;

import com.qihoo.livecloud.settings.GPWebrtcSettings;

public class GPFPSLimiter {

    public static final int NO_DROP = 0;
    public static final int FRAME_DROP = 1;
    public static final int DELAY_DROP = 2;

    private static final int SAMPLE_RANGE = 30;
    private static final int FPS_RANGE = 3;
    private static final int TARGET_FPS = 15;
    /**
     * Integer division gives 1000/15 = 66 ms for TARGET_DELAY. DELAY_RANGE is 1000/12 = 83 minus
     * 66, which is 17 ms.
     */
    private static final int TARGET_DELAY = Math.round(1000 / TARGET_FPS);
    private static final int DELAY_RANGE = Math.round(1000 / (TARGET_FPS - FPS_RANGE)) - TARGET_DELAY;
    private static final boolean AUTO_CHANGE = true;

    private int rfCount, rfIndex, rdCount, rdIndex;
    private int type;
    private long timeHolder, fpsTimeHolder, delayTimeHolder;
    private int nowFpsCount;
    private int fps, delay;
    private boolean drop;

    public GPFPSLimiter() {
        this(GPWebrtcSettings.getInstance().getFpsLimiterType());
    }

    public GPFPSLimiter(int type) {
        setType(type);
    }

    private void clearData() {
        drop = false;
        rfIndex = rfCount = rdIndex = rdCount = 0;
        timeHolder = fpsTimeHolder = delayTimeHolder = -1;
    }

    private void countFps() {
        ++nowFpsCount;
        long now = System.currentTimeMillis();
        if(fpsTimeHolder == -1) fpsTimeHolder = now;
        if(now - fpsTimeHolder >= 1000) {
            saveFps(nowFpsCount);
            fpsTimeHolder = -1;
            nowFpsCount = 0;
        }
    }

    private void countDelay() {
        long lastTime = delayTimeHolder;
        long now = System.currentTimeMillis();
        if(lastTime == -1) {
            delayTimeHolder = now;
            return;
        }
        // The gap between consecutive limate calls is measured whether or not the frame was
        // dropped.
        int costTime = (int) ((now - lastTime));
        saveDelay(costTime);
        delayTimeHolder = now;
    }

    private void saveFps(int newFps) {
        ++rfIndex;
        rfCount += newFps;
        // fps is the mean of up to 30 one-second counts, and the sums restart after the 30th.
        fps = rfCount / rfIndex;
        if(rfIndex >= SAMPLE_RANGE) {
            if(AUTO_CHANGE) autoChange();
            rfIndex = rfCount = 0;
        }
        System.out.println("GPFPSLimiter, now fps = " + newFps + "!");
    }

    private void saveDelay(int newDelay) {
        ++rdIndex;
        rdCount += newDelay;
        delay = rdCount / rdIndex;
        if(rdIndex >= SAMPLE_RANGE) {
            rdIndex = rdCount = 0;
        }
    }

    // Switches the drop strategy according to the averaged fps.
    private void autoChange() {
        switch(type) {
        case NO_DROP:
            // From NO_DROP, an fps of 27 or more moves to halving and 18 to 26 moves to gap-based
            // dropping. The other two strategies step down at an fps of 12 or less.
            if(fps >= 27) setType(FRAME_DROP);
            else if(fps >= TARGET_FPS + FPS_RANGE) setType(DELAY_DROP);
            break;
        case FRAME_DROP:
            if(fps <= TARGET_FPS - FPS_RANGE) setType(DELAY_DROP);
            break;
        case DELAY_DROP:
            if(fps <= TARGET_FPS - FPS_RANGE) setType(NO_DROP);
            break;
        }
    }

    private boolean ndl() {
        return false;
    }

    private boolean fdl() {
        // drop is false after clearData, so the first frame is kept, the second dropped, and so
        // on, which halves the rate.
        drop = !drop;
        return !drop;
    }

    // Drops a frame that arrives too soon after the last kept one.
    private boolean ddl() {
        long now = System.currentTimeMillis();
        long costTime = timeHolder == -1 ? 0 : (now - timeHolder);
        // For example, with 30 fps input the delay is about 33. A frame 33 ms after the kept one
        // gives 33 < 66 and 66 < 83, so it is dropped. The next frame at 66 ms is kept, for about
        // 15 fps.
        if(timeHolder != -1 && costTime < TARGET_DELAY && (costTime + delay) < TARGET_DELAY + DELAY_RANGE) {
            return true;
        }
        timeHolder = now;
        return false;
    }

    public boolean limate() {
        boolean isDrop;
        switch(type) {
        case NO_DROP:
        default:
            isDrop = ndl();
            break;
        case FRAME_DROP:
            isDrop = fdl();
            break;
        case DELAY_DROP:
            isDrop = ddl();
            break;
        }
        // Only kept frames count toward fps.
        if(!isDrop) {
            countFps();
        }
        countDelay();
        return isDrop;
    }

    public void setType(int newType) {
        type = newType;
        clearData();
        System.out.println("GPFPSLimiter, change to " + newType + " type!");
    }
}

/*
 * Stand-in for the native subtitle library (libsubtitle) behind QHVCSubtitleProducer: a Robolectric
 * shadow of its native methods. A created renderer is a handle to the subtitle file it was made
 * for; it draws nothing, so every lookup yields texture 0. live() names the files whose renderers
 * exist.
 */
package com.qihoo.videocloud.subtitle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = QHVCSubtitleProducer.class, isInAndroidSdk = false)
public class ShadowQHVCSubtitleProducer {

    private static final AtomicLong sNextHandle = new AtomicLong(1);
    private static final Map<Long, String> sLive = new ConcurrentHashMap<>();

    public static List<String> live() {
        return new ArrayList<>(sLive.values());
    }

    @Implementation
    protected long create(String path, String fontConfigPath, int width, int height, int maxCacheNum) {
        long handle = sNextHandle.getAndIncrement();
        sLive.put(handle, path);
        return handle;
    }

    @Implementation
    protected int destory(long handle) {
        return sLive.remove(handle) != null ? 0 : -1;
    }

    @Implementation
    protected int getTextureByTime(long handle, long timestamp) {
        return 0;
    }
}

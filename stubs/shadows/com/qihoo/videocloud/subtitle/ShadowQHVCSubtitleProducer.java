/*
 * Stand-in for the native subtitle library (libsubtitle) behind QHVCSubtitleProducer: a Robolectric
 * shadow of its native methods. A created renderer is a handle to the subtitle file it was made
 * for, whose SRT cue times (hh:mm:ss,mmm --> hh:mm:ss,mmm) it reads; an unreadable file creates
 * none. It draws nothing: a lookup inside a cue yields the renderer's handle as its texture, and 0
 * outside. live() names the files whose renderers exist.
 */
package com.qihoo.videocloud.subtitle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(value = QHVCSubtitleProducer.class, isInAndroidSdk = false)
public class ShadowQHVCSubtitleProducer {

    private static final Pattern CUE = Pattern.compile(
            "(\\d+):(\\d\\d):(\\d\\d),(\\d{3}) --> (\\d+):(\\d\\d):(\\d\\d),(\\d{3})");
    private static final AtomicLong sNextHandle = new AtomicLong(1);
    private static final Map<Long, String> sLive = new ConcurrentHashMap<>();
    private static final Map<Long, List<long[]>> sCues = new ConcurrentHashMap<>();

    public static List<String> live() {
        return new ArrayList<>(sLive.values());
    }

    private static long millis(Matcher m, int group) {
        long seconds = (Long.parseLong(m.group(group)) * 60 + Long.parseLong(m.group(group + 1))) * 60
                + Long.parseLong(m.group(group + 2));
        return seconds * 1000 + Long.parseLong(m.group(group + 3));
    }

    @Implementation
    protected long create(String path, String fontConfigPath, int width, int height, int maxCacheNum) {
        List<long[]> cues = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get(path))) {
                Matcher m = CUE.matcher(line);
                if (m.find()) {
                    cues.add(new long[]{millis(m, 1), millis(m, 5)});
                }
            }
        } catch (IOException e) {
            return 0;
        }
        long handle = sNextHandle.getAndIncrement();
        sCues.put(handle, cues);
        sLive.put(handle, path);
        return handle;
    }

    @Implementation
    protected int destory(long handle) {
        sCues.remove(handle);
        return sLive.remove(handle) != null ? 0 : -1;
    }

    @Implementation
    protected int getTextureByTime(long handle, long timestamp) {
        for (long[] cue : sCues.getOrDefault(handle, new ArrayList<>())) {
            if (cue[0] <= timestamp && timestamp <= cue[1]) {
                return (int) handle;
            }
        }
        return 0;
    }
}

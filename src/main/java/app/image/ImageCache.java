/*
 * A singleton two-level bitmap cache: an in-memory LRU sized in kilobytes, plus PNG files whose
 * path is the app cache directory path, then a fixed suffix, then the key. Both put methods skip
 * keys that are already present, so the first bitmap stored under a key stays until it is evicted
 * or deleted.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCache {
    private LruCache<String, Bitmap> memoryCache;

    private ImageCache() {
        if (memoryCache == null) {
            initMemoryCache(computeCacheSize());
        }
    }

    public static ImageCache getInstance() {
        return InstanceHolder.instance;
    }

    public int computeCacheSize() {
        // Heap limit in KB; for example a 256 MB maximum gives 262144 KB and a 32768 KB cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;
        return cacheSize;
    }
    public Bitmap getDiskBitmap(Context context, String key) {
        if (TextUtils.isEmpty(key)) return null;
        String cachePath = context.getCacheDir().getAbsolutePath() + "quc_image";
        String filePath = cachePath + key;
        File file = new File(filePath);
        Bitmap bitmap = file.exists()? BitmapFactory.decodeFile(cachePath + key): null;
        return bitmap;
    }
    public Bitmap getMemoryBitmap(String key) {
        if (TextUtils.isEmpty(key)) return null;
        return memoryCache.get(key);
    }
    public void initMemoryCache(int cacheSize) {
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes entries in KB to match the KB budget from computeCacheSize.
                return value.getByteCount() / 1024;
            }
        };
    }
    public void saveToDisk(Context context, String key, Bitmap bitmap) {
        try {
            // A full decode of any existing file decides whether to write; a failed decode also
            // counts as absent and leads to a rewrite.
            Bitmap diskBitmap = getDiskBitmap(context, key);
            if (diskBitmap == null) {
                String cachePath = context.getCacheDir().getAbsolutePath() + "quc_image";
                File fileCacheDir = new File(cachePath);
                if (!fileCacheDir.exists()) {
                    // mkdir creates only this single level; getCacheDir has already made the cache
                    // directory itself.
                    fileCacheDir.mkdir();
                }
                File file = new File(cachePath + key);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    // Stored as PNG, so transparency (such as circle-cropped corners) is kept on disk;
                    // PNG ignores the quality.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
                    bos.flush();
                } finally {
                    bos.close();
                }
            }
        } catch (IOException e) {
            // Write errors are only logged, and callers get no signal.
            e.printStackTrace();
        }
    }
    public void putMemoryBitmap(String key, Bitmap bitmap) {
        Bitmap targetBitmap = getMemoryBitmap(key);
        if (targetBitmap == null) {
            memoryCache.put(key, bitmap);
        }
    }

    private static final class InstanceHolder {
        /**
         * The holder class creates the instance on the first getInstance call, and JVM class
         * initialisation keeps that thread-safe.
         */
        private static final ImageCache instance = new ImageCache();
    }
}

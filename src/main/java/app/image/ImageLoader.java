/*
 * Loads one image URL into an ImageView, optionally circle-cropped. load checks the shared
 * ImageCache, memory first and then disk, on the calling thread. On a miss, a DownloadTask fetches
 * the bytes in the background and decodes them downsampled toward width and height. It crops them
 * if asked, then on the main thread stores the result in both cache levels, sets it on the view
 * and fires the callback. Each instance is bound to one URL and one view.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import app.util.io.InputStreams;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *通过图片Url获取图片设置给ImageView
 *
 * */

public class ImageLoader {
    private String url;
    private ImageView imageView;
    private ImageCache cache;
    private int width, height;
    private Context context;
    private boolean useCache, circle;
    private LoadCallback callback;
    private int errorResId = -1;

    public ImageLoader(Context context, ImageView imageView, String url, int width, int height, boolean useCache, boolean circle, LoadCallback callback) {
        this.context = context;
        this.imageView = imageView;
        this.url = url;
        this.width = width;
        this.height = height;
        this.useCache = useCache;
        // cache stays null when caching is off, and the helper methods check both the flag and the
        // reference.
        if (useCache) {
            cache = ImageCache.getInstance();
        }
        this.circle = circle;
        this.callback = callback;
    }

    public static class Builder {
        ImageView imageView;
        String url;
        boolean circle;
        boolean useCache;
        int width, height;
        Context context;
        LoadCallback callback;
        public Builder(Context context) {
            this.context = context;
        }
        public Builder setImageView(ImageView imageView){
            this.imageView = imageView;
            return this;
        }
        public Builder setUrl(String url){
            this.url = url;
            return this;
        }
        public Builder setUseCache(boolean useCache){
            this.useCache = useCache;
            return this;
        }
        public ImageLoader build(){
            // Non-positive dimensions become decode targets: 150x150 for circles, otherwise
            // 360x90; they steer sampling, not the display size.
            if (width <= 0) {
                if (circle) {
                    width = 150;
                }
                else {
                    width = 360;
                }
            }
            if (height <= 0) {
                if (circle) {
                    height = 150;
                }
                else {
                    height = 90;
                }
            }
            return new ImageLoader(context, imageView, url, width, height, useCache, circle, callback);
        }

        public Builder setCircle(boolean circle) {
            this.circle = circle;
            return this;
        }
    }
    public interface LoadCallback {
        void onLoaded();
    }
    private void cacheBitmap(Bitmap bitmap) {
        // The stored bitmap is the already-cropped one, which matches the key's circle suffix, so
        // plain and cropped versions stay apart.
        if (useCache && cache != null && bitmap != null) {
            String key = CacheKeyUtils.getCacheKey(url, circle);
            if (!TextUtils.isEmpty(key)) {
                cache.putMemoryBitmap(key, bitmap);
                cache.saveToDisk(context, key, bitmap);
            }
        }
    }
    private Bitmap loadFromCache() {
        Bitmap cachedBitmap = null;
        if (useCache && cache != null) {
            String key = CacheKeyUtils.getCacheKey(url, circle);
            if (!TextUtils.isEmpty(key)) {
                // A disk hit is returned without being put into the memory cache, so later loads
                // keep decoding the file from disk.
                if (cache.getMemoryBitmap(key) == null) {
                    cachedBitmap = cache.getDiskBitmap(context, key);
                }
                else {
                    cachedBitmap = cache.getMemoryBitmap(key);
                }
            }
        }
        return cachedBitmap;
    }
    private void startDownload() {
        new DownloadTask().execute(url);
    }
    public void load() {
        // The cache lookup, including any disk decode, runs synchronously on the caller's thread.
        Bitmap bitmap = loadFromCache();
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (callback != null) {
                callback.onLoaded();
            }
        }
        else {
            startDownload();
        }
    }
    public void showResource(int resId) {
        if (circle) {
            // The resource is decoded at full size before cropping, unlike downloaded images.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            Bitmap newBitmap = new CircleBitmapTransformer().circleCrop(bitmap);
            imageView.setImageBitmap(newBitmap);
            if (callback != null) {
                callback.onLoaded();
            }
        }
        else {
            imageView.setImageResource(resId);
            if (callback != null) {
                callback.onLoaded();
            }
        }
    }

    /**
     * A non-static inner class, so it reads the loader's size, circle flag, callback and view
     * directly.
     */
    class DownloadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            try {
                // params[0] is the loader's url; this local URL shadows the outer field.
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Both timeouts are 10 seconds; when one expires it surfaces as an IOException and
                // the task yields null.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(10000);
                byte[] data = InputStreams.readBytes(new BufferedInputStream(urlConnection.getInputStream()));
                // Downsampled by a power of two chosen from width and height, which limits memory
                // before the crop.
                Bitmap bitmap = SampledBitmapDecoder.decodeSampledBitmap(data, width, height);
                if (circle) {
                    bitmap = new CircleBitmapTransformer().circleCrop(bitmap);
                }
                return bitmap;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    // The connection is released on every path, on success or failure.
                    urlConnection.disconnect();
                }
            }
            // Reached only after one of the caught exceptions.
            return null;
        }
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread, so it can touch the ImageView here.
            if (bitmap != null) {
                cacheBitmap(bitmap);
                imageView.setImageBitmap(bitmap);
                if (callback != null) {
                    callback.onLoaded();
                }
            }
            else {
                if (errorResId <= 0) return;
                showResource(errorResId);
                if (callback != null) {
                    callback.onLoaded();
                }
            }
        }
    }
}

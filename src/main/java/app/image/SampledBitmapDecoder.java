package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class SampledBitmapDecoder {
    /**
     * Returns a power of two, 1 when the image already fits. E.g. 4000x3000 for 360x90: halves
     * 2000x1500, loop stops at 8, giving 500x375, still at least the request on both sides.
     */
    private static int computeInSampleSize(BitmapFactory.Options options, int reqWidth,
                                        int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Sampling only starts once either side exceeds its request; otherwise full size is kept.
        if (reqWidth < width || reqHeight < height) {
            // Calculate ratios of height and width to requested height and width
            final int halfWidth = width / 2;
            final int halfHeight = height / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfWidth / inSampleSize) >= reqWidth
                    && (halfHeight / inSampleSize) >= reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(byte[] data,
                                       int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag set the first decode allocates no pixels and only fills outWidth and
        // outHeight, which the sample size depends on.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Calculate inSampleSize
        options.inSampleSize = computeInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The same options object is reused, so the second decode takes the computed inSampleSize.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}

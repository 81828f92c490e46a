/*
 * Holds one process-wide bitmap cache behind a lazily created singleton. Reads and writes with a
 * null key or bitmap are skipped.
 */
package com.meizu.flyme.activeview.utils;

import android.graphics.Bitmap;

/** The process's image cache, an eighth of the heap unless the host sets one. */
public class ImageCacheUtils {
    private static ImageCacheUtils sInstance;
    /**
     * maxMemory is in bytes and ImageCache sizes entries by byte count, so a 256 MB heap gives a
     * 32 MB cache.
     */
    private ImageCache mImageCache = new ImageCache((int) (Runtime.getRuntime().maxMemory() / 8));

    public static synchronized ImageCacheUtils getInstance() {
        if (sInstance == null) {
            sInstance = new ImageCacheUtils();
        }
        return sInstance;
    }

    public Bitmap getBitmapFromImageCache(String key) {
        return key == null ? null : mImageCache.get(key);
    }

    public void putBitmapToImageCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            mImageCache.put(key, bitmap);
        }
    }

    public void setImageCache(ImageCache imageCache) {
        if (imageCache != null) {
            // Replaces the cache outright, and bitmaps in the old cache are not carried over; a
            // null argument keeps the current cache.
            mImageCache = imageCache;
        }
    }

    public void clearCache() {
        mImageCache.evictAll();
    }
}

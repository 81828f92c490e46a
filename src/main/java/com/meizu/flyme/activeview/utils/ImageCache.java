package com.meizu.flyme.activeview.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Bitmaps by path or URL, bounded by their size in bytes; a host may hand in its own. */
public class ImageCache extends LruCache<String, Bitmap> {

    public ImageCache(int maxBytes) {
        super(maxBytes);
    }

    /**
     * Counts each entry by its pixel bytes, so maxBytes caps memory rather than the number of
     * bitmaps.
     */
    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}

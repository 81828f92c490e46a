/*
 * Keeps area icons in memory by area id behind one eagerly created shared instance, holding each
 * bitmap only through a soft reference so the garbage collector may reclaim it.
 */
package com.alnovia.roamingpay.area;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AreaIconCache {
    private static final AreaIconCache instance = new AreaIconCache();

    private HashMap<Long, SoftReference<Bitmap>> bitmaps =
            new HashMap<Long, SoftReference<Bitmap>>();

    public static AreaIconCache getInstance() {
        return instance;
    }

    public void putIcon(long areaId, Bitmap icon) {
        if (icon != null) {
            bitmaps.put(areaId, new SoftReference<Bitmap>(icon));
        }
    }

    public Bitmap getIcon(long areaId) {
        SoftReference<Bitmap> bitmapRef = bitmaps.get(areaId);
        // Null both for an id never stored and for one whose bitmap has been reclaimed.
        return bitmapRef != null ? bitmapRef.get() : null;
    }
}

package com.meizu.hybrid.util;

import android.content.Context;

import java.io.File;

/**
 * Deletes the images the file chooser copied into the cache.
 */
public class CacheCleaner {

    public static void clearCache(Context context) {
        if (context == null) {
            return;
        }
        // listFiles gives null when the folder is missing; failed deletes are ignored.
        File[] files = ImageFileUtils.getCacheDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}

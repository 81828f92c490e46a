package com.meizu.flyme.activeview.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Remembers which directory each package was extracted to (shared preferences keyed by the
 * package's URL or path), and clears cache folders that have not been touched for a time.
 */
public class CacheUtils {
    private static final String PREFS_NAME = "activeview_caches";
    private static CacheUtils sInstance;
    private final SharedPreferences mPreferences;

    private CacheUtils(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized CacheUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CacheUtils(context);
        }
        return sInstance;
    }

    public String getSharePreferenceValue(String key) {
        // A null key reads as no value.
        return key == null ? null : mPreferences.getString(key, null);
    }

    public void saveToSharedPreferences(String key, String value) {
        // apply writes to disk in the background; the new value can be read back at once.
        mPreferences.edit().putString(key, value).apply();
    }

    public void removeSharedPreference(String key) {
        mPreferences.edit().remove(key).apply();
    }

    /** Deletes the entries of the folder last changed more than hours ago. */
    public void clearCacheFolder(String folder, int hours) {
        // A missing or unlistable folder leaves nothing to do.
        File[] children = folder == null ? null : new File(folder).listFiles();
        if (children == null) {
            return;
        }
        // hours is multiplied as a long, so large values do not overflow: 48 hours is 172,800,000
        // ms. 0 clears every entry older than now.
        long limit = System.currentTimeMillis() - hours * 3600000L;
        for (File child : children) {
            // Only direct children are checked, by their own modification time.
            if (child.lastModified() < limit) {
                FileUtil.deleteDirectory(child.getAbsolutePath());
            }
        }
    }
}

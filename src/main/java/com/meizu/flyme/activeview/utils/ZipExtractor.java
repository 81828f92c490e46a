package com.meizu.flyme.activeview.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.meizu.flyme.activeview.listener.OnZipExtractListener;
import com.meizu.flyme.activeview.task.ZipExtractTask;

public class ZipExtractor {

    /**
     * Extracts a package from the app's assets; with overwrite an earlier extraction of it is
     * deleted first. Returns the running ZipExtractTask.
     */
    public static AsyncTask extractAssetsFileAsync(Context context, String assetsFileName, boolean overwrite,
                                                   OnZipExtractListener listener) {
        // The true flag marks the name as an asset. The overwrite choice is passed through
        // unchanged.
        ZipExtractTask task = new ZipExtractTask(context, assetsFileName, true, overwrite, listener);
        // Already started when returned, so the caller can cancel it but not configure it.
        task.execute();
        return task;
    }

    /** Extracts a package file, replacing an earlier extraction of it. */
    public static AsyncTask extractFileAsync(String filePath, Context context, OnZipExtractListener listener) {
        // Always overwrites, unlike the assets variant.
        ZipExtractTask task = new ZipExtractTask(context, filePath, false, true, listener);
        task.execute();
        return task;
    }
}

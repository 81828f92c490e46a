package com.meizu.flyme.activeview.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.meizu.flyme.activeview.listener.OnDownloadListener;
import com.meizu.flyme.activeview.task.DownloadTask;

import java.io.File;

public class FileDownloader {
    private static final String DOWNLOAD_DIR = "download";

    /**
     * Starts downloading the URL into the caches folder (one file per URL, so a complete earlier
     * download is kept) and returns the running DownloadTask.
     */
    public static AsyncTask downloadFileAsync(String url, Context context, OnDownloadListener listener) {
        File dir = new File(FileUtil.getActiveViewCachesDir(context), DOWNLOAD_DIR);
        dir.mkdirs();
        // The name is the URL's hash in hex plus the URL's extension, so ".../pack.zip" gives the
        // hash and ".zip". A dot before the last slash adds no extension.
        String name = Integer.toHexString(url.hashCode());
        int dot = url.lastIndexOf('.');
        if (dot > url.lastIndexOf('/')) {
            name += url.substring(dot);
        }
        DownloadTask task = new DownloadTask(url, new File(dir, name).getAbsolutePath(), listener);
        // execute uses AsyncTask's default serial executor, so this download queues behind other
        // tasks run the same way.
        task.execute();
        return task;
    }
}

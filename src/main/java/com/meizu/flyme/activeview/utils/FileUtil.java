/*
 * Gives the engine's cache folders under the app's cache directory, creating them when needed, and
 * deletes single files or whole folder trees. copyStream copies a stream in fixed blocks and
 * reports the running byte count to a download progress listener.
 */
package com.meizu.flyme.activeview.utils;

import android.content.Context;

import com.meizu.flyme.activeview.task.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    private static final String CACHES_DIR = "activeview";
    private static final String VOLLEY_DIR = "activeview_images";

    /** Where packages are downloaded and extracted. */
    public static String getActiveViewCachesDir(Context context) {
        return ensureDir(new File(context.getCacheDir(), CACHES_DIR));
    }

    /** Where images fetched by UpdaterUtils are kept. */
    public static String getVollyCacheDir(Context context) {
        return ensureDir(new File(context.getCacheDir(), VOLLEY_DIR));
    }

    private static String ensureDir(File dir) {
        // The path is returned even when mkdirs fails, so a caller may get a folder that does not
        // exist.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static boolean deleteDirectory(String path) {
        if (path == null) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles is null for a plain file or an unreadable folder; in that case only the entry
        // itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete fails on a folder that is not empty. Their
                // results are ignored, so the return value is that of the top entry only.
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        // Returns false for null, a missing file, or a folder that still has entries.
        return path != null && new File(path).delete();
    }

    /** Copies in to out, telling the listener the bytes copied so far after each block. */
    public static void copyStream(InputStream in, OutputStream out,
                                  DownloadTask.DownloadProgressListener listener) throws IOException {
        byte[] buffer = new byte[8192];
        long copied = 0;
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
            copied += count;
            if (listener != null) {
                // Reports the total so far, not the block size: blocks of 8192 and then 100 bytes
                // give 8192, then 8292.
                listener.onProgress(copied);
            }
        }
        // Both streams are left open for the caller to close.
        out.flush();
    }
}

/*
 * Handles the files behind a page's image chooser: naming new files, turning a picked Uri into a
 * file path, copying that file into a private cache subfolder, and collecting the Uris an activity
 * result returns. The path from getPath is what saveImage copies, and the folder it copies into is
 * the one CacheCleaner empties.
 */
package com.meizu.hybrid.util;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files of the page's file chooser: camera shots go to IMAGE_DIR, the chosen image is copied into
 * the app's cache (getCacheDir) before it is handed to the page.
 */
public class ImageFileUtils {
    private static final String TAG = "ImageFileUtils";

    /**
     * Computed once, when the class loads, from the external storage root.
     */
    public static final String IMAGE_DIR = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Hybrid";
    static final String CACHE_DIR = "hybrid_images";

    /**
     * The timestamp has second resolution, so two calls within the same second give the same
     * prefix.
     */
    public static String createFilePrefix() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * Dots in the package name become underscores, then the epoch millis are appended: package
     * "a.b" gives "a_b_" followed by the millis.
     */
    public static String createFileName(Context context) {
        return context.getPackageName().replace('.', '_') + "_" + System.currentTimeMillis();
    }

    static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), CACHE_DIR);
    }

    /**
     * A file Uri gives its path directly; other Uris query the media DATA column, and no row, a
     * failed query or a missing column all give null. The cursor is closed on every path.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.w(TAG, "no path for " + uri);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Copies the image at path into the cache under name; null when it can't.
     */
    public static Uri saveImage(Context context, String path, String name) {
        // Rejects an empty path and anything that is not an existing regular file, such as a
        // folder.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        File dir = getCacheDir(context);
        // mkdirs runs only when the folder is absent, and if it fails the method returns null.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // An existing file with the same name is overwritten.
        File target = new File(dir, name);
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8 KB chunks until the stream ends; try-with-resources closes both streams
            // even when a read or write throws.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            // The Uri points to the cached copy, not to the source file.
            return Uri.fromFile(target);
        } catch (IOException e) {
            Log.w(TAG, "save image failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Several picks arrive in ClipData, which wins over getData; a single pick comes as getData,
     * and neither gives null. data itself must be non-null.
     */
    public static Uri[] getUris(Context context, Intent data) {
        ClipData clipData = data.getClipData();
        if (clipData != null && clipData.getItemCount() > 0) {
            Uri[] uris = new Uri[clipData.getItemCount()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = clipData.getItemAt(i).getUri();
            }
            return uris;
        }
        return data.getData() != null ? new Uri[] {data.getData()} : null;
    }
}

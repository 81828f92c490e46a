/*
 * Downloads images and text over HTTP, decodes images from content URIs, writes bitmaps to cache
 * files, resolves content URIs to file paths, and offers small formatting helpers. Both network
 * loaders pass the same gates before any request: return null when the screen is not interactive
 * or permissions are unconfirmed, and the text loader also requires the soft SIM network to be
 * ready. Each then sends a GET with a 5-second connect timeout and reports non-200 responses or
 * exceptions to UsageLog. The two static warning flags are the only shared state and are
 * process-wide.
 */
package com.alnovia.roamingpay.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alnovia.roamingpay.account.FlymeEnvironment;

import com.alnovia.roamingpay.usage.UsageLog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class MediaUtils {

    /**
     * Set after the first permission refusal for any type other than 1; it is never reset, so
     * later refusals for those types are not logged.
     */
    private static boolean permissionWarned = false;
    /**
     * Same as permissionWarned, but for type 1 only.
     */
    private static boolean permissionWarnedAlt = false;

    /**
     * Type 0 selects the shared default warning flag.
     */
    public static Bitmap loadBitmap(String filePath) throws IOException {
        return loadBitmapForType(filePath, 0);
    }

    /**
     * Returns null for a null path, screen off, unconfirmed permissions, a non-200 status, or any
     * exception while fetching or decoding. Only an IOException from closing the stream in finally
     * can escape.
     */
    public static Bitmap loadBitmapForType(String filePath, int type) throws IOException {
        if (filePath == null) {
            return null;
        }

        if (!RoamingPayUtils.isScreenInteractive()) {
            LogUtils.info("Utils", "getBitmap(), isScreenOff skip!!!");
            return null;
        }

        if (!RoamingPayUtils.isPermissionsConfirmed(FlymeEnvironment.getAppContext())) {
            // The flag is read before it is set, so each flag logs once. Types 0, 2 and any value
            // other than 1 share permissionWarned.
            boolean warned = (type == 1) ? permissionWarnedAlt : permissionWarned;
            if (!warned) {
                LogUtils.debug("Utils", "getBitmap, isUsePermissionsConfirmed false, type=" + type + " for " + filePath);
            }
            if (type == 1) {
                permissionWarnedAlt = true;
            } else {
                permissionWarned = true;
            }
            return null;
        }

        Bitmap bitmap = null;
        InputStream inStream = null;
        URL url = null;
        HttpURLConnection conn = null;
        try {
            // A malformed URL throws here while url is still null, so the catch logs locally but
            // sends nothing to UsageLog.
            url = new URL(filePath); // 创建URL实例
            conn = (HttpURLConnection) url.openConnection(); // 建立连接
            // Only the connect timeout is set; no read timeout is configured here.
            conn.setConnectTimeout(5000); // 连接超时
            conn.setRequestMethod("GET");
            // Only exactly 200 counts. Any other status, including other 2xx codes, is reported
            // with its code and the method returns null.
            if (conn.getResponseCode() == 200) {
                inStream = conn.getInputStream();
                // decodeStream yields null for data it cannot decode; that null is returned
                // without any failure report.
                bitmap = BitmapFactory.decodeStream(inStream); // 从流里解码位图
            } else {
                if (url != null) {
                    UsageLog.logAccessServerFailed(url.toString(), conn.getResponseCode());
                }
            }
        } catch ( Exception e) {
            if (url != null) {
                UsageLog.logAccessServerFailed(url.toString(), e.getMessage());
            }
            LogUtils.debug("Utils", "getBitmap, exception: " + e.getMessage());
        } finally {
            if (inStream != null) {
                inStream.close();
            }

            if (conn != null) {
                conn.disconnect();
            }
        }

        return bitmap;
    }

    /**
     * Unlike loadBitmapForType, this also needs the soft SIM network and logs nothing on a
     * permission refusal. Once the gates pass, it returns "" on a non-200 status or an exception
     * before reading, and returns the lines read so far if reading fails midway.
     */
    public static String readTextFile(String filePath) {
        if (filePath == null) {
            return null;
        }

        if (!RoamingPayUtils.isScreenInteractive()) {
            LogUtils.info("Utils", "getTextFile(), isScreenOff skip!!!");
            return null;
        }
        if (!RoamingPayUtils.isSoftSimNetworkReady()) {
            LogUtils.debug("Utils", "getTextFile(), net disconnected!!!");
            return null;
        }

        if (!RoamingPayUtils.isPermissionsConfirmed(FlymeEnvironment.getAppContext())) {
            return null;
        }

        InputStream is = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        StringBuilder textBuilder = new StringBuilder();

        URL url = null;
        HttpURLConnection conn = null;
        try {
            url = new URL(filePath); // 创建URL实例
            conn = (HttpURLConnection) url.openConnection(); // 建立连接
            conn.setConnectTimeout(5000); // 连接超时
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
                inputStreamReader = new InputStreamReader(is);
                reader = new BufferedReader(inputStreamReader);
                String line = null;
                // readLine drops line terminators, so each line is rejoined with "\n". For
                // example, "a\r\nb" becomes "a\nb\n": CRLF turns into LF and non-empty output
                // always ends with a newline.
                while ((line = reader.readLine()) != null) {
                    textBuilder.append(line);
                    textBuilder.append("\n");
                }
                // Closing the reader chain here; the finally block closes the raw stream again,
                // which also covers the exception path.
                closeQuietly(reader);
                closeQuietly(inputStreamReader);
            } else {
                if (url != null) {
                    UsageLog.logAccessServerFailed(url.toString(), conn.getResponseCode());
                }
            }
        } catch (Exception e) {
            if (url != null) {
                UsageLog.logAccessServerFailed(url.toString(), e.getMessage());
            }
            LogUtils.debug("Utils", "getTextFile, exception: " + e.getMessage());
        } finally {
            closeQuietly(is);

            if (conn != null) {
                conn.disconnect();
            }
        }

        return textBuilder.toString();
    }

    /**
     * Any IOException from close is printed and swallowed, so callers can use this inside finally
     * blocks.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null icon deletes any existing cache file, so no stale image remains. Otherwise the bitmap
     * is written at quality 100. Open failures are logged and the write is skipped, and the
     * boolean result of compress is ignored.
     */
    public static void cacheIcon(String cachePath, Bitmap icon, Bitmap.CompressFormat format) {
        File file = new File(cachePath);
        if (icon == null) {
            LogUtils.debug("Utils", "cacheIcon() icon is null");
            if (file.exists()) {
                file.delete();
            }
            return;
        }

        FileOutputStream fos = null;
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            LogUtils.warn("Utils", "cacheIcon() Exception" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            LogUtils.warn("Utils", "cacheIcon() Exception" + e.getMessage());
            e.printStackTrace();
        }

        // fos is null only when the parent directory, the file, or the stream could not be
        // created. In that case nothing is written, though an empty file may already exist.
        if (fos != null) {
            icon.compress(format, 100, fos);
        }
        if (fos != null) {
            try {
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Non-positive values return the raw number, so 0 gives "0" and -5 gives "-5". Positive values
     * use the deprecated Date.toLocaleString, which formats with the default locale and time zone.
     */
    public static String formatTime(long timeMillis) {
        if (timeMillis <= 0L) {
            return String.valueOf(timeMillis);
        } else {
            return new Date(timeMillis).toLocaleString();
        }
    }

    /**
     * Whitespace-only strings count as non-empty.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Rejects null, Uri.EMPTY, and URIs with an empty encoded path. Decoding is tried up to three
     * times, each on a freshly opened stream, because a failed decode has already consumed the
     * previous one. An exception stops further attempts and the method returns null.
     */
    public static Bitmap loadBitmapFromUri(Context context, Uri photoUri) {
        if (photoUri == null || Uri.EMPTY.equals(photoUri) || TextUtils.isEmpty(photoUri.getEncodedPath())) {
            LogUtils.info("Utils", "getBitmap() break, invalid uri: " + photoUri);
            return null;
        }
        InputStream inputStream = null;
        InputStream inputStream2 = null;
        InputStream inputStream3 = null;

        Bitmap bitmap = null;
        try {
            // A missing or unreadable URI throws here, typically FileNotFoundException; the catch
            // logs it and no retry follows.
            inputStream = context.getContentResolver().openInputStream(photoUri);
            bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap == null) {
                LogUtils.warn("Utils", "getBitmap() decode bitmap get NULL, retry");
                inputStream2 = context.getContentResolver().openInputStream(photoUri);
                bitmap = BitmapFactory.decodeStream(inputStream2);

                if (bitmap == null) {
                    LogUtils.warn("Utils", "getBitmap() decode bitmap get NULL, retry2");
                    inputStream3 = context.getContentResolver().openInputStream(photoUri);
                    bitmap = BitmapFactory.decodeStream(inputStream3);
                }
            }
        } catch (Exception e) {
            LogUtils.warn("Utils", "getBitmap excp1: " + e.getMessage());
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not leave the
            // later ones open.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.warn("Utils", "getBitmap excp: " + e.getMessage());
                }
            }
            if (inputStream2 != null) {
                try {
                    inputStream2.close();
                } catch (IOException e) {
                    LogUtils.warn("Utils", "getBitmap excp2: " + e.getMessage());
                }
            }
            if (inputStream3 != null) {
                try {
                    inputStream3.close();
                } catch (IOException e) {
                    LogUtils.warn("Utils", "getBitmap excp3: " + e.getMessage());
                }
            }
        }

        return bitmap;
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.toString().startsWith("file")) {
            return uri.getEncodedPath();
        }

        Cursor cursor = null;
        Uri photoUri = uri;
        String[] keys = {MediaStore.Images.Media.DATA};

        if (DocumentsContract.isDocumentUri(context, uri)) {
            try {
                String id = DocumentsContract.getDocumentId(uri);
                // The document id is split on ":" and its second part is used as the image row id.
                // For example, "image:42" maps to EXTERNAL_CONTENT_URI with 42 appended.
                String[] ids = id.split(":");
                // A missing second part or a non-numeric value throws, and the catch returns null.
                long mediaId = Long.parseLong(ids[1]);
                photoUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId);
            } catch (Exception e) {
                LogUtils.debug("Utils", "photoUriToFilePath() exception: " + e.getMessage());
                return null;
            }
        }

        try {
            // Exceptions from the query are not caught here and propagate to the caller; the
            // cursor is still closed in finally. Only the first row is read.
            cursor = context.getContentResolver().query(photoUri, keys, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                return path;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }
}

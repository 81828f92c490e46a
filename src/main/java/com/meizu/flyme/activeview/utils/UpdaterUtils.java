/*
 * Loads images by URL for ImageViews through a shared instance. Each loadImage call starts its own
 * AsyncTask. The background step opens a URL connection, decodes the image and optionally scales
 * it. The main-thread step stores the result in ImageCacheUtils under the URL, shows it and
 * reports to the listener. A failure reports onLoadError with code 0 and a message.
 */
package com.meizu.flyme.activeview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches single images (http, https or file URLs) off the main thread into an ImageView, keeping
 * them in the image cache by URL.
 */
public class UpdaterUtils {
    private static final String LOG_TAG = "activeview.UpdaterUtils";
    /**
     * Created lazily under the class lock in getInstance and kept for the life of the process.
     */
    private static UpdaterUtils sInstance;

    public interface OnLoadListener {
        /** responseCode 1 means the bitmap was loaded and shown. */
        void onLoadFinished(int responseCode, Bitmap bitmap);

        /**
         * Called with responseCode 0; error may describe a non-image response or an exception.
         */
        void onLoadError(int responseCode, String error);
    }

    private UpdaterUtils() {
    }

    public static synchronized UpdaterUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpdaterUtils();
        }
        return sInstance;
    }

    /** width and height of 0 decode the image at its own size. */
    public void loadImage(final ImageView imageView, final String url, final int width, final int height,
                          final OnLoadListener listener) {
        new AsyncTask<Void, Void, Bitmap>() {
            private String mError;

            @Override
            protected Bitmap doInBackground(Void... voids) {
                try {
                    URLConnection connection = new URL(url).openConnection();
                    // 20000 ms each for connecting and for reading, so a stalled server fails
                    // after about 20 s per phase.
                    connection.setConnectTimeout(20000);
                    connection.setReadTimeout(20000);
                    InputStream in = connection.getInputStream();
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap != null && width > 0 && height > 0) {
                            // Scales only when both sizes are positive. For example, 100 by 0
                            // keeps the image at its own size. Scaling to the given size doesn't
                            // keep the aspect ratio.
                            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        }
                        if (bitmap == null) {
                            mError = "not an image: " + url;
                        }
                        return bitmap;
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    mError = "load image error: " + e.getMessage();
                    LogUtil.e(LOG_TAG, mError);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null) {
                    if (listener != null) {
                        listener.onLoadError(0, mError);
                    }
                    return;
                }
                // The cached bitmap is the scaled one whenever a size was given, keyed by the URL
                // string.
                ImageCacheUtils.getInstance().putBitmapToImageCache(url, bitmap);
                // A null ImageView is allowed; the bitmap is still cached and reported.
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
                if (listener != null) {
                    listener.onLoadFinished(1, bitmap);
                }
            }
        }.execute();
    }
}

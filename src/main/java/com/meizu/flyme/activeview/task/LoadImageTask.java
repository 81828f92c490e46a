package com.meizu.flyme.activeview.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.meizu.flyme.activeview.listener.OnAsyncTaskListener;
import com.meizu.flyme.activeview.utils.ImageCacheUtils;
import com.meizu.flyme.activeview.utils.LogUtil;

/**
 * Decodes an image file of a package off the main thread, sampled down to about the size it is
 * shown at (-1 keeps its own size), through the image cache. The listener is called once, with
 * the bitmap, or with null when decoding failed or the task was cancelled.
 */
public class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
    private static final String LOG_TAG = "activeview.LoadImageTask";
    private final String mImagePath;
    private final float mWidth;
    private final float mHeight;
    private OnAsyncTaskListener mListener;

    public LoadImageTask(String imagePath, OnAsyncTaskListener listener, float width, float height) {
        mImagePath = imagePath;
        mListener = listener;
        mWidth = width;
        mHeight = height;
    }

    public String getImagePath() {
        return mImagePath;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // The key holds the requested size cut to int, so one file shown at two sizes is cached
        // twice. Examples: "a.png@200x100", or "a.png@-1x-1" at its own size.
        String key = mImagePath + "@" + (int) mWidth + "x" + (int) mHeight;
        Bitmap bitmap = ImageCacheUtils.getInstance().getBitmapFromImageCache(key);
        if (bitmap != null) {
            return bitmap;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions, without decoding any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mImagePath, options);
        int sampleSize = 1;
        if (mWidth > 0 && mHeight > 0) {
            // Doubles the sample size while half the image still covers the target in both
            // directions, so the result is never smaller than asked. Example: 1000x800 into
            // 200x150 gives 4 (250x200), since 8 would give 125x100.
            while (options.outWidth / (sampleSize * 2) >= mWidth && options.outHeight / (sampleSize * 2) >= mHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(mImagePath, options);
        if (bitmap == null) {
            LogUtil.e(LOG_TAG, "can't decode " + mImagePath);
        }
        ImageCacheUtils.getInstance().putBitmapToImageCache(key, bitmap);
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        notifyListener(bitmap);
    }

    @Override
    protected void onCancelled(Bitmap bitmap) {
        // A bitmap decoded after a cancel is not passed on; the listener gets null.
        notifyListener(null);
    }

    private void notifyListener(Bitmap bitmap) {
        if (mListener != null) {
            // The listener is cleared before the call, so it fires once whether onPostExecute or
            // onCancelled comes first.
            OnAsyncTaskListener listener = mListener;
            mListener = null;
            listener.onLoadFinished(this, bitmap);
        }
    }
}

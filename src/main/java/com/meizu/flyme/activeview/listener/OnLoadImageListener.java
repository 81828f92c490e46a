/*
 * Callback that receives an integer code and a Bitmap after loading.
 */
package com.meizu.flyme.activeview.listener;

import android.graphics.Bitmap;

public interface OnLoadImageListener {
    void onLoadFinished(int code, Bitmap bitmap);
}

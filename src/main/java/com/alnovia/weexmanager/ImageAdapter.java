/*
 * Loads images for Weex views. setImage tags the view with the URL, then okhttp fetches the image
 * off the main thread and decodes it into a bitmap. The bitmap is set on the main thread only if
 * the view's tag still equals that URL. An empty or malformed URL clears the image at once. A
 * failed fetch, an unsuccessful response or undecodable bytes leave the view as it was.
 */
package com.alnovia.weexmanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Weex's image loader: fetches the picture over okhttp and sets it on the view, unless the view
 * has been given another URL meanwhile.
 */
public class ImageAdapter implements IWXImgLoaderAdapter {

    @Override
    public void setImage(final String url, final ImageView view, WXImageQuality quality, WXImageStrategy strategy) {
        if (view == null) {
            return;
        }
        // Tagging comes first, even for an empty URL, so that any earlier fetch still running for
        // this view finds a different tag and is dropped.
        view.setTag(url);
        if (TextUtils.isEmpty(url)) {
            view.setImageDrawable(null);
            return;
        }
        Request request;
        try {
            // okhttp's builder throws IllegalArgumentException for a malformed URL or a scheme
            // other than http or https.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            view.setImageDrawable(null);
            return;
        }
        JsPageCache.client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Bitmap bitmap;
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    byte[] data = response.body().bytes();
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } finally {
                    // Closing in finally releases the connection on the early return too.
                    response.close();
                }
                if (bitmap == null) {
                    return;
                }
                // The callback runs on an okhttp thread, so the view is only touched through post.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.equals(url, (String) view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}

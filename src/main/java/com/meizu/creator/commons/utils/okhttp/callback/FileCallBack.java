/*
 * Streams a download to a file on OkHttp's thread and posts progress to the main thread as it
 * goes. The File it returns becomes the onResponse result through RequestCall.
 */
package com.meizu.creator.commons.utils.okhttp.callback;

import com.meizu.creator.commons.utils.Utils;
import com.meizu.creator.commons.utils.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * Saves the response body as destFileDir/destFileName, telling how much of it came.
 */
public abstract class FileCallBack extends Callback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        // contentLength is -1 when the server gives no length; progress then stays at 0.
        final long total = response.body().contentLength();
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        InputStream in = response.body().byteStream();
        // An existing file of that name is overwritten.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long sum = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                sum += n;
                // For a 20000-byte body read in 8192-byte chunks, progress goes 0.4096, 0.8192,
                // 1.0.
                final float progress = total > 0 ? sum * 1f / total : 0;
                OkHttpUtils.getInstance().runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        onProgressUpdate(progress, total, id);
                    }
                });
            }
            out.flush();
            return file;
        } finally {
            // Both streams close whether the copy ends normally or throws; a throw reaches
            // RequestCall, which reports onError.
            Utils.closeQuietly(in);
            Utils.closeQuietly(out);
        }
    }
}

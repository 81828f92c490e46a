package com.alnovia.weexmanager;

import android.content.Context;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps the downloaded Weex pages on disk, one file per page URL, so a page renders again without
 * the network. A file stays until JsPageManager announces a new version of its page.
 */
public class JsPageCache {
    /**
     * One client serves pages and images, so they share its connection pool. The limits are 15 s
     * to connect and 15 s for each read.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * The client that fetches pages, shared with the Weex http adapter.
     */
    static OkHttpClient client() {
        return client;
    }

    /**
     * Only script pages are kept; data requests always go to the server.
     */
    static boolean isPage(String url) {
        return url != null && url.endsWith(".js");
    }

    private static File fileFor(Context context, String url) {
        File dir = new File(context.getCacheDir(), "wxjs");
        // The file name is the URL's hash in hex, then "_", then its length. For example, a URL
        // with hashCode 255 and length 40 gives "ff_40", and a hashCode of -1 gives "ffffffff_40".
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    /**
     * The stored page, or null when the page is not in the cache.
     */
    static byte[] read(Context context, String url) {
        if (context == null || !isPage(url)) {
            return null;
        }
        File file = fileFor(context, url);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            // read may return fewer bytes than asked, so this loops until the whole file is in.
            // Hitting end of stream early counts as a miss.
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    return null;
                }
                n += r;
            }
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    static void store(Context context, String url, byte[] data) {
        // An empty body is not stored, so it can't later be served as the page.
        if (context == null || !isPage(url) || data == null || data.length == 0) {
            return;
        }
        File file = fileFor(context, url);
        // The wxjs directory is created on the first store. If that fails, opening the file throws
        // and nothing is kept.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            // A partial file would read back as a complete page, so it is removed on a write
            // error.
            file.delete();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Downloads the page into the cache unless it is there already. Blocks; call it off the main
     * thread. Returns whether the page is in the cache afterwards.
     */
    static boolean fetch(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url) || !isPage(url)) {
            return false;
        }
        if (fileFor(context, url).isFile()) {
            return true;
        }
        Response response = null;
        try {
            response = client.newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            store(context, url, response.body().bytes());
            // Checked again because store reports nothing and deletes the file when writing fails.
            return fileFor(context, url).isFile();
        } catch (IOException | IllegalArgumentException e) {
            return false;
        } finally {
            closeQuietly(response);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * A new version of the page was announced: the stored copy is dropped, so the next load
     * fetches it again.
     */
    public static void onPageUpdated(String url, Context context) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Deleting a file that isn't there does nothing. The next fetch or request downloads the
        // page again.
        fileFor(context, url).delete();
    }
}

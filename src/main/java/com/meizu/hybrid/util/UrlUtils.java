/*
 * Checks URLs by their scheme prefix and builds a page name from the host and path.
 */
package com.meizu.hybrid.util;

import android.net.Uri;
import android.text.TextUtils;

public class UrlUtils {
    public static boolean isNetworkUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"));
    }

    public static boolean isLocalUrl(String url) {
        return !TextUtils.isEmpty(url) ? url.startsWith("file") : false;
    }

    public static String getPageName(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }

        Uri uri = Uri.parse(url);
        return uri.getHost() + uri.getPath();
    }
}

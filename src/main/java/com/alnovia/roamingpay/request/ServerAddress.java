package com.alnovia.roamingpay.request;

/**
 * The one setting that points the app's server hosts at another base, for a machine that can't
 * reach them: the system property {@code roamingpay.server} (e.g. "http://127.0.0.1:8080"). The
 * scheme and host of a URL are replaced by it and the path kept; unset, URLs stay as given.
 */
public class ServerAddress {
    public static final String PROPERTY = "roamingpay.server";

    public static String resolve(String url) {
        String base = System.getProperty(PROPERTY);
        // A null URL, or one without "://", is returned unchanged.
        int scheme = url == null ? -1 : url.indexOf("://");
        if (base == null || base.length() == 0 || scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        return path < 0 ? base : base + url.substring(path);
    }
}

package com.meizu.hybrid.method;

/**
 * A false answer leaves the url to the web view's own loading.
 */
public interface UrlHandler {
    /**
     * Returns true when the url was handled and the web view must not load it.
     */
    boolean handleUrl(String url);
}

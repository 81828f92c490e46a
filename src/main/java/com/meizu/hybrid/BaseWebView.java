/*
 * Sets up a WebView for hybrid pages in its constructor and forwards each change in scroll
 * position to one optional listener.
 */
package com.meizu.hybrid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The web view of a hybrid page: scripts and DOM storage on, scrolls reported to a callback.
 */
public class BaseWebView extends WebView {

    public interface OnScrollChangedCallback {
        void onScrollChanged(int l, int t);
    }

    private OnScrollChangedCallback onScrollChangedCallback;

    public BaseWebView(Context context) {
        // Passes null attributes to the two-argument constructor, so both constructors apply the
        // same settings.
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        // These are enabled at construction, before any page loads, so the first page can already
        // run scripts, use DOM storage and open file URLs.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        onScrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The WebView's own handling runs first. The callback gets only the new offsets, and
        // setting it to null stops the reports.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedCallback != null) {
            onScrollChangedCallback.onScrollChanged(l, t);
        }
    }
}

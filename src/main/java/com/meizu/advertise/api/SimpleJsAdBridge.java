/*
 * Connects a JsAdBridge to an Android WebView. Page JavaScript sees this object under the name
 * mzAd, and its three annotated methods pass calls straight to the JsAdBridge superclass. The
 * superclass loads URLs through WebViewUrlLoader, which loads them in the same WebView.
 */
package com.meizu.advertise.api;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class SimpleJsAdBridge extends JsAdBridge {

    /**
     * Lets the superclass load URLs in the same WebView without holding the WebView type itself.
     */
    private static class WebViewUrlLoader implements WebViewLoader {
        private WebView webView;

        WebViewUrlLoader(WebView webView) {
            this.webView = webView;
        }

        @Override
        public void loadUrl(String url) {
            webView.loadUrl(url);
        }
    }

    private WebView mWebView;

    public SimpleJsAdBridge(Context context, WebView webView) {
        super(context, new WebViewUrlLoader(webView));
        // Only methods annotated @JavascriptInterface are reachable from page scripts, which is
        // why each override repeats the annotation.
        webView.addJavascriptInterface(this, "mzAd");
        mWebView = webView;
    }

    @Override
    @JavascriptInterface
    public void call(String callbackName, String methodName, String args) {
        super.call(callbackName, methodName, args);
    }

    @Override
    @JavascriptInterface
    public void mzAdCallback(String args, String callbackName) {
        super.mzAdCallback(args, callbackName);
    }

    @Override
    @JavascriptInterface
    public void mzAdCall(String methodName, String callId) {
        super.mzAdCall(methodName, callId);
    }

    @Override
    public void release() {
        super.release();
        // Removes the mzAd binding so page scripts can no longer reach this bridge. mWebView is
        // null afterwards, so a repeated release throws NullPointerException.
        mWebView.removeJavascriptInterface("mzAd");
        mWebView = null;
    }
}

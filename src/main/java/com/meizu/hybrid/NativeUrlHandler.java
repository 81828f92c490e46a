/*
 * Turns a url into an activity start: intent: urls are parsed into the intent they carry, any
 * other url becomes an ACTION_VIEW intent on it, and the answer says whether an activity took it.
 */
package com.meizu.hybrid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.meizu.hybrid.method.UrlHandler;

import java.net.URISyntaxException;

/**
 * Hands urls that are not web pages (tel:, sms:, mailto:, intent: and app schemes) to the
 * activity that handles them.
 */
public class NativeUrlHandler implements UrlHandler {
    private static final String TAG = "NativeUrlHandler";

    private final Activity activity;
    private final WebView webView;

    public NativeUrlHandler(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public boolean handleUrl(String url) {
        if (activity == null || url == null) {
            return false;
        }
        Intent intent;
        try {
            // Only this branch can throw URISyntaxException; Uri.parse does not check syntax.
            if (url.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Clearing component and selector leaves the target to intent resolution among
                // browsable activities rather than to a class named in the url.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
        } catch (URISyntaxException e) {
            Log.w(TAG, "bad url " + url);
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + url);
            return false;
        }
    }
}

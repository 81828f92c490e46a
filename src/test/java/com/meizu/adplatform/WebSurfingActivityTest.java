package com.meizu.adplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meizu.adplatform.api.activity.VideoWebActivity;
import com.meizu.adplatform.api.activity.WebSurfingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ad landing activity as the ad plugin starts it; the plugin itself is absent here. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebSurfingActivityTest {

    /**
     * Searches depth-first and returns the first WebView in child order, or null if there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void landingChannelShowsTheUrlAndClosesWithoutPlugin() {
        // A landing channel with a URL must load it. Without the plugin, the activity finishes
        // itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebSurfingActivity.class)
                .putExtra("channel", "zk")
                .putExtra("appId", "app")
                .putExtra("url", "https://ad.example/landing.html");
        WebSurfingActivity activity = Robolectric.buildActivity(WebSurfingActivity.class, intent).create().get();
        WebView webView = findWebView(activity.getWindow().getDecorView());
        // The URL the page loaded must be exactly the one the intent gave.
        assertEquals("https://ad.example/landing.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoPageOpensWithItsPlayerAndPageAndItsBackButtonClosesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoWebActivity.class)
                .putExtra("appId", "app");
        VideoWebActivity activity = Robolectric.buildActivity(VideoWebActivity.class, intent).setup().get();
        assertNotNull(activity.findViewById(com.meizu.advertise.R.id.exo_video_view));
        assertNotNull(findWebView(activity.getWindow().getDecorView()));
        // Clicking the back button must finish the activity.
        activity.findViewById(com.meizu.advertise.R.id.backIv).performClick();
        assertTrue(activity.isFinishing());
    }
}

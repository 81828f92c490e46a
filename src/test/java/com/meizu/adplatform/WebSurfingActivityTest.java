/*
 * Starts the ad landing activity under Robolectric with a channel, an app id and a URL in its
 * intent, then checks it from outside. The checks are the URL its WebView loaded, that the
 * activity is finishing, that its reload receiver is registered non-exported, and how the
 * certificate-error dialog answers the SSL handler. findWebView walks the decor view tree to reach
 * the WebView, because the tests hold no reference to it. The video activity is built on its own
 * and checked for its player view, its WebView and its back button.
 */
package com.meizu.adplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.meizu.adplatform.api.activity.VideoWebActivity;
import com.meizu.adplatform.api.activity.WebSurfingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** The ad landing activity as the ad plugin starts it; the plugin itself is absent here. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebSurfingActivityTest {

    /**
     * Depth-first search: returns the view itself if it is a WebView, otherwise the first WebView
     * found among a ViewGroup's children in index order, or null when there is none anywhere
     * below.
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

    /**
     * Only create() runs, not start or resume, so the callers see the state right after onCreate.
     */
    private static WebSurfingActivity startLanding() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebSurfingActivity.class)
                .putExtra("channel", "zk")
                .putExtra("appId", "app")
                .putExtra("url", "https://ad.example/landing.html");
        return Robolectric.buildActivity(WebSurfingActivity.class, intent).create().get();
    }

    @Test
    public void landingChannelShowsTheUrlAndClosesWithoutPlugin() {
        WebSurfingActivity activity = startLanding();
        WebView webView = findWebView(activity.getWindow().getDecorView());
        assertEquals("https://ad.example/landing.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void landingPageTakesReloadsFromThisAppAlone() {
        startLanding();
        // Scans every receiver registered on the application; the first whose filter has the
        // reload action decides the test, and reaching the end of the loop fails it.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction("landingpage_reloadwebview")) {
                // Masking with the flag tests that bit alone, so other flags in the registration
                // do not change the result.
                assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
                return;
            }
        }
        throw new AssertionError("no reload receiver");
    }

    @Test
    public void landingPageStopsAPageWhoseCertificateFails() {
        WebView webView = findWebView(startLanding().getWindow().getDecorView());
        // A one-element array lets the anonymous handler record which method ran, since the locals
        // it captures must be effectively final.
        final String[] answer = {null};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        };
        // Calls the client's SSL callback directly with an untrusted-certificate error and no
        // certificate; the client then shows a dialog instead of answering the handler at once.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://ad.example/landing.html"));
        // Clicking the dialog's positive button must lead to cancel, not proceed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper, so an answer deferred by the click reaches the
        // handler before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", answer[0]);
    }

    @Test
    public void videoPageOpensWithItsPlayerAndPageAndItsBackButtonClosesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoWebActivity.class)
                .putExtra("appId", "app");
        // setup() runs create, start and resume, unlike startLanding, so the layout and its click
        // listeners are in place.
        VideoWebActivity activity = Robolectric.buildActivity(VideoWebActivity.class, intent).setup().get();
        assertNotNull(activity.findViewById(com.meizu.advertise.R.id.exo_video_view));
        assertNotNull(findWebView(activity.getWindow().getDecorView()));
        activity.findViewById(com.meizu.advertise.R.id.backIv).performClick();
        assertTrue(activity.isFinishing());
    }
}

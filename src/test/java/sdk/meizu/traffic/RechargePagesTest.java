package sdk.meizu.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meizu.hybrid.method.JsToAndroidBridge;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdk.meizu.traffic.ui.SingleSellerActivity;

/** The recharge pages as the app opens them (RoamingPayUtils calls c.a with one a_2 page). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RechargePagesTest {

    static WebView findWebView(View view) {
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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private Intent open(a_2 page) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        c.a(host, new a_2[] {page});
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void dataPageOpensInSingleSellerActivityAndLoads() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = open(a_2.a(app, "store", ""));
        assertEquals(SingleSellerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(a_2.URL_BUY_DATA + "?channel=store", intent.getStringExtra("url"));

        SingleSellerActivity activity = Robolectric.buildActivity(SingleSellerActivity.class, intent).setup().get();
        idle();
        WebView webView = findWebView(activity.getWindow().getDecorView());
        assertNotNull(webView);
        assertEquals(a_2.URL_BUY_DATA + "?channel=store", shadowOf(webView).getLastLoadedUrl());
        assertEquals("流量充值", activity.getActionBar().getTitle().toString());
    }

    @Test
    public void pageScriptReachesTheNativeInterface() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = open(a_2.b(app, "store", ""));
        intent.putExtra("url", "traffic/index.html");
        SingleSellerActivity activity = Robolectric.buildActivity(SingleSellerActivity.class, intent).setup().get();
        idle();
        WebView webView = findWebView(activity.getWindow().getDecorView());
        assertEquals("file:///android_asset/traffic/index.html", shadowOf(webView).getLastLoadedUrl());
        JsToAndroidBridge androidJs = (JsToAndroidBridge) shadowOf(webView).getJavascriptInterface("androidJs");

        androidJs.invoke("toast", "{\"toastString\":\"hello\"}");
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        androidJs.invoke("setTitle", "{\"title\":\"Recharge\"}");
        idle();
        assertEquals("Recharge", activity.getTitle().toString());

        androidJs.invoke("showLoadingDialog", "{\"mes\":\"wait\"}");
        idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        androidJs.invoke("hideLoadingDialog", "{}");
        idle();
        assertFalse(loading.isShowing());

        androidJs.invoke("isNetworkAvailable", "{\"callback\":\"onNetwork\"}");
        idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("window[\"onNetwork\"](\"true\")"));

        androidJs.invoke("startPage", "{\"url\":\"traffic/next.html\",\"start_type\":\"1\",\"display\":{\"title\":\"Next\"}}");
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleSellerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("traffic/next.html", next.getStringExtra("url"));

        androidJs.invoke("finishPage", "{\"url\":\"traffic/index.html\"}");
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageOpenedInPlaceClosesBackToThePageBelow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = open(a_2.a(app, "store", ""));
        intent.putExtra("url", "traffic/index.html");
        SingleSellerActivity activity = Robolectric.buildActivity(SingleSellerActivity.class, intent).setup().get();
        idle();
        WebView first = findWebView(activity.getWindow().getDecorView());
        ((JsToAndroidBridge) shadowOf(first).getJavascriptInterface("androidJs"))
                .invoke("startPage", "{\"url\":\"traffic/next.html\",\"start_type\":\"0\"}");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        WebView second = findWebView(activity.getSupportFragmentManager().findFragmentByTag("hybrid_page_1").getView());
        assertEquals("file:///android_asset/traffic/next.html", shadowOf(second).getLastLoadedUrl());

        ((JsToAndroidBridge) shadowOf(second).getJavascriptInterface("androidJs"))
                .invoke("finishPage", "{\"url\":\"traffic/next.html\"}");
        idle();
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(second).wasDestroyCalled());
        assertFalse(shadowOf(first).wasDestroyCalled());
        assertTrue(first.isShown());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

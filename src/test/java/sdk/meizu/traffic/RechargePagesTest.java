/*
 * Opens the recharge pages end to end under Robolectric. A Weex module call starts
 * SingleSellerActivity on pages served by a local stub server, and page script calls reach native
 * code through the androidJs interface. A page opened in place inside the same activity closes
 * back to the page below it. findWebView and idle are package-level helpers that
 * HybridPageNetworkTest uses too; idle advances the main looper by 200 ms so posted work runs
 * before each check.
 */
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alnovia.roamingpay.CoreTestEnv;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.request.ServerAddress;
import com.alnovia.stubserver.StoreServer;
import com.alnovia.weexmanager.WXModuleInterface;
import com.meizu.creator.commons.SDKEngine;
import com.meizu.hybrid.method.JsToAndroidBridge;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.WXBridgeManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdk.meizu.traffic.ui.SingleSellerActivity;

/**
 * The recharge pages as the app opens them: a Weex page's ex-interface call, RoamingPayUtils, then
 * c.a with one a_2 page.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargePagesTest {

    /**
     * Searches depth-first and returns the first WebView in child order, or null.
     */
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
        // Launches from a plain host activity and returns the intent c.a started, without running
        // that activity.
        c.a(host, new a_2[] {page});
        return shadowOf(host).getNextStartedActivity();
    }

    /** What the page's script gets back from a module call, by callback id. */
    private final Map<String, Object> callbacks = new HashMap<>();

    /** The page's script calls ex-interface's invoke: startRechargePage. */
    private Intent openFromWeex(String page) throws Exception {
        // Environment setup and module registration come before the call, which names the module
        // exactly as it is registered here.
        FlymeEnvironment.getInstance().init(RuntimeEnvironment.getApplication(), false);
        SDKEngine.registerModule("ex-interface", WXModuleInterface.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance instance = new WXSDKInstance(host);
        // Replies the module sends back to script land in the callbacks map, keyed by callback id.
        instance.setJSReceiver(CoreTestEnv.callbacksInto(callbacks));
        JSONObject args = new JSONObject();
        args.put("method", "startRechargePage");
        args.put("page", page);
        args.put("channel", "store");
        JSONArray arguments = new JSONArray();
        arguments.add(args);
        // The second argument is the callback id, here the page name, which is why the reply is
        // looked up under page.
        arguments.add(page);
        WXBridgeManager.getInstance().callModuleMethod(instance.getInstanceId(), "ex-interface", "invoke", arguments);
        // A success value of 1 confirms the module accepted the call before the started intent is
        // read.
        assertEquals(1, ((JSONObject) callbacks.get(page)).getIntValue("success"));
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void weexCallOpensTheServedRechargePages() throws Exception {
        StoreServer server = StoreServer.start();
        // The server address is overridden through this system property so the pages point at the
        // stub server. The finally block clears it and stops the server so later tests see
        // neither.
        System.setProperty(ServerAddress.PROPERTY, server.baseUrl());
        try {
            // Each row holds a page name, its served path and the expected action bar title.
            String[][] pages = {{"flow", "/recharge/data.html", "流量充值"}, {"tel", "/recharge/tel.html", "话费充值"}};
            for (String[] page : pages) {
                Intent intent = openFromWeex(page[0]);
                String url = server.baseUrl() + page[1] + "?channel=store";
                assertEquals(SingleSellerActivity.class.getName(), intent.getComponent().getClassName());
                assertEquals(url, intent.getStringExtra("url"));

                SingleSellerActivity activity = Robolectric.buildActivity(SingleSellerActivity.class, intent).setup().get();
                idle();
                assertEquals(url, shadowOf(findWebView(activity.getWindow().getDecorView())).getLastLoadedUrl());
                assertEquals(page[2], activity.getSupportActionBar().getTitle().toString());
                // A real GET to the same URL returning 200 shows that the stub server serves the
                // path the page was opened on.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                assertEquals(200, connection.getResponseCode());
                connection.disconnect();
            }
        } finally {
            System.clearProperty(ServerAddress.PROPERTY);
            server.stop();
        }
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
        // Page script calls native methods as invoke(method, JSON arguments). Each call is
        // followed by idle so any work it posts to the main thread runs before the check.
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

        // The answer goes back by evaluating the named callback on window, with "true" passed as a
        // string.
        androidJs.invoke("isNetworkAvailable", "{\"callback\":\"onNetwork\"}");
        idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("window[\"onNetwork\"](\"true\")"));

        // start_type 1 opens the next page as a new SingleSellerActivity carrying its url.
        androidJs.invoke("startPage", "{\"url\":\"traffic/next.html\",\"start_type\":\"1\",\"display\":{\"title\":\"Next\"}}");
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleSellerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("traffic/next.html", next.getStringExtra("url"));

        // Finishing the page the activity was opened on finishes the activity.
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
        // start_type 0 starts no activity. Instead, the next page is added as fragment
        // hybrid_page_1 with its own web view.
        assertNull(shadowOf(activity).getNextStartedActivity());
        WebView second = findWebView(activity.getSupportFragmentManager().findFragmentByTag("hybrid_page_1").getView());
        assertEquals("file:///android_asset/traffic/next.html", shadowOf(second).getLastLoadedUrl());

        ((JsToAndroidBridge) shadowOf(second).getJavascriptInterface("androidJs"))
                .invoke("finishPage", "{\"url\":\"traffic/next.html\"}");
        idle();
        // Finishing the in-place page destroys only its web view. The activity stays open and the
        // first page is shown again.
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(second).wasDestroyCalled());
        assertFalse(shadowOf(first).wasDestroyCalled());
        assertTrue(first.isShown());

        // With only the first page left, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

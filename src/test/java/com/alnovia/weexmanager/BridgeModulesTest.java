/*
 * Drives the app's bridge modules through the Weex bridge manager the way a page script would. It
 * then checks their effects in secure and global settings, shared preferences, the page-path table
 * and the latest toast. Setup registers both modules under the names the tests call and points the
 * instance's JS receiver at a map. Each callback id passed as a call's last argument can then be
 * looked up there afterwards. Tests that read settings poll for them before asserting.
 */
package com.alnovia.weexmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alnovia.roamingpay.CoreTestEnv;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.meizu.creator.commons.SDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.WXBridgeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's bridge modules called the way a page's script calls them: by name through the bridge,
 * with JSON arguments, callbacks coming back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeModulesTest {
    private WXSDKInstance instance;
    /**
     * Callback results keyed by callback id, filled by the receiver set in setUp and read by the
     * tests after their calls.
     */
    private final Map<String, Object> callbacks = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FlymeEnvironment.getInstance().init(app, false);
        // These names must match the module names that call and callModule pass to the bridge
        // manager.
        SDKEngine.registerModule("ex-interface", WXModuleInterface.class);
        SDKEngine.registerModule("ex-toast", ToastModule.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        instance = new WXSDKInstance(activity);
        instance.setJSReceiver(CoreTestEnv.callbacksInto(callbacks));
    }

    private Object call(String method, Object... args) {
        return callModule("ex-interface", method, args);
    }

    private Object callModule(String module, String method, Object... args) {
        // Arguments keep the order given, so in the invoke tests the trailing string is the id
        // under which the callback result lands in the map.
        JSONArray arguments = new JSONArray();
        for (Object arg : args) {
            arguments.add(arg);
        }
        return WXBridgeManager.getInstance().callModuleMethod(instance.getInstanceId(), module, method, arguments);
    }

    private static JSONObject args(String... keyValues) {
        JSONObject map = new JSONObject();
        // Read as key then value pairs; callers must pass an even count, otherwise the last key
        // reads past the end of the array and throws.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Settings are written on a thread of their own; waits until the value is there.
     */
    private static String awaitSecure(String key) {
        Context app = RuntimeEnvironment.getApplication();
        // Polls at most 100 times with 20 ms sleeps, about two seconds, then returns whatever is
        // there, possibly null, for the assertion to report.
        for (int i = 0; i < 100 && Settings.Secure.getString(app.getContentResolver(), key) == null; i++) {
            sleep();
        }
        return Settings.Secure.getString(app.getContentResolver(), key);
    }

    private static void awaitGlobal(String key) {
        Context app = RuntimeEnvironment.getApplication();
        // Same bound as the secure wait; it returns nothing because the test reads the value back
        // through the module instead.
        for (int i = 0; i < 100 && Settings.Global.getString(app.getContentResolver(), key) == null; i++) {
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Interruption becomes an unchecked failure, so the wait helpers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void productNamesGoWhereTheScreensReadTheirLabels() {
        call("setProductNames", "国内卡", "漫游卡");

        assertEquals("国内卡", awaitSecure("label_softsim_home"));
        assertEquals("漫游卡", awaitSecure("label_softsim_roaming"));
    }

    @Test
    public void valuesSetByThePageAreReadBackFromPrefsAndSettings() {
        // Callback id 1 gets the setValue result; id 2 reads the same preference back and is
        // expected to carry 3.
        call("invoke", args("method", "setValue", "prefsName", "page", "key", "seen", "value", "3"), "1");
        call("invoke", args("method", "getValue", "prefsName", "page", "key", "seen"), "2");
        call("invoke", args("method", "setValue", "to", "settings", "key", "rp_page_flag", "value", "on"), "3");
        // The global setting must be present before it is read back through the module, or the
        // getValue answer could lack it.
        awaitGlobal("rp_page_flag");
        call("invoke", args("method", "getValue", "from", "settings", "key", "rp_page_flag"), "4");
        // An unknown method name still answers its callback, with success 0.
        call("invoke", args("method", "noSuchMethod"), "5");

        assertEquals(1, ((JSONObject) callbacks.get("1")).getIntValue("success"));
        assertEquals("3", ((JSONObject) callbacks.get("2")).getString("value"));
        assertEquals("on", ((JSONObject) callbacks.get("4")).getString("value"));
        assertEquals(0, ((JSONObject) callbacks.get("5")).getIntValue("success"));
    }

    @Test
    public void aNewPagePathIsStoredAndUsedForThePage() {
        // Page index 3, the script file name and 5; the stored entry is expected to start with
        // index 3 and then 5, each followed by the separator.
        call("setJsPath", 3, "homesoftsim2.creator.js", 5);

        assertEquals(JsPageManager.baseUrl + "/homesoftsim2.creator.js", JsPageManager.getPagePath(3));
        Context app = FlymeEnvironment.getAppContext();
        String stored = app.getSharedPreferences("wxjs", Context.MODE_PRIVATE).getString("JsPage@3", "");
        // Only that prefix is asserted; whatever follows it in the stored entry is not checked.
        assertTrue(stored, stored.startsWith("3@__5@__"));
    }

    @Test
    public void aFailureToastShowsThePagesTextWithTheFailureIcon() {
        callModule("ex-toast", "showFailToast", "支付失败");

        Toast toast = ShadowToast.getLatestToast();
        // The toast's view is expected to be a ViewGroup whose first child is the text view,
        // carrying the icon as its left compound drawable.
        TextView text = (TextView) ((ViewGroup) toast.getView()).getChildAt(0);
        assertEquals("支付失败", text.getText().toString());
        assertNotNull(text.getCompoundDrawables()[0]);
    }
}

/*
 * Checks how the bridge a page calls as androidJs.invoke(method, json) reaches the handlers on the
 * native interface. Each test sets anonymous handlers that copy their arguments into the received
 * array. It then calls invoke with named arguments as a JSON object or positional ones as a JSON
 * array, and asserts on the string returned or on what was captured.
 */
package com.meizu.hybrid.method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meizu.hybrid.JsCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** How a page's androidJs.invoke(method, json) reaches the native interface. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsToAndroidBridgeTest {

    private BaseNativeInterface nativeInterface;
    private JsToAndroidBridge androidJs;
    /**
     * Two slots written by handlers and read by assertions; a second call in the same test
     * overwrites both.
     */
    private final Object[] received = new Object[2];

    @Before
    public void setUp() {
        nativeInterface = new BaseNativeInterface();
        // The bridge is taken before any handler is set, yet reaches handlers set later, so it
        // looks them up on the interface at call time.
        androidJs = nativeInterface.getJsToAndroidBridge();
        nativeInterface.setAppInfoHandler(new BaseNativeInterface.AppInfoHandler() {
            @Override
            public void getAppInfo2(String packageName, JsCallback jsCallback) {
            }

            @Override
            public String getAppInfoSync(String packageName) {
                // The prefix shows which argument arrived, e.g. "a.b" comes back as "info:a.b".
                return "info:" + packageName;
            }
        });
    }

    @Test
    public void syncResultsComeBackByNameOrPosition() {
        assertEquals("info:a.b", androidJs.invoke("getAppInfoSync", "{\"packageName\":\"a.b\"}"));
        // A JSON array passes arguments by position, so "c.d" fills the single packageName
        // parameter.
        assertEquals("info:c.d", androidJs.invoke("getAppInfoSync", "[\"c.d\"]"));
        // toast yields no string, so invoke returns null.
        assertNull(androidJs.invoke("toast", "{\"toastString\":\"x\"}"));
    }

    @Test
    public void argumentsTakeTheParameterTypes() {
        nativeInterface.setThemeHandler(new BaseNativeInterface.ThemeHandler() {
            @Override
            public void setToolbarBackgroundColor(int color) {
            }

            @Override
            public void setDarkStatusBarIcon(boolean isDark) {
            }

            @Override
            public void setTitleColor(int color) {
            }

            @Override
            public void setNavigationBar(int color, boolean isDark) {
                received[0] = color;
                received[1] = isDark;
            }

            @Override
            public void checkNavigationBar(JsCallback jsCallback) {
            }
        });
        // color is sent as the string "255" and must arrive as the int 255, while isDark is
        // already a JSON boolean.
        androidJs.invoke("setNavigationBar", "{\"color\":\"255\",\"isDark\":true}");
        // This call reaches the handler through the main looper, so the values are only captured
        // after this idle.
        ShadowLooper.idleMainLooper();
        assertEquals(255, received[0]);
        assertEquals(true, received[1]);

        nativeInterface.setEventHandler(new BaseNativeInterface.EventHandler2() {
            @Override
            public void usageEvent(String eventName, JSONObject eventData) {
                received[0] = eventName;
                received[1] = eventData;
            }

            @Override
            public void onEvent(String pageName, String eventName) {
            }

            @Override
            public void onEventWithProperty(String pageName, String eventName, JSONObject eventData) {
            }
        });
        // eventData is a string holding JSON and must reach the handler as a JSONObject; with no
        // idle after it, usageEvent has to run during invoke itself.
        androidJs.invoke("usageEvent", "{\"eventName\":\"buy\",\"eventData\":\"{\\\"suite\\\":7}\"}");
        assertEquals("buy", received[0]);
        assertEquals(7, ((JSONObject) received[1]).optInt("suite"));
    }

    @Test
    public void callbackIdNamesThePageFunction() {
        nativeInterface.setNetworkHandler(new BaseNativeInterface.NetworkHandler() {
            @Override
            public void showNoNetworkDialog() {
            }

            @Override
            public void settingNetwork() {
            }

            @Override
            public void isNetworkAvailable(JsCallback jsCallback) {
                received[0] = jsCallback.addStringParam("true").toScript();
            }

            @Override
            public void showNetworkError() {
            }

            @Override
            public void showNoNetwork() {
            }
        });
        // The callback value names the page function that the JsCallback script calls, here
        // window["onNet"]("true").
        androidJs.invoke("isNetworkAvailable", "{\"callback\":\"onNet\"}");
        ShadowLooper.idleMainLooper();
        assertTrue((String) received[0], ((String) received[0]).contains("window[\"onNet\"](\"true\")"));
    }

    @Test
    public void onlyNativeMethodsAnswerAndBadJsonIsDropped() {
        // reset is refused like an unknown name, and the next call shows the bridge still answers
        // afterwards.
        assertNull(androidJs.invoke("reset", "{}"));
        assertEquals("info:a", androidJs.invoke("getAppInfoSync", "{\"packageName\":\"a\"}"));
        assertNull(androidJs.invoke("noSuchMethod", "{}"));
        // Truncated JSON gives null rather than an exception.
        assertNull(androidJs.invoke("getAppInfoSync", "{packageName:"));
    }
}

package com.alnovia.roamingpay.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.area.Continent;
import com.alnovia.roamingpay.area.ContinentsList;
import com.alnovia.roamingpay.area.RoamingArea;
import com.alnovia.roamingpay.request.ServerAddress;
import com.alnovia.roamingpay.ui.RootActivity;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.stubpay.StubPayService;
import com.alnovia.stubserver.StoreServer;
import com.alnovia.weexmanager.JsPageManager;
import com.alnovia.weexmanager.WXModuleInterface;
import com.meizu.creator.commons.SDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.WXBridgeManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The store's jobs end to end: the app's own classes and the module calls a Weex page makes,
 * against the store server's stand-in on this machine, signed in and with the user's consent.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    private static StoreServer server;
    private Context app;
    private Activity activity;
    private WXSDKInstance page;
    private final Map<String, Object> callbacks = new HashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StoreServer.start();
        System.setProperty(ServerAddress.PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(ServerAddress.PROPERTY);
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 1);
        FlymeEnvironment.getInstance().init(RuntimeEnvironment.getApplication(), false);
        app = FlymeEnvironment.getAppContext();
        RoamingPayUtils.setPermissionsConfirmed(app, true);
        AccountManager accounts = AccountManager.get(app);
        if (accounts.getAccountsByType("com.meizu.account").length == 0) {
            shadowOf(accounts).addAccount(new Account("traveller", "com.meizu.account"));
        }
        StubPayService.reset();
        shadowOf((android.app.Application) app).setComponentNameAndServiceForBindServiceForIntent(
                StubPayService.intent(), StubPayService.COMPONENT,
                Robolectric.setupService(StubPayService.class).onBind(StubPayService.intent()));
        SDKEngine.registerModule("ex-interface", WXModuleInterface.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new WXSDKInstance(activity);
        page.setJSReceiver(new WXSDKInstance.JSReceiver() {
            @Override
            public void onCallback(String callbackId, Object data, boolean keepAlive) {
                callbacks.put(callbackId, data);
            }

            @Override
            public void onEvent(String ref, String type, Map<String, Object> data) {
            }

            @Override
            public void onGlobalEvent(String eventName, Map<String, Object> params) {
            }
        });
    }

    /** What the page's script does: a call of the app's bridge module by name, JSON arguments. */
    private Object call(String method, Object... args) {
        JSONArray arguments = new JSONArray();
        for (Object arg : args) {
            arguments.add(arg);
        }
        return WXBridgeManager.getInstance().callModuleMethod(page.getInstanceId(), "ex-interface", method, arguments);
    }

    /** Runs the main looper while the app's requests go to the server, until done or 10 s pass. */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    @Test
    public void browseDestinations() throws Exception {
        final ContinentsList continents = ContinentsList.getInstance();
        continents.refresh(null);
        await(() -> continents.isLoaded() && !continents.isEmpty());

        assertEquals(3, continents.getCount());
        Continent asia = continents.getContinents().get(0);
        assertEquals(3, asia.getAreaCount());
        RoamingArea japan = continents.findArea(2);
        assertNotNull(japan);
        assertEquals("Japan", japan.name);
        assertNull(continents.findArea(999));
        assertEquals(1, ((Number) call("checkRegionSupport")).intValue() & 1);

        // A destination's suites: the store's link opens the suites page for the region.
        Intent next = shadowOf(open(RootActivity.buildSuitesIntent().putExtra("roaming_type", 0)
                .putExtra("region_id", "2"))).getNextStartedActivity();
        JSONObject launch = JSON.parseObject(next.getStringExtra("extra_launcher_app_data"));
        assertEquals(JsPageManager.getPagePath(2), launch.getString("url"));
        assertEquals("2", launch.getString("params"));
        assertEquals("Japan", launch.getJSONObject("theme").getJSONObject("actionBar").getString("text"));
        // An unknown region stays on the store.
        RootActivity store = open(RootActivity.buildSuitesIntent().putExtra("roaming_type", 0)
                .putExtra("region_id", "999"));
        assertFalse(store.isFinishing());
        assertNull(shadowOf(store).getNextStartedActivity());
    }

    private RootActivity open(Intent intent) {
        return Robolectric.buildActivity(RootActivity.class, intent).setup().get();
    }
}

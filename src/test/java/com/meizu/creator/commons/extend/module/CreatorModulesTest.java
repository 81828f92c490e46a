/*
 * Initializes the SDK engine and builds one SDKInstance page over a plain activity, then drives
 * each registered module by name through WXBridgeManager.callModuleMethod, the way page script
 * does. Modules answer in two ways. Some calls return a value directly. Others deliver it to the
 * page's JSReceiver, which stores callback data by id and appends global event names and their
 * data to two parallel lists. Tests pass a callback id as the last string argument and read the
 * answer back by that id. Platform services the modules touch, such as telephony, connectivity,
 * the package manager and notifications, are arranged through Robolectric shadows before the call.
 */
package com.meizu.creator.commons.extend.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meizu.creator.commons.SDKEngine;
import com.meizu.creator.commons.extend.module.navigator.NavigatorActivity;
import com.meizu.creator.commons.extend.module.navigator.SDKInstance;
import com.meizu.creator.commons.extend.module.navigator.laucher.LauncherWelComeActivity;
import com.meizu.creator.commons.extend.module.navigator.receiver.PendingIntentReceiver;
import com.meizu.creator.commons.utils.BitmapUtil;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.WXBridgeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The creator modules' jobs, called the way a page's script calls them: by the names SDKEngine
 * registers, through the Weex bridge, on a page of an activity.
 */
@RunWith(RobolectricTestRunner.class)
public class CreatorModulesTest {
    private Application app;
    private Activity activity;
    private SDKInstance page;
    /**
     * Callback payloads keyed by the id the test passed; a later callback with the same id
     * replaces the earlier payload.
     */
    private final Map<String, Object> callbacks = new HashMap<>();
    /**
     * Global event names in arrival order, paired by index with globalEventData.
     */
    private final List<String> globalEvents = new ArrayList<>();
    private final List<Object> globalEventData = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The engine is initialized before the page is built, so the module names SDKEngine
        // registers are known to the bridge when call() looks them up.
        SDKEngine.initialize(app, new InitConfig.Builder().build());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new SDKInstance(activity);
        // This receiver routes the page's callbacks and global events into the test's map and
        // lists instead of a script runtime.
        page.setJSReceiver(new WXSDKInstance.JSReceiver() {
            @Override
            public void onCallback(String callbackId, Object data, boolean keepAlive) {
                // keepAlive is ignored, and only the latest data for each id is kept.
                callbacks.put(callbackId, data);
            }

            @Override
            public void onEvent(String ref, String type, Map<String, Object> data) {
            }

            @Override
            public void onGlobalEvent(String eventName, Map<String, Object> params) {
                globalEvents.add(eventName);
                // Converting the params with JSON.toJSON lets tests read nested fields such as
                // data.net_type as JSONObjects.
                globalEventData.add(JSON.toJSON(params));
            }
        });
    }

    /**
     * The varargs become a JSONArray in their given order, so each argument lines up by position
     * with the module method's parameters.
     */
    private Object call(String module, String method, Object... args) {
        return WXBridgeManager.getInstance().callModuleMethod(page.getInstanceId(), module, method,
                (JSONArray) JSON.toJSON(args));
    }

    /**
     * Casts to JSONObject, so it suits only callbacks whose payload is an object; a plain string
     * payload is read from the map directly.
     */
    private JSONObject callback(String id) {
        return (JSONObject) callbacks.get(id);
    }

    @Test
    public void storageKeepsAnItemForTheNextRead() {
        // The trailing "set" is the callback id the result arrives under.
        call(SDKEngine.MODULE_STORAGE, "setItem", "lastSuite", "asia-7d", "set");
        assertEquals("success", callback("set").getString("result"));

        call(SDKEngine.MODULE_STORAGE, "getItem", "lastSuite", "get");
        assertEquals("asia-7d", callback("get").getString("data"));

        // A key that was never stored gives result "failed" rather than empty data.
        call(SDKEngine.MODULE_STORAGE, "getItem", "never-set", "missing");
        assertEquals("failed", callback("missing").getString("result"));
    }

    @Test
    public void deviceModuleDescribesTheDeviceAndScreen() {
        JSONObject device = (JSONObject) call(SDKEngine.MODULE_DEVICE, "getDeviceInfo");
        assertEquals("Android", device.getString("osType"));
        // osVersionCode must equal the SDK level Robolectric runs under.
        assertEquals(android.os.Build.VERSION.SDK_INT, device.getIntValue("osVersionCode"));

        JSONObject screen = (JSONObject) call(SDKEngine.MODULE_DEVICE, "getScreenInfo");
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, screen.getIntValue("width"));
        assertEquals(app.getPackageName(), call(SDKEngine.MODULE_DEVICE, "getPackageName"));
    }

    @Test
    public void deviceModuleDescribesTheDeviceWithoutThePhoneStatePermission() {
        // With the phone-state permission denied, getDeviceInfo must still return its basic
        // fields.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setReadPhoneStatePermission(false);

        JSONObject device = (JSONObject) call(SDKEngine.MODULE_DEVICE, "getDeviceInfo");
        assertEquals("Android", device.getString("osType"));
    }

    @Test
    public void netModuleReportsTheNetworkAndItsChanges() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network; the module reports it as net_type 1.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        call(SDKEngine.MODULE_NET, "getNetType", "type");
        // The result word as the module spells it.
        assertEquals("sucess", callback("type").getString("result"));
        assertEquals(1, callback("type").getJSONObject("data").getIntValue("net_type"));
        call(SDKEngine.MODULE_NET, "getIsNetworkConnected", "connected");
        assertTrue(callback("connected").getJSONObject("data").getBooleanValue("net_connect_status"));

        // Once registered, a connectivity broadcast with no active network must reach the page as
        // a NetReceiver global event.
        call(SDKEngine.MODULE_NET, "registerNetReceiver");
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast to the module's receiver.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("NetReceiver", globalEvents.get(0));
        // No active network gives net_type 0 in the event data.
        assertEquals(0, ((JSONObject) globalEventData.get(0)).getJSONObject("data").getIntValue("net_type"));
        call(SDKEngine.MODULE_NET, "getIsNetworkConnected", "disconnected");
        assertFalse(callback("disconnected").getJSONObject("data").getBooleanValue("net_connect_status"));
    }

    @Test
    public void intentModuleOpensTheActivityOfAnIntentUri() {
        // The component is registered with the package manager so that resolving the intent finds
        // an activity.
        ComponentName target = new ComponentName(app.getPackageName(), "com.alnovia.roamingpay.ui.RootActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        Intent wanted = new Intent().setComponent(target).putExtra("page", "orders");

        // The intent goes in as its URI string and the module parses it back; the component and
        // the extra must survive that round trip, and the call returns TRUE.
        assertEquals(Boolean.TRUE, call(SDKEngine.MODULE_INTENT, "startActivity", wanted.toUri(0)));

        // The start is recorded on the application, so it goes through the application context
        // rather than the page's activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(target, started.getComponent());
        assertEquals("orders", started.getStringExtra("page"));
    }

    @Test
    public void intentModuleOpensALinkInAViewer() {
        call(SDKEngine.MODULE_INTENT, "openViewIntent", "https://res.example/help", null);

        // This start is recorded on the activity, unlike startActivity above.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://res.example/help", started.getDataString());
    }

    @Test
    public void intentModuleOpensTheInstallerForAPackageFile() {
        // The file need not exist; only the intent's URI and MIME type are checked.
        File apk = new File(app.getExternalCacheDir(), "roamingpay.apk");
        call(SDKEngine.MODULE_INTENT, "showInstallView", apk.getPath());

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(android.net.Uri.fromFile(apk), started.getData());
        assertEquals("application/vnd.android.package-archive", started.getType());
    }

    @Test
    public void fileTransferModuleDownloadsNothingIntoTheAppsPrivateFiles() {
        File dir = app.getFilesDir();
        // Arguments: URL, headers, target directory, file name, completion callback id and
        // progress callback id.
        call(SDKEngine.MODULE_FILE_TRANSFER, "downloadFile", "https://res.example/files/suite.json",
                new HashMap<String, String>(), dir.getPath(), "suite.json", "done", "progress");

        // The download ends in an error with status code 10003, and no file is left under the
        // app's files directory.
        assertEquals("error", callback("done").getString("result"));
        assertEquals(10003, callback("done").getJSONObject("data").getIntValue("statusCode"));
        assertFalse(new File(dir, "suite.json").exists());
    }

    @Test
    public void navigatorModuleOpensPagesInANavigatorAndMiniAppsOnTheirWelcomeScreen() {
        JSONObject options = new JSONObject();
        options.put("url", "https://res.example/pages/faq.creator.js");
        // The options go to the module as a JSON string.
        call(SDKEngine.MODULE_NAVIGATOR, "push", options.toJSONString(), "pushed");

        // The navigator's callback payload is a plain string, so it is read from the map rather
        // than through callback().
        assertEquals("sucess", callbacks.get("pushed"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigatorActivity.class.getName(), page.getComponent().getClassName());
        // A web URL opens NavigatorActivity with launcher_type 2, and the page options travel as
        // JSON in extra_launcher_app_data.
        assertEquals(2, page.getIntExtra("launcher_type", 0));
        assertEquals("https://res.example/pages/faq.creator.js",
                JSON.parseObject(page.getStringExtra("extra_launcher_app_data")).getString("url"));

        options.put("url", "creator://com.example.mini");
        call(SDKEngine.MODULE_NAVIGATOR, "push", options.toJSONString(), "mini");
        Intent mini = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherWelComeActivity.class.getName(), mini.getComponent().getClassName());
        assertEquals(3, mini.getIntExtra("launcher_type", 0));
        assertEquals("com.example.mini", mini.getStringExtra("app_mini_pkg_name"));
    }

    /** Puts a small image in the icon cache for the URL, as a finished download would. */
    private void cacheIcon(String url) throws Exception {
        cacheIcon(url, 8);
    }

    /**
     * Writes a size-by-size PNG to the file BitmapUtil maps the URL to, creating parent
     * directories first, so a module finds the image without downloading it.
     */
    private void cacheIcon(String url, int size) throws Exception {
        File cached = BitmapUtil.getCacheFile(activity, url);
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void mediaModuleTellsTheSizeOfEachImageOfTwoUrlsWithOneFileName() throws Exception {
        // Same file name, different paths and sizes: reading back width 8 shows each URL has its
        // own cache file, because one shared file would hold the 16-pixel image written second.
        cacheIcon("https://res.example/icons/asia/flag.png", 8);
        cacheIcon("https://res.example/icons/europe/flag.png", 16);

        call(SDKEngine.MODULE_MEDIA, "getImageInfo", "https://res.example/icons/asia/flag.png", "asia");
        assertEquals(8, callback("asia").getJSONObject("data").getIntValue("width"));
    }

    @Test
    public void notificationModulePostsANotificationThatOpensThePage() throws Exception {
        String icon = "https://res.example/icons/suite.png";
        // Cached so the notification's icon is found locally.
        cacheIcon(icon);
        JSONObject params = new JSONObject();
        params.put("title", "Suite activated");
        params.put("content", "Your data suite is ready");
        params.put("icon", icon);
        params.put("url", "https://res.example/pages/orders.creator.js");
        params.put("appid", "roaming");

        // The method name is spelled as the module registers it.
        call(SDKEngine.MODULE_NOTIFICATION, "showNotifycation", params.toJSONString(), "shown");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Suite activated", posted.get(0).extras.getString(Notification.EXTRA_TITLE));

        // The tap intent targets PendingIntentReceiver, which in turn starts the page.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(PendingIntentReceiver.class.getName(), tap.getComponent().getClassName());
        posted.get(0).contentIntent.send();
        // Idling lets the broadcast reach the receiver, which then starts NavigatorActivity
        // through the application.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigatorActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://res.example/pages/orders.creator.js",
                JSON.parseObject(opened.getStringExtra("extra_launcher_app_data")).getString("url"));
        // Only the presence of the app id extra is checked, not its value.
        assertNotNull(opened.getStringExtra("appid"));
    }

    @Test
    public void notificationsOfTwoAppsEachOpenTheirOwnPage() throws Exception {
        String icon = "https://res.example/icons/suite.png";
        cacheIcon(icon);
        JSONObject params = new JSONObject();
        params.put("title", "Suite activated");
        params.put("icon", icon);
        params.put("url", "https://res.example/pages/orders.creator.js");
        params.put("appid", "roaming");
        // The params object is reused, but it was serialized before each change, so the first call
        // carries the orders URL and app id "roaming".
        call(SDKEngine.MODULE_NOTIFICATION, "showNotifycation", params.toJSONString(), "orders");
        params.put("url", "https://res.example/pages/faq.creator.js");
        params.put("appid", "help");
        call(SDKEngine.MODULE_NOTIFICATION, "showNotifycation", params.toJSONString(), "faq");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Two posted notifications show the second did not replace the first.
        assertEquals(2, posted.size());
        for (Notification notification : posted) {
            notification.contentIntent.send();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> urls = new ArrayList<>();
        // Drains every recorded start; the order of the two is not assumed, so the URLs are
        // checked with contains.
        for (Intent opened; (opened = shadowOf(app).getNextStartedActivity()) != null; ) {
            urls.add(JSON.parseObject(opened.getStringExtra("extra_launcher_app_data")).getString("url"));
        }
        assertTrue(urls.contains("https://res.example/pages/orders.creator.js"));
        assertTrue(urls.contains("https://res.example/pages/faq.creator.js"));
    }
}

/*
 * Drives the store's jobs through the app's own singletons and activities and through the Weex
 * module "ex-interface" that its pages call, while the app's requests go to a StoreServer started
 * for each test and payments go to StubPayService. setUp makes a provisioned, signed-in, connected
 * phone with the permissions confirmed, and tearDown clears every singleton a test touches, since
 * they outlive it. As the app answers on other threads, tests wait with await or settle, which run
 * the main looper on simulated time and sleep for real time in between. Page answers land in
 * callbacks under the callback id given as the last call argument.
 */
package com.alnovia.roamingpay.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alnovia.auth.IdCardInfoStore;
import com.alnovia.auth.RemainingDataManager;
import com.alnovia.auth.UserInfo;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.account.OrderPayHelper;
import com.alnovia.roamingpay.area.Continent;
import com.alnovia.roamingpay.area.ContinentsList;
import com.alnovia.roamingpay.area.ContinentsLocalCache;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.area.RoamingArea;
import com.alnovia.roamingpay.CoreTestEnv;
import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.area.NnwData;
import com.alnovia.roamingpay.area.RequestRefund;
import com.alnovia.roamingpay.backgroundtask.CheckNnwUpdateTask;
import com.alnovia.roamingpay.backgroundtask.TaskFactory;
import com.alnovia.roamingpay.request.HttpDataRequester;
import com.alnovia.roamingpay.request.NetworkRequest;
import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.error.UseErrorLog;
import com.alnovia.roamingpay.request.ServerAddress;
import com.alnovia.roamingpay.softsim.ConnectivityMonitor;
import com.alnovia.roamingpay.ui.HistoryOrdersActivity;
import com.alnovia.roamingpay.ui.OrderDetailsActivity;
import com.alnovia.roamingpay.ui.PhotoCaptureActivity;
import com.alnovia.roamingpay.ui.PhotoCaptureActivityTest;
import com.alnovia.roamingpay.ui.weexui.SuitesMenuPayHelper;
import com.alnovia.roamingpay.ui.widget.OrderItemView;
import com.alnovia.roamingpay.ui.RootActivity;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.stubpay.StubPayService;
import com.alnovia.stubsim.SoftSimPhone;
import com.alnovia.stubserver.StoreServer;
import com.alnovia.weexmanager.JsPageManager;
import com.alnovia.weexmanager.WXModuleInterface;
import com.meizu.creator.commons.SDKEngine;
import com.meizu.creator.commons.utils.Constants;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.WXBridgeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The store's jobs end to end: the app's own classes and the module calls a Weex page makes,
 * against the store server's stand-in on this machine, signed in and with the user's consent.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    /**
     * Static so that the static helper uploaded, as well as the tests, can read what the server
     * received.
     */
    private static StoreServer server;
    private Context app;
    private Activity activity;
    private WXSDKInstance page;
    /**
     * Keyed by the callback id a call passed; authenticate reuses the id "photo" and reads it
     * after each shot.
     */
    private final Map<String, Object> callbacks = new HashMap<>();

    /**
     * ServerAddress.PROPERTY points the app at this server's base url for the test.
     */
    @Before
    public void startServer() throws Exception {
        server = StoreServer.start();
        System.setProperty(ServerAddress.PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerAddress.PROPERTY);
        server.stop();
    }

    /**
     * The helpers and managers are singletons, so purchases, user data and orders would otherwise
     * carry into the next test.
     */
    @After
    public void tearDown() {
        SuitesMenuPayHelper.getInstance().release();
        OrderPayHelper.resetBuying();
        StubPayService.reset();
        UserInfo.getInstance().clear();
        // Both the main and the overseas managers, as the home-order test fills the overseas one.
        for (HistoryOrderManager orders : new HistoryOrderManager[] {
                HistoryOrderManager.getMain(), HistoryOrderManager.getOverseas()}) {
            orders.clear();
            orders.resetStatus();
        }
    }

    @Before
    public void setUp() throws Exception {
        // A phone that is set up, signed in, on a network.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 1);
        CoreTestEnv.start();
        app = FlymeEnvironment.getAppContext();
        RoamingPayUtils.setPermissionsConfirmed(app, true);
        // setConnected is looked up as a declared method and made accessible, so it is reached
        // even if not public; true marks the network as up.
        Method connected = ConnectivityMonitor.class.getDeclaredMethod("setConnected", boolean.class);
        connected.setAccessible(true);
        connected.invoke(ConnectivityMonitor.getInstance(), true);
        // Binding the pay intent now hands back the binder of a StubPayService built by
        // Robolectric, so the app's payment calls reach it.
        shadowOf((android.app.Application) app).setComponentNameAndServiceForBindServiceForIntent(
                StubPayService.intent(), StubPayService.COMPONENT,
                Robolectric.setupService(StubPayService.class).onBind(StubPayService.intent()));
        SoftSimPhone.install((android.app.Application) app);
        // Registers the module under the name that call uses.
        SDKEngine.registerModule("ex-interface", WXModuleInterface.class);
        // The page lives on this activity; photo requests start from it, and authenticate feeds
        // their results back to it.
        activity = Robolectric.buildActivity(PhotoCaptureActivityTest.PageActivity.class).setup().get();
        page = new WXSDKInstance(activity);
        page.setJSReceiver(CoreTestEnv.callbacksInto(callbacks));
    }

    /** What the page's script does: a call of the app's bridge module by name, JSON arguments. */
    private Object call(String method, Object... args) {
        // Arguments keep their order; the return value is the module method's direct result, as
        // checkRegionSupport's number is, while later answers come through callbacks.
        JSONArray arguments = new JSONArray();
        for (Object arg : args) {
            arguments.add(arg);
        }
        return WXBridgeManager.getInstance().callModuleMethod(page.getInstanceId(), "ex-interface", method, arguments);
    }

    /** Runs the phone while the app's requests go to the server, until done or 10 s pass. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Each of at most 500 rounds moves the main looper 50 ms and sleeps 20 ms, about 10 s of
        // real time, giving the app's network threads real time while its posted work runs; a
        // condition already true costs no round.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Checked once more, so a condition met during the last round still passes.
        assertTrue("timed out", done.call());
    }

    /**
     * Loads the destinations from the server, looks them up, and checks that the store's suites
     * link opens the page of a known region and ignores an unknown one.
     */
    @Test
    public void browseDestinations() throws Exception {
        final ContinentsList continents = ContinentsList.getInstance();
        continents.clear();
        continents.refresh(null);
        // Waits until loaded and neither loading nor pending, so the counts below are of a
        // finished load.
        await(() -> !continents.isEmpty() && !continents.isLoading() && !continents.isPending());

        assertEquals(3, continents.getCount());
        Continent asia = continents.getContinents().get(0);
        assertEquals(3, asia.getAreaCount());
        RoamingArea japan = continents.findArea(2);
        assertNotNull(japan);
        assertEquals("Japan", japan.name);
        assertNull(continents.findArea(999));
        // Only the lowest bit of the answer is checked.
        assertEquals(1, ((Number) call("checkRegionSupport")).intValue() & 1);

        // A destination's suites: the store's link opens the suites page for the region.
        Intent next = shadowOf(open(RootActivity.buildSuitesIntent().putExtra("roaming_type", 0)
                .putExtra("region_id", "2"))).getNextStartedActivity();
        // The suites page is started with its launch data as a JSON extra: the page path for
        // region 2, the region id as params and the region's name as the action bar text.
        JSONObject launch = JSON.parseObject(next.getStringExtra("extra_launcher_app_data"));
        assertEquals(JsPageManager.getPagePath(2), launch.getString("url"));
        assertEquals("2", launch.getString("params"));
        assertEquals("Japan", launch.getJSONObject("theme").getJSONObject("actionBar").getString("text"));
        // An unknown region stays on the store.
        RootActivity store = open(RootActivity.buildSuitesIntent().putExtra("roaming_type", 0)
                .putExtra("region_id", "999"));
        // Region 999 is not among the destinations, so RootActivity neither finishes nor starts
        // another screen.
        assertFalse(store.isFinishing());
        assertNull(shadowOf(store).getNextStartedActivity());
    }

    /**
     * Saves one continent whose first area name holds commas and reads it back through a new cache
     * object.
     */
    @Test
    public void destinationsComeBackFromTheCacheWhenANameHoldsAComma() {
        Continent americas = new Continent();
        americas.setId(4);
        americas.setName("Americas");
        for (String[] place : new String[][]{{"7", "Bonaire, Sint Eustatius and Saba", "362"},
                {"8", "Canada", "302"}}) {
            RoamingArea area = new RoamingArea();
            area.id = Long.parseLong(place[0]);
            area.name = place[1];
            area.addMccs(place[2]);
            americas.addArea(area);
        }
        new ContinentsLocalCache().saveContinents(Collections.singletonList(americas));

        // The app's next start reads the destinations back from its cache.
        List<Continent> cached = new ContinentsLocalCache().getContinents();
        assertEquals(1, cached.size());
        boolean canada = false;
        for (RoamingArea area : cached.get(0).getAreas()) {
            // Canada is saved after the comma-holding name and must come back with its own id 8
            // and name.
            canada |= area.id == 8 && "Canada".equals(area.name);
        }
        assertTrue(canada);
    }

    /**
     * A purchase through the page, first unpaid, then paid, checked in the app and again after a
     * reload from the server.
     */
    @Test
    public void buySuite() throws Exception {
        // Unpaid (the pay service's default): the order is made but never paid, nothing is added.
        call("payForSuite", suite("1022", "1", "2", "64.00"));
        // 20 s of looper time in 100 rounds for the unpaid purchase to end, as there is no order
        // to wait for.
        settle(20);
        assertFalse(OrderPayHelper.isBuying());
        // Orders are found by suite id, so no order of suite 1022 means none was added.
        assertNull(orderOf(1022));

        // Paid: the order is in My suites, with its SIM.
        StubPayService.setPays(true);
        call("payForSuite", suite("1002", "1", "3", "45.00"));
        settle(3);
        final Order paid = orderOf(1002);
        assertTrue(paid.isPaid());
        // SIM info arrives after payment, so it is awaited on its own.
        await(() -> paid.hasValidSimInfo());
        String id = orderOf(1002).orderId;
        // A fresh load from the server must still show the order paid.
        assertTrue(reloadOrders().findOrderById(id).isPaid());
    }

    /** The next screen the app started, from the page or from the app's own context. */
    private Intent nextStarted() {
        // Screens started from the page's activity show up on its application's shadow, those
        // started from the app context on app's.
        Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
        return next != null ? next : shadowOf((android.app.Application) app).getNextStartedActivity();
    }

    /** Buys a roaming suite through the page, paid; the order the app then holds. */
    private Order buy(String id, String type, String days, String price) throws Exception {
        // Always paid; the count taken before lets the wait tell the new order from existing ones,
        // and buying must have ended too.
        StubPayService.setPays(true);
        final int before = HistoryOrderManager.getMain().getOrders().size();
        call("payForSuite", suite(id, type, days, price));
        await(() -> HistoryOrderManager.getMain().getOrders().size() > before && !OrderPayHelper.isBuying());
        return orderOf(Long.parseLong(id));
    }

    /** The newest order of a suite that the app holds, or null. */
    private static Order orderOf(long suiteId) {
        for (Order order : HistoryOrderManager.getMain().getOrders()) {
            // Matches suiteId against suite.isCompact; the first match in the manager's list is
            // returned.
            if (order.suite.isCompact == suiteId) {
                return order;
            }
        }
        return null;
    }

    /** Drops the orders the app holds and loads them again from the server. */
    private static HistoryOrderManager reloadOrders() throws Exception {
        final HistoryOrderManager orders = HistoryOrderManager.getMain();
        // Clearing and resetting first means the orders found after the wait are only those this
        // load brought.
        orders.clear();
        orders.resetStatus();
        orders.reload(null);
        await(() -> orders.isLoaded());
        return orders;
    }

    /**
     * Two paid orders must be found after a reload, be reported by the page's hasOrders query, and
     * be listed on the history screen.
     */
    @Test
    public void historyOrders() throws Exception {
        String first = buy("1001", "1", "2", "50.00").orderId;
        String second = buy("1021", "1", "3", "96.00").orderId;

        HistoryOrderManager orders = reloadOrders();
        assertNotNull(orders.findOrderById(first));
        assertNotNull(orders.findOrderById(second));
        // Both orders are roaming ones, so the roaming query answers true under id "1" and the
        // home query with subType 2 answers false under id "2".
        call("invoke", args("method", "hasOrders", "type", "roaming", "status", "3"), "1");
        call("invoke", args("method", "hasOrders", "type", "home", "subType", "2", "status", "3"), "2");
        assertEquals(true, ((Map<?, ?>) callbacks.get("1")).get("hasOrders"));
        assertEquals(false, ((Map<?, ?>) callbacks.get("2")).get("hasOrders"));
        // The signed-in user the page shows beside its orders.
        call("getUserInfo", "3");
        assertEquals(CoreTestEnv.UID, ((Map<?, ?>) callbacks.get("3")).get("nickname"));

        call("showHistoryOrders");
        Intent history = nextStarted();
        // Built from the intent the page started, then idled so the list is laid out before its
        // rows are collected.
        Activity screen = Robolectric.buildActivity(HistoryOrdersActivity.class, history).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<OrderItemView> items = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), items);
        List<String> shown = new ArrayList<>();
        for (OrderItemView item : items) {
            // Each row's tag is its Order.
            shown.add(((Order) item.getTag()).orderId);
        }
        // The message lists the shown ids if the check fails.
        assertTrue(shown.toString(), shown.contains(first) && shown.contains(second));
    }

    /**
     * Details of a reloaded order found by its id, and the closing of the screen for an empty id.
     */
    @Test
    public void orderDetails() throws Exception {
        String id = buy("1003", "1", "1", "22.00").orderId;
        Order order = reloadOrders().findOrderById(id);
        // The freshly bought order reads status 0 from the server.
        assertEquals(0, order.getStatusInServer());

        Intent intent = new Intent(app, OrderDetailsActivity.class).putExtra("order_id", id);
        Activity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        assertFalse(details.isFinishing());
        assertEquals(id, rightText(details, R.id.order_id));
        // The price 22.00 is shown ending in "¥22", without the decimals.
        assertTrue(rightText(details, R.id.pay_price).endsWith("¥22"));
        // An empty order id: nothing to show, the screen closes.
        intent = new Intent(app, OrderDetailsActivity.class).putExtra("order_id", "");
        assertTrue(Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void aRoamingSuiteShowsWholeInMySuitesAndATapOpensItsDetails() throws Exception {
        // The store's data pack is a day suite, as the app's roaming suites are.
        String id = buy("1002", "1", "3", "45.00").orderId;
        reloadOrders();
        RootActivity root = open(new Intent(app, RootActivity.class).putExtra("from", "buySuite"));
        // Cards are found by their tag, the order id.
        View card = root.findViewById(R.id.root_activity_viewpager).findViewWithTag(id);
        assertTrue(text(card, R.id.order_item_title_primary).startsWith("Japan 3 天"));
        card.performClick();
        // The card's click started the details screen, built here from that intent.
        Activity details = Robolectric.buildActivity(OrderDetailsActivity.class, shadowOf(root).getNextStartedActivity())
                .setup().get();
        assertFalse(details.isFinishing());
        assertEquals("3天", rightText(details, R.id.buy_days));
    }

    /**
     * Refunds an order in use, checks status 7 in the app and on the server, then sees a repeated
     * refund refused.
     */
    @Test
    public void refundOrder() throws Exception {
        String id = buy("1004", "1", "1", "18.00").orderId;
        final Order order = reloadOrders().findOrderById(id);
        // A just-bought order reloads as in use.
        assertTrue(order.inUse);

        RequestRefund.requestRefund(order);
        await(() -> order.getStatusInServer() == 7);
        // The refund ends the use as well.
        assertFalse(order.inUse);
        assertEquals(7, reloadOrders().findOrderById(id).getStatusInServer());
        // Asked again, the server refuses: the app offers to retry.
        order.inUse = true;
        RequestRefund.requestRefund(order);
        // The refusal shows a dialog; the wait ends once the latest dialog is showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Reloads the user from scratch and waits until the data is in and no load runs or waits.
     */
    private static UserInfo loadUserInfo() throws Exception {
        final UserInfo user = UserInfo.getInstance();
        user.clear();
        user.init();
        await(() -> !user.isEmpty() && !user.isLoading() && !user.isPending());
        return user;
    }

    /**
     * Page 14's real-name job as its script makes it: the three photos (front, back, in hand)
     * taken, the name and ID number entered, the upload sent. The page's answers, photos first.
     */
    private List<Map<?, ?>> authenticate() throws Exception {
        // The camera permission and camera 0 let PhotoCaptureActivity open its camera.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        List<Map<?, ?>> answers = new ArrayList<>();
        // Each round: the page asks for a photo, the started capture screen is built and shoots a
        // 640 x 480 card, and its result goes back to the page activity, which answers the page
        // under "photo".
        for (int type = 1; type <= 3; type++) {
            call("getIdCardPhoto", args("photoType", String.valueOf(type)), "photo");
            Intent shoot = shadowOf(activity).getNextStartedActivityForResult().intent;
            PhotoCaptureActivity camera = Robolectric.buildActivity(PhotoCaptureActivity.class, shoot).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            PhotoCaptureActivityTest.shootCard(camera, 640, 480);
            shadowOf(activity).receiveResult(shoot, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            // The "photo" answer is replaced by the next round, so it is taken now.
            answers.add((Map<?, ?>) callbacks.get("photo"));
        }
        call("setIdCardInfo", 5, "张三");
        call("setIdCardInfo", 4, "11010519491231002X");
        // The three photo addresses go in front, back, in hand order, with "upload" as the
        // callback id.
        call("uploadUserInfoWithData", "0", "", "1", photoAddress(answers.get(0)), photoAddress(answers.get(1)),
                photoAddress(answers.get(2)), "upload");
        await(() -> callbacks.containsKey("upload"));
        answers.add((Map<?, ?>) callbacks.get("upload"));
        return answers;
    }

    /**
     * The photo's address sits at data.uri of the answer.
     */
    private static String photoAddress(Map<?, ?> answer) {
        return (String) ((Map<?, ?>) answer.get("data")).get("uri");
    }

    /**
     * Landscape with PhotoCaptureActivityTest.PictureCamera as the camera shadow for the capture
     * screen; native graphics so the uploaded photo decodes into a real bitmap.
     */
    @Test
    @Config(qualifiers = "land", shadows = PhotoCaptureActivityTest.PictureCamera.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void realNameAuthentication() throws Exception {
        // No real name on record: My suites asks for it.
        final View notice = open(new Intent(app, RootActivity.class)).findViewById(R.id.face_recognition_layout);
        // The wait covers both the user load and the notice showing.
        await(() -> !UserInfo.getInstance().isEmpty() && notice.getVisibility() == View.VISIBLE);

        List<Map<?, ?>> answers = authenticate();
        for (int type = 1; type <= 3; type++) {
            // The page gets the address of the photo the camera saved.
            assertEquals(IdCardInfoStore.getInstance().getPhotoUri(type).toString(), photoAddress(answers.get(type - 1)));
        }
        // Index 3 is the upload's answer, after the three photos.
        assertEquals(Constants.SUCCESS, answers.get(3).get("result"));
        Map<String, String> upload = server.realName();
        assertEquals("张三", upload.get("name"));
        assertEquals("11010519491231002X", upload.get("idNumber"));
        // The front photo travels Base64 encoded; a non-null bitmap shows it is a readable image.
        byte[] front = java.util.Base64.getDecoder().decode(upload.get("frontPic"));
        assertNotNull(BitmapFactory.decodeByteArray(front, 0, front.length));
        // The status is authenticated, as the server now answers too, and the notice is gone.
        await(() -> notice.getVisibility() == View.GONE);
        assertTrue(UserInfo.getInstance().isAuthenticated());
        // A fresh load from the server gives the name back masked.
        assertEquals("张**", loadUserInfo().getName());
        // The page also reads the app's version.
        call("invoke", args("method", "getAppVersion"), "version");
        assertEquals("1.0", ((Map<?, ?>) callbacks.get("version")).get("versionName"));
    }

    /**
     * Buys a home suite with 3072 as data size, authenticates, and checks the remaining data in
     * RemainingDataManager, on the My suites card and on the orders page the card opens.
     */
    @Test
    @Config(qualifiers = "land", shadows = PhotoCaptureActivityTest.PictureCamera.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void remainingDataOfAHomeOrder() throws Exception {
        StubPayService.setPays(true);
        // suite() sets totalDataSize 2048; the home order replaces it with 3072 and adds
        // roamingType and subType.
        JSONObject home = suite("2001", "3", "1", "30.00");
        home.put("roamingType", "1");
        home.put("subType", "2");
        home.put("totalDataSize", "3072");
        call("payForSuite", home);
        // Home orders are held by the overseas manager, not the main one.
        final HistoryOrderManager homeOrders = HistoryOrderManager.getOverseas();
        await(() -> homeOrders.hasActiveOrderOfType(2) && !OrderPayHelper.isBuying());
        // Home data is for a user whose real name is on record: the user gives it first.
        authenticate();
        assertTrue(loadUserInfo().isAuthenticated());

        // An order change while the answer is on its way queues a later refresh that drops the
        // answer: the user then asks again.
        final RemainingDataManager remaining = RemainingDataManager.getInstance();
        // Each round asks again once no query runs and the answer is not yet 3072, until it is.
        await(() -> {
            if (!remaining.isLoading() && remaining.getRemainingHomeDataSize() != 3072) {
                remaining.forceQueryRemaining(null);
            }
            return remaining.getRemainingHomeDataSize() == 3072;
        });
        // No IoT order: none of that data remains.
        assertEquals(0, remaining.getRemainingIotDayDataSize());

        // My suites' home card labels that data as remaining; a tap opens the page of its orders.
        final String id = homeOrders.getOrders().get(0).orderId;
        RootActivity root = open(new Intent(app, RootActivity.class).putExtra("from", "buySuite"));
        View card = root.findViewById(R.id.root_activity_viewpager).findViewWithTag(id);
        // The value shows the order's 3072 followed by " M".
        assertEquals("剩余流量", text(card.findViewById(R.id.row2_left), R.id.label));
        assertEquals("3072 M", text(card.findViewById(R.id.row2_left), R.id.value));
        card.performClick();
        Intent next = shadowOf(root).getNextStartedActivity();
        // The card opens the orders page for roaming type 1, the type given at purchase.
        assertEquals(1, next.getIntExtra("roaming_type", 0));
        final Activity page = Robolectric.buildActivity(HistoryOrdersActivity.class, next).setup().get();
        final List<OrderItemView> items = new ArrayList<>();
        // The page loads its orders after setup, so rows are collected afresh each round until one
        // appears.
        await(() -> {
            items.clear();
            collect(page.getWindow().getDecorView(), items);
            return !items.isEmpty();
        });
        assertEquals(id, ((Order) items.get(0).getTag()).orderId);
    }

    /**
     * Adds three errors; kinds 22 and 99 go up without further help, while kind 24 waits for an
     * explicit upload pass.
     */
    @Test
    public void errorLogUpload() throws Exception {
        UseErrorLog.addError(24, "java.lang.IllegalStateException: boom", "at Root.onCreate");
        UseErrorLog.addError(22, "ErrorFromServer", "no such suite");
        // An unknown kind goes up as a plain error record.
        UseErrorLog.addError(99, "Unknown");
        // Uploads are matched by the subType text in their info field.
        await(() -> uploaded("subType=ErrorFromServer") != null && uploaded("subType=Unknown") != null);
        assertTrue(uploaded("subType=ErrorFromServer").contains("no such suite"));
        assertTrue(uploaded("subType=Unknown").startsWith("type=ErrorInfo;"));
        // A crash is kept and goes up with the next upload pass, under its exception's name.
        assertNull(uploaded("IllegalStateException"));
        // The assertNull above runs only after the other two arrived, so the crash was held back,
        // not just slower; this pass sends it.
        UseErrorLog.uploadIfNeeded(false);
        await(() -> uploaded("subType=IllegalStateException") != null);
    }

    /** The uploaded error record holding text, or null. */
    private static String uploaded(String text) {
        // Scans every upload the server received, first match wins; uploads without info are
        // skipped.
        for (Map<String, String> upload : server.uploads()) {
            if (upload.get("info") != null && upload.get("info").contains(text)) {
                return upload.get("info");
            }
        }
        return null;
    }

    /**
     * Loads trial data from the server and asks its update status for an older and a current
     * version.
     */
    @Test
    public void trialDataAndItsUpdateCheck() throws Exception {
        final NnwData trial = NnwData.getInstance();
        trial.reloadFromServer(true);
        await(() -> !trial.isEmpty() && !trial.isLoading() && !trial.isPending());
        assertEquals(2, trial.getItemCount());

        // The update check: data older than the server's is to be updated, current data is not.
        assertEquals(1, checkTrialUpdate(1));
        // Version 1 gets status 1 above and version 2 gets 0, so 2 is the server's current version
        // here.
        assertEquals(0, checkTrialUpdate(2));
    }

    /** The server's update status for trial data of a version, as the app's check task gets it. */
    private static int checkTrialUpdate(int version) throws Exception {
        // A one-element array lets the listener, an inner class, hand its result out.
        final ResponseData[] answer = {null};
        // Task type 15 here and in createTask below must match, so the task run is the update
        // check this listener expects.
        NetworkRequest request = new NetworkRequest(15, new CheckNnwUpdateTask.CheckNnwUpdateListener() {
            @Override
            public void onCheckResult(ResponseData result) {
                answer[0] = result;
            }

            @Override
            public void onTaskResult(ResponseData result) {
            }
        });
        // The version to compare goes in the request's network arguments.
        request.networkArgs = new HttpDataRequester.RequestArgs();
        request.networkArgs.nnwVersion = version;
        TaskFactory.createTask(15).startTask(request);
        await(() -> answer[0] != null);
        assertTrue(answer[0].obj instanceof NnwData.CheckUpdateResult);
        // updateStatus is read from the raw JSON of the answer.
        return JSON.parseObject(answer[0].valueJson).getIntValue("updateStatus");
    }

    private static JSONObject args(String... keyValues) {
        JSONObject map = new JSONObject();
        // Pairs of key then value; an odd count throws ArrayIndexOutOfBoundsException on the last
        // key.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static String rightText(Activity activity, int rowId) {
        // The value sits in the row's text_right view.
        return text(activity.findViewById(rowId), R.id.text_right);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Depth first through view groups; an OrderItemView's own children are not searched.
     */
    private static void collect(View view, List<OrderItemView> items) {
        if (view instanceof OrderItemView) {
            items.add((OrderItemView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), items);
            }
        }
    }

    /** A suite's buy arguments as the suites page sends them. */
    private static JSONObject suite(String id, String type, String days, String price) {
        // cpId is always "1" and buyDays equals maxDays.
        JSONObject map = new JSONObject();
        map.put("id", id);
        map.put("type", type);
        map.put("cpId", "1");
        map.put("buyDays", days);
        map.put("maxDays", days);
        map.put("totalDataSize", "2048");
        map.put("payPrice", price);
        return map;
    }

    /** Lets seconds of the phone's time pass, the app's requests answered meanwhile. */
    private static void settle(int seconds) throws Exception {
        // Five rounds per second, each 200 ms of looper time and 40 ms of real sleep: settle(20)
        // runs 100 rounds, 20 s of looper time and about 4 s of real time.
        for (int i = 0; i < seconds * 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(40);
        }
    }

    private RootActivity open(Intent intent) {
        // setup drives the activity through create, start, resume and visible.
        return Robolectric.buildActivity(RootActivity.class, intent).setup().get();
    }
}

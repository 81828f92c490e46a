package com.alnovia.roamingpay.softsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alnovia.roamingpay.CoreTestEnv;
import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.NnwData;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.request.ServerAddress;
import com.alnovia.roamingpay.ui.HistoryOrdersActivity;
import com.alnovia.roamingpay.ui.NNWPurchaseActivity;
import com.alnovia.roamingpay.ui.OrderDetailsActivity;
import com.alnovia.roamingpay.ui.RoamingPayApplication;
import com.alnovia.roamingpay.ui.RootActivity;
import com.alnovia.roamingpay.userintent.EntranceActivity;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.stubserver.StoreServer;
import com.alnovia.stubsim.SoftSimCard;
import com.alnovia.stubsim.SoftSimPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Activation and deactivation of a paid order as the app starts them, against the store server's
 * stand-in and the phone's soft-SIM card service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoamingPayApplication.class)
public class ActivationJobsTest {
    private Application app;
    private StoreServer server;
    private ServiceController<SoftSimAppService> service;
    private SoftSimPhone phone;

    @Before
    public void setUp() throws Exception {
        // A set-up phone (the usage stats read their ids only on one).
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 1);
        server = StoreServer.start();
        System.setProperty(ServerAddress.PROPERTY, server.baseUrl());
        CoreTestEnv.start();
        app = RuntimeEnvironment.getApplication();
        RoamingPayUtils.setPermissionsConfirmed(app, true);
        ConnectivityMonitor.getInstance().setConnected(true);
        phone = SoftSimPhone.install(app);
        SecurityKeyProvider.getInstance().reset();
        SimStateManager.getInstance().resetStates();
        // A new process of the app: its service takes the next service state the phone tells as
        // its first, and no trial data is in memory yet.
        java.lang.reflect.Field first = SoftSimServiceController.class.getDeclaredField("mFirstServiceState");
        first.setAccessible(true);
        first.set(SoftSimServiceController.getInstance(), true);
        java.lang.reflect.Field trial = NnwData.class.getDeclaredField("instance");
        trial.setAccessible(true);
        trial.set(null, null);
        // The phone starts the app's service, which follows the SIM and service states.
        service = Robolectric.buildService(SoftSimAppService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        // The networks the phone was on last stay with the app's service in this process.
        java.lang.reflect.Field networks = SoftSimServiceController.class.getDeclaredField("mCurrMccList");
        networks.setAccessible(true);
        ((List<?>) networks.get(SoftSimServiceController.getInstance())).clear();
        CurrentNetworksList.getInstance().clearMccList();
        for (HistoryOrderManager orders : new HistoryOrderManager[] {HistoryOrderManager.getMain(),
                HistoryOrderManager.getOverseas()}) {
            orders.clear();
            orders.resetStatus();
        }
        System.clearProperty(ServerAddress.PROPERTY);
        server.stop();
    }

    @Test
    public void activateAPaidOrderFromMySuites() throws Exception {
        final Order order = paidOrder("1003", "1", "22.00");
        // The phone is in South Korea, the order's destination.
        CurrentNetworksList.getInstance().onMccChanged(app, java.util.Collections.singletonList("450"));
        RootActivity root = Robolectric.buildActivity(RootActivity.class,
                new Intent(app, RootActivity.class).putExtra("from", "buySuite")).setup().get();
        idle(1);
        View card = root.findViewById(R.id.root_activity_viewpager).findViewWithTag(order.orderId);
        assertNotNull(card);
        assertTrue(card.findViewById(R.id.btn_right_text).isEnabled());
        card.findViewById(R.id.btn_right_text).performClick();
        assertTrue(waitFor(() -> order.isUsing()));

        // The card runs the order's profile in the free slot, the server counts the order
        // activated, and My suites shows it in use.
        SoftSimCard sim = SoftSimCard.of(app);
        assertEquals(0, sim.slotOf(sim.findProfile(order.getImsi())));
        assertTrue(waitFor(() -> post("/web/auth/roam/orderdetail.do", "access_token=t&mzOrderId="
                + order.orderId).contains("\"status\":1")));
        TextView status = (TextView) card.findViewById(R.id.row3_left).findViewById(R.id.value);
        assertEquals(app.getString(R.string.history_order_state_using), status.getText().toString());
    }

    @Test
    public void activateAndDeactivateFromTheOrderDetails() throws Exception {
        final Order order = paidOrder("1003", "1", "22.00");
        CurrentNetworksList.getInstance().onMccChanged(app, java.util.Collections.singletonList("450"));
        Activity details = Robolectric.buildActivity(OrderDetailsActivity.class, new Intent(app, OrderDetailsActivity.class)
                .putExtra("order_id", order.orderId).putExtra("roaming_type", 0)).setup().get();
        details.findViewById(R.id.confirm).performClick();
        assertTrue(waitFor(() -> order.isUsing()));
        SoftSimCard sim = SoftSimCard.of(app);
        assertTrue(sim.slotOf(sim.findProfile(order.getImsi())) >= 0);

        // Pausing asks first; confirmed, the card leaves the slot and the order is paused.
        details.findViewById(R.id.confirm).performClick();
        AlertDialog pause = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(pause.isShowing());
        pause.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> order.isPaused()));
        assertEquals(-1, sim.slotOf(sim.findProfile(order.getImsi())));
        assertFalse(SoftSimUtils.isSoftSimEnabled());
    }

    @Test
    public void withASimInEachSlotTheUserPicksOneAndIsToldTheOrderIsInUse() throws Exception {
        phone.insertSim(0);
        phone.insertSim(1);
        final Order order = paidOrder("1003", "1", "22.00");
        CurrentNetworksList.getInstance().onMccChanged(app, java.util.Collections.singletonList("450"));
        activateInTheSecondSlot(order, 0);
        SoftSimCard sim = SoftSimCard.of(app);
        assertEquals(1, sim.slotOf(sim.findProfile(order.getImsi())));
        assertTrue(titles().contains(app.getString(R.string.enable_order_success_notification_title,
                com.alnovia.roamingpay.ui.UiUtils.getLabel(order.getSubType()))));
    }

    @Test
    public void theNotificationOnArrivalActivatesTheOrderAndALinkPausesIt() throws Exception {
        phone.insertSim(0);
        final Order order = paidOrder("1003", "1", "22.00");
        idle(31); // the app's service starts its work 30 s after it is created
        // The phone's own SIM registers on a South Korean network, the order's destination: the
        // app offers to activate the order, and its action does.
        phone.registerOn(0, "45005");
        assertTrue(waitFor(() -> activateAction() != null));
        activateAction().actionIntent.send();
        assertTrue(waitFor(() -> order.isUsing()));
        SoftSimCard sim = SoftSimCard.of(app);
        assertEquals(1, sim.slotOf(sim.findProfile(order.getImsi())));

        // A link's deactivate action reaches the app's service as a start action; the app asks first.
        service.get().onStartCommand(new Intent(app, SoftSimAppService.class)
                .putExtra("start_action", "deactivate").putExtra("orderId", order.orderId), 0, 2);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> order.isPaused()));
        assertEquals(-1, sim.slotOf(sim.findProfile(order.getImsi())));
    }

    @Test
    public void activationFailsWhenTheCardRefusesTheProfile() throws Exception {
        final Order order = paidOrder("1003", "1", "22.00");
        CurrentNetworksList.getInstance().onMccChanged(app, java.util.Collections.singletonList("450"));
        // The card's copy of the order's profile runs out.
        SoftSimCard sim = SoftSimCard.of(app);
        assertTrue(waitFor(() -> sim.findProfile(order.getImsi()) != null));
        sim.findProfile(order.getImsi()).expirationTime = System.currentTimeMillis() - 1;

        Activity history = Robolectric.buildActivity(HistoryOrdersActivity.class,
                new Intent(app, HistoryOrdersActivity.class).putExtra("roaming_type", 0)).setup().get();
        idle(1);
        history.getWindow().getDecorView().findViewWithTag(order).findViewById(R.id.btn_right_text).performClick();
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
        assertEquals(app.getString(R.string.enable_order_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(order.isActivating());
        assertFalse(SoftSimUtils.isSoftSimEnabled());
        assertTrue(waitFor(() -> activateLog().contains("failed to enabledCard")));
    }

    @Test
    public void anOrderActivatedByLinkRunsOutAndItsProfileGoes() throws Exception {
        final Order order = paidOrder("1003", "1", "22.00");
        // A link's activate action reaches the app's service as a start action; with no network
        // of the destination found yet, the app asks first.
        service.get().onStartCommand(new Intent(app, SoftSimAppService.class)
                .putExtra("start_action", "activate").putExtra("orderId", order.orderId), 0, 1);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> order.isUsing()));
        final SoftSimCard sim = SoftSimCard.of(app);
        final String imsi = order.getImsi();
        // An hour before its end, the plan's end is told; at its end the soft SIM leaves the slot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(23).plusMinutes(30));
        assertTrue(titles().contains(app.getString(R.string.notification_title_using_expire)));
        assertEquals(0, sim.slotOf(sim.findProfile(imsi)));
        // The server's clock is the real one: its copy of the order was bought as long ago.
        assertTrue(server.backdate(order.orderId, Duration.ofHours(24).plusMinutes(30).toMillis()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertTrue(waitFor(() -> order.getStatus() == 2 && !SoftSimUtils.isSoftSimEnabled()));
        assertEquals(-1, sim.slotOf(sim.findProfile(imsi)));
        // The server agrees that the order is over (12): the order is spent there too. When the
        // app next loads its orders anew (as at its next start), the profile leaves the card.
        assertTrue(waitFor(() -> order.getStatusInServer() == 2));
        HistoryOrderManager orders = HistoryOrderManager.getMain();
        orders.clear();
        orders.resetStatus();
        orders.reload(null);
        assertTrue(waitFor(() -> sim.findProfile(imsi) == null));
    }

    @Test
    public void anIotDaySimIsActivatedOnTheSlotChosenInTheSlotDialog() throws Exception {
        final Order order = activeIotDayOrder();
        SoftSimCard sim = SoftSimCard.of(app);
        assertEquals(1, sim.slotOf(sim.findProfile(order.getImsi())));
    }

    @Test
    public void aHomeSimPastItsEndIsRemovedFromTheCard() throws Exception {
        final Order order = activeIotDayOrder();
        final SoftSimCard sim = SoftSimCard.of(app);
        final String imsi = order.getImsi();
        // Activated long enough ago for its months to have run out, the server counts it spent;
        // the app learns so on its next load of the home orders and takes the SIM off the card.
        final HistoryOrderManager orders = HistoryOrderManager.getOverseas();
        assertTrue(server.backdate(order.orderId, Duration.ofDays(93).toMillis()));
        orders.reload(null);
        assertTrue(waitFor(() -> order.getStatusInServer() == 2));
        assertTrue(waitFor(() -> sim.findProfile(imsi) == null));
        assertFalse(SoftSimUtils.isSoftSimEnabled());
    }

    @Test
    public void anIotDaySimPastItsOverTimeIsRemovedWhenThePhoneTellsOfIt() throws Exception {
        final Order order = activeIotDayOrder();
        final SoftSimCard sim = SoftSimCard.of(app);
        final String imsi = order.getImsi();
        // The phone's record of the enabled SIM (its over time fifth) says its time ran out.
        String[] record = Settings.Global.getString(app.getContentResolver(), "latest_enabled_soft_sim").split("_");
        record[5] = String.valueOf(System.currentTimeMillis() - 1000);
        Settings.Global.putString(app.getContentResolver(), "latest_enabled_soft_sim", TextUtils.join("_", record));
        service.get().onStartCommand(new Intent("com.alnovia.roamingpay.softsim.SoftSimAppService")
                .putExtra("start_action", "order_over"), 0, 2);
        assertTrue(waitFor(() -> sim.findProfile(imsi) == null));
        assertFalse(SoftSimUtils.isSoftSimEnabled());
    }

    @Test
    public void abroadWithNoDataTheAppOffersTheTrialAndItsSimComesIntoService() throws Exception {
        phone.insertSim(0);
        idle(31); // the app's service loads the trial data when it starts its work
        final NnwData trial = NnwData.getInstance();
        assertTrue(waitFor(() -> !trial.isEmpty()));
        // Abroad: no data connection, and the phone's own SIM on a Japanese network (a trial area).
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        phone.registerOn(0, "44010");
        idle(5);

        // Opened from the launcher, the app offers the trial; taken, a trial SIM goes into the free
        // slot and, once its data connection is up and reaches the server, is in use.
        Activity entrance = Robolectric.buildActivity(EntranceActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Activity root = Robolectric.buildActivity(RootActivity.class, shadowOf(entrance).getNextStartedActivity()).setup().get();
        Intent offer = shadowOf(root).getNextStartedActivity();
        assertEquals(NNWPurchaseActivity.class.getName(), offer.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(NNWPurchaseActivity.class, offer).setup().get();
        final List<Intent> told = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter("com.alnovia.intent.action.NNW_ACTIVATED"));
        page.findViewById(R.id.nnw_purchase_btn).performClick();
        assertTrue(waitFor(() -> SoftSimUtils.isSoftSimEnabled()));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(waitFor(() -> trial.isUsingImsi()));
        SoftSimCard sim = SoftSimCard.of(app);
        assertEquals(1, sim.slotOf(sim.findProfile(trial.getCurrentImsi().getImsi())));
        assertEquals(app.getString(R.string.nnw_purchase_activating_success_msg),
                ((TextView) page.findViewById(R.id.nnw_purchase_activating_msg)).getText().toString());
        // The trial SIM's IMSI and ICCID go out only to receivers that may read privileged phone state.
        assertTrue(waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.alnovia.intent.action.NNW_ACTIVATED".equals(i.getAction()))));
        idle(1);
        assertTrue(told.isEmpty());
    }

    /** A home IoT day order bought, paid and activated in the second slot from its details. */
    private Order activeIotDayOrder() throws Exception {
        final Order order = loadedOrder(HistoryOrderManager.getOverseas(), "/h5/auth/pay.do",
                "access_token=t&productId=2002&buyMonths=1&payPrice=5.00");
        // A home IoT SIM always asks which of the phone's two slots it goes in.
        activateInTheSecondSlot(order, 1);
        assertTrue(waitFor(() -> post("/h5/auth/orderdetail.do", "access_token=t&mzOrderId=" + order.orderId)
                .contains("\"status\":1")));
        return order;
    }

    /** Activates the order from its details, choosing the second slot in the slot dialog. */
    private void activateInTheSecondSlot(final Order order, int roamingType) throws Exception {
        Activity details = Robolectric.buildActivity(OrderDetailsActivity.class, new Intent(app, OrderDetailsActivity.class)
                .putExtra("order_id", order.orderId).putExtra("roaming_type", roamingType)).setup().get();
        details.findViewById(R.id.confirm).performClick();
        Dialog slots = ShadowDialog.getLatestDialog();
        assertTrue(slots.isShowing());
        slots.findViewById(R.id.slot_view_2).performClick();
        slots.findViewById(R.id.btn_ok).performClick();
        assertTrue(waitFor(() -> order.isUsing()));
    }

    private Notification.Action activateAction() {
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            for (Notification.Action a : n.actions == null ? new Notification.Action[0] : n.actions) {
                if (app.getString(R.string.notification_activate_order).contentEquals(a.title)) {
                    return a;
                }
            }
        }
        return null;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    /** The app's activation logs (error type 11, files "11_<start>" under its log folder). */
    private static String activateLog() throws Exception {
        // The folder is fixed when the app first writes a log in this process.
        java.lang.reflect.Field dir = Class.forName("com.alnovia.roamingpay.error.ErrorStorageBase")
                .getDeclaredField("logDir");
        dir.setAccessible(true);
        File[] files = new File(dir.get(null) + "errlog").listFiles();
        StringBuilder text = new StringBuilder();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().startsWith("11_")) {
                text.append(new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            }
        }
        return text.toString();
    }

    /** A roaming order bought and paid on the server, as the app then loads it. */
    private Order paidOrder(String suiteId, String days, String price) throws Exception {
        final Order order = loadedOrder(HistoryOrderManager.getMain(), "/web/auth/roam/pay.do",
                "access_token=t&dataPlanId=" + suiteId + "&buyDays=" + days + "&payPrice=" + price);
        // The destinations, which tell the order's networks, are loaded as the store's start does.
        com.alnovia.roamingpay.area.ContinentsList.getInstance().getOrLoad(null);
        assertTrue(waitFor(() -> order.getAreaList() != null));
        return order;
    }

    /** An order bought with the pay request and paid on the server, once the app has loaded it. */
    private Order loadedOrder(final HistoryOrderManager orders, String payPath, String form) throws Exception {
        String answer = post(payPath, form);
        final String id = answer.replaceAll(".*\"partner_trade_no\":\"([0-9]+)\".*", "$1");
        assertTrue(server.markPaid(id));
        orders.clear();
        orders.resetStatus();
        orders.reload(null);
        assertTrue(waitFor(() -> orders.findOrderById(id) != null));
        // The app fetches the order's SIM profile (and puts it on the card) before it can be used.
        final Order order = orders.findOrderById(id);
        assertTrue(waitFor(() -> !TextUtils.isEmpty(order.getImsi())));
        return order;
    }

    private String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    private static void idle(int seconds) throws Exception {
        for (int i = 0; i < seconds * 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper at twice the real pace (so the server's and the card's threads answer
     * in the phone's time) until done or 60 s pass.
     */
    private static boolean waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return done.call();
    }
}

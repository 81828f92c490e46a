/*
 * Tests the order details and order history screens under Robolectric against one order held in
 * the process-wide HistoryOrderManager. setUp builds a suite and an order with a fixed price and
 * names, clears the manager and adds the order. Each test then launches an activity with the
 * extras the app sends and reads the views it filled. tearDown removes the order again so no state
 * leaks into other tests sharing the process.
 */
package com.alnovia.roamingpay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.area.Suite;
import com.alnovia.roamingpay.ui.widget.OrderItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The order screens opened the way the app opens them, for a paid roaming order that waits for
 * its first activation.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {
    /**
     * One day in milliseconds, 86,400,000; the long literal keeps 30 * DAY, 2,592,000,000, from
     * overflowing int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Context app;
    private Order order;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FlymeEnvironment.getInstance().init(app, false);
        Suite suite = new Suite(0);
        suite.name = "7 天流量包";
        suite.cpName = "欧洲流量包";
        suite.priority = 4;
        order = new Order(0);
        // nanoTime makes the id unique per test, so a leftover order from an earlier run cannot
        // match it.
        order.orderId = "T" + System.nanoTime();
        order.suite = suite;
        order.amount = 7;
        // payPrice 39 is what the details screen must render as ¥39.
        order.payPrice = 39;
        order.purchaseTime = System.currentTimeMillis();
        order.expirationTime = System.currentTimeMillis() + 30 * DAY;
        order.setAreaName("欧洲");
        order.setStatusInServer(0);
        order.setStatus(0);
        // The manager is one per process: start from no orders, whatever ran before.
        HistoryOrderManager.getMain().clear();
        HistoryOrderManager.getMain().addOrder(order);
    }

    @After
    public void tearDown() {
        // Removes the same object added in setUp; the clear in setUp covers anything left behind
        // if this does not run.
        HistoryOrderManager.getMain().removeOrder(order);
    }

    @Test
    public void detailsShowTheOrderAndAnUnknownOrderClosesTheScreen() {
        // order_id selects the order from the manager, and roaming_type 0 matches the order built
        // in setUp.
        Intent intent = new Intent(app, OrderDetailsActivity.class)
                .putExtra("order_id", order.orderId).putExtra("roaming_type", 0);
        Activity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();

        // The screen stays open and fills its rows from the order, and the suite row contains the
        // area name set in setUp.
        assertFalse(details.isFinishing());
        assertTrue(details.findViewById(R.id.order_detail_layout).isShown());
        assertEquals(order.orderId, rightText(details, R.id.order_id));
        assertEquals("¥39", rightText(details, R.id.pay_price));
        assertTrue(rightText(details, R.id.suite_name).contains("欧洲"));

        // An id the manager does not hold makes the screen finish during setup; roaming_type is
        // left out here.
        intent = new Intent(app, OrderDetailsActivity.class).putExtra("order_id", "unknown");
        Activity none = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        assertTrue(none.isFinishing());
    }

    @Test
    public void detailsListTheServiceTermsAlsoForASuiteWithoutASupportPhone() {
        Intent intent = new Intent(app, OrderDetailsActivity.class)
                .putExtra("order_id", order.orderId).putExtra("roaming_type", 0);
        Activity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();

        // The last row of the descriptions list must carry the service terms text even though
        // setUp's suite sets no support phone.
        ViewGroup rows = (ViewGroup) details.findViewById(R.id.suite_descrptions);
        View last = rows.getChildAt(rows.getChildCount() - 1);
        String text = ((TextView) last.findViewById(R.id.text)).getText().toString();
        assertTrue(text, text.contains(app.getString(R.string.service_terms)));
    }

    @Test
    public void historyListsTheOrderUnderItsTab() {
        Intent intent = new Intent(app, HistoryOrdersActivity.class).putExtra("roaming_type", 0);
        Activity history = Robolectric.buildActivity(HistoryOrdersActivity.class, intent).setup().get();
        // The list is filled by work posted to the main looper, so the looper is idled before the
        // view tree is searched.
        shadowOf(Looper.getMainLooper()).idle();

        List<OrderItemView> items = new ArrayList<>();
        // Searches the whole decor view rather than one list id, so the count covers every order
        // item on screen.
        collect(history.getWindow().getDecorView(), items);
        assertEquals(1, items.size());
        // The item's tag must be the very Order object held by the manager, not an equal copy.
        assertSame(order, items.get(0).getTag());
        assertEquals(app.getString(R.string.history_order_root), history.getTitle().toString());
    }

    private static String rightText(Activity activity, int rowId) {
        // Each detail row is an included layout, and its value sits in the text_right view inside
        // that row.
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.text_right)).getText().toString();
    }

    /**
     * Depth-first walk; an OrderItemView is collected without descending into it, so views nested
     * inside one are not counted.
     */
    private static void collect(View view, List<OrderItemView> items) {
        if (view instanceof OrderItemView) {
            items.add((OrderItemView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), items);
            }
        }
    }
}

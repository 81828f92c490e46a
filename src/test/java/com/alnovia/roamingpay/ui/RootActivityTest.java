/*
 * Checks the root screen's consent gate. Until the user confirms, the activity shows only a dialog
 * and no view pager. Confirming builds a two-page pager with the store and orders tabs, and
 * refusing finishes the activity. setUp clears the consent that RoamingPayUtils keeps in static
 * fields, so every test starts as a first launch. The purchase test puts an order into the shared
 * HistoryOrderManager and always takes it out again, so the other tests see an unchanged order
 * list.
 */
package com.alnovia.roamingpay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.NnwData;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.area.Suite;
import com.alnovia.roamingpay.ui.widget.RootOrderItemView;
import com.alnovia.roamingpay.util.RoamingPayUtils;

import flyme.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * Robolectric runs activities, dialogs and the main looper on the JVM. Work posted by a click runs
 * only when the test drains the main looper with idle().
 */
@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

    /**
     * A first start in a new process: the consent that another test gave is not remembered.
     */
    @Before
    public void setUp() throws Exception {
        // Both fields are static, so set takes null as the receiver. If either name is renamed,
        // getDeclaredField throws NoSuchFieldException and every test in the class fails in setUp.
        for (String name : new String[] {"sUserConfirmed", "sAutoConfirmed"}) {
            Field field = RoamingPayUtils.class.getDeclaredField(name);
            // setAccessible allows the write whatever access modifier the fields declare.
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void consentGatesTheContentThenStoreAndOrdersTabsShow() {
        // setup() drives the activity through create, start and resume, so the consent dialog is
        // already showing when get() returns.
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();

        // Before consent the pager is not in the view hierarchy, so the lookup returns null.
        assertNull(activity.findViewById(R.id.root_activity_viewpager));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        // The box is found by walking the dialog's decor view, not by id. It is ticked before the
        // positive button is pressed, as a consenting user would do.
        findCheckBox(dialog.getWindow().getDecorView()).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, such as the dismiss and the inflation of the content,
        // before the assertions read the views.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(RoamingPayUtils.isUserPermissionConfirmed(activity));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.root_activity_viewpager);
        assertNotNull(pager);
        // One page for the store and one for the history orders.
        assertEquals(2, pager.getAdapter().getCount());
        assertNotNull(pager.findViewById(R.id.store_main));
        assertNotNull(pager.findViewById(R.id.text_history_orders));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aLoadBeforeConsentEndsSoALaterOneIsSent() {
        // setUp has cleared consent, so this load runs with no consent given. The assertion
        // requires it to leave neither the loading nor the pending flag set, so a later load can
        // start.
        NnwData trial = NnwData.getInstance();
        trial.load(null);
        assertFalse(trial.isLoading() || trial.isPending());
    }

    @Test
    public void refusedConsentClosesTheScreen() {
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertFalse(RoamingPayUtils.isUserPermissionConfirmed(activity));
    }

    @Test
    public void afterAPurchaseTheOrdersTabShowsTheNewOrder() {
        Context app = RuntimeEnvironment.getApplication();
        // Consent is stored directly instead of through the dialog, so the activity goes straight
        // to its content.
        RoamingPayUtils.setPermissionsConfirmed(app, true);
        FlymeEnvironment.getInstance().init(app, false);
        Suite suite = new Suite(0);
        suite.priority = 4;
        Order order = new Order(0);
        // nanoTime makes the id unique among orders that other tests may have left in the shared
        // manager. The same id is later the tag used to find the order's card.
        order.orderId = "P" + System.nanoTime();
        order.suite = suite;
        order.amount = 3;
        // 30 days is 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which is larger than
        // Integer.MAX_VALUE. The 30L makes the whole product long arithmetic.
        order.expirationTime = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000;
        order.setAreaName("日本");
        order.setStatusInServer(0);
        order.setStatus(0);
        HistoryOrderManager.getMain().addOrder(order);
        try {
            // With the extra "from" set to "buySuite", the test expects the pager to open on page
            // 1, the orders tab.
            Intent paid = new Intent(app, RootActivity.class).putExtra("from", "buySuite");
            RootActivity activity = Robolectric.buildActivity(RootActivity.class, paid).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            ViewPager pager = (ViewPager) activity.findViewById(R.id.root_activity_viewpager);
            assertEquals(1, pager.getCurrentItem());
            // The orders tab tags each card with its order id, so findViewWithTag finds the card
            // of this order.
            RootOrderItemView card = (RootOrderItemView) pager.findViewWithTag(order.orderId);
            assertNotNull(card);
            TextView title = (TextView) card.findViewById(R.id.order_item_title_primary);
            assertTrue(title.getText().toString().startsWith("日本"));
        } finally {
            // Runs even when an assertion fails, so the test order never stays in the shared
            // singleton.
            HistoryOrderManager.getMain().removeOrder(order);
        }
    }

    /**
     * Searches depth first and returns the first CheckBox in pre-order, or null if there is none.
     * A null result makes the setChecked call in the consent test throw NullPointerException.
     */
    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CheckBox box = findCheckBox(group.getChildAt(i));
                if (box != null) {
                    return box;
                }
            }
        }
        return null;
    }
}

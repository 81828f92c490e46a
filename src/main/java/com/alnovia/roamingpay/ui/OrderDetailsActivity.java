/*
 * Shows one order's details in an OrderDetailsFragment and keeps that fragment current. The order
 * is looked up on each use through HistoryOrderManager, using the roaming_type and order_id
 * extras, so the activity keeps only the id. Listeners on the order and on ConnectivityMonitor are
 * added in onResume and removed in onPause. Order callbacks and reloads started on reconnection
 * all end in detailsFragment.updateOrder.
 */
package com.alnovia.roamingpay.ui;

import android.os.Bundle;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.area.ContentLoader;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.softsim.ConnectivityMonitor;
import com.alnovia.roamingpay.usage.UsageLog;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.OrderStatusStore;

/**
 * Intent must have a "order_id" string extra to indicate which order to show.
 */
public class OrderDetailsActivity extends BaseActivity {

    /**
     * From the roaming_type extra, 0 when absent. It selects which HistoryOrderManager holds the
     * order, and 1 marks the hsuite layout.
     */
    private int roamingType;
    private String orderId;
    /**
     * Status at the last update; onResume compares against it to redraw only when the status
     * changed while the activity was paused.
     */
    private int lastStatus;
    private OrderDetailsFragment detailsFragment;

    /**
     * One listener serves status changes, content changes and Order.load. Its null checks cover
     * callbacks that arrive after onDestroy has cleared the fragment.
     */
    private ContentLoader.ContentListener orderListener = new ContentLoader.EmptyContentListener() {

        @Override
        public void onProviderIndex(Order order, int resultCode) {
            if (detailsFragment != null)
                detailsFragment.updateOrder(order);
        }

        @Override
        public void onProvider(Order order) {
            if (detailsFragment != null)
                detailsFragment.updateOrder(order);
        }

    };

    @Override
    protected void loadContent(Bundle savedInstanceState) {
        super.loadContent(savedInstanceState);
        roamingType = getIntent().getIntExtra("roaming_type", 0);
        setTitleText(getString(R.string.order_details_title));
        // The layout must be set before the fragment lookup below, because the fragment is
        // declared inside it.
        setContentView(R.layout.order_details_activity);

        orderId = getIntent().getStringExtra("order_id");
        final Order order = getCurrentOrder();
        // An unknown or missing id closes the activity at once instead of showing an empty page.
        if (null == order) {
            finish();
            return;
        }

        LogUtils.verbose("OrderDetailsActivity", "onCreate(), order: " + order);

        detailsFragment = (OrderDetailsFragment) getFragmentManager().findFragmentById(R.id.order_detail_fragment);
        detailsFragment.updateOrder(order);

        lastStatus = order.getStatus();

        if (isHsuite())
            UsageLog.logOrderDetailEnter();

        // When opened from the over notification, it resets the notify timer and marks this order
        // as notified.
        if ("from_over_notification".equals(getIntent().getStringExtra("from"))) {
            HistoryOrderManager.resetLastNotifyTime();
            OrderStatusStore.OverStore.markOverNotified(order.orderId);
        }
    }

    private ConnectivityMonitor.ConnectivityListenerAdapter softSimListener = new ConnectivityMonitor.ConnectivityListenerAdapter() {

        @Override
        public void onConnected() {
            refreshOrder();
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        final Order order = getCurrentOrder();
        if (order != null) {
            ConnectivityMonitor.getInstance().addListenerAndNotify(softSimListener);

            order.addStatusListener(orderListener);
            order.addContentListener(orderListener);

            // Redraws only on a status change; content changes while paused are not picked up
            // here.
            if (lastStatus != order.getStatus()) {
                lastStatus = order.getStatus();
                detailsFragment.updateOrder(order);
            }
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    protected void onBecomeVisible() {
        HistoryOrderManager.getManagerForType(roamingType).checkMissedSimInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        final Order order = getCurrentOrder();
        if (order != null) {
            order.removeContentListener(orderListener);
            order.removeStatusListener(orderListener);
        }
        // Removed unconditionally, although onResume adds it only when the order exists.
        ConnectivityMonitor.getInstance().removeListener(softSimListener);
    }

    @Override
    protected void onDestroy() {
        LogUtils.verbose("OrderDetailsActivity", "onDestroy()... ");
        orderId = null;
        detailsFragment = null;
        super.onDestroy();
    }

    private Order getCurrentOrder() {
        // Resolved on every call, so no Order reference is kept across lifecycle steps.
        return HistoryOrderManager.getManagerForType(roamingType).findOrderById(orderId);
    }

    private void refreshOrder() {
        final Order order = getCurrentOrder();
        if (order != null)
            order.load(orderListener);
    }

    /**
     * Read by OrderDetailsFragment.initViews to choose between the two layouts.
     */
    boolean isHsuite() {
        return roamingType == 1;
    }

}

/*
 * Shows order cards in a vertical list, reusing existing RootOrderItemView children by position
 * and adding or removing views to match the list. updateContent collects overseas orders, taking
 * the first available order for each of subtypes 8, 1 and 2 in that order, then every available
 * main order. It binds them to children and resets the margins between them. updateOrder rebinds
 * the one card that matches an order. The two package-order fields carry state from one
 * updateContent call to the next to decide when to scroll the parent ScrollView to the top.
 */
package com.alnovia.roamingpay.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.util.LogUtils;

import java.util.ArrayList;

public class RootOrdersLayout extends LinearLayout {
    private Order subscriptionOrder;
    private Order packageOrder;

    private int itemPadding;

    /**
     * The side padding centres a block of root_orders_layout_width on the screen. Example: a 1080
     * px screen and a 1000 px dimension give 40 px on each side.
     */
    public RootOrdersLayout(Context context) {
        super(context);

        setOrientation(VERTICAL);

        itemPadding = getResources().getDimensionPixelSize(
                R.dimen.root_orders_layout_padding);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        final int margin = (dm.widthPixels - getResources()
                .getDimensionPixelSize(R.dimen.root_orders_layout_width)) / 2;
        setPadding(margin, itemPadding, margin, itemPadding);
    }

    /**
     * Sets neither orientation nor padding. itemPadding stays 0 here, so items built through this
     * constructor get no top margins.
     */
    public RootOrdersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateContent(RootOrderItemView.OrderActionListener listener) {
        boolean hasOverseasOrders = HistoryOrderManager.getOverseas().hasUnfinishedOrder();

        ArrayList<Order> list = new ArrayList<Order>();
        if (hasOverseasOrders) {
            for (Order order : HistoryOrderManager.getOverseas().getOrders()) {
                if (order.hasSubType(8) && order.isAvailable()) {
                    list.add(order);
                    break;
                }
            }

            for (Order order : HistoryOrderManager.getOverseas().getOrders()) {
                if (order.hasSubType(1) && order.isAvailable()) {
                    list.add(order);
                    break;
                }
            }

            for (Order order : HistoryOrderManager.getOverseas().getOrders()) {
                if (order.hasSubType(2) && order.isAvailable()) {
                    list.add(order);
                    break;
                }
            }
        }

        if (HistoryOrderManager.getMain().hasUnfinishedOrder()) {
            for (Order order : HistoryOrderManager.getMain().getOrders()) {
                if (order.isAvailable()) {
                    list.add(order);
                }
            }
        }

        LogUtils.verbose("RootOrdersLayout", "updateContent(): " + list);

        final int listSize = list.size();
        int childCount = getChildCount();

        // Surplus children are removed from the end. After that, childCount is the number of views
        // that can be reused.
        if (childCount > listSize) {
            removeExtraViews(listSize, childCount - listSize);
            childCount = listSize;
        }

        int count = 0;
        StringBuilder logMsg = new StringBuilder("updateContent()");

        Order subOrder = null;
        Order packageOrder = null;
        // The first childCount orders rebind existing views, and the rest are appended through
        // createItem with the given listener. Reused views keep the listener they were created
        // with.
        for (Order order : list) {
            if (order == null) {
                continue;
            }

            // Records the last package order with status 104 and the last with status 101 seen in
            // this pass.
            if (order.isPackage() && order.getStatus() == 104) {
                packageOrder = order;
            } else if (order.isPackage() && order.getStatus() == 101) {
                subOrder = order;
            }

            if (count < childCount) {
                logMsg.append(", update " + order.orderId + "-" + order.getAreaName());
                final RootOrderItemView item = (RootOrderItemView) getChildAt(count);
                item.bindOrder(order);
            } else {
                logMsg.append(", create " + order.orderId + "-" + order.getAreaName());
                addView(RootOrderItemView.createItem(getContext(), order, listener));
            }
            count++;
        }

        // 相邻的item没有分隔符，用margin来做
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            LayoutParams params = (LayoutParams)childView.getLayoutParams();
            params.topMargin = i == 0 ? 0 : itemPadding;
            params.bottomMargin = 0;
            childView.setLayoutParams(params);
        }

        // Scrolls to the top when the previous pass had no status-104 package but had a status-101
        // package that equals this pass's status-104 package. The parent must be a ScrollView for
        // this cast.
        if (this.packageOrder == null && this.subscriptionOrder != null
                && this.subscriptionOrder.equals(packageOrder)) {
            ScrollView scrollView = (ScrollView) getParent();
            scrollView.scrollTo(0, 0);
        }

        // update subOrder ,packageOrder
        this.subscriptionOrder = subOrder;
        this.packageOrder = packageOrder;
        LogUtils.verbose("RootOrdersLayout", "updateContent(), " + logMsg.toString());
    }

    private void removeExtraViews(int index, final int extra) {
        removeViews(index, extra);
    }

    /**
     * Only the first matching child is rebound; nothing is added when no child matches.
     */
    public void updateOrder(Order order) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            RootOrderItemView view = (RootOrderItemView) getChildAt(i);
            String orderId = view.getOrderId();
            // A package order also matches a card of roaming type 1 whose stored subtype the order
            // has.
            if (TextUtils.equals(order.orderId, orderId)
                    || (order.isPackage()
                            && view.getRoamingType() == 1
                            && order.hasSubType(view.getSuiteSubType()))) {
                LogUtils.verbose("RootOrdersLayout", "update()... " + order.orderId + "-"
                        + order.getAreaName());
                view.bindOrder(order);

                break;
            }
        }
    }
}

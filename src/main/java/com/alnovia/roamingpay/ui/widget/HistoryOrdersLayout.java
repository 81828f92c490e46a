/*
 * Vertical list of OrderItemView rows for one history-orders tab, updated in place from a full
 * order list. updateOrders counts orders that pass the source filter and the tab filter, trims
 * surplus rows, rebinds existing rows and appends new ones. It then sets margins so the first and
 * last rows get outer padding and the rest a separator gap. It also remembers two orders with
 * particular status codes across calls and scrolls the parent ScrollView to the top when they
 * match up in a certain way. updateOrderItem rebinds the one row whose tag equals a given order.
 */
package com.alnovia.roamingpay.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.area.Order;

import java.util.List;

public class HistoryOrdersLayout extends LinearLayout {
    private int paddingTopBottom;
    private int separatorHeight;

    private String layoutTag;

    private Order previousLastOrder;
    private Order previousFirstOrder;

    public HistoryOrdersLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);

        // Only this constructor sets orientation, margin sizes and the centering padding; the XML
        // constructor leaves all of them at defaults.
        paddingTopBottom = getResources().getDimensionPixelSize(R.dimen.order_list_padding_top_bottom);
        separatorHeight = getResources().getDimensionPixelSize(R.dimen.order_list_item_separator_height);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int orderItemWidth = getResources().getDimensionPixelSize(R.dimen.order_item_width);
        // Centers rows of fixed width on screen: a 1080 pixel screen with 960 pixel items gets 60
        // pixels on each side.
        int padding = (width - orderItemWidth) / 2;
        setPadding(padding, 0, padding, 0);
    }

    public HistoryOrdersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateOrders(List<Order> orderList, int tabIndex, OrderItemView.OrderItemListener listener, int from) {
        // Set only on the first call, from that call's tabIndex.
        if (layoutTag == null) {
            layoutTag = "HistoryOrdersLayout@" + tabIndex;
        }
        // Counted with the same filters as the binding loop below, so the rows kept match the rows
        // that will be bound.
        int firstTabCount = 0;
        if (orderList != null) {
            for (Order order : orderList) {
                if (order != null && order.hasSubType(from) && matchesFilter(order, tabIndex)) {
                    firstTabCount++;
                }
            }
        }

        // 移除多余的View
        int childCount = getChildCount();
        // Surplus rows are removed from the end: with 5 rows and 3 matching orders, rows 3 and 4
        // go.
        if (childCount > firstTabCount) {
            int redundantCount = childCount - firstTabCount;
            removeChildViews(firstTabCount, redundantCount);
            childCount = firstTabCount;
        }

        int i = 0;
        Order lastOrder = null;
        Order firstOrder = null;
        if (orderList != null) {
            for (Order order : orderList) {
                // The status tracking below sees every order that passes the source filter, not
                // only those shown on this tab.
                if (order == null || !order.hasSubType(from)) {
                    continue;
                }
                // When several orders share one of these statuses, the last in the list is kept.
                if (order.getStatus() == 104) {
                    lastOrder = order;
                } else if (order.getStatus() == 101) {
                    firstOrder = order;
                }
                if (matchesFilter(order, tabIndex)) {
                    // Rows are reused by position, so a row may show a different order after an
                    // update.
                    if (i < childCount) {
                        OrderItemView itemView = (OrderItemView) getChildAt(i);
                        itemView.bind(order);
                    } else {
                        addView(OrderItemView.create(getContext(), order, listener));
                    }
                    i++;
                }
            }
            int childCountAfterUpdate = getChildCount();
            for (int j = 0; j < childCountAfterUpdate; j++) {
                View childView = getChildAt(j);
                LayoutParams childLayoutParams = (LayoutParams) childView.getLayoutParams();
                // The first row gets top padding, the last gets bottom padding and every other row
                // gets the separator height below it; a single row gets both paddings.
                childLayoutParams.topMargin = j == 0 ? paddingTopBottom : 0;
                childLayoutParams.bottomMargin = j == getChildCount() - 1 ? paddingTopBottom : separatorHeight;
                childView.setLayoutParams(childLayoutParams);
            }
        }
        // Scrolls up when the previous call found no status 104 order but did find a status 101
        // order, and that order equals this call's status 104 order. The parent must be a
        // ScrollView for the cast to succeed.
        if (previousLastOrder == null && previousFirstOrder != null && previousFirstOrder.equals(lastOrder)) {
            ScrollView scrollView = (ScrollView) getParent();
            scrollView.scrollTo(0, 0);
        }
        // Stored even when orderList is null, in which case both become null.
        previousFirstOrder = firstOrder;
        previousLastOrder = lastOrder;
    }

    private void removeChildViews(int startIndex, int redundantCount) {
        removeViews(startIndex, redundantCount);
    }

    /**
     * Only the first row whose tag equals the order is rebound, and nothing happens if none match;
     * order must not be null.
     */
    public void updateOrderItem(Order order) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            OrderItemView orderItemView = (OrderItemView) getChildAt(i);
            if (order.equals(orderItemView.getTag())) {
                orderItemView.bind(order);
                break;
            }
        }
    }

    private boolean matchesFilter(Order order, int index) {
        // Status 8 orders appear only on tab 1, whatever the switch below would say; any tab
        // outside 1 to 4 matches nothing.
        if (order.getStatus() == 8) {
            return index == 1;
        }
        switch (index) {
            case 2:
                return order.isInactive() || order.getStatus() == 2;
            case 1:
                return order.isAvailable();
            case 3:
                return order.isWaitingActivation();
            case 4:
                return order.isRunning();
            default:
                return false;
        }
    }
}

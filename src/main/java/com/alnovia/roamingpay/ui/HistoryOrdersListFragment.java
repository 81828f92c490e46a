/*
 * Shows one filtered list of history orders in a scroll container, or an empty or loading state
 * when nothing matches. roamingType picks the sources: 1 is overseas orders, 0 is main orders plus
 * the continents list, and any other value uses all three. listType (1 available, 2 unavailable, 3
 * unactivated, 4 activated) and suiteSubType decide whether anything matches, and both are handed
 * to HistoryOrdersLayout with the full order list. onResume registers one content listener whose
 * callbacks redraw the list until onDestroyView removes it. Item buttons lead to OrderManager,
 * DialogBuilder's pause dialog, the pay flow or the refund dialog.
 */
package com.alnovia.roamingpay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnovia.auth.UserInfo;
import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.area.ContentLoader;
import com.alnovia.roamingpay.area.ContinentsList;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.ui.widget.EmptyLoadingView;
import com.alnovia.roamingpay.ui.widget.HistoryOrdersLayout;
import com.alnovia.roamingpay.ui.widget.OrderItemView;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.OrderManager;
import com.alnovia.roamingpay.util.SoftSimDeactivation;

import java.util.ArrayList;
import java.util.List;

public class HistoryOrdersListFragment extends Fragment implements LogUtils.VerboseLoggable, OrderItemView.OrderItemListener {
    private Context context;
    private EmptyLoadingView emptyLoadingView;
    /**
     * Set in onDetach and onDestroyView and cleared in onCreateView; updateContentView checks it
     * so that late loader callbacks leave the released views alone.
     */
    private boolean isDetached;
    private ViewGroup ordersScroller;
    private HistoryOrdersLayout ordersLayout;
    /**
     * Passed to every has*OrderOfType check and to the layout. It is read on each update, so a
     * later setSuiteSubType call takes effect on the next redraw.
     */
    private int suiteSubType;

    /**
     * Defaults to 1 (available) unless newInstance sets it.
     */
    private int listType = 1;

    private int roamingType;

    /**
     * Used only by toString and so by the log tag; an unknown listType gives an empty name.
     */
    private String getListTypeName() {
        switch (listType) {
            case 1:
                return "AVAILABLE";
            case 2:
                return "UNAVAILABLE";
            case 3:
                return "UNACTIVITED";
            case 4:
                return "ACTIVITED";
            default:
                return "";
        }
    }

    public static HistoryOrdersListFragment newInstance(int roamingType, int listType) {
        HistoryOrdersListFragment orderItemsFragment = new HistoryOrdersListFragment();
        orderItemsFragment.listType = listType;
        orderItemsFragment.roamingType = roamingType;
        return orderItemsFragment;
    }

    public void setSuiteSubType(int suiteSubType) {
        this.suiteSubType = suiteSubType;
    }

    @Override
    public boolean isVerbose() {
        return LogUtils.verboseEnabled;
    }

    /**
     * For example "HistoryOrdersListFragment@AVAILABLE-1" for available overseas orders.
     */
    public String getLogTag() {
        return toString();
    }

    @Override
    public String toString() {
        return "HistoryOrdersListFragment@" + getListTypeName() + "-" + this.roamingType;
    }

    /**
     * One listener is registered with every source. A status update redraws the list using the
     * reporting manager for the loaded or error check. A continents update redraws using the main
     * manager. A single provider update refreshes only that order's item.
     */
    private ContentLoader.ContentListener listener = new ContentLoader.EmptyContentListener() {
        @Override
        public void onStatus(HistoryOrderManager manager) {
            HistoryOrdersListFragment.this.updateContentView(manager);
        }

        @Override
        public void onProvider(Order provider) {
            HistoryOrdersListFragment.this.ordersLayout.updateOrderItem(provider);
        }

        @Override
        public void onContinents(ContinentsList statusInfo) {
            HistoryOrdersListFragment.this.updateContentView(HistoryOrderManager.getMain());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getActivity();
        View layout = LayoutInflater.from(this.context).inflate(R.layout.history_orders_list, container, false);
        this.emptyLoadingView = (EmptyLoadingView) layout.findViewById(R.id.rp_empty_loading_view);
        this.ordersLayout = new HistoryOrdersLayout(this.context);
        this.ordersScroller = (ViewGroup) layout.findViewById(R.id.orders_scroller);
        // The order layout is created in code and placed inside the scroller, whose visibility
        // updateContentView toggles.
        this.ordersScroller.addView(this.ordersLayout);
        this.isDetached = false;
        LogUtils.verboseFor(this, "onCreateView() exit. listType: " + this.listType + ", roamingType: " + this.roamingType);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.verboseFor(this, "onResume()");
        // Registration happens on every resume; the listener is removed only in onDestroyView.
        registerListeners();
    }

    /**
     * Three outcomes. Any match shows the list. With no match, once the reporting manager has a
     * load result or a local error, an empty message chosen by listType is shown; 1 and unknown
     * values share the resource string. Otherwise the loading state is shown.
     */
    private void updateContentView(HistoryOrderManager manager) {
        if (this.isDetached) {
            LogUtils.infoFor(this, "updateContentView() break");
            return;
        }
        boolean show = hasContent();
        LogUtils.verboseFor(this, "updateContentView(), hasContent: " + show + ", mListType: " + this.listType + ", mSuiteSubType: " + this.suiteSubType);
        if (show) {
            this.emptyLoadingView.setContainerVisible(false);
            this.ordersScroller.setVisibility(View.VISIBLE);
            this.ordersLayout.updateOrders(collectOrders(), this.listType, this, this.suiteSubType);
            return;
        }
        this.ordersScroller.setVisibility(View.GONE);
        if (manager.hasLoadResult() || manager.isLocalError()) {
            String emptyText;
            switch (this.listType) {
                case 2:
                    emptyText = "没有不可用订单";
                    break;
                case 3:
                    emptyText = "没有未使用订单";
                    break;
                case 4:
                    emptyText = "没有已使用订单";
                    break;
                default:
                    emptyText = getString(R.string.orders_history_is_empty);
                    break;
            }
            this.emptyLoadingView.showEmptyState(emptyText, R.drawable.ic_empty_order_tip);
            return;
        }
        this.emptyLoadingView.showLoading(true);
    }

    @Override
    public void onItemLongClick(Order order) {}

    @Override
    public void onItemClick(Order order) {
        // Brings an existing details activity to the front instead of stacking a new one.
        getActivity().startActivity(new Intent(getActivity(), OrderDetailsActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("order_id", order.orderId).putExtra("roaming_type", order.isOverseas() ? 1 : 0));
    }

    /**
     * Picks one action per order. Status 104 deactivates. A special sub-type while the user is not
     * authenticated starts the pay flow. An order on the default slot either deactivates, when it
     * is overseas and an active overseas order of the same sub-type exists, or asks to pause.
     * Every other order activates.
     */
    @Override
    public void onRightButtonClick(Order order) {
        if (order.getStatus() == 104) {
            LogUtils.info(getLogTag(), "OrderItemView-onClick, to deactivate...");
            OrderManager.getInstance(order).deactivate(order);
        } else if (order.isSpecialSubType() && !UserInfo.getInstance().isAuthenticated()) {
            UserInfo.getInstance().startPayFlow(getActivity());
        } else if (OrderManager.isOrderOnDefaultSlot(order)) {
            LogUtils.info(getLogTag(), "OrderItemView-onClick, to disableCard...");
            if (order.isOverseas() && HistoryOrderManager.getOverseas().hasActiveOrderOfType(order.getSubType())) {
                OrderManager.getInstance(order).deactivate(order);
            } else {
                // isOverseas picks the dialog variant: true gives the home-pause text with an OK
                // button, false gives the generic text with a pause button.
                DialogBuilder.showPauseOrderDialog(this.context, new DialogBuilder.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        new SoftSimDeactivation("User-Request").disableWithSlotId();
                    }
                }, order.isOverseas());
            }
        } else {
            LogUtils.info(getLogTag(), "OrderItemView-onClick, to activate...");
            OrderManager.getInstance(order).activate(order);
        }
    }

    /**
     * Always asks to pause first. On confirm the soft SIM is disabled, and when the order reports
     * isActivating at that moment, OrderManager logs debug info 5000 ms later on this thread's
     * Looper.
     */
    @Override
    public void onLeftButtonClick(final Order orderItem) {
        DialogBuilder.showPauseOrderDialog(this.context, new DialogBuilder.ConfirmListener() {
            @Override
            public void onConfirm() {
                new SoftSimDeactivation("User-Request").disableWithSlotId();
                if (orderItem.isActivating()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            OrderManager.getInstance(orderItem).logDebug((String) null);
                        }
                    }, 5000);
                }
            }
        }, orderItem.isOverseas());
    }

    @Override
    public void onStopClick(Order order) {
        RefundHelper.getInstance().showRefundDialog(getActivity(), order);
    }

    /**
     * roamingType 1 checks overseas orders only and 0 checks main orders only; any other value is
     * true when either source has a match.
     */
    boolean hasContent() {
        if (this.roamingType == 1) {
            return hasOrdersFor(HistoryOrderManager.getOverseas());
        }
        if (this.roamingType == 0) {
            return hasOrdersFor(HistoryOrderManager.getMain());
        }
        if (hasOrdersFor(HistoryOrderManager.getMain()) || hasOrdersFor(HistoryOrderManager.getOverseas())) {
            return true;
        }
        return false;
    }

    /**
     * A listType outside 1 to 4 yields false, so such a fragment never shows its list.
     */
    private boolean hasOrdersFor(HistoryOrderManager manager) {
        if (this.listType == 3) {
            return manager.hasUnactivatedOrderOfType(this.suiteSubType);
        }
        if (this.listType == 4) {
            return manager.hasActivatedOrderOfType(this.suiteSubType);
        }
        if (this.listType == 1) {
            return manager.hasActiveOrderOfType(this.suiteSubType);
        }
        if (this.listType == 2) {
            return manager.hasInactiveOrderOfType(this.suiteSubType);
        }
        return false;
    }

    /**
     * Not filtered here. When both sources are used, overseas orders come before main orders, in a
     * new list holding the managers' Order objects.
     */
    private List<Order> collectOrders() {
        List<Order> result = new ArrayList<>();
        if (this.roamingType == 1) {
            result.addAll(HistoryOrderManager.getOverseas().getOrders());
        } else if (this.roamingType == 0) {
            result.addAll(HistoryOrderManager.getMain().getOrders());
        } else {
            result.addAll(HistoryOrderManager.getOverseas().getOrders());
            result.addAll(HistoryOrderManager.getMain().getOrders());
        }
        return result;
    }

    /**
     * The continents list is loaded only for roamingType 0 and the combined view, matching the
     * sources hasContent and collectOrders read.
     */
    private void registerListeners() {
        if (this.roamingType == 1) {
            HistoryOrderManager.getOverseas().getOrLoad(this.listener);
        } else if (this.roamingType == 0) {
            HistoryOrderManager.getMain().getOrLoad(this.listener);
            ContinentsList.getInstance().getOrLoad(this.listener);
        } else {
            HistoryOrderManager.getMain().getOrLoad(this.listener);
            HistoryOrderManager.getOverseas().getOrLoad(this.listener);
            ContinentsList.getInstance().getOrLoad(this.listener);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.isDetached = true;
    }

    @Override
    public void onDestroyView() {
        LogUtils.verbose(getLogTag(), "onDestroyView()... ");
        this.isDetached = true;
        HistoryOrderManager.getMain().removeListener(this.listener);
        HistoryOrderManager.getOverseas().removeListener(this.listener);
        ContinentsList.getInstance().removeListener(this.listener);
        super.onDestroyView();
    }
}

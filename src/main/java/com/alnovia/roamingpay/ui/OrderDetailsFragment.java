/*
 * Renders an order as rows of label and value text views and drives the single confirm button from
 * the order's state. The host activity calls updateOrder, which records the order id and roaming
 * type, shows the layout, fills the rows and sets the button's text and enabled state. A confirm
 * click looks the order up again by that id and type. It then branches in the same order as
 * updateButtons: refund, authenticate or buy again, open the area page, deactivate, or activate.
 * initViews builds the view tree once and requires the host to be an OrderDetailsActivity.
 */
package com.alnovia.roamingpay.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnovia.auth.HomeDataUtils;
import com.alnovia.auth.UserInfo;
import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.area.RoamingArea;
import com.alnovia.roamingpay.ui.weexui.SuitesMenuPayHelper;
import com.alnovia.roamingpay.ui.weexui.WeexUiRender;
import com.alnovia.roamingpay.ui.widget.SuiteDescriptionsLayout;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.OrderManager;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.usage.UsageLog;

import java.util.HashMap;

public class OrderDetailsFragment extends BaseFragment {

    /**
     * Hidden by initViews and shown by the first updateOrder, so empty rows are never displayed
     * before an order arrives.
     */
    private RelativeLayout layout;
    private Context context;
    /**
     * Set by updateOrder; together with roamingType it is the only link from a later click back to
     * the order.
     */
    private String orderId;
    private SuiteDescriptionsLayout descriptionsLayout;

    private View rootView;

    private int roamingType;
    /**
     * Left-hand labels of the activate and expiry rows; fillViews switches the expiry label's text
     * by status.
     */
    private TextView activateTimeView;
    private TextView expiredTimeView;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // initViews returns early once rootView exists, so a recreated content view reuses the
        // same tree.
        initViews();
        return rootView;
    }

    @Override
    protected void onConfirmClicked(int index) {
        // Fetched afresh, so the click acts on the order's current state rather than on the state
        // at the last render; nothing happens when no order is found.
        Order order = getCurrentOrder();
        if (order == null) {
            return;
        }
        // The branch order mirrors updateButtons so the action matches the label. For example, an
        // in-use special order shows the refund text and a click opens the refund dialog; a change
        // to one method needs the same change in the other.
        if (order.inUse && order.isSpecialSubType()) {
            RefundHelper.getInstance().showRefundDialog(getActivity(), order);
            return;
        } else if (order.isFinished()) {
            if (order.isSpecialSubType() && order.isServerActive() && !UserInfo.getInstance().isAuthenticated()) {
                UserInfo.getInstance().startPayFlow(getActivity());
            } else {
                // With fake data enabled, payment goes straight to SuitesMenuPayHelper with the
                // suite fields as strings. Otherwise a home message carries the suite id and the
                // buy-again event is logged.
                if (DebugHelper.fakeDataEnabled) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("roamingType", String.valueOf(order.getSourceType()));
                    map.put("payPrice", String.valueOf(order.payPrice));
                    map.put("id", String.valueOf(order.suite.getId()));
                    map.put("amount", String.valueOf(order.suite.getAmount()));
                    map.put("type", String.valueOf(order.getSuiteCycleType()));
                    map.put("cpName", order.getSuiteName());
                    SuitesMenuPayHelper.getInstance().payForSuite(getActivity(), map);
                    return;
                } else {
                    HomeDataUtils.sendHomeTimeMessage(getActivity(), order.suite.getId());
                    UsageLog.logOrderDetailBuyAgain();
                }
            }
            return;
        } else if (order.isInactive()) {
            // The area supplies the page parameters; without an area the click does nothing.
            RoamingArea area = order.getRoamingArea();
            if (area != null) {
                RoamingPayUtils.startActivitySafely(context, WeexUiRender.createPageIntentWithParams(context, order.isFinished() ? 3 : 2,
                        area.name, "" + area.id));
            }
        } else if (order.getStatus() == 104) {
            // Status 104 is checked before canActivate, so such an order is deactivated even if it
            // could also be activated.
            LogUtils.info("OrderDetailsFragment", "OrderDetailsPage-BottomButton-onClick, to deactivate...");
            OrderManager.getInstance(order).deactivate(order);
        } else if (order.canActivate()) {
            LogUtils.info("OrderDetailsFragment", "OrderDetailsPage-BottomButton-onClick, to activate...");
            OrderManager.getInstance(order).activate(order);
        }
    }

    @Override
    public void onDestroy() {
        orderId = null;
        super.onDestroy();
    }

    private Order getCurrentOrder() {
        return HistoryOrderManager.getManagerForType(roamingType).findOrderById(orderId);
    }

    /**
     * Rows are filled before buttons. The stored id and type are what onConfirmClicked resolves
     * later.
     */
    void updateOrder(final Order order) {
        LogUtils.debug("OrderDetailsFragment", "update(), order: " + order);
        this.orderId = order.orderId;
        this.roamingType = order.getSourceType();
        // layout is assigned in initViews, so this call must come after createContentView.
        this.layout.setVisibility(View.VISIBLE);
        fillViews(order);
        updateButtons(order);
    }

    private void updateButtons(Order order) {
        if (order == null)
            return;
        // Enabled by default for the in-progress case. It is disabled when IMSI info is missing or
        // any order is active, so a pending order can show its status text yet not be tapped.
        boolean enableButton = true;
        if (order.inUse && order.isSpecialSubType()) {
            setConfirmEnabled(true);
            setConfirmText(getResources().getString(R.string.request_refund));
        } else if (order.isFinished()) {
            setConfirmEnabled(true);
            if (order.isSpecialSubType() && order.isServerActive() && !UserInfo.getInstance().isAuthenticated()) {
                setConfirmText(getResources().getString(R.string.home_auth_undo));
            } else {
                setConfirmText(getResources().getString(R.string.buy_suite_again));
            }
        } else if (order.isInactive()) {
            setConfirmEnabled(true);
            setConfirmText(getResources().getString(R.string.buy_suite_again));
        } else {
            if (order.isImsiMissed() || OrderManager.hasActiveOrder())
                enableButton = false;
            setConfirmEnabled(enableButton);
            setConfirmText(UiUtils.getStatusText(order.getStatus()));
        }
    }

    /**
     * Each row is a view holding text_left for the label, text_middle and text_right for the
     * value.
     */
    private TextView findLeftText(final View parent) {
        return (TextView) parent.findViewById(R.id.text_left);
    }

    private TextView findMiddleText(final View parent) {
        return (TextView) parent.findViewById(R.id.text_middle);
    }

    private TextView findRightText(final View parent) {
        return (TextView) parent.findViewById(R.id.text_right);
    }

    private void initViews() {
        // Guard makes repeat calls harmless; fillViews calls this again before every fill.
        if (null != rootView)
            return;
        LogUtils.verbose("OrderDetailsFragment", "setupViews()...");

        context = getActivity();
        // The cast requires the host to be OrderDetailsActivity; roaming type 1 picks the hsuite
        // layout.
        boolean isHsuite = ((OrderDetailsActivity) context).isHsuite();
        rootView = View.inflate(context, isHsuite ? R.layout.hsuite_order_details_fragment : R.layout.order_details_fragment, null);
        final View suiteName = rootView.findViewById(R.id.suite_name);
        suiteName.findViewById(R.id.divider_top).setVisibility(View.GONE);
        findLeftText(suiteName).setText(R.string.order_details_suite_name);
        findLeftText(rootView.findViewById(R.id.order_id)).setText(R.string.order_details_order_id);
        findLeftText(rootView.findViewById(R.id.buy_days)).setText("套餐总量");
        findLeftText(rootView.findViewById(R.id.pay_price)).setText(R.string.order_details_pay_price);
        rootView.findViewById(R.id.buy_time).findViewById(R.id.divider_top).setVisibility(View.GONE);
        findLeftText(rootView.findViewById(R.id.buy_time)).setText(R.string.order_details_buy_time);
        activateTimeView = findLeftText(rootView.findViewById(R.id.activate_time));
        activateTimeView.setText(R.string.order_details_activate_time);
        findLeftText(rootView.findViewById(R.id.order_status)).setText(R.string.order_details_status);
        expiredTimeView = findLeftText(rootView.findViewById(R.id.expired_time));
        descriptionsLayout = (SuiteDescriptionsLayout) rootView.findViewById(R.id.suite_descrptions);

        layout = (RelativeLayout) rootView.findViewById(R.id.order_detail_layout);
        // Stays hidden until updateOrder supplies an order.
        layout.setVisibility(View.GONE);
    }

    private void fillViews(final Order order) {
        initViews();
        if (order != null) {
            TextView suiteNameValue = findRightText(rootView.findViewById(R.id.suite_name));
            TextView orderIdValue = findRightText(rootView.findViewById(R.id.order_id));
            TextView buyDaysValue = findRightText(rootView.findViewById(R.id.buy_days));
            TextView payPriceValue = findRightText(rootView.findViewById(R.id.pay_price));
            TextView originPriceValue = findMiddleText(rootView.findViewById(R.id.pay_price));
            TextView buyTimeValue = findRightText(rootView.findViewById(R.id.buy_time));
            TextView activateTimeValue = findRightText(rootView.findViewById(R.id.activate_time));
            TextView expiredTimeValue = findRightText(rootView.findViewById(R.id.expired_time));
            TextView orderStatusValue = findRightText(rootView.findViewById(R.id.order_status));


            suiteNameValue.setText(UiUtils.buildOrderTitle(order, false));
            buyDaysValue.setText(order.amount + UiUtils.getTimeUnit(order.getSuiteCycleType()));
            orderIdValue.setText(order.orderId);
            // A positive discount shows the unit price struck through in red in the middle text
            // and payPrice in the promo format on the right. For example, unitPrice 10 and
            // payPrice 8 show a struck 10 next to 8. Without a discount the middle text is hidden.
            if (order.suite.discount > 0.0F) {
                originPriceValue.setVisibility(View.VISIBLE);
                originPriceValue.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                originPriceValue.getPaint().setColor(Color.RED);
                originPriceValue.setText(getString(R.string.suite_unit_price, UiUtils.formatFloatTime(order.unitPrice)));
                payPriceValue.setText(getString(R.string.create_order_promo_price, UiUtils.formatFloatTime(order.payPrice)));
            } else {
                originPriceValue.setVisibility(View.GONE);
                payPriceValue.setText(getResources().getString(R.string.suite_unit_price, UiUtils.formatFloatTime(order.payPrice)));
            }
            payPriceValue.setTextColor(getResources().getColor(R.color.current_theme_color));
            buyTimeValue.setText(UiUtils.formatDate(order.purchaseTime));
            // Status 3 shares the expiry label with orders waiting for activation; all other
            // states label the row as an end time.
            if (order.isWaitingActivation() || order.getStatus() == 3) {
                expiredTimeView.setText(R.string.order_details_expired_time);
            } else {
                expiredTimeView.setText(R.string.order_details_end_time);
            }
            // Row visibility follows the status. Views are reused between fills, so a status
            // matching no branch keeps the visibility from the previous fill.
            if (order.isWaitingActivation()) {
                expiredTimeValue.setText(UiUtils.formatDate(order.expirationTime));
                rootView.findViewById(R.id.activate_time).setVisibility(View.GONE);
                rootView.findViewById(R.id.expired_time).setVisibility(View.VISIBLE);
            } else if (order.isRunning()) {
                activateTimeValue.setText(UiUtils.formatDate(order.beginTime));
                expiredTimeValue.setText(UiUtils.formatDate(order.endTime));
                rootView.findViewById(R.id.activate_time).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.expired_time).setVisibility(View.VISIBLE);
            } else if (order.getStatus() == 101) {
                rootView.findViewById(R.id.activate_time).setVisibility(View.GONE);
                rootView.findViewById(R.id.expired_time).setVisibility(View.GONE);
            } else if (order.getStatus() == 2 || order.getStatus() == 6) {
                activateTimeValue.setText(UiUtils.formatDate(order.beginTime));
                expiredTimeValue.setText(UiUtils.formatDate(order.endTime));
                rootView.findViewById(R.id.activate_time).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.expired_time).setVisibility(View.VISIBLE);
            } else if (order.getStatus() == 4 || order.getStatus() == 7 || order.getStatus() == 8) {
                rootView.findViewById(R.id.activate_time).setVisibility(View.GONE);
                rootView.findViewById(R.id.expired_time).setVisibility(View.GONE);
                // The activate value is set even though its row is hidden just above.
                activateTimeValue.setText(R.string.order_details_state_refunded);
            } else if (order.getStatus() == 3) {
                activateTimeValue.setText(R.string.order_details_state_unactivated_overdue);
                expiredTimeValue.setText(UiUtils.formatDate(order.expirationTime));
                rootView.findViewById(R.id.activate_time).setVisibility(View.GONE);
                rootView.findViewById(R.id.expired_time).setVisibility(View.VISIBLE);
            }
            int status = UiUtils.getOrderStatusResId(order);
            // A result of 0 means no resource, so the previous status text is kept.
            if (status != 0) {
                orderStatusValue.setText(status);
            }
            orderStatusValue.setTextColor(getResources().getColor(R.color.current_theme_color));
            // Descriptions come from order.suite on every fill.
            if (null != descriptionsLayout) {
                descriptionsLayout.setVisibility(View.VISIBLE);
                descriptionsLayout.showDescriptions(order.suite);
            }
        }
    }
}

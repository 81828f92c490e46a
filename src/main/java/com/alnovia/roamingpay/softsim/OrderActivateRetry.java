/*
 * Repeats an order activation or deactivation request on a Handler timer until the SIM state shows
 * it took effect. startRetryTimer records the order id, action and listener, registers for SIM
 * state changes and posts message 1. Each such message looks the order up again, cancels when
 * shouldCancel holds for the ICC state of the order's activated slot, and otherwise calls the
 * listener and posts itself again.
 */
package com.alnovia.roamingpay.softsim;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.NnwData;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.OrderManager;
import com.alnovia.roamingpay.util.TimeoutConstants;

public class OrderActivateRetry extends Handler implements SimStateManager.SimStateListener {
    public static interface RetryListener {
        void onRetry(Order order);
    }

    /**
     * Looked up afresh on every retry; null after cancel.
     */
    private String orderGid;
    /**
     * Selects the HistoryOrderManager and NnwData instance; SIM state comes from the order's
     * activatedSlotId instead.
     */
    private int slotId;

    // 1: ACTIVATE, 2: DEACTIVATE
    private int action;
    private RetryListener listener;

    private OrderActivateRetry(int slotId) {
        this.slotId = slotId;
    }

    /**
     * The implicit Handler constructor binds to the calling thread's Looper, so this must be
     * called on a thread that has one, and retries run on that thread.
     */
    public static OrderActivateRetry newInstance(int slotId) {
        return new OrderActivateRetry(slotId);
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        if (what == 1) {
            final Order order = getOrder();
            if (order == null) {
                return;
            } else if (listener == null) {
                return;
            } else {
                LogUtils.debug("OrderActivateRetry", "toStartRetry action: " + getActionName(action)
                        + ", listener: " + listener + " for Order@" + order.orderId);
                String simState = SimStateManager.getInstance().getIccState(order.activatedSlotId);
                if (shouldCancel(simState)) {
                    cancel();
                } else {
                    listener.onRetry(order);
                    // The listener runs before rescheduling, so retries repeat after every full
                    // delay until cancelled.
                    sendEmptyMessageDelayed(1, getRetryDelay());
                }
            }
        }
    }

    /**
     * Falls back to the current IMSI order of this slot's NnwData when the history has no order
     * with that id.
     */
    private Order getOrder() {
        HistoryOrderManager manager = HistoryOrderManager.getManagerForType(slotId);
        Order curOrder = manager.findOrderById(orderGid);
        if (null == curOrder) {
            curOrder = NnwData.getInstance(slotId).getCurrentImsi();
        }
        return curOrder;
    }

    /**
     * Any action other than 1 or 2 gives 0, so the next retry is posted with no delay.
     */
    private int getRetryDelay() {
        if (action == 1) {
            return TimeoutConstants.twoMinuteWait;
        } else if (action == 2) {
            return TimeoutConstants.oneMinuteTimeout;
        }
        return 0;
    }

    /**
     * A null order or listener returns null and changes nothing. Repeat calls replace the pending
     * message, so one timer is pending at a time, and the first retry comes only after a full
     * delay. With an empty order id the listener is registered but no retry is posted.
     */
    public OrderActivateRetry startRetryTimer(final Order order, int action, RetryListener listener) {
        if (order == null) {
            return null;
        } else if (listener == null) {
            return null;
        }
        LogUtils.debug("OrderActivateRetry", "startTimerForRetry() action: " + getActionName(action)
                + ", listener: " + listener + " for Order@" + order.orderId);
        SimStateManager.getInstance().registerListener(this);

        this.orderGid = order.orderId;

        this.action = action;
        this.listener = listener;
        if (!TextUtils.isEmpty(orderGid)) {
            removeMessages(1);
            sendEmptyMessageDelayed(1, getRetryDelay());
        }
        return this;
    }

    public void cancel() {
        LogUtils.debug("OrderActivateRetry", "cancel() action: " + getActionName(action)
                + ", listener: " + listener);

        orderGid = null;

        listener = null;
        removeMessages(1);
        SimStateManager.getInstance().removeListener(this);
    }

    /**
     * Retrying stops when the debug flag is set, the order can't be found,
     * an activated order's SIM is loaded on its slot, or a deactivated
     * order's SIM is absent and the order is no longer on its slot.
     */
    private boolean shouldCancel(String simState) {
        if (DebugHelper.FAKE_ACTIVATE_FAILURE) {
            return true;
        }
        Order order = getOrder();
        if (order == null) {
            return true;
        }
        boolean shouldCancel = false;

        int activatedSlotId = order.activatedSlotId;
        // E.g. ACTIVATE stops on "LOADED" only when the order is on its slot, DEACTIVATE stops on
        // "ABSENT" only when it is not, and other states keep retrying.
        if (action == 1 &&
                "LOADED".equals(simState) &&
                OrderManager.isOrderOnSlot(order, activatedSlotId)) {
            shouldCancel = true;
        } else if (action == 2 &&
                "ABSENT".equals(simState) &&
                !OrderManager.isOrderOnSlot(order, activatedSlotId)) {
            shouldCancel = true;
        }
        LogUtils.debug("OrderActivateRetry", "shouldCancel() " + shouldCancel);
        return shouldCancel;
    }

    @Override
    public void onIccStateChanged(String state, int slotId) {
        final Order order = getOrder();
        if (order == null) {
            return;
        }
        LogUtils.debug("OrderActivateRetry", "onSimStateChange() state: "
                + state + ", slotId: " + slotId + ", mSlotId: " + order.activatedSlotId);
        boolean monitorSim = false;
        if (SoftSimUtils.isValidSlot(slotId)) {
            if (slotId == order.activatedSlotId) {
                monitorSim = true;
            }
        }
        if (!monitorSim) {
            return;
        }
        if (shouldCancel(state)) {
            cancel();
        }
    }

    private String getActionName(int action) {
        if (action == 1) {
            return "ACTIVATE";
        } else if (action == 2) {
            return "DEACTIVATE";
        }
        return "UNKNOWN";
    }
}

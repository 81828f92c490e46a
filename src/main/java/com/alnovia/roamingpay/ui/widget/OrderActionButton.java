/*
 * Waiting button on an order row that alternates its label between a working string with animated
 * dots and an estimated-time hint while an order is being set up or activated. checkAndUpdateText
 * records the order id and schedules MSG_DISPLAY_TEXT 4.8 s later; each message looks the order up
 * again, updates the text and reschedules until the order leaves those states or a time limit is
 * reached. A network change while an order is pending queues a delayed recheck. Becoming invisible
 * or detached cancels every message and forgets the order, so the caller must call
 * checkAndUpdateText again to resume.
 */
package com.alnovia.roamingpay.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.softsim.ConnectivityMonitor;
import com.alnovia.roamingpay.util.RoamingPayUtils;

public class OrderActionButton extends WaitingBtn {
    private static final String WAITING_TEXT1_FOR_CONFIRM = "请连接网络";

    private static final int TOTAL_MINUTES = 30;

    private static final int MSG_DISPLAY_TEXT = 1;
    private static final int MSG_DISPLAY_TEXT_NETWORK_CONNECTED = 2;

    private static final long DELAY_MILLIS_FOR_QUERY = 2000;
    private static final long UPDATE_TEXT_PERIOD = 4800;

    /**
     * Id of the tracked order; null or empty means nothing is scheduled. Messages look the order
     * up by this id, so they see its latest state.
     */
    private String pendingOrderId;

    private ConnectivityMonitor.ConnectivityListenerAdapter networkListener = new ConnectivityMonitor.ConnectivityListenerAdapter() {
        @Override
        public void onStateChanged(NetworkInfo.State state) {
            // Acts only with a tracked order and only when no message of either kind is queued, so
            // a burst of network changes gives at most one recheck 2 s later.
            if (!TextUtils.isEmpty(pendingOrderId)) {
                if (!textHandler.hasMessages(MSG_DISPLAY_TEXT_NETWORK_CONNECTED)
                        && !textHandler.hasMessages(MSG_DISPLAY_TEXT)) {
                    textHandler.sendEmptyMessageDelayed(MSG_DISPLAY_TEXT_NETWORK_CONNECTED, DELAY_MILLIS_FOR_QUERY);
                }
            }
        }
    };
    /**
     * Uses the looper of the thread that constructs the view.
     */
    @SuppressLint("HandlerLeak")
    private Handler textHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If the order can no longer be found, the message is dropped and no further update is
            // scheduled.
            Order order = HistoryOrderManager.findOrder(pendingOrderId);
            if (order == null) {
                return;
            }
            switch (msg.what) {
                case MSG_DISPLAY_TEXT:
                    if (order.isImsiMissed()) {
                        updateSimInfoLoadingText(order);
                    } else if (order.isActivating()) {
                        updateActivatingText(order);
                    } else if (order.isDeactivating()) {

                    } else {
                        // Any other state ends the dots and the update cycle.
                        stopWaiting();
                        return;
                    }
                    break;

                case MSG_DISPLAY_TEXT_NETWORK_CONNECTED:
                    // Records the order again and schedules MSG_DISPLAY_TEXT if none is queued.
                    checkAndUpdateText(order);
                    break;
            }
        }

        private void updateActivatingText(Order order) {
            CharSequence currentlyContent = getText();
            String waitingText = getResources().getString(R.string.order_action_btn_text_enabling);

            // Seconds since order.serverTime; beyond 300 the method returns without rescheduling,
            // which ends updates.
            long activatingTimeInSecs = (System.currentTimeMillis() - order.serverTime) / 1000;
            logDebug("updateActivatingText() activatingTimeInSecs: " + activatingTimeInSecs);
            if (activatingTimeInSecs > 300) {
                return;
            }
            // Up to 30 s only the schedule is renewed and the text stays. Beyond that diff is 3
            // minus whole minutes elapsed, raised to at least 1: 45 s gives 3, 150 s gives 1, and
            // 200 s gives 0, raised to 1.
            if (activatingTimeInSecs > 30) {
                long diff = 3 - (activatingTimeInSecs / 60);
                if (diff <= 0) {
                    diff = 1;
                }
                if (diff <= 0 || diff > 3) {
                    logDebug("updateActivatingText() break, activatingTimeInSecs: " + activatingTimeInSecs);
                    return;
                }
                String hintText = "预计 " + diff + " 分钟内完成";
                // Each tick flips the label: from the waiting text to the hint with dots stopped,
                // otherwise back to the waiting text with dots, so the two alternate every 4.8 s.
                if (TextUtils.equals(waitingText, currentlyContent)) {
                    setText(hintText);
                    stopWaiting();
                } else {
                    setText(waitingText);
                    startWaiting();
                }
            }
            scheduleTextUpdate();
        }

        private void updateSimInfoLoadingText(Order order) {
            CharSequence currentlyContent = getText();
            String waitingText = getResources().getString(R.string.order_action_btn_text_creating);

            String hintText = null;
            // Until the network is ready the hint is the fixed connect-network text.
            if (!RoamingPayUtils.isSoftSimNetworkReady()) {
                hintText = WAITING_TEXT1_FOR_CONFIRM;
            } else {
                // Minutes since purchase; the hint shows 30 minus that, so 10 minutes gives 20. At
                // 30 minutes or more min < 1 ends updates; a paid order between 4 and 29 minutes
                // gets the hint, and otherwise no hint is set.
                long minutesFromPay = (System.currentTimeMillis() - order.purchaseTime) / (1000 * 60);
                long min = TOTAL_MINUTES - minutesFromPay;
                if (min < 1) {
                    logDebug("updateSimInfoLoadingText() break, leftMins < 1");
                    return;
                } else if (order.isPaid() && 3 < minutesFromPay && minutesFromPay < 30) {
                    hintText = "预计 " + min + " 分钟内完成";
                } else {
                    logDebug("updateSimInfoLoadingText() break, minutesFromPay: " + minutesFromPay);
                }
            }
            // Without a hint the label stays on the waiting text with dots instead of alternating.
            if (hintText == null) {
                setText(waitingText);
                startWaiting();
            } else {
                if (TextUtils.equals(waitingText, currentlyContent)) {
                    setText(hintText);
                    stopWaiting();
                } else {
                    setText(waitingText);
                    startWaiting();
                }
            }
            scheduleTextUpdate();
        }
    };

    public OrderActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sets the inherited logTag and colors fields; colors holds six entries from transparent
        // through black_30.
        logTag = "OrderActionButton";

        Resources r = this.getResources();
        colors = new int[]{r.getColor(R.color.transparent), r.getColor(R.color.black_10),
                r.getColor(R.color.black_20), r.getColor(R.color.black_20),
                r.getColor(R.color.black_30), r.getColor(R.color.black_30)};
    }

    @Override
    protected int getMinBtnWidth() {
        // Text width plus horizontal padding, with room for the dots added while waiting.
        float textPadding = getPaddingLeft() + getPaddingRight();
        float computedWidth = getPaint().measureText(getText().toString());
        float totalWidth = textPadding + computedWidth;
        if (isWaiting()) {
            return (int) totalWidth + (int) getPointsWidth();
        }
        return (int) totalWidth;
    }

    private float getPointsWidth() {
        // With a point radius of 5 and a left padding of 10 this is (20 + 10 + 35) * 2 = 130
        // pixels.
        float pointsAreaWitdh = 4 * getPointRadius() + getPointPaddingLeft() + 35;
        float pointsWidth = pointsAreaWitdh * 2;
        return pointsWidth;
    }

    @Override
    public void startWaiting() {
        logDebug("startWaiting()... getPointsWidth(): " + getPointsWidth() + ", getWidth: " + getWidth());
        super.startWaiting();
        // The width is computed after the base call, so it reflects the state that call leaves.
        setMinWidth(getMinBtnWidth());
    }

    @Override
    public void stopWaiting() {
        super.stopWaiting();
        // Resetting to 0 lets the button shrink back to fit its text.
        setMinWidth(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelUpdates();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        logDebug("onWindowVisibilityChanged() visibility: " + (visibility == View.VISIBLE));
        // The listener is registered only while the window is visible, so a hidden button gets no
        // network callbacks.
        if (visibility == View.VISIBLE) {
            ConnectivityMonitor.getInstance().addListenerAndNotify(networkListener);
        } else {
            // Hiding drops the pending order too; it must be set again through
            // checkAndUpdateText.
            cancelUpdates();
            ConnectivityMonitor.getInstance().removeListener(networkListener);
        }
    }

    /**
     * Idle means no periodic text update is queued; a queued network recheck alone still counts as
     * idle.
     */
    public boolean isIdle() {
        return !textHandler.hasMessages(MSG_DISPLAY_TEXT);
    }

    /**
     * Whether the waiting dots are animating.
     */
    public boolean isRunning() {
        return isWaiting();
    }

    public void startUpdates() {
        startWaiting();
    }

    /**
     * Drops the waiting dots so the plain text shows again.
     */
    public void refreshText() {
        stopWaiting();
        invalidate();
    }

    /**
     * Clears both message kinds and the tracked id, so nothing queued runs afterwards.
     */
    public void cancelUpdates() {
        textHandler.removeMessages(MSG_DISPLAY_TEXT_NETWORK_CONNECTED);
        textHandler.removeMessages(MSG_DISPLAY_TEXT);
        pendingOrderId = null;
    }

    public void checkAndUpdateText(Order order) {
        logDebug("checkAndUpdateText() order: " + order);
        if (order == null) {
            return;
        }
        // Orders in other states are ignored and leave any previously tracked order and its
        // schedule unchanged.
        if (order.isImsiMissed() || order.isActivating()) {
            pendingOrderId = order.orderId;
            scheduleTextUpdate();
        }
    }

    private void scheduleTextUpdate() {
        // At most one MSG_DISPLAY_TEXT is queued at a time, so repeated calls do not speed up the
        // 4.8 s cycle.
        if (!TextUtils.isEmpty(pendingOrderId) && !textHandler.hasMessages(MSG_DISPLAY_TEXT)) {
            textHandler.sendEmptyMessageDelayed(MSG_DISPLAY_TEXT, UPDATE_TEXT_PERIOD);
        }
    }
}

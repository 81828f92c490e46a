/*
 * Drives enabling and disabling of an order's SoftSIM through a SoftSIM service proxy, with one
 * manager kept per order id. The public entry points (activate, deactivate, the recover methods,
 * addSoftSim, removeSoftSim) first move the order to ACTIVATING or DEACTIVATING and make sure the
 * service is bound. When the service is not ready yet, serviceListener.onServiceReady resumes the
 * step that matches the order's current status. Activation puts the IMSI into the service,
 * disables any SoftSIM that is already enabled, and enables the card. It then hands off to an
 * ActivateTracker, a timeout and a retry timer, all of which report back into this instance. Every
 * failure path ends in logDebug, which stops all trackers, timers and queued messages and restores
 * oldOrderStatus. The slotId, recovering and reactivating fields carry one run's choices across
 * the Handler messages and callbacks.
 */
package com.alnovia.roamingpay.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alnovia.auth.HomeDataInfo;
import com.alnovia.auth.HomeDataUtils;
import com.alnovia.auth.OrdersActivation;
import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.area.ContentLoader;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.NnwData;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.area.SimInfo;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.error.UseErrorLog;
import com.alnovia.roamingpay.softsim.AbnormalSimList;
import com.alnovia.roamingpay.softsim.CurrentNetworksList;
import com.alnovia.roamingpay.softsim.OrderActivateRetry;
import com.alnovia.roamingpay.softsim.SimInfoCache;
import com.alnovia.roamingpay.softsim.SimStateManager;
import com.alnovia.roamingpay.softsim.SoftSimUtils;
import com.alnovia.roamingpay.softsim.SoftSimWatcher;
import com.alnovia.roamingpay.softsim.service.SoftSimServiceBase;
import com.alnovia.roamingpay.softsim.service.SoftSimServiceProxy;
import com.alnovia.roamingpay.wrapper.TelephonyHelper;
import com.alnovia.roamingpay.ui.DialogBuilder;
import com.alnovia.roamingpay.ui.UiUtils;
import com.alnovia.roamingpay.ui.weexui.WeexUiRender;
import com.alnovia.roamingpay.usage.UsageLog;
import com.meizu.common.widget.CompleteToast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * singleton for each orderId, each order will have an Order-Manager.
 */
public class OrderManager implements Logger.DebugLoggable, Logger.VerboseLoggable {
    private static final String TAG = "OrderManager";
    /**
     * Marks that no slot has been chosen. activateWithSlot then asks the user for a slot, and
     * getActiveSlotIdForOrder returns this value when the order is not found on any slot.
     */
    private static final int UNSPECIFIED_SLOT_ID = -1;

    /**
     * Order status codes compared with Order.getStatus(). ACTIVATING and DEACTIVATING are the
     * in-progress states that isSlotBusy and findOrderOnSlot look for, USING is set once
     * activation is confirmed, and SUSPEND is set after a deactivation.
     */
    private static final int STATUS_ACTIVATING = 101;
    private static final int STATUS_DEACTIVATING = 102;
    private static final int STATUS_USING = 104;
    private static final int STATUS_SUSPEND = 105;

    /**
     * Message "what" codes for messageHandler. clearPendingMessages removes all seven, so any
     * restart or reset drops every pending wait at once.
     */
    private static final int MSG_WAIT_DISABLE_OK_FOR_ACTIVATE_TIMEOUT = 1;
    private static final int MSG_WAIT_STABLE_SIM_STATE = 2;
    private static final int MSG_WAIT_DISABLE_FOR_RETRY_TIMEOUT = 3;
    private static final int MSG_ACTIVATE_AFTER_DISABLE = 4;
    private static final int MSG_RETRY_AFTER_DISABLE = 5;
    private static final int MSG_REACTIVATE_AFTER_COS_DIED = 6;
    private static final int MSG_WAIT_STABLE_SIM_STATE_FOR_RETRY = 7;

    /**
     * The application context from FlymeEnvironment. Dialogs, toasts and system services are all
     * reached through it.
     */
    private Context context;
    /**
     * Slot of the run in progress. activateOrder saves it, and it is read back by handleMessage,
     * querySimInfoFromServer and onActivateFailure, which all run later, after the original call
     * has returned.
     */
    private int slotId;
    /**
     * Source type of the order. A value of 1 makes getCurrentOrder resolve through HomeDataUtils,
     * and onActivateFailure uses it to tell home orders apart.
     */
    private int orderType;
    /**
     * Key for this manager and for getCurrentOrder. It is overwritten by activate() and by
     * handleMessage, so later lookups follow the most recently handled order.
     */
    private String orderId;

    /**
     * A null order leaves orderId null and the type fields at zero. getInstance then stores such a
     * manager under the null key.
     */
    private OrderManager(Order order) {
        if (order != null) {
            orderId = order.orderId;
            orderType = order.getSourceType();
            simSubId = order.getSubType();
            cardType = order.getSuiteType();
        }
        context = FlymeEnvironment.getAppContext();
    }

    /**
     * Captured only here. activate() refreshes orderId and orderType but not these two, so
     * home-order lookups by simSubId and the service type chosen from cardType keep the values of
     * the order that created this manager.
     */
    private int simSubId, cardType;

    /**
     * Null until the first bindCosService call, which is why most methods check it for null before
     * use. It is replaced whenever the required service type changes.
     */
    private SoftSimServiceProxy cosService;

    /**
     * Kept so that removeSoftSim can unregister the previous call-state listener before it
     * registers a new one, which keeps at most one registered per manager.
     */
    private PhoneStateListener callStateListener;

    // ====== orderId to OrderManager Map ======//
    private static Map<String, OrderManager> instances = new HashMap<>();

    /**
     * Lookup and creation happen under the class lock because HashMap is not thread-safe. A later
     * call with a different Order object but the same id returns the existing manager without
     * re-reading that order.
     */
    public static OrderManager getInstance(Order order) {
        String orderId = order != null ? order.orderId : null;
        synchronized (OrderManager.class) {
            OrderManager m = instances.get(orderId);
            if (m == null) {
                m = new OrderManager(order);
                instances.put(orderId, m);
            }
            return m;
        }
    }

    /**
     * Resolves the Order afresh on every call instead of caching it, because status changes are
     * applied to the objects held by these managers. It can return null, and every caller checks
     * for that.
     */
    private Order getCurrentOrder() {
        // look up the latest instance, falling back to the NNW order of the current IMSI
        Order order = orderType == 1 ?
                HomeDataUtils.getCurrentOrder(simSubId) :
                HistoryOrderManager.getManagerForType(orderType)
                        .findOrderById(orderId);
        if (order == null) {
            order = NnwData.getInstance(orderType).getCurrentImsi();
        }
        return order;
    }

    /**
     * Passed to checkServiceReady by bindCosService. Callers that get false from bindCosService
     * return at once and expect to be resumed here, and the current order's state decides which
     * step runs next.
     */
    private SoftSimServiceProxy.ReadyListener serviceListener = new SoftSimServiceProxy.ReadyListener() {
        @Override
        public void onServiceReady() {
            // Unregisters itself before acting. The resumed step may call bindCosService again and
            // register this listener anew, and removing it first keeps one bind from resuming the
            // same step twice.
            cosService.removeReadyListener(this);
            Order order = getCurrentOrder();
            if (order == null) {
                Logger.debug(TAG, "onServiceReady() Not found order for id " + orderId + " rType: " + orderType
                        + " " + HistoryOrderManager.getOverseas().getOrders());
                return;
            }
            // Orders that need SIM info are handled before the status switch. If the order already
            // has SIM info it is pushed into the service; otherwise loadSimInfo fetches it, and
            // the service is now ready for that call.
            if (order.needsSimInfo()) {
                if (order.hasSimInfo()) {
                    addSoftSimToCos(order);
                } else {
                    loadSimInfo(order);
                }
            } else if (order != null) {
                switch (order.getStatus()) {
                    case STATUS_ACTIVATING:
                        // checkingServiceReady is set when onActivateFailure found the service
                        // unbound and rebound it to disable the card. In that case the rebind
                        // finishes the failure path instead of restarting activation.
                        if (checkingServiceReady) {
                            onActivateFailure(null, true);
                            break;
                        }
                        // This resumes the activation that triggered the bind, using the slot and
                        // recover flag saved by activateOrder.
                        activateOrder(order, slotId, recovering);
                        break;
                    // The deactivation was waiting for the bind, which startDeactivate requested
                    // after it set DEACTIVATING.
                    case STATUS_DEACTIVATING:
                        deactivateOrder(order);
                        break;
                    default:
                        // An inactive order reaches this point from removeSoftSim's bind, so
                        // removal is retried now that the service is ready.
                        if (order.isInactive()) {
                            removeSoftSim(order);
                            break;
                        }
                        Logger.warn(TAG, "onServiceReady() shouldn't be here, order: " + order);
                        break;
                }
            }
        }

        // The bind failed. logDebug with "cos_not_binded" reverts the order to its previous
        // status, and that cause is one isCosFailure accepts. A null order returns before the
        // revert.
        @Override
        public void onServiceError(int error) {
            cosService.removeReadyListener(this);
            Order order = getCurrentOrder();
            Logger.info(TAG, "onError() onError: " + error + ", order: " + order);
            if (order == null) {
                return;
            }
            logDebug("cos_not_binded");
            if (context != null) {
                RoamingPayUtils.showToast(context, context.getString(R.string.unknown_error, " 262"));
            }
        }
    };

    /**
     * Created lazily in activateSoftSim after a successful enable. resetAll and
     * releaseActivateHelper both cancel it and set it to null, so each successful enable gets a
     * fresh one.
     */
    private OrderActivateRetry activateHelper;
    /**
     * Called by the activation retry timer while the enabled card has not yet come into service.
     * Trial orders and runs that have reached the retry cap fail at once with a cos cause, which
     * brings up the restart-phone dialog.
     */
    private OrderActivateRetry.RetryListener activateRetryListener = new OrderActivateRetry.RetryListener() {
        @Override
        public String toString() {
            return "OrderManager@mActivateRetryListener";
        }

        @Override
        public void onRetry(Order order) {
            // The counter is compared before it is incremented. With a cap of 3, calls one to
            // three retry and raise the count to 3, and the fourth call fails.
            if (activateRetryCount >= ReflectConstants.value) {
                Logger.warn(TAG, "!!!Activate retry times " +
                        ReflectConstants.value + " for " + order);
                onActivateFailure("sim_not_loaded", true);
                return;
            }
            if (order.isTrial()) {
                onActivateFailure("sim_not_loaded", true);
                return;
            }

            // Incremented before the slot is checked, so a call skipped for an invalid slot still
            // uses up one retry.
            activateRetryCount++;
            // Prefers the slot recorded at enable time and falls back to the slot currently
            // holding a SoftSIM. If neither is valid the retry is dropped without failing, and
            // activateTimeouter is left to end the run.
            int slotId = order.activatedSlotId;
            if (!SoftSimUtils.isValidSlot(slotId)) {
                slotId = SoftSimUtils.getSoftSimSlot();
            }
            if (!SoftSimUtils.isValidSlot(slotId)) {
                Logger.debugFor((Logger.DebugLoggable) OrderManager.this, "onStartRetry() skip, invalid slotId " + slotId);
                return;
            }
            retryActivation(order, slotId);
        }
    };

    /**
     * When a SoftSIM is enabled, it is disabled first and the enable is retried after a delay.
     * Three messages are queued: retry at 10 s, a stable-SIM check at 30 s, and a failure timeout
     * at 60 s. The first one to run cancels the others through retryEnableCard.
     */
    private void retryActivation(Order order, int slotId) {
        // The card is re-enabled only after the SoftSIM slot currently in use has been disabled.
        // disableCard returns 0 on success and 99 if the call throws.
        final int softSimSlot = SoftSimUtils.getSoftSimSlot();
        if (SoftSimUtils.isValidSlot(softSimSlot)) {
            int disableRet = disableCard(softSimSlot);
            Logger.debug(TAG, "onStartRetry()-Activate first diableCard(" + slotId + ") ret=" + disableRet);
            // If the service is up but refused to disable, the run fails and the card is disabled
            // as part of failing. If the service is down, reactivate() runs activateOrder again,
            // and that call binds the service first.
            if (disableRet != 0) {
                if (cosService != null && cosService.isServiceReady()) {
                    onActivateFailure("cos_cannot_disable_old_when_retry", true);
                } else {
                    reactivate(order, slotId);
                }
                return;
            }
            Logger.debug(TAG, "onStartRetry()-Activate wait 60s for disableCard timeout");
            // Earlier copies are removed first so that repeated retries do not stack several sets
            // of messages.
            messageHandler.removeMessages(MSG_RETRY_AFTER_DISABLE);
            messageHandler.removeMessages(MSG_WAIT_DISABLE_FOR_RETRY_TIMEOUT);
            messageHandler.removeMessages(MSG_WAIT_STABLE_SIM_STATE_FOR_RETRY);

            // arg1 carries the slot and obj carries the order. handleMessage hands both to
            // retryEnableCard.
            Message msg = messageHandler.obtainMessage(MSG_RETRY_AFTER_DISABLE, slotId, 0, order);
            messageHandler.sendMessageDelayed(msg, 10000);
            // These messages carry the order and the slot, since handleMessage only acts on
            // messages whose obj is an order or orderId.
            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(
                    MSG_WAIT_STABLE_SIM_STATE_FOR_RETRY, slotId, 0, order), 30000L);
            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(
                    MSG_WAIT_DISABLE_FOR_RETRY_TIMEOUT, slotId, 0, order), 60000L);
        } else {
            // With no SoftSIM slot active there is nothing to disable, so the retry enables right
            // away. It still waits for stable SIM states first.
            retryEnableCard(order, slotId, false);
        }
    }

    /**
     * Any exception maps to 99, including a NullPointerException when cosService has not been set.
     * Callers therefore only ever see a return code and treat anything non-zero as a failure to
     * disable.
     */
    public int disableCard(int slotId) {
        int ret;
        try {
            ret = cosService.disableCard(slotId);
        } catch (Exception e) {
            Logger.warn(TAG, "exception at disableCard: " + e.getMessage());
            ret = 99;
        }
        return ret;
    }

    /**
     * Binds the SoftSIM service matching the order's card type.
     *
     * @return true if the service is already bound and ready
     */
    private boolean bindCosService() {
        // Returns true only when the current proxy is ready and serves the cp type derived from
        // this manager's cardType. Otherwise it switches to the proxy for that type and starts a
        // readiness check. A false result means the caller must stop and let onServiceReady
        // continue.
        int cpType = SoftSimServiceBase.resolveCpType(cardType);
        SoftSimServiceProxy service = this.cosService;
        if (service != null && service.isServiceReady() && cpType == this.cosService.getCpType()) {
            return true;
        }
        this.cosService = SoftSimServiceProxy.getInstance(cpType);
        this.cosService.checkServiceReady(context, serviceListener);
        return false;
    }

    // stops all trackers, timers, retries and pending messages
    private void resetAll() {
        // Runs at the start of every revert and before a deactivation tracker is started. It
        // clears the SoftSIM flag, listeners, queued messages, both timeouts, both trackers and
        // both retry helpers, and zeroes both retry counters, so nothing from an earlier run can
        // fire later.
        SoftSimUtils.disableSoftSim();
        SimStateManager.getInstance().removeListener(simStateListener);
        clearPendingMessages();
        activateTimeouter.cancel();
        deactivateTimeouter.cancel();
        SoftSimWatcher activateTracker = this.mActivateTracker;
        if (activateTracker != null) {
            activateTracker.stopListen();
            this.mActivateTracker = null;
        }
        SoftSimWatcher deactivateTracker = this.deactivateTracker;
        if (deactivateTracker != null) {
            deactivateTracker.stopListen();
            this.deactivateTracker = null;
        }
        OrderActivateRetry activateHelper = this.activateHelper;
        if (activateHelper != null) {
            activateHelper.cancel();
            this.activateHelper = null;
        }
        OrderActivateRetry deactivateHelper = this.deactivateHelper;
        if (deactivateHelper != null) {
            deactivateHelper.cancel();
            this.deactivateHelper = null;
        }
        deactivateRetryCount = 0;
        activateRetryCount = 0;
    }

    // failures that suggest restarting the phone
    private boolean isCosFailure(String failCause) {
        // onActivateFailure uses this to choose the restart-phone message dialog over the retry
        // dialog. The switch compares whole strings, and a null cause counts as not a cos failure.
        if (failCause == null) {
            return false;
        }
        switch (failCause) {
            case "sim_not_loaded":
            case "unspecific_error":
            case "cos_cannot_enable":
            case "cos_enable_exc_":
            case "cos_cannot_disable_old_when_retry":
            case "cos_cannot_disable_old":
            case "cos_add_imsi_failure":
            case "cos_add_imsi_exc_":
            case "cos_find_imsi_failure_after_added":
            case "cos_find_imsi_exc_":
            case "cos_not_binded":
                return true;
            default:
                return false;
        }
    }

    /**
     * Reverts the order status after a failed or skipped (de)activation.
     */
    public void logDebug(String failCause) {
        // Despite its name, this is the common revert path, and resetAll runs first so no timer or
        // tracker can fire while the status is rolled back. Trial orders that are still activating
        // also notify NnwData of the failure cause.
        Logger.debugFor((Logger.DebugLoggable) this, "revertOrderStatus... " + failCause + " mOldOlderStatus: "
                + Order.getStatusName(oldOrderStatus));
        resetAll();
        Order order = getCurrentOrder();
        if (order != null && order.isTrial() && order.isActivating()) {
            NnwData.getInstance().onActivateFailure(failCause);
        }
        // The previous status is restored only while the order is still ACTIVATING or
        // DEACTIVATING. An order that has already reached USING or SUSPEND through a tracker keeps
        // that status.
        if (order != null && isStatusChanging(order)) {
            if (AutoTester.isInProgress()) {
                scheduleRecovery(order, order.getSourceType());
            }
            AutoTester.updateLogPrintState(false);
            if (order.isActivating()) {
                UsageLog.logSoftSimEnableFailure(failCause, order.orderId, order.getSuiteName(), slotId, order.isHomeOrder());
                UsageLog.logSoftSimEnable(order.orderId, order.getSuiteName(), false, order.isSuspended());
            } else if (order.isDeactivating()) {
                UseErrorLog.onDeactivateResult(order.orderId, false, null);
                AutoTester.logDeactivateFailure(context, order.orderId);
            }
            // oldOrderStatus was saved by activateOrder or startDeactivate. deactivateOrder and
            // querySimInfoFromServer overwrite it just before they fail, to steer the status
            // restored here.
            setOrderStatus(oldOrderStatus, order);
        }
        // setOrderStatus spread a home order's transition to every overseas order with the same
        // sub type. Those orders are settled here: one still deactivating goes back to USING, and
        // one still activating goes to SUSPEND.
        if (order != null && order.isHomeOrder()) {
            for (Order other : HistoryOrderManager.getOverseas().getList()) {
                if (!Order.isSameSubType(other, order)) {
                    continue;
                }
                if (other.isDeactivating()) {
                    other.setStatus(STATUS_USING);
                    continue;
                }
                if (other.isActivating()) {
                    other.setStatus(STATUS_SUSPEND);
                }
            }
        }
    }

    /**
     * Created in deactivateOrder after a successful disable. It is cancelled and set to null by
     * resetAll and releaseDeactivateHelper.
     */
    private OrderActivateRetry deactivateHelper;
    /**
     * Called by the deactivation retry timer while the card has not been reported off. Once the
     * cap is reached it shows a toast and reverts with "SKIP"; otherwise it disables again, or
     * restarts the deactivation if the service is not ready.
     */
    private OrderActivateRetry.RetryListener deactivateRetryListener = new OrderActivateRetry.RetryListener() {
        @Override
        public String toString() {
            return "OrderManager@DeactivateRetryListener";
        }

        @Override
        public void onRetry(Order order) {
            if (deactivateRetryCount >= ReflectConstants.value) {
                Logger.warn(TAG, "!!!onStartRetry()-Deactivate retry times " +
                        ReflectConstants.value + " for " + order);
                RoamingPayUtils.showToastResource(context, R.string.disable_order_failure);
                logDebug("SKIP");
                return;
            }
            // Incremented before the slot check, so a retry skipped for an invalid slot still
            // counts toward the cap.
            deactivateRetryCount++;
            int slotId = order.activatedSlotId;
            if (!SoftSimUtils.isValidSlot(slotId)) {
                slotId = SoftSimUtils.getSoftSimSlot();
            }
            if (!SoftSimUtils.isValidSlot(slotId)) {
                Logger.debugFor((Logger.DebugLoggable) OrderManager.this, "onStartRetry()-Deactivate, skip, invalid slotId " + slotId);
                return;
            }
            // The disable result is only logged. Whether the deactivation succeeds is decided by
            // DeactivateTracker or by deactivateTimeouter.
            if (cosService != null && cosService.isServiceReady()) {
                Logger.debug(TAG, "onStartRetry()-Deactivate disableCard(" + slotId + ") ret=" + disableCard(slotId));
            } else {
                startDeactivate(order);
            }
        }
    };
    /**
     * activateSoftSim reads this flag. When it is true, the card is enabled on the slot passed in
     * instead of the slot of the SoftSIM already in use, and the stable-state listener does not
     * re-run slot selection.
     */
    private boolean reactivating;
    /**
     * Retry counts for the current run, checked against ReflectConstants.value by the two retry
     * listeners. resetAll and every new start set them back to zero.
     */
    private int deactivateRetryCount = 0;
    private int activateRetryCount = 0;

    /**
     * When the app is in the background, the module label for orderType is placed directly in
     * front of the message, with no separator, so the user can tell which module raised it.
     */
    private String decorateMessage(String prefix) {
        String moduleName = UiUtils.getLabel(orderType);
        boolean activityOnForeground = UiUtils.isAppForeground();
        return !activityOnForeground ? moduleName + prefix : prefix;
    }

    // status before the current transition, restored on failure
    private int oldOrderStatus;

    /**
     * For a home order, the new status goes to every overseas order that has the same sub type and
     * is server-active. The passed order changes only if it is one of those. Any other order just
     * changes its own status.
     */
    public static void setOrderStatus(int newStatus, Order order) {
        if (order.isHomeOrder()) {
            List<Order> orders = HistoryOrderManager.getOverseas().getList();
            for (Order o : orders) {
                if (o.hasSubType(order.getSubType()) && o.isServerActive()) {
                    o.changeStatus(newStatus);
                }
            }
        } else {
            order.changeStatus(newStatus);
        }
    }

    /**
     * if order is HomeOrder, we will activate the latest HomeOrder.
     */
    public void activate(Order order) {
        // Home orders are redirected to the latest home order for their sub type. Then come the
        // guards (demo mode, airplane mode, a transition already in progress, already USING,
        // inactive). Orders that are outside the current network area and are not home, trial or
        // test orders get a confirmation dialog first.
        if (order != null && order.isHomeOrder()) {
            // get the real latest order, if the issued Order is not latest by id
            Order latestHome = HomeDataUtils.getCurrentOrder(order.getSubType());
            // When a newer home order exists, the work moves to that order's own manager so all
            // state stays keyed by its id. A null result leaves the order null and stops at the
            // next check.
            if (latestHome != null && !order.equals(latestHome)) {
                getInstance(latestHome).activate(latestHome);
                return;
            }
            order = latestHome;
        }
        if (order == null) {
            Logger.infoFor(this, "activate for Order@NULL");
            return;
        }

        // Rebinds this manager to the resolved order for getCurrentOrder and logging. simSubId and
        // cardType are not updated here.
        orderId = order.orderId;
        orderType = order.getSourceType();

        UseErrorLog.onStartActivate(orderId);
        Logger.debugFor((Logger.DebugLoggable) this, "activate for " + order);

        if (AppConfig.DEMO_MODE) return;
        if (RoamingPayUtils.isAirplaneModeOn()) {
            String msg = context.getString(R.string.enable_order_with_airplanemode);
            RoamingPayUtils.createAlertDialog(context, decorateMessage(msg));
            return;
        }

        // Blocks a second start if this order is already activating, or if any order held by the
        // history managers of type 0 or 1 is activating or deactivating.
        boolean hasActiveOrder = order.isActivating() || hasActiveOrder();
        if (null != order && hasActiveOrder) {
            Logger.warn(TAG,
                    "skip activate(), getInProgressOrder: "
                            + getInProgressOrder());
            RoamingPayUtils.createAlertDialog(context, "启用中，请稍等..");
            return;
        }
        if (null == order || order.isUsing()) {
            Logger.warn(TAG, "skip activate(), USING");
            RoamingPayUtils.createAlertDialog(context, "已启用！");
            return;
        }
        if (order.isInactive()) {
            RoamingPayUtils.createAlertDialog(context, "订单不可用");
            return;
        }
        // A fresh user-started activation starts with no retries used.
        activateRetryCount = 0;
        // These cases skip the off-site prompt: tests, home orders, orders whose area list matches
        // a current network MCC, and trial orders.
        if (AutoTester.isInProgress() || order.isHomeOrder()
                || CurrentNetworksList.getInstance().matchesMcc(
                order.getAreaList()) || order.isTrial()) {
            startActivation(order);
            return;
        }
        // not current area, prompt first
        final Order workingOrder = order;
        DialogBuilder.showOffsiteActivateDialog(context, order,
                new DialogBuilder.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        startActivation(workingOrder);
                    }
                });
    }

    /**
     * When another SoftSIM is enabled and no NNW IMSI is in use, non-test, non-trial orders go
     * through a confirmation dialog. Its confirm calls activateWithSlot directly, so this check is
     * not repeated.
     */
    private void startActivation(Order order) {
        if (!AutoTester.isInProgress()
                && !order.isTrial()
                && !NnwData.getInstance().isUsingImsi()) {
            if (confirmWithUser(order)) return;
        }
        activateWithSlot(order);
    }

    /**
     * serviceType 1 and the ALWAYS_ASK_SLOT setting both force the slot dialog. Under an automatic
     * test, an unspecified slot becomes 0 so no dialog can block the test.
     */
    private void activateWithSlot(Order order) {
        int slotId = order.serviceType == 1 ?
                UNSPECIFIED_SLOT_ID : SoftSimUtils.getSlotToEnable(order);
        if (AppConfig.ALWAYS_ASK_SLOT) {
            slotId = UNSPECIFIED_SLOT_ID;
        } else if (slotId == UNSPECIFIED_SLOT_ID && AutoTester.isInProgress()) {
            slotId = 0;// must be valid when testing
        }
        // reactivating stays false for a slot picked automatically. The slot dialog sets it true
        // so activateSoftSim enables on the selected slot.
        reactivating = false;
        // Notifications about the in-use card stay off for a slot picked automatically. The slot
        // dialog turns them on only when both slots hold an ICC card.
        NotificationMgr.getInstance().setNotifyUsingEnabled(false);
        if (order.serviceType != 1
                && SoftSimUtils.isValidSlot(slotId)) {
            activateOnSlot(order, slotId);
        } else {
            askUserToConfirmSlot(order);
        }
    }

    /**
     * Loads the SIM info from the server, then activates again on success.
     */
    private void querySimInfoFromServer(final Order order) {
        Logger.debugFor((Logger.DebugLoggable) this, "querySimInfoFromServer()...");
        if (order == null) {
            return;
        }
        // This reuses the slot saved in the slotId field by the activateOrder call that started
        // the query.
        order.loadSimInfo(new ContentLoader.EmptyContentListener() {
            @Override
            public void onSimItem(SimInfo item) {
                Logger.debug(TAG, "querySimInfoFromServer() onSimInfoLoaded: " + item);
                if (item != null && !item.isEmpty()) {
                    UseErrorLog.addActivateLog(orderId, "SimInfo loaded");
                    activateOnSlot(order, slotId);
                } else {
                    UseErrorLog.addActivateLog(orderId, "failure, cannot to loadSimInfo");
                    SimInfoCache.getInstance().removeSimInfo(order.getImsiKey());
                    oldOrderStatus = order.mapImsiMissedStatus(oldOrderStatus);
                    failActivation((String) null);
                }
                // The listener is detached only when an item was delivered, so a null item leaves
                // it registered.
                if (item != null) {
                    item.removeListener(this);
                }
            }
        }, true);
    }

    /**
     * Entry point for runs that are not recoveries. Both the automatic slot and the slot picked in
     * the dialog arrive here.
     */
    private void activateOnSlot(Order order, int slotId) {
        activateOrder(order, slotId, false);
    }

    /**
     * Sets ACTIVATING, ensures the service is bound, and starts the overall timeout. A new run
     * also checks that the IMSI is in the service, adding it or fetching SIM info from the server
     * as needed. Only then does it call activateSoftSim. Each early return leaves a callback
     * (bind, server load) that calls this method again.
     */
    private void activateOrder(Order order, int slotId,
                                boolean recoverActivating) {
        if (order == null) {
            return;
        }
        boolean addSimInfoOk = true;
        AutoTester.updateLogPrintState(true);
        UsageLog.setFailureCause(null);
        UseErrorLog.addActivateLog(orderId, "activateOrder()... slot " + slotId + " recover " + recoverActivating);

        // A fresh start must not be mistaken for onActivateFailure's rebind, which onServiceReady
        // tells apart by this flag.
        checkingServiceReady = false;

        this.slotId = slotId;
        this.recovering = recoverActivating;

        clearPendingMessages();
        Logger.debug(TAG, "activateOrder() slot: " + slotId
                + ", recoverActivating: " + recoverActivating);

        // The previous status is captured only on the first pass. When a run resumes it is already
        // ACTIVATING, so a SUSPEND order that started activating still reverts to SUSPEND instead
        // of staying ACTIVATING.
        if (order.getStatus() != STATUS_ACTIVATING) {
            oldOrderStatus = order.getStatus();
        }
        // Set before binding, because onServiceReady resumes activation only for orders whose
        // status is ACTIVATING.
        OrderManager.setOrderStatus(STATUS_ACTIVATING, order);

        if (!bindCosService()) {
            return;
        }
        // The activation timeout is 30 s under stress test, and TimeoutConstants.fiveMinuteTimeout
        // otherwise.
        activateTimeouter.start(AppConfig.STRESS_TEST ? 30 * 1000L :
                TimeoutConstants.fiveMinuteTimeout);
        order.serverTime = System.currentTimeMillis();

        // Recovery skips the IMSI checks, and activateSoftSim then only signals the request
        // instead of enabling the card again.
        if (!recoverActivating) {
            String imsi = SimInfoCache.getInstance().getImsi(order.getImsiKey());
            boolean isSimInfoLocalMissed = TextUtils.isEmpty(imsi);
            Logger.debug(TAG, "activateOrder...imsi=" + imsi);
            // Trial orders cannot fetch SIM info, so a missing local IMSI fails them at once.
            // Other orders query the server and return here from the callback.
            if (isSimInfoLocalMissed) {
                UseErrorLog.addActivateLog(orderId, "simInfoLocalMissed isNNW: " + order.isTrial());
                if (order.isTrial()) {
                    failActivation("imsi_missed_at_app");
                    return;
                }
                querySimInfoFromServer(order);
                return;
            }

            int ret;
            String failCause = null;
            boolean imsiNeedAdd = true, hasException = false;
            try {
                // A return value of 0 means the service already holds this IMSI, so nothing needs
                // adding.
                ret = cosService.findImsi(imsi);
                if (0 == ret) {
                    imsiNeedAdd = false;
                } else {
                    UseErrorLog.addActivateLog(orderId, "findImsi -> IMSI_NOT_FOUND");
                    Logger.info(TAG, "activateOrder...findImsi -> IMSI_NOT_FOUND");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                UseErrorLog.addActivateLog(orderId, "findImsi -> excp: " + e.getMessage());
                failCause = "cos_find_imsi_exc_" + e.getMessage();
                hasException = true;
                Logger.debug(TAG, "activateOrder() exception: " +
                        e.getMessage());
            }

            // Runs only when the lookup succeeded and reported the IMSI missing. A return of 99
            // from addSimInfo is handled like an exception. A non-trial order with no SimInfo
            // records "imsi_missed_no_network" and falls through to the server query below.
            if (!hasException && imsiNeedAdd) {
                SimInfo simInfo = order.getSimInfo();
                if (simInfo != null && !simInfo.isEmpty()) {
                    ret = cosService.addSimInfo(simInfo);
                    hasException = ret == 99;
                    if (ret != 0) {
                        addSimInfoOk = false;
                        failCause = "cos_add_imsi_failure";
                    }
                } else if (order.isTrial()) {
                    failActivation("imsi_missed_at_cos");
                    return;
                } else {
                    failCause = "imsi_missed_no_network";
                }
            }
            if (failCause != null) {
                UsageLog.setFailureCause(failCause);
            }
            if (hasException) {
                logDebug(failCause);
                RoamingPayUtils.showToast(context,
                        "未知错误777, 请重启手机重试");
                return;
            }
            // An add that failed without an exception ends the run through failActivation, which
            // does not disable a card.
            if (!addSimInfoOk) {
                failActivation(failCause);
                return;
            }
            // This point is reached after a successful add, or when SimInfo was missing. The
            // cached info is dropped and reloaded from the server, and the callback runs
            // activateOrder again, where findImsi is retried.
            if (imsiNeedAdd || !addSimInfoOk) {
                // release unused ref for UI
                SimInfoCache.getInstance().removeSimInfo(order.getImsiKey());
                order.setSimInfo(null);
                UseErrorLog.addActivateLog(orderId, "to querySimInfoFromServer");
                querySimInfoFromServer(order);
                return;
            }
        }

        // The IMSI is in the service, or this is a recovery. confirmIfNeeded is true so that,
        // after a wait for stable SIM states, slot selection can run again.
        activateSoftSim(order, slotId, recoverActivating, false, true);
    }

    /**
     * Returns true when the dialog was shown, so the caller stops and waits for the user. Returns
     * false when no SoftSIM is enabled and activation can go ahead directly.
     */
    private boolean confirmWithUser(final Order order) {
        if (SoftSimUtils.isSoftSimEnabled()) {
            DialogBuilder.showActivateDialog(context, new DialogBuilder.ConfirmListener() {
                @Override
                public void onConfirm() {
                    activateWithSlot(order);
                }
            }, order.isHomeOrder());
            return true;
        }
        return false;
    }

    /**
     * Saved by activateOrder so that messages and listeners firing later can resume with the same
     * recover flag.
     */
    private boolean recovering;
    /**
     * Set by onActivateFailure when it has to rebind before disabling the card. It stays set until
     * activateOrder or onActivateFailure clears it.
     */
    private boolean checkingServiceReady;
    /**
     * Overall activation deadline, restarted at each stage with a length that fits that stage. It
     * does nothing while the tracker waits for a data connection or once the order is USING. A
     * home order whose last enabled cos type is 0 gets another retry on a valid slot; every other
     * case fails the run and disables the card.
     */
    private TimeoutHandler activateTimeouter = new TimeoutHandler(
            new TimeoutHandler.OnTimeoutListener() {
                @Override
                public void onTimeout() {
                    if (mActivateTracker != null
                            && mActivateTracker.isWaitingDataConnected()) {
                        Logger.debug(TAG, "mActivateTimeouter.onTimeout(), skip! isWaitingDataConnected...");
                        return;
                    }

                    Order order = getCurrentOrder();
                    if (order != null) {
                        if (order.isUsing()) {
                            return;
                        }
                        if (order.isHomeOrder()
                                && SoftSimUtils
                                .getLastEnabledCosType() == 0) {
                            // try enable again...
                            int slotId = order.activatedSlotId;
                            if (!SoftSimUtils.isValidSlot(slotId)) {
                                slotId = SoftSimUtils.getSoftSimSlot();
                            }
                            if (SoftSimUtils.isValidSlot(slotId)) {
                                Logger.debugFor((Logger.DebugLoggable) OrderManager.this,
                                        "--------------- retry home ---------------------");
                                retryActivation(order, slotId);
                                return;
                            }
                        }
                    }

                    onActivateFailure(null, true);
                }
            }) {
        @Override
        public String toString() {
            return "OrderManager@mActivateTimeouter";
        }
    };

    /**
     * Started for three minutes when deactivateOrder's disable succeeds. If DeactivateTracker has
     * not reported by then, the user is told the disable failed and the status reverts.
     */
    private TimeoutHandler deactivateTimeouter = new TimeoutHandler(
            new TimeoutHandler.OnTimeoutListener() {
                @Override
                public void onTimeout() {
                    RoamingPayUtils.showToastResource(context,
                            R.string.disable_order_failure);
                    logDebug("SKIP");
                }
            }) {
        @Override
        public String toString() {
            return "OrderManager@mDeactivateTimeouter";
        }
    };

    /**
     * Watchers for the card currently being enabled or disabled. resetAll stops both and sets them
     * to null.
     */
    private SoftSimWatcher mActivateTracker;
    private SoftSimWatcher deactivateTracker;

    /**
     * deactivate the SoftSIM of the order
     */
    private void startDeactivate(Order order) {
        // Saves the status to restore and moves eligible orders to DEACTIVATING. It disables the
        // card now if the service is ready, or after a bind, when onServiceReady dispatches on
        // DEACTIVATING.
        if (order == null) {
            return;
        }
        UseErrorLog.addDeactivateLog(order.orderId, "startDeactivate() " + order.toDetailString());
        AutoTester.updateLogPrintState(true);

        if (order.isUsing() && SoftSimUtils.needsAbnormalProfileFix()) {
            AbnormalSimList.onDeactivateBecauseOfNetDrop(order);
        }

        // Unlike activateOrder, the status is captured on every call, so a failure restores
        // whatever the order had right before this deactivation.
        oldOrderStatus = order.getStatus();
        // Only these states move to DEACTIVATING. An order in any other state keeps its status,
        // and onServiceReady does not route it to deactivateOrder.
        if (order.isServerActive() || order.isActivating() || order.isUsing()) {
            OrderManager.setOrderStatus(STATUS_DEACTIVATING, order);
        }

        if (cosService != null && cosService.isServiceReady()) {
            deactivateOrder(order);
        } else {
            bindCosService();
        }
    }

    /**
     * Returns true when the pause dialog was shown. Under an automatic test it returns false so
     * the caller deactivates immediately, with no dialog.
     */
    private boolean confirmDeactivate(final Order order) {
        if (AutoTester.isInProgress()) {
            // dont show dialog for test!!!
        } else {
            DialogBuilder.showPauseOrderDialog(context,
                    new DialogBuilder.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            startDeactivate(order);
                        }
                    }, order.isHomeOrder());
            return true;
        }
        return false;
    }

    /**
     * Starts a deactivation without the busy check or a confirmation. activateSoftSim uses it to
     * disable an enabled order that belongs to a different service type.
     */
    public void deactivateDirectly(Order order) {
        Logger.debug("OrderManager", "deactivateDerectly for " + order);
        UseErrorLog.onStartDeactivate(orderId);
        startDeactivate(order);
    }

    /**
     * Home orders resolve to the latest home order for their sub type. Only USING or ACTIVATING
     * orders go on, and only when no order in the type 0 or 1 history managers is mid-transition.
     */
    public void deactivate(Order order) {
        if (order != null && order.isHomeOrder()) {
            order = HomeDataUtils.getCurrentOrder(order.getSubType());
        }
        UseErrorLog.onStartDeactivate(orderId);
        Logger.debugFor((Logger.DebugLoggable) this, "deactivate for " + order);
        if (AppConfig.DEMO_MODE) {
            return;
        }
        if (order != null && !order.isDeactivating()) {
            if (order != null && (order.isUsing() || order.isActivating())) {
                if (hasActiveOrder()) {
                    Logger.warn(TAG, "skip deactivate(), getInProgressOrder: " + getInProgressOrder());
                    return;
                }
                if (!confirmDeactivate(order)) {
                    startDeactivate(order);
                }
                return;
            }
            Logger.info(TAG, "skip deactivate() order is NOT USING");
            return;
        }
        Logger.info(TAG, "skip deactivate() isDeactivating");
        RoamingPayUtils.createAlertDialog(context, "停用中，请稍等..");
    }

    /**
     * Orders with suite type 5 load from the server without needing the service. Other orders bind
     * first, and onServiceReady calls back here for orders that still lack SIM info.
     */
    public void loadSimInfo(Order order) {
        Logger.debug(TAG, "loadSimInfo() for " + order);
        if (order == null) {
            return;
        }
        if (order.getSuiteType() != 5) {
            SoftSimServiceProxy service = this.cosService;
            if (service == null || !service.isServiceReady()) {
                bindCosService();
                return;
            }
        }
        order.loadSimInfoFromServer();
    }

    /**
     * Shows the slot dialog. A chosen slot runs activation on it, and cancelling reverts the order
     * with "SKIP" and stops the NNW activation timeout.
     */
    private void askUserToConfirmSlot(final Order order) {
        Logger.debugFor((Logger.DebugLoggable) this, "askUserToConfirmSlot()");
        DialogBuilder.showSelectSimDialog(context, new DialogBuilder.SlotSelectListener() {
            @Override
            public void onSlotSelected(int slot) {
                // A slot chosen by the user marks the run as reactivating, so activateSoftSim
                // enables on this slot instead of the current SoftSIM slot.
                reactivating = true;
                if (SoftSimUtils.hasIccCard(0) && SoftSimUtils.hasIccCard(1)) {
                    NotificationMgr.getInstance().setNotifyUsingEnabled(true);
                }
                activateOnSlot(order, slot);
            }

            @Override
            public void onCancel() {
                logDebug("SKIP");
                NnwData.getInstance().cancelActivateTimeout();
            }
        }, order);
    }

    /**
     * Resolves the slot and confirms the IMSI is still in the service. A successful disable then
     * starts a tracker, a three-minute timeout and a retry timer that wait for the card to go
     * away.
     */
    private void deactivateOrder(final Order order) {
        // In FAKE_SOFTSIM mode the order is simply marked SUSPEND after 10 s and the service is
        // not touched.
        if (AppConfig.FAKE_SOFTSIM) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    OrderManager.setOrderStatus(STATUS_SUSPEND, order);
                }
            }, 10000L);
            return;
        }
        int slotId = order.activatedSlotId;
        if (!SoftSimUtils.isValidSlot(slotId)) {
            slotId = SoftSimUtils.getSoftSimSlot();
        }
        if (!SoftSimUtils.isValidSlot(slotId)) {
            Logger.debug(TAG, "deactivateOrder() skip, invalid slotId: " + slotId);
            // With no usable slot there is nothing to disable. The status to restore becomes
            // SUSPEND for a paused order that is still active on the server, or otherwise the
            // order's server-side status, before reverting.
            oldOrderStatus = order.isPaused() && order.isServerActive() ? STATUS_SUSPEND : order.getStatusInServer();
            logDebug("SKIP");
            return;
        }
        // A remote exception leaves imsiNotFound false, so the normal disable path below still
        // runs.
        boolean imsiNotFound = false;
        try {
            if (cosService.findImsi(order.getImsi()) != 0) {
                imsiNotFound = true;
                UseErrorLog.addDeactivateLog(orderId, "findImsi -> IMSI_NOT_FOUND");
            } else {
                imsiNotFound = false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            UseErrorLog.addDeactivateLog(orderId, "findImsi -> excp: " + e.getMessage());
            Logger.debug(TAG, "activateOrder() exception: " + e.getMessage());
        }
        // If the service no longer holds the IMSI, the slot is disabled through
        // SoftSimDeactivation and no tracker or timeout is started.
        if (imsiNotFound) {
            new SoftSimDeactivation(6, slotId, "Order.clear()").disableWithSlotId();
            return;
        }
        int ret = disableCard(slotId);
        Logger.debug(TAG, "deactivateOrder() ret: " + ret);
        // resetAll runs before the new tracker and helper are created so they are not wiped.
        // Because resetAll sets deactivateHelper to null, a new helper is always created here.
        if (ret == 0) {
            resetAll();
            String iccid = order.getSimCardId();
            Logger.info(TAG, "deactivateOrder(), iccid: " + iccid + ", slot " + slotId);
            deactivateTracker = new DeactivateTracker(order.orderId, order.getSourceType());
            deactivateTracker.startListen(iccid, order.getImsi(), order.activatedSlotId, 4);
            deactivateTimeouter.start(TimeoutConstants.threeMinuteTimeout);
            if (deactivateHelper == null) {
                deactivateHelper = OrderActivateRetry.newInstance(order.getSourceType());
            }
            deactivateRetryCount = 0;
            deactivateHelper.startRetryTimer(order, 2, deactivateRetryListener);
        } else {
            logDebug("SKIP");
            releaseDeactivateHelper();
            RoamingPayUtils.showToastResource(context, R.string.disable_order_failure);
        }
    }

    /**
     * Only logs. There is nothing to resume for an order that is already in use.
     */
    public void recoverUsing(Order order) {
        Logger.debug(TAG, "recoverUsing() " + order);
    }

    /**
     * A home order is recovered only while it is still the newest home order for its sub type and
     * is not inactive. Passing recover=true makes activateOrder skip the IMSI checks.
     */
    public void recoverActivating(Order order, int slotId) {
        if (order.isHomeOrder()) {
            Order newestOrder = HomeDataUtils.getCurrentOrder(order.getSubType());
            if (newestOrder == null || newestOrder.isInactive() || !order.equals(newestOrder)) {
                Logger.debug(TAG, "recoverActivating() break, newestOrder: " + newestOrder);
                return;
            }
            order = newestOrder;
        }
        Logger.debug(TAG, "recoverActivating() " + order);
        activateOrder(order, slotId, true);
    }

    /**
     * reactivating makes activateSoftSim enable on the given slot instead of the slot of the
     * SoftSIM already in use.
     */
    public void reactivate(Order order, int slotId) {
        Logger.debug(TAG, "reactivate() " + order);
        reactivating = true;
        activateOrder(order, slotId, false);
    }

    /**
     * The slotId argument is not used. startDeactivate resolves the slot from the order itself.
     */
    public void recoverDeactivating(Order order, int slotId) {
        Logger.debug(TAG, "recoverDeactivating() " + order);
        startDeactivate(order);
    }

    /**
     * Removes queued messages by their what code only. Runnables posted with postDelayed (fake
     * modes, test scheduling) are not affected.
     */
    private void clearPendingMessages() {
        messageHandler.removeMessages(MSG_WAIT_DISABLE_OK_FOR_ACTIVATE_TIMEOUT);
        messageHandler.removeMessages(MSG_WAIT_STABLE_SIM_STATE);
        messageHandler.removeMessages(MSG_WAIT_DISABLE_FOR_RETRY_TIMEOUT);
        messageHandler.removeMessages(MSG_ACTIVATE_AFTER_DISABLE);
        messageHandler.removeMessages(MSG_RETRY_AFTER_DISABLE);
        messageHandler.removeMessages(MSG_REACTIVATE_AFTER_COS_DIED);
        messageHandler.removeMessages(MSG_WAIT_STABLE_SIM_STATE_FOR_RETRY);
    }

    /**
     * add soft SIM into cos
     */
    public void addSoftSim(Order order) {
        Logger.debug(TAG, "addSoftSim()");
        if (AppConfig.DEMO_MODE) {
            return;
        }
        if (cosService != null && cosService.isServiceReady()) {
            addSoftSimToCos(getCurrentOrder());
        } else {
            bindCosService();
        }
    }

    /**
     * Disables the card and removes the order's SIM info from the service. It skips the removal
     * when another active order shares the IMSI, and waits until any phone call has ended.
     */
    public void removeSoftSim(final Order order) {
        if (AppConfig.DEMO_MODE) {
            return;
        }
        if (order == null) {
            return;
        }
        // A non-removable order is not stopped here. Its card may still be disabled below, and
        // only the SIM info removal checks isRemovable.
        if (!order.isRemovable()) {
            Logger.debugFor((Logger.DebugLoggable) this, "removeSoftSim() skip, but SoftSIM should be disabled");
        }
        String imsiKey = order.getImsiKey();
        String imsi = SimInfoCache.getInstance().getImsi(imsiKey);
        if (TextUtils.isEmpty(imsi)) {
            return;
        }
        Logger.verboseFor((Logger.VerboseLoggable) this, "removeSoftSim() order: " + order.toDetailString() + ", " + imsi);
        // For a main order, the IMSI is kept while another non-inactive main order holds the same
        // IMSI or a prefix of it.
        if (!order.isHomeOrder() && !order.isTrial()) {
            for (Order other : HistoryOrderManager.getMain().getOrders()) {
                if (!other.equals(order) && !other.isInactive()
                        && SoftSimUtils.isSameOrPrefixed(SimInfoCache.getInstance().getImsi(other.getImsiKey()), imsi)) {
                    Logger.debug(TAG, "removeSoftSim() skip... same IMSI is used by Order@" + other.orderId);
                    return;
                }
            }
        }
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Unregisters the previous call-state listener so at most one is active. When the call
            // ends, the recursive call passes through here and unregisters the listener that
            // triggered it.
            PhoneStateListener listener = this.callStateListener;
            if (listener != null) {
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
            }
            // Removal during a call is deferred. The listener checks the live call state again on
            // IDLE before it runs removeSoftSim.
            if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                // remove after the call has ended
                this.callStateListener = new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        Logger.debug(TAG, "removeSoftSim() onCallStateChanged to " + state);
                        if (state == TelephonyManager.CALL_STATE_IDLE
                                && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                            Logger.debug(TAG, "removeSoftSim() onCallStateChanged to IDLE");
                            removeSoftSim(order);
                        }
                    }
                };
                Logger.info(TAG, "removeSoftSim() In Call, wait call ended.");
                telephonyManager.listen(this.callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                return;
            }
        } else {
            Logger.warn(TAG, "removeSoftSim() fail to get TelephonyManager");
        }
        if (order != null) {
            // Home SIM info stays in place until HomeDataInfo reports it is time to remove it.
            if (order.isHomeOrder() && !HomeDataInfo.getInstance(order.getSubType()).shouldRemoveSimInfo()) {
                Logger.debug(TAG, "removeSimInfo, skip, Home IMSI should not be removed now.");
                return;
            }
            SoftSimServiceProxy service = this.cosService;
            if (service != null && service.isServiceReady()) {
                if (!TextUtils.isEmpty(imsi)) {
                    // The card is disabled first if the order is seen on an active slot, so the
                    // profile is not removed while it is in use.
                    int activeSlot = getActiveSlotIdForOrder(order);
                    if (SoftSimUtils.isValidSlot(activeSlot)) {
                        int ret = disableCard(activeSlot);
                        order.onCardDisabled();
                        Logger.debug(TAG, "removeSoftSim() disableCard first on slot " + activeSlot + ", ret: " + ret);
                    }
                    if (order.isRemovable()) {
                        try {
                            int ret = this.cosService.removeSimInfo(imsi);
                            Logger.debug(TAG, "removeSimInfo, ret: " + ret);
                            // The cached entry is dropped only after the service confirms the
                            // removal with 0, so the cache never loses an IMSI the service still
                            // holds.
                            if (ret == 0) {
                                SimInfoCache.getInstance().removeSimInfo(order.getImsiKey());
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Logger.debug(TAG, "removeSimInfo, skip remove, available in server.");
                    }
                }
            } else {
                // After this bind, onServiceReady calls removeSoftSim again only if the order is
                // inactive by then.
                bindCosService();
            }
        }
    }

    /**
     * Used by onServiceReady and addSoftSim. When the service accepts the SIM info with 0, the
     * order starts listening for its own activation state.
     */
    private void addSoftSimToCos(Order order) {
        if (cosService == null) {
            Logger.warn(TAG, "addSoftSimToCos() mService == null");
            return;
        }
        if (order == null) {
            Logger.warn(TAG, "addSoftSimToCos() order == null");
            return;
        }
        SimInfo simInfo = order.getSimInfo();
        if (simInfo == null) {
            Logger.warn(TAG, "addSoftSimToCos() simInfo == null");
            return;
        }
        if (cosService.addSimInfo(simInfo) == 0 && order != null) {
            order.startListenActivateState();
        }
    }

    /**
     * A single slot shared by activateSoftSim and retryEnableCard. Each removes the listener
     * already there before registering its own, and resetAll removes it.
     */
    private SimStateManager.SimStateListener simStateListener = null;

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that first
     * called getInstance for this order id.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message carrying a String sets orderId and resolves the order through
            // getCurrentOrder. One carrying an Order takes its id. Either way, orderId is updated
            // for every later lookup.
            Order order = null;
            if (msg.obj instanceof String) { // orderId
                orderId = (String) msg.obj;
                order = getCurrentOrder();
            } else if (msg.obj instanceof Order) {
                order = (Order) msg.obj;
                if (order != null) {
                    orderId = order.orderId;
                }
            }

            Logger.debug(TAG, "handleMessage() what: " + msg.what + ", order: " + order);
            if (order != null) {
                if (msg.what == MSG_WAIT_DISABLE_OK_FOR_ACTIVATE_TIMEOUT) {
                    UseErrorLog.addActivateLog(orderId, "MSG_WAIT_DISABLE_OK_FOR_ACTIVATE_TIMEOUT");
                    // When the disable wait times out, or the stable-SIM wait ends,
                    // activateSoftSim runs again with stableStateWaited set, so it does not wait
                    // a second time.
                    activateSoftSim(order, slotId, recovering, true, false);
                } else if (msg.what == MSG_WAIT_STABLE_SIM_STATE) {
                    UseErrorLog.addActivateLog(orderId, "MSG_WAIT_STABLE_SIM_STATE");
                    activateSoftSim(order, slotId, recovering, true, false);
                } else if (msg.what == MSG_ACTIVATE_AFTER_DISABLE) {
                    UseErrorLog.addActivateLog(orderId, "MSG_ACTIVATE_AFTER_DISABLE");
                    // arg1 is the slot chosen before the disable. The full check runs again with
                    // recover and confirm off, so a SoftSIM still in place would be disabled and
                    // this message queued again.
                    activateSoftSim(order, msg.arg1, false, false, false);
                } else if (msg.what == MSG_RETRY_AFTER_DISABLE) {
                    UseErrorLog.addActivateLog(orderId, "MSG_RETRY_AFTER_DISABLE");
                    // The 10-second step of retryActivation re-enables only if the SIM states are
                    // already stable; otherwise it waits for them.
                    retryEnableCard(order, msg.arg1, false);
                } else if (msg.what == MSG_REACTIVATE_AFTER_COS_DIED) {
                    UseErrorLog.addActivateLog(orderId, "MSG_REACTIVATE_AFTER_COS_DIED");
                    OrdersActivation.recoverSoftSimActivation();
                } else if (msg.what == MSG_WAIT_STABLE_SIM_STATE_FOR_RETRY) {
                    UseErrorLog.addActivateLog(orderId, "MSG_WAIT_STABLE_SIM_STATE_FOR_RETRY");
                    // msg.arg1 carries the slot to retry on.
                    retryEnableCard(order, msg.arg1, true);
                } else if (msg.what == MSG_WAIT_DISABLE_FOR_RETRY_TIMEOUT) {
                    UseErrorLog.addActivateLog(orderId, "MSG_WAIT_DISABLE_FOR_RETRY_TIMEOUT");
                    // 60 seconds passed with no retry step taking over, so the run fails and the
                    // card is disabled.
                    onActivateFailure("cos_cannot_disable_old_when_retry", true);
                }
            }
        }
    };

    /**
     * Enables the SoftSIM of the order on the slot, disabling an already enabled SoftSIM first.
     */
    private void activateSoftSim(final Order order, final int slotId, final boolean recover,
                                  boolean stableStateWaited, final boolean confirmIfNeeded) {
        // Waits for both SIM slots to be stable and disables a SoftSIM that is already enabled,
        // re-entering later through queued messages. Only then does it enable the card and start
        // tracking. A recovery skips all of that and only signals OrdersActivation.
        int selectedSlot = slotId;
        // In FAKE_SOFTSIM mode the order is marked USING on the requested slot after 15 s.
        if (AppConfig.FAKE_SOFTSIM) {
            Logger.debug(TAG, "activateSoftSim() ..");
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Order activated = order;
                    activated.activatedSlotId = slotId;
                    OrderManager.setOrderStatus(STATUS_USING, activated);
                }
            }, 15000L);
            return;
        }
        // Any stable-state listener from an earlier pass is removed before a new wait can begin.
        if (this.simStateListener != null) {
            SimStateManager.getInstance().removeListener(this.simStateListener);
        }
        int enableRet;
        String failCause;
        if (!recover) {
            // Waits for stable SIM states using both a twoMinuteWait timeout message and a state
            // listener. Whichever comes first continues the run. isHandled stops the listener from
            // acting twice, and on success it removes the timeout.
            if (!stableStateWaited && !SimStateManager.getInstance().areBothSlotsStable()) {
                UseErrorLog.addActivateLog(this.orderId, "activateSoftSim NOT isStableSimState");
                Logger.debugFor((Logger.DebugLoggable) this, "activateSoftSim() wait for stable SIM state...");
                Message msg = new Message();
                msg.what = MSG_WAIT_STABLE_SIM_STATE;
                msg.obj = order.orderId;
                messageHandler.sendMessageDelayed(msg, TimeoutConstants.twoMinuteWait);
                SimStateManager.getInstance().removeListener(this.simStateListener);
                SimStateManager.getInstance().registerListener(this.simStateListener = new SimStateManager.SimStateListener() {
                    private boolean isHandled;

                    @Override
                    public void onIccStateChanged(String iccid, int slot) {
                        if (!isHandled && SimStateManager.getInstance().areBothSlotsStable()) {
                            Logger.debug(TAG, "activateSoftSim() onSimStateChange, get stable SIM state.");
                            SimStateManager.getInstance().removeListener(this);
                            messageHandler.removeMessages(MSG_WAIT_STABLE_SIM_STATE);
                            // If the slot was picked automatically and the order is not a trial,
                            // slot selection runs again now that the states are stable. Otherwise
                            // the same slot is enabled with stableStateWaited set.
                            if (confirmIfNeeded && !reactivating && !order.isTrial()) {
                                activateWithSlot(order);
                            } else {
                                activateSoftSim(order, slotId, recover, true, false);
                            }
                            isHandled = true;
                        }
                    }
                });
                return;
            }
            failCause = null;
            try {
                // An inactive order is turned into a RoamingException, which ends with enableRet 1
                // and a null cause.
                if (order.isInactive()) {
                    throw new RoamingException("Order is unavailable. " + order);
                }
                // The slot of the SoftSIM currently in use is preferred, falling back to the last
                // recorded SoftSIM slot, to find a card that must be disabled first.
                int activeSoftSimSlot = SoftSimUtils.getSoftSimSlot();
                if (!SoftSimUtils.isValidSlot(activeSoftSimSlot)) {
                    activeSoftSimSlot = SoftSimUtils.getLatestSoftSimSlot();
                }
                boolean hasSoftSim = SoftSimUtils.isValidSlot(activeSoftSimSlot);
                if (hasSoftSim) {
                    Order activeOrder = findActiveOrder();
                    boolean reactivate;
                    String enablingOrderId;
                    // With no USING order known, the last recorded SoftSIM id is looked up in the
                    // type 1 manager when the latest record is flagged, and in the type 0 manager
                    // otherwise.
                    if (activeOrder == null) {
                        boolean latestFlagged = SoftSimUtils.isLatestSoftSimFlagged();
                        reactivate = latestFlagged && order.isHomeOrder();
                        enablingOrderId = SoftSimUtils.getLatestSoftSimId();
                        activeOrder = HistoryOrderManager.getManagerForType(latestFlagged ? 1 : 0)
                                .findOrderById(enablingOrderId);
                    } else {
                        reactivate = false;
                        enablingOrderId = null;
                    }
                    if (!reactivate) {
                        if (activeOrder != null) {
                            if (activeOrder.isHomeOrder() && order.isHomeOrder()) {
                                Logger.debug(TAG, "activateSoftSim(), Home Order enabled already, 2-reactivate...");
                            } else if (activeOrder.equals(order)) {
                                Logger.debug(TAG, "activateSoftSim(), Intl Order enabled already, reactivate...");
                            }
                        }
                    } else {
                        Logger.debug(TAG, "activateSoftSim(), Home Order enabled already, 1-reactivate...");
                    }
                    // always activate on the selected slot when reactivating
                    int enableSlot = reactivating ? selectedSlot : activeSoftSimSlot;
                    boolean disableOK;
                    if (activeOrder != null) {
                        Logger.debug(TAG, "activateSoftSim(), exists enabled order: " + activeOrder.orderId
                                + ", disableCard(" + activeSoftSimSlot + ") first, wait...for stable SIM state");
                        UseErrorLog.addActivateLog(this.orderId,
                                "activateSoftSim(), softSIM enabled already. disableCard first");
                        // The card is disabled through this proxy only when both orders map to the
                        // same cp type and the service is ready. Otherwise the other order's own
                        // manager deactivates it, and the disable is taken as accepted.
                        if (SoftSimServiceBase.resolveCpType(order.getSuiteType())
                                == SoftSimServiceBase.resolveCpType(activeOrder.getSuiteType())
                                && cosService.isServiceReady()) {
                            disableOK = cosService.disableCard(activeSoftSimSlot) == 0;
                        } else {
                            getInstance(activeOrder).deactivateDirectly(activeOrder);
                            disableOK = true;
                        }
                    } else {
                        // When no order matches the enabled SoftSIM, the slot is disabled directly
                        // using the network type of the last recorded SoftSIM.
                        new SoftSimDeactivation(SoftSimUtils.getLatestSoftSimNetType(),
                                activeSoftSimSlot, "OM.as").disableWithSlotId();
                        disableOK = true;
                    }
                    // Enabling is queued 15 s out on the chosen slot. A 60 s fallback re-runs this
                    // method with stableStateWaited set, using the saved slotId and recover flag.
                    if (disableOK) {
                        messageHandler.removeMessages(MSG_ACTIVATE_AFTER_DISABLE);
                        messageHandler.removeMessages(MSG_WAIT_DISABLE_OK_FOR_ACTIVATE_TIMEOUT);
                        Message msg = messageHandler.obtainMessage(
                                MSG_ACTIVATE_AFTER_DISABLE, enableSlot, 0, order);
                        messageHandler.sendMessageDelayed(msg, 15000L);
                        Message timeoutMsg = messageHandler.obtainMessage(
                                MSG_WAIT_DISABLE_OK_FOR_ACTIVATE_TIMEOUT, order.orderId);
                        messageHandler.sendMessageDelayed(timeoutMsg, 60000L);
                    } else {
                        Logger.debug(TAG, "activateSoftSim() SoftSIM enabled but failed to disable, enablingOrderId: "
                                + enablingOrderId);
                        UseErrorLog.addActivateLog(this.orderId,
                                "activateSoftSim(), softSIM enabled already, but failed to disable");
                        // The disable failed, so the run goes on to enable directly on the
                        // requested slot anyway.
                        hasSoftSim = false;
                    }
                }
                if (order != null) {
                    setOrderStatus(STATUS_ACTIVATING, order);
                }
                if (hasSoftSim) {
                    return;
                }
                messageHandler.removeMessages(MSG_WAIT_STABLE_SIM_STATE);
                messageHandler.removeMessages(MSG_ACTIVATE_AFTER_DISABLE);
                messageHandler.removeMessages(MSG_WAIT_DISABLE_OK_FOR_ACTIVATE_TIMEOUT);
                String imsi = SimInfoCache.getInstance().getImsi(order.getImsiKey());
                // The enable uses the slotId argument, not enableSlot, together with the IMSI
                // cached for the order.
                enableRet = cosService.enableCard(slotId, imsi);
                // A failed enable disables the slot again, so it is not left half enabled, and the
                // cause becomes "cos_cannot_enable", which leads to the restart-phone dialog.
                if (enableRet != 0) {
                    UseErrorLog.addActivateLog(this.orderId,
                            "activateSoftSim(), failed to enabledCard, ret: " + enableRet);
                    failCause = "cos_cannot_enable";
                    cosService.disableCard(slotId);
                    failCause = "cos_cannot_enable";
                } else {
                    failCause = null;
                }
            } catch (RemoteException e) {
                Logger.debugFor((Logger.DebugLoggable) this, "activateSoftSim() Exception: " + e.getMessage());
                e.printStackTrace();
                failCause = "cos_enable_exc_" + e.getMessage();
                UseErrorLog.addActivateLog(this.orderId,
                        "activateSoftSim(), exception at enabledCard, excep: " + e.getMessage());
                enableRet = 1;
            } catch (RoamingException e) {
                Logger.debug(TAG, "activateSoftSim() OrderUnavailableException: " + e.getMessage());
                e.printStackTrace();
                enableRet = 1;
            }
        } else {
            // A recovery re-signals the pending request and is treated as a successful enable, so
            // the tracker and the retry timer are started again.
            OrdersActivation.onActivateRequest();
            enableRet = 0;
            failCause = null;
        }
        // Records the enable, including when the SoftSIM should stop: the home removal time or the
        // order's end time. It then replaces the activation tracker and restarts the retry timer
        // with a count of zero.
        if (enableRet == 0) {
            this.slotId = slotId;
            order.activatedSlotId = slotId;
            String iccid = order.getSimCardId();
            Logger.info(TAG, "activateSoftSim() slot: " + slotId + ", iccid: " + iccid);
            long stopSoftSimTime = order.isHomeOrder()
                    ? HomeDataInfo.getInstance(order.getSubType()).getTimeToRemoveSimInfo()
                    : order.computeEndTime();
            SoftSimUtils.recordSoftSimPlugIn(order.orderId, order.getImsi(), iccid, slotId, order.isHomeOrder(),
                    stopSoftSimTime, order.getSuiteType(), order.getSuiteCycleType(), order.getSubType());
            SoftSimWatcher activateTracker = this.mActivateTracker;
            if (activateTracker != null) {
                activateTracker.stopListen();
            }
            this.mActivateTracker = new ActivateTracker(order.orderId, order.getSourceType());
            this.mActivateTracker.startListen(iccid, order.getImsi(), slotId, 3);
            if (activateHelper == null) {
                activateHelper = OrderActivateRetry.newInstance(order.getSourceType());
            }
            this.activateRetryCount = 0;
            activateHelper.startRetryTimer(order, 1, activateRetryListener);
            return;
        }
        // Orders keyed by an NNW IMSI get no toast. Every failure still reverts the status and
        // releases the retry helper and the timeout.
        if (!isOrderRegistered()) {
            RoamingPayUtils.showToastResource(context, R.string.enable_order_failure);
        }
        logDebug(failCause);
        releaseActivateHelper();
    }

    /**
     * Fails without disabling any card. It is used where nothing has been enabled yet.
     */
    private void failActivation(String failCause) {
        onActivateFailure(failCause, false);
    }

    /**
     * Optionally disables the card, then shows the failure UI, then reverts through logDebug. If
     * the service has to be rebound first, it returns early and runs again from onServiceReady.
     */
    private void onActivateFailure(String failCause, boolean disableCard) {
        Logger.debugFor((Logger.DebugLoggable) this, "onActivateFailure() failCause= " + failCause);
        checkingServiceReady = false;
        // The card is disabled only when the run's slot is a SoftSIM slot, so a physical SIM is
        // never touched here.
        if (disableCard && SoftSimUtils.isSoftSimSlot(slotId)) {
            Order order = getCurrentOrder();
            if (isOrderOnDefaultSlot(order) && order.isWaitingActivation()) {
                AbnormalSimList.onActivateResult(false, order);
            }
            SoftSimServiceProxy service = this.cosService;
            // The service has to be up to disable the card. The flag makes onServiceReady call
            // back here while the order is still ACTIVATING, instead of restarting activation.
            if (service == null || !service.isServiceReady()) {
                Logger.debug(TAG, "onActivateFailure() to checkServiceReady");
                checkingServiceReady = true;
                bindCosService();
                return;
            }
            // A missing cause is derived from the usage log for this order and slot, with
            // orderType 1 marking a home order.
            if (failCause == null) {
                failCause = UsageLog.getFailureCause(orderId, slotId, 1 == orderType);
            }
            Logger.debugFor((Logger.DebugLoggable) this, "onActivateFailure() disableCard ret=" + disableCard(slotId));
        }
        if (!isOrderRegistered()) {
            SoftSimWatcher activateTracker = this.mActivateTracker;
            // && binds tighter than ||, so the UI shows when the tracker had started or when the
            // order still needs SIM info.
            if (activateTracker != null && activateTracker.startTime > 0L || currentOrderNeedsSimInfo()) {
                String message;
                if (AppConfig.SHOW_FAILURE_TIME && this.mActivateTracker != null) {
                    // The elapsed time is split into minutes and seconds. For example, 125 s gives
                    // 2 minutes and 5 seconds in the text.
                    long seconds = (System.currentTimeMillis() - this.mActivateTracker.startTime) / 1000L;
                    String timeText = seconds / 60L + " 分 " + seconds % 60L + " 秒.";
                    message = "启用失败! 用时" + timeText;
                } else {
                    message = context.getString(R.string.enable_order_failure);
                }
                Order order = getCurrentOrder();
                // The dialogs are chosen in this order: a login problem when the order has no card
                // id and the user is not logged in, then the restart message for cos failures,
                // then a retry dialog whose confirm runs activate() again.
                if (order != null && TextUtils.isEmpty(order.getSimCardId()) && !FlymeEnvironment.isLoggedIn()) {
                    DialogBuilder.showMessageDialog(context,
                            "Flyme 账户登录状态异常，请重新登录");
                } else if (isCosFailure(failCause)) {
                    DialogBuilder.showMessageDialog(context,
                            "未启用成功，请重启手机重试");
                } else {
                    DialogBuilder.showRetryDialog(context, decorateMessage(message), new DialogBuilder.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            activate(getCurrentOrder());
                        }
                    }, new DialogBuilder.HelpListener() {
                        @Override
                        public void onHelp() {
                            RoamingPayUtils.startActivitySafely(context, WeexUiRender.createPageIntent(context, 5, "3"));
                        }
                    });
                }
            }
        }
        // The revert comes last, so the dialogs above still see the order in its ACTIVATING state.
        logDebug(failCause);
    }

    private boolean currentOrderNeedsSimInfo() {
        Order order = getCurrentOrder();
        return order != null && order.needsSimInfo();
    }

    /**
     * Called from the retry messages and from retryActivation. It re-enables the order's card on
     * the slot once both SIM slots are stable and the old SoftSIM is off.
     */
    private void retryEnableCard(final Order order, final int slotId, boolean stableStateWaited) {
        // The listener also waits until no SoftSIM is enabled and the order is not on the default
        // slot, so it fires only after the disable has taken effect. The 30-second message from
        // retryActivation is the fallback.
        if (!stableStateWaited && !SimStateManager.getInstance().areBothSlotsStable()) {
            SimStateManager.getInstance().removeListener(simStateListener);
            SimStateManager.getInstance().registerListener(simStateListener = new SimStateManager.SimStateListener() {
                private boolean isHandled;

                @Override
                public void onIccStateChanged(String iccid, int slot) {
                    if (!isHandled && SimStateManager.getInstance().areBothSlotsStable()
                            && !SoftSimUtils.isSoftSimEnabled() && !isOrderOnDefaultSlot(order)) {
                        Logger.debug(TAG, "retryEnableCard() onSimStateChange, get stable SIM state after disabled");
                        SimStateManager.getInstance().removeListener(this);
                        retryEnableCard(order, slotId, true);
                        isHandled = true;
                    }
                }
            });
            Logger.debug(TAG, "retryEnableCard() not stable SIM states, break.");
            return;
        }
        // Whichever retry path gets here first cancels the other two queued retry messages, so the
        // card is enabled only once.
        messageHandler.removeMessages(MSG_RETRY_AFTER_DISABLE);
        messageHandler.removeMessages(MSG_WAIT_STABLE_SIM_STATE_FOR_RETRY);
        messageHandler.removeMessages(MSG_WAIT_DISABLE_FOR_RETRY_TIMEOUT);
        SoftSimServiceProxy service = this.cosService;
        // A successful enable records the plug-in again and restarts the five-minute deadline,
        // while the existing tracker keeps watching. A return value of 1 also disables the slot,
        // and any non-zero result fails the run.
        if (service != null && service.isServiceReady()) {
            int ret = 1;
            try {
                ret = this.cosService.enableCard(slotId, order.getImsi());
                if (ret == 0) {
                    long stopSoftSimTime = order.isHomeOrder()
                            ? HomeDataInfo.getInstance(order.getSubType()).getTimeToRemoveSimInfo()
                            : order.computeEndTime();
                    SoftSimUtils.recordSoftSimPlugIn(order.orderId, order.getImsi(), order.getSimCardId(), slotId,
                            order.isHomeOrder(), stopSoftSimTime, order.getSuiteType(), order.getSuiteCycleType(),
                            order.getSubType());
                    activateTimeouter.start(TimeoutConstants.fiveMinuteTimeout);
                } else if (ret == 1) {
                    new SoftSimDeactivation("Activate-Failed").disableWithSlotId();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (ret != 0) {
                onActivateFailure("cos_cannot_enable", true);
            }
        } else {
            // Without a ready service, the whole activateOrder path runs again, and that path
            // binds the service first.
            activateOnSlot(order, slotId);
        }
    }

    /**
     * Posted as a Runnable, so clearPendingMessages does not cancel it. After 20 s it restarts the
     * automatic test only if the test is still in progress.
     */
    private void scheduleRecovery(final Order order, final int type) {
        AutoTester.updateLogPrintState(false);
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AutoTester.isInProgress()) {
                    AutoTester.startTest(context, order, type);
                }
            }
        }, 20000L);
    }

    /**
     * Releases only the activation helper and the timeout. The tracker and queued messages are
     * left as they are.
     */
    private void releaseActivateHelper() {
        if (activateHelper != null) {
            activateHelper.cancel();
            activateHelper = null;
        }

        activateTimeouter.cancel();
    }

    /**
     * Also clears the current automatic-test log when testing is enabled.
     */
    private void releaseDeactivateHelper() {
        if (deactivateHelper != null) {
            deactivateHelper.cancel();
            deactivateHelper = null;
        }

        deactivateTimeouter.cancel();
        if (AutoTester.isEnabled()) {
            AutoTester.updateLogPrintState(false);
            AutoTester.deleteCurrentLog();
        }
    }

    public static boolean hasActiveOrder() {
        return isSlotBusy(0) || isSlotBusy(1);
    }

    /**
     * The argument selects a history manager by type. It returns true as soon as any order in that
     * manager is ACTIVATING or DEACTIVATING.
     */
    public static boolean isSlotBusy(int slotId) {
        Iterator<Order> it = HistoryOrderManager.getManagerForType(slotId)
                .getOrders().iterator();

        while (it.hasNext()) {
            switch (it.next().getStatus()) {
                case STATUS_ACTIVATING:
                case STATUS_DEACTIVATING:
                    return true;
                default:
                    continue;
            }
        }

        return false;
    }

    /**
     * Used only to avoid logging the same match twice in a row. It is reset to null on every miss,
     * so the next match is logged again.
     */
    private static String lastMatchedKey;

    @SuppressLint("MissingPermission")
    public static int getActiveSlotIdForOrder(Order order) {
        if (order == null) {
            return UNSPECIFIED_SLOT_ID;
        }

        String imsi = order.getImsi();

        if (TextUtils.isEmpty(imsi)) {
            return UNSPECIFIED_SLOT_ID;
        }

        String iccid = order.getSimCardId();

        SubscriptionManager subService = SubscriptionManager.from(FlymeEnvironment.getAppContext());
        List<SubscriptionInfo> subs = subService.getActiveSubscriptionInfoList();
        // getActiveSubscriptionInfoList can return null when no subscription is active.
        if (subs != null) {
            for (SubscriptionInfo subInfo : subs) {
                if (matchesSubscription(subInfo, iccid, imsi)) {
                    return subInfo.getSimSlotIndex();
                }
            }
        }

        // fallback: the latest recorded SoftSIM

        boolean check4Eid = SoftSimUtils.isSoftSimEnabled();

        if (!check4Eid) {
            return UNSPECIFIED_SLOT_ID;
        }

        String orderId = SoftSimUtils.getLatestSoftSimId();

        if (TextUtils.isEmpty(orderId) || !TextUtils.equals(orderId, order.orderId)) {
            return UNSPECIFIED_SLOT_ID;
        }

        final boolean sameImsi = SoftSimUtils.isSameOrPrefixed(imsi, SoftSimUtils.getLatestSoftSimOperator());

        if (sameImsi) {
            int slotId = SoftSimUtils.getLatestSoftSimSlot();
            Logger.debug(TAG, "getActiveSlotIdForOrder() no ICCID, slot " + slotId + " for " + order);
            return slotId;
        }

        return UNSPECIFIED_SLOT_ID;
    }

    /**
     * When the order has an ICCID, only the ICCID is compared; the IMSI is looked up through the
     * subscription only when the ICCID is empty. Both comparisons accept an exact match or a
     * prefix.
     */
    public static boolean matchesSubscription(SubscriptionInfo subInfo, String orderIccid,
                                              String orderImsi) {
        if (subInfo != null) {
            if (!TextUtils.isEmpty(orderIccid)) {
                if (SoftSimUtils.isSameOrPrefixed(orderIccid, subInfo.getIccId())) {
                    if (!TextUtils.equals(lastMatchedKey, orderIccid)) {
                        lastMatchedKey = orderIccid;
                        Logger.debug(TAG, "matchsSubInfo() [ICCID] subInfo: " + subInfo
                                + ", orderImsi: " + orderImsi);
                    }
                    return true;
                }
            } else if (!TextUtils.isEmpty(orderImsi)) {
                String imsi = TelephonyHelper.getSubscriberId(FlymeEnvironment.getTelephonyManager(), subInfo.getSubscriptionId());
                if (SoftSimUtils.isSameOrPrefixed(orderImsi, imsi)) {
                    if (!TextUtils.equals(lastMatchedKey, imsi)) {
                        lastMatchedKey = imsi;
                        Logger.debug(TAG, "matchsSubInfo() [IMSI] subInfo: " + subInfo
                                + ", orderImsi: " + orderImsi);
                    }
                    return true;
                }
            }
        }
        lastMatchedKey = null;
        return false;
    }

    @SuppressLint("MissingPermission")
    public static boolean isOrderOnSlot(Order order, int slotId) {
        if (order == null) {
            return false;
        }

        String imsi = order.getImsi();

        if (TextUtils.isEmpty(imsi)) {
            return false;
        }

        String iccid = order.getSimCardId();
        SubscriptionManager subService = SubscriptionManager.from(FlymeEnvironment.getAppContext());
        SubscriptionInfo subInfo = subService.getActiveSubscriptionInfo(SoftSimUtils.getSubId(slotId));

        return matchesSubscription(subInfo, iccid, imsi);
    }

    public static boolean isOrderOnDefaultSlot(Order order) {
        if (order == null) {
            return false;
        }

        int softSimSlot = SoftSimUtils.getSoftSimSlot();

        return isOrderOnSlot(order, softSimSlot);
    }

    /**
     * Returns an empty string for a null order, so onSoftSimSlotChanged never receives null from
     * this method.
     */
    private String getOrderIccid(Order order) {
        return order == null ? "" : order.getSimCardId();
    }

    /**
     * If any type-1 order is USING, the current home order for its sub type is returned, which may
     * be a different Order object. Otherwise the first USING type-0 order is returned, or null.
     */
    public static Order findActiveOrder() {
        Order order = OrderManager.findEnabledOrder(1);
        if (order != null) {
            // Home Order of the same sub type
            return HomeDataUtils.getCurrentOrder(order.getSubType());
        }
        return findEnabledOrder(0);
    }

    public static Order findEnabledOrder(int slotId) {
        return findOrderByStatus(slotId, STATUS_USING);
    }

    /**
     * Only the type-0 manager is searched, so this can return null while hasActiveOrder is true.
     */
    public static Order getInProgressOrder() {
        return findOrderOnSlot(0);
    }

    /**
     * Returns the first ACTIVATING or DEACTIVATING order in the manager's iteration order.
     */
    private static Order findOrderOnSlot(int slotId) {
        Iterator<Order> iterator = HistoryOrderManager
                .getManagerForType(slotId).getOrders().iterator();

        while (iterator.hasNext()) {
            Order order = iterator.next();

            switch (order.getStatus()) {
                case STATUS_ACTIVATING:
                case STATUS_DEACTIVATING:
                    return order;
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Returns the first order with an exact status match, or null if none has it.
     */
    public static Order findOrderByStatus(int slotId, int status) {
        Iterator<Order> iterator = HistoryOrderManager
                .getManagerForType(slotId).getOrders().iterator();

        while (iterator.hasNext()) {
            Order order = iterator.next();
            if (order.getStatus() == status) {
                return order;
            }
        }
        return null;
    }

    public static boolean isStatusChanging(Order order) {
        return isStatusActivating(order) || isStatusDeactivating(order);
    }

    public static boolean isStatusActivating(Order order) {
        return order.getStatus() == STATUS_ACTIVATING;
    }

    public static boolean isStatusDeactivating(Order order) {
        return order.getStatus() == STATUS_DEACTIVATING;
    }

    /**
     * True while either the main or the overseas manager has an unfinished order.
     */
    public static boolean hasPendingOrders() {
        return HistoryOrderManager.getMain().hasUnfinishedOrder()
                || HistoryOrderManager.getOverseas().hasUnfinishedOrder();
    }

    /**
     * True when orderId is an NNW IMSI key. Such runs skip the failure toast and the failure
     * dialogs.
     */
    private boolean isOrderRegistered() {
        return NnwData.isImsiKey(orderId);
    }

    /**
     * Logger settings for this class: verbose output stays off while debug output is on.
     */
    @Override
    public boolean isVerbose() {
        return false;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Watches for the disabled card to go away, then settles the order's status and stops the
     * deactivation timeout and retries.
     */
    private class DeactivateTracker extends
            SoftSimWatcher {
        public DeactivateTracker(String orderId, int orderType) {
            super(orderId, orderType);
        }

        @Override
        protected void onDeactivated() {
            Order order = getCurrentCard();
            Logger.debug(getTag(), "onDeactivated " + order);

            if (order != null) {
                // Only orders still active on the server that are DEACTIVATING or SUSPEND change
                // status. One waiting for activation gets status 0, the others SUSPEND.
                if (order.isServerActive()
                        && (order.getStatus() == STATUS_DEACTIVATING || order
                        .getStatus() == STATUS_SUSPEND)) {
                    if (order.isWaitingActivation()) {
                        OrderManager.setOrderStatus(0, order);
                    } else {
                        OrderManager.setOrderStatus(STATUS_SUSPEND,
                                order);
                    }
                }
                UseErrorLog.onDeactivateResult(order.orderId, true, null);
            }
            // Cancels the three-minute timeout and the retry timer before it stops listening, so
            // neither reports a failure after this success.
            releaseDeactivateHelper();
            stopListen();
            SoftSimUtils.disableSoftSim();

            if (AutoTester.isInProgress()) {
                scheduleRecovery(order, OrderManager.this.orderType);
            }

        }

        @Override
        public String toString() {
            return "OM@" + orderId + "-Deact]";
        }
    }

    /**
     * Watches the card being enabled. It moves the activation deadline as the card progresses and
     * marks the order USING, or fails it, when the result arrives.
     */
    private class ActivateTracker extends
            SoftSimWatcher {
        public ActivateTracker(String orderId, int orderType) {
            super(orderId, orderType);
        }

        /**
         * The card showed up on a subscription, so the SoftSIM slot record is updated and the
         * order is kept in ACTIVATING.
         */
        @Override
        protected void onSubscriptionInfoActivated(int slotId) {
            super.onSubscriptionInfoActivated(slotId);

            Order order = getCurrentCard();
            Logger.debug(getTag(), "onSubscriptionInfoActivated() slotId=" + slotId
                    + ", order=" + order);
            UseErrorLog.addActivateLog(orderId, "onSubscriptionInfoActivated() slot " + slotId);

            // this order is activating now
            SoftSimUtils.onSoftSimSlotChanged(slotId, OrderManager.this.getOrderIccid(order));
            // With the usual 120000 ms this is false, so only trial and home orders switch to the
            // two-minute deadline. Any other configured value applies it to every order.
            boolean customTimeout = TimeoutConstants.twoMinuteTimeout != 120000;

            if (activateTimeouter != null
                    && order != null
                    && (order.isTrial()
                    || order.isHomeOrder()
                    || customTimeout)) {
                activateTimeouter
                        .start(TimeoutConstants.twoMinuteTimeout);
            }

            if (order != null && !order.isActivating()
                    && !order.isUsing()) {
                OrderManager.setOrderStatus(STATUS_ACTIVATING, order);
            }
        }

        @Override
        protected void onWaiting() {
            UseErrorLog.addActivateLog(orderId, "onWaitingForDataConnection()...");
            if (activateTimeouter != null) {
                // Waiting for data gets twoMinuteDelay plus 1.2 s. The timeout handler also skips
                // firing while the tracker reports it is waiting for data.
                activateTimeouter.start(TimeoutConstants.twoMinuteDelay + 1200);
            }
        }

        @Override
        protected void onNetworkDropped() {
            UseErrorLog.addActivateLog(orderId, "onOutOfService()...");
            if (activateTimeouter != null) {
                // Losing service gives the activation a fresh five-minute deadline.
                activateTimeouter
                        .start(TimeoutConstants.fiveMinuteTimeout);
            }
        }

        @Override
        protected void onSoftSimOff() {
            Logger.debug(getTag(), "onSoftSimServiceDied()");
            // The SoftSIM service stopped during activation while the card was not in place on the
            // default slot. A single delayed reactivation message replaces any earlier one.
            if (SoftSimUtils.isSoftSimEnabled()) {
                Order order = getCurrentCard();
                if (order != null
                        && order.isActivating()
                        && (!isOrderOnDefaultSlot(order)
                        || !SimStateManager.getInstance().isSlotLoaded(SoftSimUtils.getSoftSimSlot()))) {
                    messageHandler
                            .removeMessages(MSG_REACTIVATE_AFTER_COS_DIED);
                    messageHandler.sendEmptyMessageDelayed(
                            MSG_REACTIVATE_AFTER_COS_DIED, 5000);
                }
            }
        }

        @Override
        protected void onActivatedChanged(final int slotId, boolean isSafe) {
            final Order order = getCurrentCard();
            Logger.debug(getTag(), "onActivated success=" + isSafe + " " + order);
            String iccid = order == null ? "" : order.getSimCardId();
            // During an automatic test, every result is followed by a deactivation after 10 s so
            // the next test cycle can start.
            if (AutoTester.isInProgress()) {
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deactivate(order);
                    }
                }, 10000);
            }
            String timeText = null;
            // isSafe alone is not enough. The order must also be seen on an active subscription
            // before it is marked USING. If it is not seen, the activation fails.
            if (isSafe && !AppConfig.STRESS_TEST) {
                int rightSlot = OrderManager
                        .getActiveSlotIdForOrder(order);
                // The card must show up on an active subscription slot before the order is marked
                // USING. Otherwise the run fails even though the watcher reported success.
                if (SoftSimUtils.isValidSlot(rightSlot)) {
                    AbnormalSimList.onActivateResult(true, order);
                    order.activatedSlotId = slotId;
                    SoftSimUtils.handleSoftSimInService(slotId, iccid);

                    setOrderStatus(STATUS_USING, order);
                    NotificationMgr.getInstance()
                            .notifyOrderNearlyOverIfNeed(order);
                    if (AppConfig.SHOW_SUCCESS_TIME) {
                        // The success time is shown in minutes and seconds, or in seconds only
                        // under a minute. For example, 75 s gives 1 minute 15 seconds, and 40 s
                        // gives just 40 seconds.
                        if (startTime > 0L) {
                            long seconds = (System.currentTimeMillis() - startTime) / 1000L;
                            long mins = seconds / 60L;
                            if (mins > 0L) {
                                timeText = mins + " 分 " + (seconds % 60L)
                                        + " 秒";
                            } else {
                                timeText = (seconds % 60L) + " 秒";
                            }
                        }
                        String content = context
                                .getString(R.string.enable_order_success)
                                + (timeText == null ? "" : "，用时 " + timeText);
                        RoamingPayUtils.createAlertDialog(context,
                                decorateMessage(content));
                    } else if (UiUtils.isAppForeground()) {
                        final CompleteToast toast = CompleteToast
                                .makeText(FlymeEnvironment.getAppContext(),
                                        R.string.enable_order_success,
                                        0);
                        toast.show();
                    }
                } else {
                    onActivateFailure(null, true);
                }
                // The helper and the timeout are released after either branch, and the tracker
                // stops listening.
                releaseActivateHelper();
                stopListen();
                return;
            }
            // On a reported failure this tracker keeps listening here. onActivateFailure's revert
            // runs resetAll, which stops it.
            onActivateFailure(null, true);
            SoftSimUtils.disableSoftSim();
        }

        @Override
        public String toString() {
            return "OM@" + orderId + "-Act";
        }

    }

}

/*
 * Models one purchased data order and keeps two states for it: statusInServer, as the server
 * reports it, and a local status that adds activating, deactivating, using, paused and IMSI-missed
 * codes. Server data enters through ContentLoader.load, createRequest and parseResponse; copyFrom
 * and syncStatus then derive the local status through convertStatusFromServer and
 * computeUsingStatus. changeStatus applies the result, drives the progress animation and use
 * timer, and notifies the status listeners. Orders that lack an IMSI load a SimInfo through
 * loadSimInfo, and simInfoLoadListener retries on an empty result. Timers on a main-looper Handler
 * fire at the end or expiration time to mark the order spent or overdue and to call finishOrder,
 * which clears the order and asks for a refund. activate runs localActivate on a new thread and
 * posts its result back to that handler.
 */
package com.alnovia.roamingpay.area;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alnovia.auth.HomeDataInfo;
import com.alnovia.auth.HomeDataUtils;
import com.alnovia.auth.UserInfo;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.error.UseErrorLog;
import com.alnovia.roamingpay.request.HttpDataRequester;
import com.alnovia.roamingpay.request.NetworkRequest;
import com.alnovia.roamingpay.request.RequestFactory;
import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.softsim.AbnormalSimList;
import com.alnovia.roamingpay.softsim.ServiceStateCache;
import com.alnovia.roamingpay.softsim.SimInfoCache;
import com.alnovia.roamingpay.softsim.SimInfoUpdater;
import com.alnovia.roamingpay.softsim.SoftSimUtils;
import com.alnovia.roamingpay.softsim.SoftSimWatcher;
import com.alnovia.roamingpay.softsim.service.SoftSimServiceBase;
import com.alnovia.roamingpay.backgroundtask.ActivateOrderTask;
import com.alnovia.roamingpay.backgroundtask.NotifyOrderOverTask;
import com.alnovia.roamingpay.backgroundtask.TaskFactory;
import com.alnovia.roamingpay.backgroundtask.TaskRequest;
import com.alnovia.roamingpay.ui.UiUtils;
import com.alnovia.roamingpay.usage.UsageLog;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.NetworkRequester;
import com.alnovia.roamingpay.util.NotificationMgr;
import com.alnovia.roamingpay.util.OrderManager;
import com.alnovia.roamingpay.util.OrderStatusStore;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.roamingpay.util.SoftSimDeactivation;
import com.alnovia.roamingpay.util.TimeoutConstants;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Implements both background-task listener interfaces, so activation reports arrive in
 * onOrderComplete and order-over reports arrive in onOrderOver.
 */
public class Order extends ContentLoader implements ActivateOrderTask.ActivateOrderListener,
        NotifyOrderOverTask.NotifyOrderOverListener {
    /**
     * equals returns false whenever this field is empty, so an order with no id matches no other
     * order.
     */
    public String orderId = "";
    public String tag;
    private SoftSimWatcher simListener;
    private SimInfo simInfo;

    /**
     * Copied in copyFrom, but forced to false there when the server status is terminal or
     * OrderStatusStore has an activation recorded; onStartUse also resets it to false.
     */
    public boolean inUse;
    /**
     * Taken from the loaded order in copyFrom. While it is true and an IMSI is known,
     * parseResponse starts the profile task; simInfoLoadListener clears it once that task
     * finishes.
     */
    public boolean newProfile;
    /**
     * Stamped in parseResponse each time the card is on AbnormalSimList and no new profile is
     * pending.
     */
    public long lastCheckTime;

    public long purchaseTime;
    public long expirationTime;
    public long beginTime;
    public long endTime;
    /**
     * Holds the deadline that checkOverTime3 last logged, so each new end or expiration time is
     * logged only once.
     */
    private long lastOverTime;
    public long serverTime;
    /**
     * Set after the first nearly-over notice; from then on, checkOverTime3 re-arms the notice
     * every 60 s instead of every 10 s during the final hour.
     */
    private boolean nearlyOver;
    /**
     * Set by onActivateResult when local activation fails before the soft-SIM network is ready;
     * retryActivateIfNeeded reads it.
     */
    private boolean pendingLocalActivate;
    /**
     * Guards activate against a second run while a localActivate thread is pending;
     * onActivateResult resets it.
     */
    private boolean activating;
    /**
     * Prevents duplicate activation reports. It is reset when a report fails or when a success
     * comes from the server rather than from a local result.
     */
    private boolean notifiedServerActivated;
    /**
     * Makes clear idempotent. checkOverTime3 resets it while the order is server-active, so a
     * later finishOrder clears again.
     */
    private boolean cleared;
    /**
     * Codes 0 to 8 mirror the server codes named in getStatusName; codes from 100 and 200 up are
     * local only.
     */
    private int status = STATUS_UNKNOW;
    private int statusInServer = STATUS_UNKNOW;
    /**
     * -1 means the order is not bound to any slot.
     */
    public int activatedSlotId = -1;
    /**
     * Set by checkSimStatus so that the next request carries the ICCID and a checkSimStatus
     * marker; parseResponse clears it when the response echoes the marker back.
     */
    private boolean checkingSimStatus;

    /**
     * The derived values are ACTIVATING 101, DEACTIVATING 102, ACTIVATED_IMSI_MISSED 201 and
     * UNACTIVATED_IMSI_MISSED 202. isValidStatus accepts 0 to 202, so every local code counts as
     * valid while STATUS_UNKNOW does not.
     */
    public static final int STATUS_UNKNOW = -1111;
    public static final int STATUS_TRANSITION = 100;
    public static final int STATUS_ACTIVATING = STATUS_TRANSITION + 1;
    public static final int STATUS_DEACTIVATING = STATUS_TRANSITION + 2;
    public static final int STATUS_USING = 104;
    public static final int STATUS_PAUSED = 105;
    public static final int STATUS_IMSI_MISSED = 200;
    public static final int STATUS_ACTIVATED_IMSI_MISSED = STATUS_IMSI_MISSED + 1;
    public static final int STATUS_UNACTIVATED_IMSI_MISSED = STATUS_IMSI_MISSED + 2;;

    public int buyDays;
    private String areaName = "";
    private String displayName = "";
    /**
     * Stays -1 until setAreaId is called, or until getAreaId copies it lazily from the suite.
     */
    private long areaId = -1L;

    public float unitPrice;
    public float payPrice;
    public long amount = 1L;
    public long multiple = 1L;
    /**
     * -1 means unknown. getUsedAmount then returns amount, so getRemainingAmount returns 0.
     */
    public long usedAmount = -1L;
    public Suite suite;
    public String esimId = "";

    /**
     * -1 means unset; copyFrom only overwrites it with a value other than -1.
     */
    public int serviceType = -1;

    /**
     * Copy-on-write, so a listener can add or remove itself while changeStatus is iterating the
     * set without raising ConcurrentModificationException.
     */
    private Set<ContentListener> statusListeners = new CopyOnWriteArraySet<ContentListener>();
    /**
     * Registered on simInfo whenever loadSimInfo or loadSimInfoFromServer creates one; it turns a
     * loaded SimInfo into status, listener and profile-task updates.
     */
    private ContentListener simInfoLoadListener = new EmptyContentListener() {
        @Override
        public void onSimItem(SimInfo s) {
            // Empty SimInfo: retry through retryLoadSimInfo. Only when no retry is scheduled
            // while activating is debug state logged.
            boolean retrying = false;
            if (s == null || s.isEmpty()) {
                retrying = retryLoadSimInfo();
                if (!retrying)
                    if (isActivating()) {
                        OrderManager.getInstance(Order.this).logDebug(null);
                    }
            } else {
                // Unregisters from s, so later notifications from that SimInfo do not run these
                // completion steps again.
                s.removeListener(this);
                logInfo("onSimInfoLoaded() " + s);
                // A non-empty result resets the retry budget and cancels any retry that is still
                // queued.
                retryCount = 0;
                handler.removeMessages(MSG_LOAD_SIM_INFO);

                // The purchase time is taken from the SimInfo only when the order has none, while
                // a positive expiration time from the SimInfo always replaces the current one.
                if (purchaseTime <= 0 && s.purchaseTime > 0)
                    purchaseTime = s.purchaseTime;

                if (s.expirationTime > 0)
                    expirationTime = s.expirationTime;

                // 更新本地充值订单的状态
                int statusNew = checkIfImsiMissed(status);
                if (statusNew != status) {
                    // When the cache now holds an IMSI for getImsiKey, checkIfImsiMissed turns an
                    // IMSI-missed status back into statusInServer (201 with server status 1 gives
                    // 1). OrderManager applies that value before syncStatus recomputes the status.
                    OrderManager.setOrderStatus(statusNew, Order.this);
                }
                syncStatus();

                // Starts the slot watcher, which needs a known IMSI.
                startListenActivateState();

                notifyListeners();
                HistoryOrderManager.getManagerForType(s.getSourceType()).notifyListeners();

                NnwData.getInstance().onPurchaseComplete();

                // Completes a running profile update. The slot it disabled is read before
                // finishUpdate, and when that slot is valid the order is reactivated on it.
                if (null != profileTask) {
                    if (profileTask.isLoading()) {
                        int slotId = profileTask.getDisabledSlot();
                        profileTask.finishUpdate();
                        newProfile = false;
                        logInfo("onSimInfoLoaded() get new profile, enabled slot: " + slotId);
                        AbnormalSimList.onProfileUpdateComplete(s.iccid);
                        if (SoftSimUtils.isValidSlot(slotId)) {
                            OrderManager.getInstance(Order.this).reactivate(Order.this, slotId);
                        }
                    }
                }
            }

            // Ends the profile task unless a retry is scheduled, so it does not stay in the
            // loading state.
            if (null != profileTask && !retrying)
                profileTask.finishUpdate();
        }
    };

    /**
     * Handler message codes. MSG_LOAD_SIM_INFO is 10 and the soft-SIM recovery codes 6 to 8 are
     * declared further down, so every code differs from 1 to 5.
     */
    private static final int MSG_SET_STATE_USE = 1;
    private static final int MSG_CHECK_SPENT_STATUS = MSG_SET_STATE_USE + 1;
    private static final int MSG_CHECK_OVERDUE_STATUS = MSG_CHECK_SPENT_STATUS + 1;
    private static final int MSG_SHOW_NEARLY_OVER = MSG_CHECK_OVERDUE_STATUS + 1;
    private static final int MSG_LOAD_PROFILE = MSG_SHOW_NEARLY_OVER + 1;
    private static final int MSG_LOAD_SIM_INFO = 10;

    /**
     * Runs on the main looper. clear and checkOverTime3 remove its timer messages by code.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_STATE_USE:
                    // The use timer re-arms itself only while the status is USING, so pausing the
                    // order ends the chain.
                    if (isUsing())
                        scheduleUseTimer();
                    break;
                case MSG_CHECK_SPENT_STATUS:
                    onSpent();
                    break;
                case MSG_CHECK_OVERDUE_STATUS:
                    onExpired();
                    break;
                case MSG_SHOW_NEARLY_OVER:
                    notifyOrderNearlyOver();
                    break;
                case MSG_LOAD_PROFILE:
                    updateFromServer();
                    break;
                case MSG_LOAD_SIM_INFO:
                    loadSimInfoWithDefaultListener();
                    break;
                // The recovery codes are posted by computeUsingStatus, so OrderManager runs only
                // after syncStatus has applied the new status; they use activatedSlotId as it is
                // when the message runs.
                case MSG_SOFTSIM_ENABLE:
                    OrderManager m = OrderManager.getInstance(Order.this);
                    m.recoverUsing(Order.this);
                    break;
                case MSG_SOFTSIM_INITIALIZE:
                    m = OrderManager.getInstance(Order.this);
                    m.recoverActivating(Order.this, activatedSlotId);
                    break;
                case MSG_SOFTSIM_SUSPEND:
                    m = OrderManager.getInstance(Order.this);
                    m.recoverDeactivating(Order.this, activatedSlotId);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Counts the SimInfo retries scheduled since the last reset. A successful load and
     * checkLoadSimInfo set it to 0, and clear sets it to 2.
     */
    private int retryCount;

    public static boolean DEBUG;

    public interface ProgressListener {
        public void onProgress(int progress);
    }
    /**
     * Scaled from 0 to 10000. changeStatus sets 10000 when the status reaches USING or PAUSED.
     */
    protected int progress;
    private Set<ProgressListener> progressListeners = new CopyOnWriteArraySet<ProgressListener>();

    private static final int MSG_UPDATE_PROGRESS = 501;
    /**
     * Each step adds 100, clamps the value to 0 to 10000, publishes it and posts again after 200
     * ms. The first message from changeStatus carries 0, so the value climbs 100, 200 and so on to
     * 9400 in 94 steps, about 18.6 s, and then waits.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    int p = msg.arg1;
                    p += 100;
                    if (p > 10000)
                        p = 10000;
                    else if (p < 0)
                        p = 0;

                    progress = p;
                    notifyProgress();

                    // Stops at 9400 so that the bar is never shown as complete by the animation;
                    // only changeStatus fills it.
                    if (p >= 9400)
                        return;
                    sendMessageDelayed(
                            obtainMessage(MSG_UPDATE_PROGRESS, p,
                                    0), 200);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Chooses the request id that createRequest() uses for loads: 30 for source type 1 and 4 for
     * any other source.
     */
    public Order(int sourceType) {
        this.sourceType = sourceType;
        switch(this.sourceType){
        case 1:
            mRequestId = 30;
            break;
        default:
            mRequestId = 4;
            break;
        }
    }

    public Order() {
        this(0);
    }

    /**
     * When hasOrder is true, the id is replaced by the IMSI key of the overseas history order that
     * has it; the id is returned unchanged when no such order exists.
     */
    public static String maybeMapOrderId(boolean hasOrder, String mzOrderId){
        if(hasOrder){
            return getOrderAreaImsi(mzOrderId);
        }
        return mzOrderId;
    }

    public static String getOrderAreaImsi(String mzOrderId) {
        Order o = HistoryOrderManager.getOverseas().findOrderById(mzOrderId);
        if (null != o)
            return getAreaImsi(o.getSubType());
        return mzOrderId;
    }

    /**
     * Builds a per-user key from the uid and a suffix chosen by subType 8, subType 1 or any other
     * subType. getImsiKey uses it for cached orders, so all cached orders of one subtype share a
     * SimInfoCache entry.
     */
    public static String getAreaImsi(int subType) {
        if (subType == 8)
            return FlymeEnvironment.getInstance().getUid() + "_46077777";
        if (subType == 1)
            return FlymeEnvironment.getInstance().getUid() + "_46099999";

        return FlymeEnvironment.getInstance().getUid() + "_46088888";
    }

    public void addStatusListener(ContentListener l) {
        if (DEBUG)
            LogUtils.debugWithObject(getTag(), "addStatusListener() ", l);
        if (null != l)
            statusListeners.add(l);
    }

    /**
     * An inactive order is watched only while it still sits on the default slot. Watching also
     * needs a cached IMSI, and the watcher is created once and reused.
     */
    public void startListenActivateState() {
        if (isInactive()) {
            if (!OrderManager.isOrderOnDefaultSlot(Order.this)) {
                return;
            }
        }
        String imsi = getImsi();
        if (!TextUtils.isEmpty(imsi)) {
            logDebug("startListenActivateState(), IMSI: " + imsi);
            if (null == simListener) {
                simListener = createSimListener();
            }
            simListener.startListen(getSimCardId(), getImsi(), -1, 7);
        } else {
            logDebug("startListenActivateState() skip, IMSI missed.");
        }
    }

    public void stopListenSimState() {
        logDebug("stopListenSimState()");
        if (null != simListener)
            simListener.stopListen();
    }

    /**
     * Maps slot events from SoftSimWatcher onto the local status and onto OrderManager recovery
     * calls.
     */
    private SoftSimWatcher createSimListener() {
        return new SoftSimWatcher(orderId, sourceType) {
            @Override
            protected void onSlotActivated(int slotId) {
                // An event that arrives after the order is over first marks it spent or expired
                // and is otherwise ignored.
                if (stopIfOver2())
                    return;

                int sSlotId = SoftSimUtils.getSoftSimSlot();
                // With no valid soft-SIM slot, the order is moved to DEACTIVATING unless it is
                // already there, is in use, or another order is active.
                if (!SoftSimUtils.isValidSlot(sSlotId)) {
                    if (status != STATUS_DEACTIVATING
                            && !isUsing()
                            && !OrderManager.hasActiveOrder()
                            ) {
                        changeStatus(STATUS_DEACTIVATING);
                    }
                    return;
                }

                // Events from any slot other than the current soft-SIM slot are ignored.
                if (sSlotId != slotId) {
                    return;
                }

                activatedSlotId = slotId;
                // The slot came up while the order was neither activating nor using and no order
                // was active, so OrderManager resumes the activation flow.
                if (status != STATUS_ACTIVATING && !isUsing() && !OrderManager.hasActiveOrder()) {
                    OrderManager.getInstance(Order.this).recoverActivating(Order.this,
                            activatedSlotId);
                }
            }

            @Override
            protected void onActivatedChanged(int slotId, boolean activated) {
                if (stopIfOver2())
                    return;

                if (activated) {
                    // Only an activation by this order's slot counts, and only while the order is
                    // not deactivating and is server-active.
                    if (status != STATUS_DEACTIVATING && isServerActive()) {
                        activatedSlotId = slotId;
                        changeStatus(STATUS_USING);
                    }
                }
            }

            @Override
            protected void onDeactivated() {
                // A deactivation event is ignored while the order is activating.
                if (status != STATUS_ACTIVATING) {
                    final int newStatus;
                    // A live order returns to its server status 0 when it was still waiting,
                    // otherwise to PAUSED. An over order with no endTime was never activated and
                    // gets 3. Otherwise it gets 6 when endTime has passed and the server status is
                    // not 2, else 2; for example server status 1 with endTime yesterday gives 6.
                    if (!isOver()) {
                        if (isWaitingActivation()) {
                            newStatus = statusInServer;
                        } else {
                            newStatus = STATUS_PAUSED;
                        }
                    } else {
                        if (endTime <= 0) {
                            newStatus = 3;
                        } else {
                            newStatus = statusInServer != 2 &&
                                    endTime < System.currentTimeMillis() ? 6
                                    : 2;
                        }
                    }
                    changeStatus(newStatus);
                    // The successful deactivation is logged only once per slot binding, because
                    // the slot is reset here.
                    if (activatedSlotId != -1) {
                        activatedSlotId = -1;
                        UseErrorLog.onDeactivateResult(orderId, true, null);
                    }
                    if (isOver())
                        stopListenSimState();
                }
            }

            @Override
            public String toString() {
                return "Order#" + orderId + "-" + getStatusName(status);
            }
        };
    }

    private static final int MSG_SOFTSIM_SUSPEND = 8;
    private static final int MSG_SOFTSIM_INITIALIZE = 7;
    private static final int MSG_SOFTSIM_ENABLE = 6;

    /**
     * After the deactivation timeout, an inactive order that still sits on the default slot is logged
     * as a failed deactivation; any other case is logged as a success.
     */
    public void scheduleDisableCheck() {
        final long delay = TimeoutConstants.threeMinuteTimeout;
        // Posted as a runnable rather than a message code, so the removeMessages calls in clear
        // and checkOverTime3 do not cancel it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isInactive()) {
                    if (OrderManager.isOrderOnDefaultSlot(Order.this)) {
                        UseErrorLog.onDeactivateResult(orderId, false, "hasActiveSubInfoForOrder");
                        return;
                    }
                }
                LogUtils.debug(getTag(), "onDisabling() completed");
                UseErrorLog.onDeactivateResult(orderId, true, null);
            }
        }, delay);
    }

    /**
     * Re-arms the use timer and reloads while using, reschedules the deadline timers, and re-sends
     * a pending local activation report.
     */
    public void refreshState() {
        if (isUsing())
            onStartUse();
        checkOverTime3();
        checkServerActivated();
    }

    public void removeStatusListener(ContentListener l) {
        if (null != l)
            statusListeners.remove(l);
    }

    /**
     * An equal status skips everything except checkOverTime3. Entering DEACTIVATING schedules the
     * disable check, leaving the transition states stops the progress animation, and isTrial,
     * which is false in this class, gates the animation on ACTIVATING.
     */
    public void changeStatus(int newStatus) {
        final int oldStatus = status;
        if (oldStatus != newStatus) {
            if (newStatus == STATUS_DEACTIVATING) {
                scheduleDisableCheck();
            }
            if (newStatus != STATUS_ACTIVATING && newStatus != STATUS_DEACTIVATING) {
                if (newStatus == STATUS_USING || newStatus == STATUS_PAUSED) {
                    progress = 10000;
                    notifyProgress();
                }
                progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
            } else if (isTrial() && newStatus == STATUS_ACTIVATING) {
                progressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }

            logInfo("notifyStatusChange() " + getStatusName(oldStatus) + " -> "
                    + getStatusName(newStatus) + " to " + statusListeners);
            // The status is written before the slot side effects and the listener calls, so
            // onActivated, onStartUse and the listeners all see the new value.
            applyStatus(newStatus);

            // Slot side effects apply only while the order is bound to a valid slot. On USING, a
            // waiting order is first stamped as activated, then the use timer starts, and a step
            // coming from ACTIVATING is logged as an enable.
            if (SoftSimUtils.isValidSlot(activatedSlotId)) {
                if (newStatus == STATUS_USING) {
                    if (isWaitingActivation())
                        onActivated();
                    onStartUse();
                    if (oldStatus == STATUS_ACTIVATING) {
                        UsageLog.logSoftSimEnable(orderId, getSuiteName(), true, isSuspended());
                    }
                } else if (newStatus != STATUS_ACTIVATING
                        && (newStatus == STATUS_PAUSED
                        || isWaitingActivation())) {
                    onStopUse();
                }
            }

            for (ContentListener l : statusListeners) {
                l.onProviderIndex(this, status);
            }
        }

        // Runs even when the status is unchanged, so each call re-arms the deadline timers.
        checkOverTime3();
    }

    /**
     * The single write path that changeStatus and copyFrom share for the local status.
     */
    private void applyStatus(int newStatus) {
        setStatus(newStatus);
    }

    /**
     * Requires server-active plus one of the listed local codes. For example, a server-active
     * order whose local status is 2 or STATUS_UNKNOW is not available.
     */
    public boolean isAvailable() {
        if (isServerActive()) {
            switch (status) {
                case 0:
                case 1:
                case STATUS_ACTIVATING:
                case STATUS_DEACTIVATING:
                case STATUS_USING:
                case STATUS_PAUSED:
                case STATUS_ACTIVATED_IMSI_MISSED:
                case STATUS_UNACTIVATED_IMSI_MISSED:
                    return true;
            }
        }
        return false;
    }

    /**
     * For server codes 0 and 1 isServerTerminal is false, so isOver reduces to the time check:
     * endTime when it is set, expirationTime otherwise.
     */
    public boolean isServerActive() {
        return !isOver()
                && (statusInServer == 1 || statusInServer == 0);
    }

    /**
     * Only cached orders are checked; they count as valid while server-active or in server status
     * 6.
     */
    public boolean isPurchaseValid() {
        if (isFromCache()) {
            return isServerActive() || statusInServer == 6;
        }

        return true;
    }

    public boolean isInactive() {
        return !isServerActive();
    }

    /**
     * STATUS_UNKNOW counts as terminal, so an order whose server status was never loaded is over
     * and inactive. Status 5 is neither terminal nor active.
     */
    public boolean isServerTerminal() {
        return statusInServer == 2
                || statusInServer == 8
                || statusInServer == 7
                || statusInServer == 4
                || statusInServer == 3
                || statusInServer == 6
                || statusInServer == STATUS_UNKNOW;
    }

    public boolean isUsing() {
        return status == STATUS_USING;
    }

    public boolean isActivating() {
        return status == STATUS_ACTIVATING;
    }

    public boolean isDeactivating() {
        return status == STATUS_DEACTIVATING;
    }

    /**
     * True only for a server-active order with server status 0 whose local status is not USING or
     * PAUSED.
     */
    public boolean isWaitingActivation() {
        return isServerActive()
                && statusInServer == 0
                && status != STATUS_USING
                && status != STATUS_PAUSED;
    }

    public boolean isUnactivatedOrPaused() {
        return status == 0 || status == STATUS_PAUSED;
    }

    public boolean isImsiMissed() {
        return status == STATUS_ACTIVATED_IMSI_MISSED
                || status == STATUS_UNACTIVATED_IMSI_MISSED;
    }

    /**
     * True for server-activated orders, and also for any order whose local status is USING or
     * PAUSED whatever the server reports.
     */
    public boolean isRunning() {
        return (isServerActive() && statusInServer == 1)
                || status == STATUS_USING
                || status == STATUS_PAUSED;
    }

    public boolean isTransitioning() {
        return isDeactivating()
                || isActivating()
                || isImsiMissed()
                ;
    }

    /**
     * Codes outside the table fall back to their decimal text after the STATUS_UNKNOW check.
     */
    public static String getStatusName(int status) {
        switch (status) {
            case 0:
                return "UNACTIVATED";
            case 1:
                return "ACTIVATED";
            case 2:
                return "SPENT";
            case 3:
                return "UNACTIVATED_OVERDUE";
            case 4:
                return "REFUNDED";
            case 5:
                return "UNPAYED";
            case 6:
                return "USEUP";
            case 7:
                return "REFUNDING";
            case 8:
                return "BUY_FAILURE";
            case STATUS_USING:
                return "USING";
            case STATUS_PAUSED:
                return "PAUSED";
            case STATUS_ACTIVATED_IMSI_MISSED:
                return "ACTIVATED_IMSI_MISSED";
            case STATUS_UNACTIVATED_IMSI_MISSED:
                return "UNACTIVATED_IMSI_MISSED";
            case STATUS_ACTIVATING:
                return "ACTIVATING";
            case STATUS_DEACTIVATING:
                return "DEACTIVATING";
            default:
                break;
        }
        if (status == STATUS_UNKNOW) {
            return "UNKNOW";
        }
        return String.valueOf(status);
    }

    /**
     * Counts to the activation deadline while waiting and to endTime while running; the result can
     * be negative, and any other state gives 0.
     */
    public long getRemainTime() {
        if (isWaitingActivation())
            return expirationTime - System.currentTimeMillis();
        else if (isRunning())
            return endTime - System.currentTimeMillis();
        return 0;
    }

    public String getSuiteName() {
        return suite == null ? "" : suite.cpName;
    }

    public int getSuiteType() {
        return suite == null ? -1 : suite.cpId;
    }

    /**
     * Cached orders always map to the home area; other orders are looked up by id, and the result
     * is null when no id is known.
     */
    public RoamingArea getRoamingArea() {
        RoamingArea area = null;
        if (isFromCache()) {
            area = RoamingArea.getHomeArea();
        } else if (getAreaId() != -1) {
            area = ContinentsList.getInstance().findArea(areaId);
        }
        logDebug("getRoamingArea() id: " + areaId + ", " + area);
        return area;
    }

    public String getAreaName() {
        // A name that is empty or shorter than two characters is recomputed from the area, falling
        // back to the sub-order id in HistoryOrderCache; a null result becomes an empty string.
        if (TextUtils.isEmpty(areaName) || areaName.length() < 2) {
            RoamingArea a = getRoamingArea();
            if (a != null)
                areaName = a.name;
            else{
                areaName = HistoryOrderCache.getInstance(sourceType).getSubOrderId(orderId);
            }

            logInfo("getAreaName() id: " + areaId + ", areaName=" + areaName);

        }
        if (null == areaName) {
            areaName = "";
        }
        return areaName;
    }

    public void setAreaName(String name) {
        // Only fills an empty name, so the first value set wins; setDisplayName follows the same
        // rule.
        if (TextUtils.isEmpty(areaName))
            areaName = name;
    }

    public void setDisplayName(String n) {
        if (TextUtils.isEmpty(displayName))
            displayName = n;
    }

    /**
     * Cached orders get a default display name from the suite description for subtype 1 and from
     * the home label otherwise. The contains check prepends the area name only once, and an empty
     * area name leaves the name unchanged.
     */
    public String getDisplayName(){
        if(TextUtils.isEmpty(displayName) && isFromCache()){
            if(getSubType() == 1){
                displayName = getSuiteDescription();
            }
            else{
                displayName = UiUtils.getSoftSimHomeLabel();
            }
        }
        String areaName = getAreaName();
        if(displayName != null && !displayName.contains(areaName)){
            displayName = areaName + displayName;
        }
        return displayName == null ? "" : displayName;
    }

    /**
     * Cached orders always report a fixed id; other orders copy the suite's area id once, on first
     * access while the field is -1.
     */
    public long getAreaId() {
        if (isFromCache())
            return 8888888L;
        if (areaId == -1) {
            if (null != suite) {
                areaId = suite.areaId;
            }
        }
        return areaId;
    }

    public void setAreaId(long areaId) {
        this.areaId = areaId;
    }

    public List<String> getAreaList() {
        RoamingArea area = getRoamingArea();
        if (area == null)
            return null;
        return area.getMccList();
    }

    /**
     * The value is logged and stored only when it changes.
     */
    public void setStatusInServer(int statusInServer) {
        if (this.statusInServer != statusInServer) {
            logInfo("setStatusInServer: " + getStatusName(statusInServer));
            this.statusInServer = statusInServer;
        }
    }

    public void setStatus(int status) {
        if (this.status != status) {
            logInfo("setStatus: " + getStatusName(status));
            this.status = status;
        }
    }

    public int getStatus() {
        return status;
    }

    public int getStatusInServer() {
        return statusInServer;
    }

    @Override
    public boolean equals(Object o) {
        if (null != o && o instanceof Order) {
            Order order = (Order) o;
            if (!TextUtils.isEmpty(orderId))
                return TextUtils.equals(order.orderId, orderId);
        }
        return false;
    }

    @Override
    public String toString() {
        if (DEBUG) {
            return "Order [mzOrderId=" + orderId + ", status=" + getStatusName(status)
                    + ", statusInServer=" + getStatusName(statusInServer) + ", amount=" + amount
                    + ", multiple=" + multiple
                    + ", payPrice= " + payPrice + ", remainTime=" + getRemainTime()
                    + ", purchaseTime=" + purchaseTime
                    + ", expirationTime=" + UiUtils.formatTimestamp(expirationTime)
                    + ", beginTime=" + UiUtils.formatTimestamp(beginTime)
                    + ", endTime=" + UiUtils.formatTimestamp(endTime)
                    + ", suite=" + suite
                    + ", activatedSlotId=" + activatedSlotId
                    + ", mStatusListeners size=" + statusListeners.size() + "]";
        }
        return toDetailString();
    }

    public String toDetailString() {
        return "Order [name=" + (null == suite ? "null" : suite.name) + ", mzOrderId=" + orderId
                + ", status=" + getStatusName(status)
                + ", statusInServer=" + getStatusName(statusInServer)
                + ", amount=" + amount
                + ", multiple: " + multiple
                + (endTime > 0 ? ", endTime=" + UiUtils.formatTimestamp(endTime)
                        : ", expirationTime=" + UiUtils.formatTimestamp(expirationTime))
                + "]";
    }

    /**
     * Includes the identity hash and the current status, so the tag changes with the status;
     * cached orders get the H_ prefix.
     */
    @Override
    public String getTag() {
        if (isFromCache())
            return "H_Order@" + Integer.toHexString(hashCode())
                + " - " + orderId + "#" + getStatusName(status);
        return "Order@" + Integer.toHexString(hashCode())
            + " - " + orderId + "#" + getStatusName(status);
    }

    @Override
    protected TaskRequest createRequest() {
        return createRequest(this, mRequestId);
    }

    /**
     * Builds the request for the given id with the order id, the requester and the payment source.
     * A pending SIM status check or an abnormal card adds the ICCID and the eSIM name, and a
     * status check also adds the marker that parseResponse looks for.
     */
    public NetworkRequest createRequest(Order l, int requestId) {
        NetworkRequest request = (NetworkRequest) RequestFactory.create(
                requestId, l);
        HttpDataRequester.RequestArgs args = new HttpDataRequester.RequestArgs();
        args.mzOrderId = l.orderId;
        args.requester = l;
        args.payType = sourceType;
        if (checkingSimStatus
                || AbnormalSimList.isAbnormal(getSimCardId(), getSubType())
                ) {
            args.iccid = getSimCardId();
            args.esimId = HistoryOrderManager.getOverseas().getOrderNameOf(getSubType());
            if(checkingSimStatus) {
                args.responseExtras.put("checkSimStatus", "checkSimStatus");
            }
            logInfo("loadFromServer... abnormal profile: " + args.iccid + " esimid: " + esimId);
        }
        request.networkArgs = args;
        return request;
    }

    @Override
    protected void notifyListeners() {
        logInfo("notifyChange to " + listeners);
        for (ContentListener l : listeners) {
            notifyListener(l);
        }
    }

    @Override
    protected void notifyListener(ContentListener l) {
        l.onProvider(this);
    }

    public boolean isUnpayed2() {
        return statusInServer == 5;
    }

    /**
     * An unpaid response is dropped before any field is copied. requestEsim ends up true only when
     * the eSIM id was missing before refreshFromOrder and present after it.
     */
    @Override
    protected void parseResponse(ResponseData reponse) {
        if (null == reponse || !(reponse.obj instanceof Order))
            return;

        logInfo("parseResponseData: " + reponse.obj);
        if (((Order) reponse.obj).isUnpayed2()) {
            logInfo("parseResponseData() isUnpayed()");
            return;
        }
        boolean requestEsim = false;
        if(!hasEsimId())
            requestEsim = true;
        refreshFromOrder((Order) reponse.obj);
        requestEsim = requestEsim && hasEsimId();

        if("checkSimStatus".equals(reponse.extras.get("checkSimStatus"))) {
            logInfo("parseResponseData() response of checkSimStatus()");
            checkingSimStatus = false;
        }
        boolean loadAbnormal = false;

        // Without a new profile, an abnormal card stamps lastCheckTime. A cached order with a
        // pending forced check and no running profile task then clears the flag and shows the
        // toast.
        if (!newProfile) {
            if (AbnormalSimList.isAbnormal(getSimCardId(), getSubType())) {
                loadAbnormal = DebugHelper.rpTesterEnabled;
                lastCheckTime = System.currentTimeMillis();
            }
            if (isFromCache()) {
                if (loadAbnormal || AbnormalSimList.isForceCheckPending()) {
                    if (null == profileTask || !profileTask.isLoading()) {
                        AbnormalSimList.setForceCheckPending(false);
                        RoamingPayUtils.showToast(FlymeEnvironment.getAppContext(), "套餐不需要升级");
                    }
                }
            }
        }
        // The profile task runs only once an IMSI is known; an IMSI-missed order loads its SimInfo
        // instead.
        if (newProfile && !isImsiMissed()) {
            startProfileTask();
        }
        // For IOT subtypes 8 and 1, a known eSIM id cancels the pending profile load, and its
        // first arrival triggers a SIM status check 3 s later if an ICCID is cached. A missing id
        // schedules another load after 3 s.
        if(isIotDay() || isIotMonth()){
            logInfo("parseResponseData() iot esimid: " + esimId);
            if (hasEsimId()) {
                handler.removeMessages(MSG_LOAD_PROFILE);
                if(requestEsim && !TextUtils.isEmpty(getSimCardId()))
                    checkSimStatus(3000);
            }
            else
                loadEsimId(3000);
        }
        // 收到有效信息之后，再检查是否已经加载了SimInfo
        checkLoadSimInfo();
        // 如果已经启用接口收到回调，通知服务器
        checkServerActivated();
    }

    /**
     * Created lazily by startProfileTask with the ICCID known at that moment. The SimInfo listener
     * and reloadSimInfo end it with finishUpdate.
     */
    private SimInfoUpdater profileTask;

    @Override
    protected void onLoadFailure(ResponseData result) {
        logInfo("onLoadFailure() " + result);
        logLoadFailure(result == null ? "unknow" : result.toString());
    }

    /**
     * Reports the failure with the suite type and priority, using -1 for the priority when there
     * is no suite.
     */
    private void logLoadFailure(String failureCause){
        String oid = orderId;
        int sType = getSuiteType();
        int priority = suite == null ? -1 : suite.priority;
        UsageLog.logSoftSimLoadFailure(oid, sType, priority, failureCause);
    }


    /**
     * Copies the server fields, then re-derives the local status, which also acts on slot state.
     */
    public void refreshFromOrder(Order o) {
        copyFrom(o);
        syncStatus();
    }

    /**
     * A terminal server status wins. Otherwise a passed endTime gives 2 and a passed
     * expirationTime gives 3, while a stale 2 or 3 for an order that is still live reverts to
     * PAUSED or 0. For example, server status 1, endTime one hour ahead and status 2 give 105.
     */
    private int checkIfExpired2(int status) {
        int newStatus;
        if (isServerTerminal()) {
            newStatus = statusInServer;
        } else {
            final long now = System.currentTimeMillis();
            if (statusInServer == 1) {
                if (endTime <= now) {
                    newStatus = 2;
                } else if (status == 2) {
                    newStatus = STATUS_PAUSED;
                } else {
                    newStatus = status;
                }
            } else if (statusInServer == 0) {
                if (expirationTime <= now) {
                    newStatus = 3;
                } else if (status == 3) {
                    newStatus = 0;
                } else {
                    newStatus = status;
                }
            } else {
                newStatus = status;
            }
        }

        if (newStatus != status) {
            logInfo("checkIfExpired() -> " + getStatusName(newStatus));
        }
        return newStatus;
    }

    /**
     * Reconciles statusInServer with OrderStatusStore. A server-activated order that was activated
     * locally is marked as reported, and a waiting order with a recorded activation is promoted to
     * 1, with the source of that record logged.
     */
    public void updateActivationStatus(){
        if(statusInServer == 1){
            if(OrderStatusStore.ActivationStore.isActivatedLocally(orderId))
                OrderStatusStore.ActivationStore.markNotifiedToServer(orderId);
        }
        else if(statusInServer == 0){
            if(OrderStatusStore.ActivationStore.isActivationRecorded(orderId)){
                setStatusInServer(1);
                if(OrderStatusStore.ActivationStore.isNotifiedToServer(orderId)){
                    logInfo("updateActivationStatus() server ACTIVATED");
                    OrderStatusStore.ActivationStore.markLocallyActivated(orderId);
                }
                else{
                    if(OrderStatusStore.ActivationStore.isLocalActivationRecorded(orderId))
                        logInfo("updateActivationStatus() local ACTIVATED");
                    else
                        logInfo("updateActivationStatus() ??? ACTIVATED");
                }
            }
        }
    }

    /**
     * Calls ContentLoader.load directly and so skips the token check in this class's load;
     * onPayedSuccess and updateFromServer do the same.
     */
    public void checkPayResult2(ContentListener listener) {
        logInfo("checkPayResult()...");
        super.load(listener);
    }

    public void onPayedSuccess() {
        logInfo("onPayedSuccess()...");
        super.load(null);
    }

    public void updateFromServer(){
        logInfo("updateFromServer()...");
        super.load(null);
    }

    /**
     * Does nothing for inactive orders. An IOT order without an eSIM id loads its profile first,
     * after startupDelay, which is used only on that path; otherwise a load with the status-check
     * marker follows unless the IMSI is missing.
     */
    public void checkSimStatus(int startupDelay){
        if (isInactive()) {
            return;
        }
        if(isIotDay() || isIotMonth()) {
            if (hasEsimId())
                ;
            else {
                loadEsimId(startupDelay);
                return;
            }
        }
        if(!isImsiMissed()) {
            logInfo("checkSimStatus()...");
            checkingSimStatus = true;
            super.load(null);
        }
    }

    private void loadEsimId(int startupDelay) {
        if (isInactive()) {
            return;
        }
        // Keeps at most one MSG_LOAD_PROFILE queued; its handler calls updateFromServer.
        if (!handler.hasMessages(MSG_LOAD_PROFILE)) {
            LogUtils.debug(getTag(), "loadEsimId()...");
            handler.sendEmptyMessageDelayed(MSG_LOAD_PROFILE, startupDelay);
        }
    }

    @Override
    public void load(ContentListener l) {
        // Without an account token the load is not started, loadStatus is set to 12 and the
        // listener is not called.
        if (!FlymeEnvironment.hasToken()) {
            loadStatus = 12;
            return;
        }

        super.load(l);
    }

    protected void notifyProgress() {
        for (ProgressListener l : progressListeners) {
            l.onProgress(progress);
        }
    }

    public static boolean isSameSubType(Order o1, Order o2) {
        return null != o1 && null != o2 && o1.getSubType() == o2.getSubType();
    }

    /**
     * Applies to cached orders of subtype 2, whose SimInfo loads wait for an authenticated user.
     */
    public boolean isSpecialSubType() {
        return isFromCache() && 2 == getSubType();
    }

    @Override
    public boolean isVerbose() {
        return DEBUG;
    }

    public static boolean isValidStatus(int status) {
        return status >= 0 && status <= STATUS_UNACTIVATED_IMSI_MISSED;
    }

    /**
     * With the debug helper on, no IMSI-missed code is produced: running gives 1 and waiting gives
     * 0. Otherwise they give 201 and 202, and an order that is neither keeps the given status.
     */
    public int mapImsiMissedStatus(int status) {
        if(DebugHelper.debugEnabled){
            if(isRunning())
                return 1;
            if(isWaitingActivation())
                return 0;
        }
        else {
            if (isRunning())
                return STATUS_ACTIVATED_IMSI_MISSED;
            if (isWaitingActivation())
                return STATUS_UNACTIVATED_IMSI_MISSED;
        }
        return status;
    }

    /**
     * Inactive orders are left unchanged. With no IMSI cached for getImsiKey the status maps to an
     * IMSI-missed code, and an IMSI-missed code with an IMSI present returns to statusInServer.
     */
    private int checkIfImsiMissed(int status) {
        if (isInactive())
            return status;

        final String curImsi = SimInfoCache.getInstance().getImsi(getImsiKey());

        int newStatus = status;

        if (TextUtils.isEmpty(curImsi)) {
            newStatus = mapImsiMissedStatus(status);
        } else if (status == STATUS_ACTIVATED_IMSI_MISSED
                || status == STATUS_UNACTIVATED_IMSI_MISSED) {
            newStatus = statusInServer;
        }

        if (newStatus != status) {
            logInfo("checkIfImsiMissed() imsi: " + curImsi + ", " +
                    getStatusName(status) + " -> " + getStatusName(newStatus));
        }
        return newStatus;
    }

    /**
     * Ends by requiring an IMSI-missed status, so a SimInfo is loaded only for an order that lacks
     * its IMSI.
     */
    private boolean canLoadSimInfo() {
        if((isIotDay() || isIotMonth()) && !hasEsimId())
            return false;

        if (isSpecialSubType() && !UserInfo.getInstance().isAuthenticated())
            return false;

        return RoamingPayUtils.isSoftSimNetworkReady() && isImsiMissed();
    }

    private boolean hasEsimId(){
        // A single space is treated the same as a missing id.
        return !TextUtils.isEmpty(esimId) && !TextUtils.equals(esimId, " ");
    }

    /**
     * Resets the retry budget and queues the first load 5 s later, keeping at most one load
     * message pending.
     */
    public void checkLoadSimInfo() {
        if((isIotDay() || isIotMonth()) && !hasEsimId()) {
            loadEsimId(3000);
            return;
        }
        if (!canLoadSimInfo())
            return;

        retryCount = 0;

        if (isImsiMissed() && !handler.hasMessages(MSG_LOAD_SIM_INFO)) {
            handler.sendEmptyMessageDelayed(MSG_LOAD_SIM_INFO, 5000);
        }
    }

    /**
     * The first two retries wait 5 s each. From the third one on, a cached order bought less than
     * 30 min (1800000 ms) ago keeps retrying every 15 s, while any other order gives up. For
     * example, counts 0 and 1 give 5 s delays and count 2 gives 15 s or false.
     */
    public boolean retryLoadSimInfo() {
        if (!canLoadSimInfo())
            return false;

        long retryDelay = 5000;
        if (retryCount >= 2) {
            if (isFromCache()
                    && (System.currentTimeMillis() - purchaseTime) < 1800000L) {
                retryDelay = 15000;
            }
            else{
                LogUtils.debug(getTag(), "retryLoadSimInfo() retry count(3) is over.");
                return false;
            }
        }

        retryCount++;
        LogUtils.debug(getTag(), "retryLoadSimInfo() ... retryCount=" + retryCount);
        handler.removeMessages(MSG_LOAD_SIM_INFO);
        handler.sendEmptyMessageDelayed(MSG_LOAD_SIM_INFO, retryDelay);
        return true;
    }

    /**
     * Records the purchase locally before the server confirms it. The status is mapped before any
     * time is filled in, so for a fresh order with expirationTime 0 isOver is true and the status
     * becomes 0. A non-cached order then expires 30 days (2592000000 ms) after purchase.
     */
    public void onPurchased(Suite suite, int amount, float payPrice) {
        LogUtils.debug(getTag(), "onBuyed() buyDays: " + buyDays + " "
                + suite
                + ", price: " + payPrice);
        this.suite = suite;
        this.amount = amount;
        updateMultiple();
        this.payPrice = payPrice;
        setStatusInServer(0);
        status = mapImsiMissedStatus(statusInServer);
        purchaseTime = System.currentTimeMillis();
        this.serviceType = suite.status;

        if(isFromCache()){
            updateTimes();
        }
        updateUnitPrice();
        fillExpiration();
    }

    public void loadSimInfoWithDefaultListener() {
        loadSimInfoDefault(simInfoLoadListener);
    }

    /**
     * Only sourceType reaches the SimInfo; the suite type and subtype are ignored.
     */
    public static SimInfo createSimInfo(int sourceType, int suiteType, int subType){
        return new SimInfo(sourceType);
    }

    public boolean isSuiteTypeFive() {
        return getSuiteType() == 5;
    }

    private void loadSimInfoDefault(ContentListener l) {
        loadSimInfo(l, false);
    }

    /**
     * With reload set, a running or waiting order is first forced into an IMSI-missed status so
     * that canLoadSimInfo passes. An inactive or unloadable order answers the listener with null
     * at once. A valid SimInfo, unless the suite type is 5, is delivered directly and cached if no
     * IMSI is stored yet; otherwise the listener waits for a load that starts unless one is
     * already running.
     */
    public void loadSimInfo(ContentListener l, boolean reload) {
        if((isIotDay() || isIotMonth()) && !hasEsimId()) {
            loadEsimId(3000);
            return;
        }

        if (reload && (isRunning() || isWaitingActivation())) {
            if(!isImsiMissed())
                changeStatus(mapImsiMissedStatus(status));
        }
        if(isInactive() || !canLoadSimInfo()) {
            if(null != l)
                l.onSimItem(null);
            return;
        }
        logInfo("loadSimInfo() ...");
        if (null == simInfo) {
            simInfo = createSimInfo(sourceType, getSuiteType(), getSubType());
            simInfo.addListener(simInfoLoadListener);
        }
        if ( 5 != getSuiteType() && hasValidSimInfo()) {
            logInfo("loadSimInfo() hasValidSimInfo, notify to " + l);
            if(TextUtils.isEmpty(getImsi())){
                saveSimInfo();
            }
            simInfo.notifyListener(l);
        } else {
            simInfo.addListener(l);
            if (simInfo.isLoading()) {
                logInfo("loadSimInfo() isLoading SimInfo, skip.");
            } else {
                OrderManager.getInstance(this).loadSimInfo(this);
            }
        }
    }

    /**
     * Skips canLoadSimInfo. An IOT order without an eSIM id refreshes the order from the server
     * and notifies the listeners with the current SimInfo instead of loading.
     */
    public void loadSimInfoFromServer() {
        logInfo("loadSimInfoFromServer() ...");
        if (null == simInfo) {
            simInfo = createSimInfo(sourceType, getSuiteType(), getSubType());
            simInfo.addListener(simInfoLoadListener);
        }
        if (5 != getSuiteType() && hasValidSimInfo()) {
            simInfo.notifyListeners();
        } else {
            if((isIotDay() || isIotMonth()) && (" ".equals(esimId) || TextUtils.isEmpty(esimId))){
                logInfo("loadSimInfoFromServer() skip, no esimid for IOT");
                updateFromServer();
                simInfo.notifyListeners();
                return;
            }
            simInfo.loadFromServer(orderId, null);
        }
    }

    /**
     * Cached orders share one key per subtype; all other orders are keyed by their own id.
     */
    public String getImsiKey(){
        return isFromCache() ? getAreaImsi(getSubType()) : orderId;
    }

    public SimInfo getSimInfo() {
        return simInfo;
    }

    public boolean hasValidSimInfo() {
        return null != simInfo && !simInfo.isEmpty();
    }

    public String getSimCardId() {
        return SimInfoCache.getInstance().getIccid(getImsiKey());
    }

    public String getImsi() {
        return SimInfoCache.getInstance().getImsi(getImsiKey());
    }

    /**
     * Stores the SimInfo under getImsiKey and registers the order's soft SIM with OrderManager.
     */
    public void saveSimInfo() {
        SimInfoCache.getInstance().addSimInfo(
                getImsiKey(), simInfo);
        OrderManager.getInstance(this).addSoftSim(this);
    }

    public void removeSimInfo() {
        // Only a terminal server status drops the soft SIM and the SimInfo; a live order keeps
        // both.
        if (isServerTerminal()) {
            OrderManager.getInstance(this).removeSoftSim(this);
            simInfo = null;
        } else {
            LogUtils.debug(getTag(), "removeSimInfo() skip, available in server, " + toDetailString());
        }
    }

    public void setSimInfo(SimInfo simInfo) {
        this.simInfo = simInfo;
    }

    private void startProfileTask() {
        // The task is created once and reused, keeping the ICCID that was known when it was
        // created.
        if (null == profileTask)
            profileTask = new SimInfoUpdater(orderId, getSimCardId(), getSuiteType(), sourceType);
        profileTask.update();
    }

    /**
     * Clears the cached entry, so checkIfImsiMissed moves an active order into an IMSI-missed
     * status before reloading. A pending profile task is finished when no load ended up running.
     */
    public void reloadSimInfo(){
        if(null != simInfo && simInfo.isLoading()){
            logInfo("reloadSimInfo() skip, SimInfo is Loading");
            return;
        }
        logInfo("reloadSimInfo() ...");
        SimInfoCache.getInstance().removeSimInfo(getImsiKey());
        simInfo = null;

        OrderManager.setOrderStatus(checkIfImsiMissed(status), this);
        if(isSpecialSubType()) {
            if (UserInfo.getInstance().isAuthenticated())
                loadSimInfoWithDefaultListener();
        }
        else
            loadSimInfoWithDefaultListener();
        if(null == simInfo || !simInfo.isLoading()) {
            if (null != profileTask)
                profileTask.finishUpdate();
        }
    }

    private void onActivated() {
        logInfo("onActivated() ...");
        // The begin time is stamped only once, and the end time is derived from it.
        if (beginTime <= 0) {
            beginTime = System.currentTimeMillis();
            updateEndTime();
        }
        if (statusInServer == 0)
            setStatusInServer(1);
    }

    protected void onStartUse() {
        logInfo("onStartUse() ...");
        scheduleUseTimer();
        inUse = false;
        // Reloads from the server, and that load needs an account token.
        load(null);
    }

    private void onStopUse() {
        logInfo("onStopUse() ...");
        cancelUseTimer();
    }

    /**
     * An activated order does not expire by the activation deadline; it ends through onSpent.
     */
    private void onExpired() {
        if (isRunning()) {
            logInfo("onExpired() isActivated, skip.");
            return;
        }
        logInfo("onExpired() ...");
        // Marks the order 3, unactivated overdue, then clears it and requests a refund.
        changeStatus(3);
        finishOrder();
    }

    private void onSpent() {
        logInfo("onSpent() ...");
        changeStatus(2);
        finishOrder();
    }

    /**
     * Cached and trial orders get no timers. The three timers are cleared and one deadline is
     * re-armed: endTime if it has not passed, else expirationTime.
     */
    void checkOverTime3() {
        if (isFromCache() || isTrial()) {
            return;
        }

        handler.removeMessages(MSG_CHECK_SPENT_STATUS);
        handler.removeMessages(MSG_CHECK_OVERDUE_STATUS);
        handler.removeMessages(MSG_SHOW_NEARLY_OVER);

        if (isServerActive()) {
            cleared = false;
            long overPeriod = 0;
            final long now = System.currentTimeMillis();
            if (endTime >= now) {
                overPeriod = endTime - now;
                handler.sendEmptyMessageDelayed(MSG_CHECK_SPENT_STATUS, overPeriod);

                if (lastOverTime != endTime) {
                    logInfo("checkOverTime() will over at "
                            + UiUtils.formatTimestamp(endTime));
                    lastOverTime = endTime;
                }
            } else if (expirationTime >= now) {
                overPeriod = expirationTime - now;
                handler.sendEmptyMessageDelayed(MSG_CHECK_OVERDUE_STATUS, overPeriod);
                if (lastOverTime != expirationTime) {
                    logInfo("checkOverTime() will expire at "
                            + UiUtils.formatTimestamp(expirationTime));
                    lastOverTime = expirationTime;
                }
            }

            // The nearly-over notice is scheduled only when notifications are suppressed and the
            // order has not been notified yet. With an hour or more left it fires one hour before
            // the deadline, so 90 min left fires in 30 min; between one minute and one hour it
            // fires after 10 s, or 60 s once nearlyOver is set.
            if (!NotificationMgr.getInstance().isNotificationSuppressed()) {
                return;
            }
            if (OrderStatusStore.OverStore.isOverNotified(orderId)) {
                return;
            }

            if (overPeriod >= 3600000L) {
                handler.sendEmptyMessageDelayed(MSG_SHOW_NEARLY_OVER, overPeriod
                        - 3600000L);
            } else if (60000L < overPeriod
                    && overPeriod < 3600000L) {
                handler.sendEmptyMessageDelayed(MSG_SHOW_NEARLY_OVER, nearlyOver ? 60000L
                        : 10000L);
            }

        } else {
            // An inactive order that is over is finished here; clear's cleared flag keeps repeated
            // calls cheap.
            if (isOver()) {
                finishOrder();
            }
        }
    }

    public boolean isOver() {
        if (isServerTerminal()) {
            return true;
        }

        final long now = System.currentTimeMillis();
        // A positive endTime decides alone, so an activated order is not over before its end even
        // after its activation deadline.
        if (endTime > 0)
            return endTime <= now;
        else
            return expirationTime <= now;
    }

    /**
     * Chooses expired for server codes 0 and 3 and spent for 1, 6 and 2; other terminal codes only
     * stop the caller. Returns true whenever the order is over.
     */
    private boolean stopIfOver2() {
        if (isOver()) {
            if (statusInServer == 0
                    || statusInServer == 3) {
                onExpired();
            }
            else if (statusInServer == 1
                    || statusInServer == 6
                    || statusInServer == 2) {
                onSpent();
            }
            logInfo("stopIfOver() ...");
            return true;
        }
        return false;
    }

    /**
     * Clears before the refund request, so timers and the slot are released whatever the request
     * does.
     */
    private void finishOrder() {
        clear();
        sendRefundRequest();
    }

    /**
     * Delivers the notice through onRemoved to every content listener.
     */
    private void notifyOrderNearlyOver() {
        logInfo("notifyOrderNearlyOver to " + listeners);
        for (ContentListener l: listeners) {
            l.onRemoved(this);
        }
        nearlyOver = true;
    }

    /**
     * Skipped for cached orders and for server codes 4, 8, 7, 2, 6 and 3; any other code,
     * STATUS_UNKNOW and 5 included, starts a task with request id 12.
     */
    protected void sendRefundRequest() {
        if (isFromCache())
            return;

        switch (statusInServer) {
            case 4:
            case 8:
            case 7:
            case 2:
            case 6:
            case 3:
                break;
            default:
                TaskFactory.createTask(12)
                        .startTask(createRequest(this, 12));
                break;
        }

    }

    /**
     * Cached orders succeed at once. Other orders run localActivate on a new thread and post the
     * result back to the main-looper handler.
     */
    public void activate() {
        if(activating)
            return;
        activating = true;
        if (!OrderStatusStore.ActivationStore.isActivationRecorded(orderId)) {
            if (isFromCache()) {
                onActivateResult(true);
                return;
            }
            logInfo("activate() ...");
            new Thread() {
                @Override
                public void run() {
                    final boolean result = localActivate();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onActivateResult(result);
                        }
                    });
                }
            }.start();
        } else
            logInfo("activate() skip!");
    }

    /**
     * The result is only whether NetworkRequester reports online; a Wi-Fi connection is logged but
     * does not change it.
     */
    protected boolean localActivate() {
        logInfo("localActivate() ...");
        if(RoamingPayUtils.isWifiConnected()){
            UseErrorLog.addActivateLog(orderId, "localActivate() isWifiConnected");
        }
        boolean canPing = NetworkRequester.isOnline();
        return canPing;
    }

    private boolean isLocallyActivated() {
        return OrderStatusStore.ActivationStore.isActivatedLocally(orderId);
    }

    /**
     * Reports only for a server-active order that was activated locally, and only while the screen
     * is interactive.
     */
    void checkServerActivated() {
        if (isInactive()) {
            // 服务器未激活
            return;
        }

        if (!isLocallyActivated()) {
            // 本地未收到激活结果
            return;
        }

        if (!RoamingPayUtils.isScreenInteractive()) {
            return;
        }

        notifyServerActivated();
    }

    /**
     * Needs an account token, and notifiedServerActivated blocks repeats until onOrderComplete
     * resets it. Cached orders use request 27 and send the IMSI as the remark; other orders use
     * request 10.
     */
    private void notifyServerActivated() {
        if (!FlymeEnvironment.hasToken()) {
            logInfo("notifyServerActivated() skip, account not ready.");
            return;
        }

        // 防止重复发送
        if (notifiedServerActivated) {
            return;
        }
        logInfo("notifyServerActivated() ...");
        notifiedServerActivated = true;
        final int rquestId = isFromCache() ?
                27 : 10;

        final NetworkRequest r = createRequest(this, rquestId);
        r.networkArgs.pushId = "12345678";
        r.networkArgs.rsaPublic = "rsaPublicKey";
        r.networkArgs.activateStatus = "true";

        if (isFromCache())
            r.networkArgs.remark = getImsi();

        TaskFactory.createTask(rquestId).startTask(r);
    }

    public void retryActivateIfNeeded() {
        // Retries only a deferred activation while the status is still ACTIVATING and the order is
        // still waiting.
        if (pendingLocalActivate && isActivating() && isWaitingActivation()) {
            activate();
        }
    }

    protected void notifyActivateResult(boolean result){
        for(ContentListener l : listeners){
            l.onSwitch(orderId, result);
        }
    }

    /**
     * With more than two days left the timer waits one day; between one and two days it waits the
     * remainder modulo one day, so 30 h gives 6 h; otherwise it waits one minute, after first
     * marking the order spent when no time is left. Listeners are refreshed each tick, but cached
     * orders do not arm a timer.
     */
    public void scheduleUseTimer() {
        long deley = getRemainTime();
        if (deley > 172800000L) {
            deley = 86400000L;
        } else if (deley > 86400000L) {
            deley %= 86400000L;
        } else {
            if (deley <= 0) {
                onSpent();
            }
            deley = 60000L;
        }
        notifyListeners();
        if (isFromCache())
            return;
        cancelUseTimer();
        handler.removeMessages(MSG_CHECK_OVERDUE_STATUS);
        handler.sendEmptyMessageDelayed(MSG_SET_STATE_USE, deley);
    }

    public void cancelUseTimer() {
        handler.removeMessages(MSG_SET_STATE_USE);
    }

    @Override
    public void clear() {
        if (cleared)
            return;

        LogUtils.verbose(getTag(), "clear()...");

        // A non-trial order that is using, sits on a soft-SIM slot or is activating is disabled,
        // unless it is cached and the user is logged in. The bound slot is used, falling back to
        // the current soft-SIM slot.
        if (!isTrial()) {
            if (isUsing() || SoftSimUtils.isSoftSimSlot(OrderManager.getActiveSlotIdForOrder(Order.this))
                    || status == STATUS_ACTIVATING) {

                if (!(isFromCache() && FlymeEnvironment.isLoggedIn())) {
                    final int slotId;
                    if (!SoftSimUtils.isValidSlot(activatedSlotId)) {
                        slotId = SoftSimUtils.getSoftSimSlot();
                    }
                    else {
                        slotId = activatedSlotId;
                    }
                    new SoftSimDeactivation(SoftSimServiceBase.resolveCpType(getSuiteType()),
                            slotId, "Order.clear()").disableWithSlotId();
                }
            }
        }

        handler.removeMessages(MSG_SET_STATE_USE);
        handler.removeMessages(MSG_CHECK_SPENT_STATUS);
        handler.removeMessages(MSG_CHECK_OVERDUE_STATUS);
        handler.removeMessages(MSG_LOAD_SIM_INFO);
        // With retryCount at 2, later SIM-info retries stop unless retryLoadSimInfo still allows
        // a recent cached order.
        retryCount = 2;

        // The watcher keeps running while the order is on the default slot, so later slot events
        // still reach it.
        if (!OrderManager.isOrderOnDefaultSlot(this)) {
            stopListenSimState();
        }

        if (!isTrial())
            removeSimInfo();

        cleared = true;
    }

    /**
     * A result that arrives after the order stopped waiting is ignored. A failure with the network
     * ready is reported; a failure without it is deferred to retryActivateIfNeeded.
     */
    protected void onActivateResult(boolean ok) {
        activating = false;
        if (!isWaitingActivation())
            return;

        if (ok) {
            onLocalActivateSuccess();
            notifyActivateResult(ok);
        } else {
            if (RoamingPayUtils.isSoftSimNetworkReady()) {
                UsageLog.setFailureCause("ping_not_ok");
                notifyActivateResult(ok);
            } else {
                pendingLocalActivate = true;
            }
        }
    }

    /**
     * Serves both the server reply and the synthesized local result. A server-origin success
     * resets notifiedServerActivated, while a missing extra raises a NullPointerException while
     * unboxing, which is caught and logged. Only status 1 updates the server status, the times and
     * the store record.
     */
    @Override
    public void onOrderComplete(ResponseData response) {
        logInfo("onOrderActivateComplete: " + response);
        if (null != response && response.isSuccess()) {
            if(!response.isFromLocal()){
                notifiedServerActivated = false;
            }

            try {
                final int status = (Integer) response.extras.get("status");
                if (1 == status) {
                    final long beginTime = (Long) response.extras.get("beginTime");
                    final long endTime = (Long) response.extras.get("endTime");
                    setStatusInServer(status);
                    this.beginTime = beginTime;
                    this.endTime = endTime;
                    if (response.isFromLocal()) {
                        OrderStatusStore.ActivationStore.markLocallyActivated(orderId);
                    } else {
                        OrderStatusStore.ActivationStore.markNotifiedToServer(orderId);
                    }
                }
            } catch (NullPointerException e) {
                LogUtils.warn(getTag(), "exception in onOrderActivateComplete(): " + e.getMessage());
            }

        } else {
            LogUtils.info(getTag(), "failed to notify server activated!");
            notifiedServerActivated = false;
        }
    }

    /**
     * Builds a local success with a begin time of now. A non-cached order ends amount days later,
     * so amount 3 adds 259200000 ms; a cached order ends at a month end, computed by offset for
     * subtype 1 and from now for the others.
     */
    private void onLocalActivateSuccess() {
        final ResponseData response = ResponseData.success(null);
        LogUtils.debug(getTag(), "onLocalActivateSuccess()...");
        response.extras.put("status", 1);
        response.extras.put("beginTime", System.currentTimeMillis());
        if (isFromCache()) {
            if(getSubType() == 1){
                response.extras.put("endTime", HomeDataUtils.getMonthEndByOffset(0));
            }
            else{
                response.extras.put("endTime", HomeDataUtils.getMonthEndAfter(System.currentTimeMillis()));
            }
        }
        else
            response.extras.put("endTime", System.currentTimeMillis() + amount * 86400000L);

        response.markFromLocal();
        onOrderComplete(response);
    }

    @Override
    public void onOrderOver(ResponseData response) {
        if (null != response && response.isSuccess()) {
            // A server-activated order becomes 2; any other order becomes 3.
            setStatusInServer(statusInServer == 1 ? 2 : 3);
        }
    }

    public void cancelNearlyOverNotice() {
        if (null != handler)
            handler.removeMessages(MSG_SHOW_NEARLY_OVER);
    }

    public long getUsedAmount() {
        // A negative usedAmount means unknown and counts as fully used.
        return usedAmount >= 0 ? usedAmount : amount;
    }

    public long getRemainingAmount() {
        long remain = amount - getUsedAmount();
        return remain < 0 ? 0 : remain;
    }

    public long getRemainingQuota() {
        // In this class the result is 3600 minus 20, that is 3580.
        long remain = getQuotaLimit() - getReservedQuota();
        return remain < 0 ? 0 : remain;
    }

    /**
     * Returns a fixed value for each listed status and 100 for every other status.
     */
    public int getStatusPercent() {
        if (status == 2)
            return 50;
        if (status == 6)
            return 40;
        if (status == 4)
            return 38;
        if (status == 7)
            return 37;
        if (status == 8)
            return 36;
        if (status == 0 || status == STATUS_UNACTIVATED_IMSI_MISSED)
            return 30;
        return 100;
    }

    public int getSuiteCycleType() {
        return null != suite ? suite.getType() : 1;
    }

    /**
     * Uses the suite priority when it is 1, 2, 4 or 8. Otherwise, including when there is no suite
     * (15), cached orders get 8 and other orders get 4.
     */
    public int getSubType() {
        int type = suite != null ? suite.priority : 15;
        if ((type == 1
                || type == 2
                || type == 4
                || type == 8
                )
                )
            return type;

        if (isFromCache())
            return 8;
        else
            return 4;
    }

    public boolean hasSubType(int subTypMask) {
        final int subType = getSubType();
        // True when every bit of the subtype is in the mask. For example, subtype 4 with mask 6
        // gives true, and with mask 3 gives false.
        return (subType & subTypMask) == subType;
    }

    public boolean isIotDay() {
        // Logs on every call, and many status paths call it.
        LogUtils.debug(getTag(), "isIotDay() subType=" + getSubType());
        return 8 == getSubType();
    }

    public boolean isIotMonth() {
        LogUtils.debug(getTag(), "isIotMonth() subType=" + getSubType());
        return 1 == getSubType();
    }

    public String getSuiteDescription() {
        final String des = null != suite ? suite.remark : "";
        return des == null ? "" : des;
    }

    public String getSuiteSubtitle() {
        final String des = null != suite ? suite.extraInfo : "";
        return des == null ? "" : des;
    }

    public String getSuiteTitle() {
        final String title = null != suite ? suite.name : "";
        return title == null ? "" : title;
    }

    /**
     * The original price is scaled by multiple, falling back to the paid price when the result is
     * not positive.
     */
    public void updateUnitPrice() {
        if (null != suite) {
            unitPrice = suite.originalPrice * multiple;
        }
        if (unitPrice <= 0) {
            unitPrice = payPrice;
        }
    }

    public void updateMultiple() {
        if (null != suite && suite.getAmount() > 0) {
            // Integer division, so amount 7 with a suite amount of 3 gives 2; a result below 1
            // becomes 1.
            multiple = amount / suite.getAmount();
        }
        if (multiple < 1)
            multiple = 1;
    }

    /**
     * Cached orders begin at purchase and expire at their end time.
     */
    private void updateTimes() {
        beginTime = purchaseTime;
        updateEndTime();
        expirationTime = endTime;
    }

    /**
     * A cached order keeps a future expiration time as its end, otherwise a month end. A data-type
     * suite ends after amount days from the begin time. Any result that is not positive falls back
     * to expirationTime.
     */
    private void updateEndTime() {
        if (isFromCache()) {
            if (expirationTime > System.currentTimeMillis())
                endTime = expirationTime;
            else {
                if(getSubType() == 1)
                    endTime = HomeDataUtils.getMonthEndByOffset(0);
                else
                    endTime = HomeDataUtils.getMonthEndAfter(beginTime);
            }
        } else {
            if(Suite.isDataType(getSuiteCycleType())) {
                endTime = beginTime + amount * 86400000L;
            }
        }
        if (endTime <= 0)
            endTime = expirationTime;
    }

    public void fillExpiration() {
        // Only fills a missing expiration: cached orders use their end time, and other orders get
        // 30 days after purchase.
        if (expirationTime <= 0) {
            if(isFromCache()) {
                if (endTime <= 0) {
                    updateTimes();
                }
                expirationTime = endTime;
            }
            else {
                expirationTime = purchaseTime + 2592000000L;
            }
        }
    }

    /**
     * Computes without writing fields, falling back from beginTime to purchaseTime; a non-data
     * suite ends at the month end after that time.
     */
    public long computeEndTime() {
        long endTime = this.endTime;
        if (endTime <= 0) {
            long beginTimeValue = this.beginTime;
            if (beginTimeValue <= 0) {
                beginTimeValue = this.purchaseTime;
            }

            if(Suite.isDataType(getSuiteCycleType())) {
                endTime = beginTimeValue + amount * 86400000L;
            }
            else {
                endTime = HomeDataUtils.getMonthEndAfter(beginTimeValue);
            }
        }
        return endTime;
    }

    public void copyFrom(Order o){
        mRequestId = o.mRequestId;
        orderId = o.orderId;

        // Times are copied only when positive, so an empty server field keeps the local value.
        if(o.purchaseTime > 0)
            this.purchaseTime = o.purchaseTime;
        if(o.expirationTime > 0)
            expirationTime = o.expirationTime;
        if(o.beginTime > 0)
            this.beginTime = o.beginTime;
        if(o.endTime > 0)
            this.endTime = o.endTime;

        // The server status is set before fillExpiration and the status conversion, because both
        // read statusInServer; the conversion starts from this order's current local status.
        setStatusInServer(o.statusInServer);
        fillExpiration();
        refreshCache();
        applyStatus(convertStatusFromServer(status));

        unitPrice = o.unitPrice;
        payPrice = o.payPrice;
        suite = o.suite;
        usedAmount = o.usedAmount;

        // Amount and multiple are clamped to at least 1, then multiple is recomputed from the
        // suite.
        amount = o.amount;
        multiple = o.multiple;
        if(amount < 1)
            amount = 1;
        if(multiple < 1)
            multiple = 1;
        updateMultiple();

        inUse = o.inUse;
        if (status != 8 && isServerTerminal())
            inUse = false;

        if (OrderStatusStore.ActivationStore.isActivationRecorded(orderId)) {
            inUse = false;
        }
        tag = o.tag;
        areaName = o.areaName;
        displayName = o.displayName;

        newProfile = o.newProfile;
        esimId = o.esimId;
        if (o.serviceType != -1)
            this.serviceType = o.serviceType;
    }

    /**
     * An empty hook; copyFrom and syncStatus call it before deriving the status.
     */
    public void refreshCache() {
    }

    /**
     * Four stages. An invalid code, such as STATUS_UNKNOW, or a terminal or unpaid server code
     * gives the server code. A local 1 becomes PAUSED, and PAUSED reverts to 0 for a waiting order
     * with no recorded activation. checkIfExpired2 and checkIfImsiMissed follow. For example,
     * UNKNOW with server status 1, a future endTime and a cached IMSI gives 1, then 105, then 105,
     * then 105.
     */
    private int convertStatusFromServer(int status) {
        int newStatus = status;
        if (!isValidStatus(status)) {
            newStatus = statusInServer;
        } else {
            switch (statusInServer) {
                case 8:
                case 7:
                case 4:
                case 6:
                case 5:
                case 2:
                case 3:
                    newStatus = statusInServer;
                    break;
            }
        }

        if(status != newStatus){
            logInfo("convertStatusFromServer() 1, from " + getStatusName(status) + " to " + getStatusName(newStatus));
            status = newStatus;
        }


        // Here status already equals newStatus, so the checks are against the value after the
        // first stage.
        switch (newStatus) {
            case 1:
                if (status != STATUS_USING && status != STATUS_ACTIVATING
                        && status != STATUS_DEACTIVATING) {
                    newStatus = STATUS_PAUSED;
                }
                break;
            case STATUS_PAUSED:
                if (statusInServer == 0
                        && !OrderStatusStore.ActivationStore.isActivationRecorded(orderId)) {
                    newStatus = 0;
                }
                break;
        }

        if(status != newStatus){
            logInfo("convertStatusFromServer() 2, from " + getStatusName(status) + " to " + getStatusName(newStatus));
            status = newStatus;
        }


        newStatus = checkIfExpired2(newStatus);
        if(status != newStatus){
            logInfo("convertStatusFromServer() 3, from " + getStatusName(status) + " to " + getStatusName(newStatus));
            status = newStatus;
        }

        newStatus = checkIfImsiMissed(newStatus);
        if(status != newStatus){
            logInfo("convertStatusFromServer() 4, from " + getStatusName(status) + " to " + getStatusName(newStatus));
        }
        return newStatus;
    }

    /**
     * Applies the result through changeStatus only when it differs, so listeners see only real
     * changes.
     */
    public void syncStatus() {
        refreshCache();
        int newStatus = convertStatusFromServer(computeUsingStatus());
        if (newStatus != status) {
            changeStatus(newStatus);
        }
    }

    /**
     * While OrderManager reports a change in progress, the current status is kept, except for a
     * deactivation of the soft SIM that is still enabled with this order's IMSI.
     */
    private int computeUsingStatus() {
        boolean ignoreUsing = false;
        final boolean isStatusChanging = OrderManager.isStatusChanging(this);
        if (isStatusChanging) {
        // 禁用正在生效的IMSI, 视为激活
            ignoreUsing = !OrderManager.isStatusDeactivating(this)
                    || !SoftSimUtils.isSoftSimEnabled()
                    || !SoftSimUtils.isSameOrPrefixed(getImsi(), SoftSimUtils.getLatestSoftSimOperator());

            if(!ignoreUsing)
                logInfo("checkUsingStatus() DEACTIVATING but enabling.");
        }
        int newStatus = status;

        if (!ignoreUsing) {
            // From here ignoreUsing means the order sits on a soft-SIM slot that is also the
            // default slot; a using order that is already there is left unchanged.
            activatedSlotId = OrderManager.getActiveSlotIdForOrder(this);
            ignoreUsing = SoftSimUtils.isSoftSimSlot(activatedSlotId) && OrderManager.isOrderOnDefaultSlot(this);
            if(!(ignoreUsing && isUsing())) {
                // A cached order whose home data reports an active order is USING regardless of
                // the slot.
                if(isFromCache() && HomeDataInfo.getInstance(getSubType()).hasActiveOrder()){
                    newStatus = Order.STATUS_USING;
                }
                else if (isServerActive()) {
                    final boolean isActivated = isRunning();
                    if(SoftSimUtils.isValidSlot(activatedSlotId)){
                        // On the default soft slot, a running order with data service, or with
                        // voice service when not activating, becomes USING and OrderManager
                        // resumes use. Otherwise it becomes ACTIVATING and activation resumes; on
                        // a slot that is not the default, a running order becomes DEACTIVATING.
                        if (ignoreUsing && isServerActive()) {
                            if (isActivated
                                    && (ServiceStateCache.isDataInService(activatedSlotId)
                                            || (!isActivating() && ServiceStateCache.isInService(activatedSlotId)))) {
                                if (status != Order.STATUS_USING) {
                                    logInfo("checkUsingStatus() USING");
                                    newStatus = Order.STATUS_USING;
                                }
                                handler.sendEmptyMessage(MSG_SOFTSIM_ENABLE);
                            } else if (!isActivating()) {
                                logInfo("checkUsingStatus() ACTIVATING");
                                newStatus = STATUS_ACTIVATING;
                                handler.sendEmptyMessage(MSG_SOFTSIM_INITIALIZE);
                            }
                        } else {
                            if (isActivated && !isDeactivating()) {
                                logInfo("checkUsingStatus() DEACTIVATING");
                                newStatus = STATUS_DEACTIVATING;
                                handler.sendEmptyMessage(MSG_SOFTSIM_SUSPEND);
                            }
                        }
                    }
                    else{
                        // Not bound to a slot: a running order is shown as PAUSED.
                        if(isActivated
                                && status != STATUS_PAUSED) {
                            logInfo("checkUsingStatus() STATUS_PAUSED");
                            newStatus = STATUS_PAUSED;
                        }
                    }
                }
            }
        }
        return newStatus;
    }

    public boolean isSuspended(){
        return false;
    }

    public boolean isTrial() {
        return false;
    }

    public boolean isVerifyAllowed() {
        return false;
    }

    public long getQuotaLimit() {
        return 3600;
    }

    public long getReservedQuota() {
        return 20;
    }

    /**
     * Source type 1 is the home (mcard) service; every other source is roaming.
     */
    public boolean isHomeOrder() {
        return sourceType == 1;
    }

    public boolean isOverseas() {
        return isHomeOrder();
    }

    /**
     * Its callers (My suites' card tap, the refund terms) mean the mcard service's orders, as
     * isOverseas does: roaming_type 1.
     */
    public boolean isRoaming() {
        return isHomeOrder();
    }

    /**
     * A package suite (cycle types 3 and 4) sells an amount, not a period.
     */
    public boolean isPackage() {
        return Suite.isPackageType(getSuiteCycleType());
    }

    /**
     * Home orders run on an amount of data, which HomeDataInfo keeps.
     */
    public boolean hasAmount() {
        return isHomeOrder();
    }

    /**
     * The order still lacks its SIM profile (IMSI missed): it is loaded before the COS can use it.
     */
    public boolean needsSimInfo() {
        return isImsiMissed();
    }

    public boolean hasSimInfo() {
        return hasValidSimInfo();
    }

    public boolean isPaused() {
        return status == STATUS_PAUSED;
    }

    /**
     * The profile may leave the COS once the order is no longer live and not on a slot.
     */
    public boolean isRemovable() {
        return isInactive() && !isRunning();
    }

    /**
     * The COS has disabled the card: the order is no longer bound to a slot.
     */
    public void onCardDisabled() {
        // Unbinds the slot; a using or deactivating order returns to PAUSED while server-active
        // and to 0 otherwise.
        activatedSlotId = -1;
        if (isUsing() || isDeactivating()) {
            changeStatus(isServerActive() ? STATUS_PAUSED : 0);
        }
    }

    /**
     * Spent (2) after the expiration time.
     */
    public boolean isOverdue() {
        // True for server status 3, or once a positive expiration time has passed, whether or not
        // the order was activated.
        return statusInServer == 3 || (expirationTime > 0 && System.currentTimeMillis() > expirationTime);
    }

    public boolean isValid() {
        return isServerActive();
    }

    public String getNamePrefix() {
        return getAreaName();
    }

    public boolean isFinished() {
        return !isServerActive();
    }

    /**
     * Needs availability, no current use and no transition or IMSI-missed state.
     */
    public boolean canActivate() {
        return isAvailable() && !isUsing() && !isTransitioning();
    }

    public boolean isTrialAllowed() {
        return isTrial();
    }

    /**
     * Home suites run for months, roaming suites for days; the controller reads the "1_" mark of
     * a long-cycle order as a home order.
     */
    public boolean isLongCycle() {
        return isHomeOrder();
    }

    /**
     * The server has a new profile for this order.
     */
    public boolean isUpgrading() {
        return newProfile;
    }

    public boolean isPaid() {
        // Excludes unpaid 5, buy failure 8 and an unknown server status.
        return !isUnpayed2() && statusInServer != 8 && statusInServer != STATUS_UNKNOW;
    }

    /**
     * Error listeners and content listeners share the same ContentLoader listener set.
     */
    public void addErrorListener(ContentListener l) {
        addListener(l);
    }

    public void removeErrorListener(ContentListener l) {
        removeListener(l);
    }

    public void addContentListener(ContentListener l) {
        addListener(l);
    }

    public void removeContentListener(ContentListener l) {
        removeListener(l);
    }

}

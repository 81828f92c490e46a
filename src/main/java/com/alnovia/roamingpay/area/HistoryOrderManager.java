/*
 * Keeps the list of purchased orders for one of two shared instances, a main one and an overseas
 * one that differ by request id, source type and cache name. The list is filled from the local
 * HistoryOrderCache in onLoadStart and from a network request whose response reaches
 * parseResponse, and both feed updateOrders, which merges entries by id, drops orders missing from
 * the new data and attaches the per-order listener. A token listener starts reloads when an
 * account token arrives and clears the list when the user is logged out. The per-order listener
 * forwards status, provider and removal events to the registered listeners. Change notifications
 * go through a main-looper handler that collapses bursts into one delayed sort-and-notify message.
 * Most reads and writes of the list are synchronized on the instance.
 */
package com.alnovia.roamingpay.area;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alnovia.auth.HomeDataInfo;
import com.alnovia.auth.HomeDataUtils;
import com.alnovia.auth.RemainingDataManager;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.request.HttpDataRequester;
import com.alnovia.roamingpay.request.NetworkRequest;
import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.softsim.SimInfoCache;
import com.alnovia.roamingpay.softsim.SimInfoUpdater;
import com.alnovia.roamingpay.backgroundtask.TaskRequest;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.roamingpay.util.SettingsHelper;
import com.alnovia.roamingpay.util.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryOrderManager extends ContentLoader {
    /**
     * Two shared instances; the one built with request id 29 gets sourceType 1 and its own cache
     * name, and getManagerForType maps payType 1 to it.
     */
    private static final HistoryOrderManager mainInstance = new HistoryOrderManager();
    private static final HistoryOrderManager overseasInstance = new HistoryOrderManager(29);
    private String cacheName;
    /**
     * Returned as is by getOrders and getList, so callers hold the live list and see every later
     * insert, removal or sort.
     */
    private List<Order> orders;
    private FlymeEnvironment.FlymeTokenListener tokenListener;
    /**
     * Last token accepted by onTokenSuccess; null until the first success and set back to null by
     * onTokenError.
     */
    private String token;
    private ContentListener orderListener;
    private Handler handler;

    public HistoryOrderManager() {
        // The public constructor uses request id 3, so such an instance takes the main settings:
        // sourceType 0 and the "HistoryOrders" cache name.
        this(3);
    }

    private HistoryOrderManager(int requestId) {
        this.cacheName = "HistoryOrders";
        this.orders = new ArrayList();
        this.tokenListener = new FlymeEnvironment.FlymeTokenListener(false) {
            @Override
            public void onTokenError(String msg) {
                // Keeps a loaded list untouched when no token was ever held; e.g. token null with
                // two orders listed returns at once. Otherwise a logged-in user gets a reload from
                // the local cache, and a logged-out one gets status 11 and an emptied list.
                if (TextUtils.isEmpty(token) && !isEmpty()) return;
                token = null;
                if (FlymeEnvironment.isLoggedIn()) {
                    onLoadStart();
                    scheduleNotify();
                } else {
                    loadStatus = 11;
                    clear();
                }
            }

            @Override
            public void onTokenSuccess(String str) {
                // Only a non-empty token that differs from the stored one triggers work; a repeat
                // of the same token just logs.
                if (!TextUtils.isEmpty(str) && !str.equals(token)) {
                    if (token != null) {
                        LogUtils.logInfo(HistoryOrderManager.this, "onFlymeTokenSuccess, changed.");
                    }
                    token = str;
                    // Orders that are in use but not loaded are refreshed from the server with the
                    // new token before the whole list is reloaded if needed and server activation
                    // is rechecked.
                    for (Order order : orders) {
                        if (order.isUsing() && !order.isLoaded()) {
                            order.updateFromServer();
                        }
                    }
                    reloadIfNeeded(null);
                    updateTimers();
                } else {
                    LogUtils.logVerbose(HistoryOrderManager.this, "onFlymeTokenSuccess, same token.");
                }
            }
        };
        this.orderListener = new EmptyContentListener() {
            @Override
            public void onProviderIndex(Order order, int i) {
                // When isFromCache is true and an order reports index 104, that order and every
                // other server-active order of the same subtype with a different id are set to
                // status 104. A notify is scheduled in every case.
                if (isFromCache() && 104 == i) {
                    order.setStatus(104);
                    for (Order order2 : orders) {
                        if (Order.isSameSubType(order2, order) &&
                                order2.isServerActive() &&
                                !TextUtils.equals(order2.orderId, order.orderId)) {
                            order2.setStatus(104);
                        }
                    }
                }
                scheduleNotify();
            }

            @Override
            public void onProvider(Order order) {
                notifyOrderDone(order);
            }

            @Override
            public void onRemoved(Order order) {
                notifyNearlyOver(order);
            }
        };
        // Bound to the main looper, so both messages run on the main thread whatever thread posted
        // them.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1 : // sort and notify listeners
                        // Sorting happens here, just before listeners are told, so they see the
                        // list in display order.
                        if (!isEmpty()) sortOrders();
                        LogUtils.info(getTag(), "notifyChange to " + listeners);
                        for (ContentListener listener : listeners) {
                            if (!listeners.contains(listener)) continue;
                            notifyListener(listener);
                        }
                        break;
                    // Posted by checkMissedSimInfo five seconds after it is called.
                    case 2 : // load missed sim info
                        refreshDisplayedOrders();
                        break;
                    default:
                        break;
                }
            }
        };
        // mRequestId, sourceType and loadStatus are inherited from ContentLoader; the value 29
        // selects the overseas settings.
        this.mRequestId = requestId;
        if (29 == requestId) {
            sourceType = 1;
            cacheName = "H_HistoryOrders";
        } else {
            sourceType = 0;
        }
    }
    @Override
    public boolean isVerbose() {
        return Order.DEBUG;
    }

    public void addOrder(Order order) {
        LogUtils.logInfo(this, "addOrder() " + order);
        // When isFromCache is true, the new order is reported to RemainingDataManager and activate
        // is called once for each running order of the same subtype with another id.
        if (isFromCache()) {
            RemainingDataManager.getInstance().onOrderCreated(order);
            for (Order otherOrder : orders) {
                if (Order.isSameSubType(order, otherOrder) &&
                        otherOrder.isRunning() && !TextUtils.equals(otherOrder.orderId, order.orderId)) {
                    order.activate();
                }
            }
        }
        // The order is inserted before listeners are attached and a notify is scheduled, so the
        // batched notify sees it in the list.
        insertOrder(order);
        registerListeners(order);
        scheduleNotify();
        order.checkSimStatus(10000);
    }
    /**
     * Skips null and orders already present by equals, so syncStatus runs only on first insertion.
     */
    private synchronized void insertOrder(Order order) {
        if (order != null && !orders.contains(order)) {
            orders.add(order);
            order.syncStatus();
        }
    }
    /**
     * register listener for status and error of order
     * @see #removeOrder(Order)
     */
    private void registerListeners(Order order) {
        order.addStatusListener(orderListener);
        order.addErrorListener(orderListener);
        order.startListenActivateState();
        order.refreshState();
    }
    /**
     * The list removal is locked; listener detaching and clearing happen after the lock is
     * released. With fake data enabled, the order's SIM info is also dropped by its IMSI key.
     */
    public void removeOrder(Order order) {
        if (order == null) {
            return;
        }
        synchronized (this) {
            orders.remove(order);
        }
        order.removeErrorListener(orderListener);
        order.removeStatusListener(orderListener);
        order.stopListenSimState();
        order.clear();
        if (DebugHelper.fakeDataEnabled) {
            SimInfoCache.getInstance().removeSimInfo(order.getImsiKey());
        }
    }
    /**
     * Runs in three passes under the lock; it does nothing when the account is logged out or the
     * new list is null.
     */
    private synchronized void updateOrders(List<Order> remoteOrders) {
        if (!FlymeEnvironment.isLoggedIn()) {
            LogUtils.logInfo(this, "updateOrders() skip, account missed!");
            return;
        }
        if (isVerbose()) LogUtils.logInfo(this, "updateOrders() ...serverOrders: " + remoteOrders);
        if (remoteOrders == null) return;
        // delete destroyed
        @SuppressWarnings("unchecked")
        List<Order> destroyedTmp = orders;
        // destroyedTmp is the live list, so the walk runs backwards to keep removals from shifting
        // unvisited entries; e.g. [A,B,C] against new [A,C] keeps C, removes B at index 1, then
        // keeps A.
        for (int i = destroyedTmp.size() - 1; i >= 0; i--) {
            Order order = destroyedTmp.get(i);
            boolean destroyed = true;
            for (Order remoteOrder : remoteOrders) {
                if (remoteOrder.equals(order)) {
                    destroyed = false;
                    break;
                }
            }
            // found order in orders but not in remoteOrders, it is destroyed
            if (destroyed) {
                LogUtils.logInfo(this, "updateOrders() remove " + order);
                removeOrder(order);
            }
        }
        Order cachedOrder;
        // Second pass: known ids are refreshed in place with status changes logged, unknown orders
        // are inserted, and each then gets checkLoadSimInfo.
        for (Order order : remoteOrders) {
            if (order == null) {
                LogUtils.error(cacheName, "updateOrders() serverOrder is NULL!!! " + order);
                continue;
            }
            // skip cached orders excluded by the order file flags
            if (order.isFromCache() && ((order.isIotMonth() && DebugHelper.hasOrders2File) || (
                    order.isIotDay() && DebugHelper.hasOrders2File) || (!order.isIotMonth() && DebugHelper
                    .hasOrders1File) || (!order.isIotDay() && DebugHelper.hasOrders1File))) {
                continue;
            }
            cachedOrder = findOrderById(order.orderId);
            if (cachedOrder != null) {
                if (isVerbose())
                    LogUtils.logInfo(this, "updateOrders() update from server " + order);
                int oldStatus = cachedOrder.getStatus();
                cachedOrder.refreshFromOrder(order);
                if (oldStatus != cachedOrder.getStatus()) {
                    LogUtils.logInfo(this, "updateOrders() update Order@" + cachedOrder.orderId
                            + " status " + oldStatus + " -> " + cachedOrder.getStatus());
                }
            } else {
                cachedOrder = order;
                insertOrder(cachedOrder);
            }
            cachedOrder.checkLoadSimInfo();
        }
        // Third pass: inactive orders are cleared, and each order, old or new, gets its listeners
        // registered and state refreshed.
        for (Order order : orders) {
            // clear inactive orders
            if (order.isInactive()) {
                order.clear();
            }
            registerListeners(order);
        }
        // Remaining data is queried only when isFromCache is true and at least one order is left.
        if (isFromCache() && orders.size() > 0) {
            RemainingDataManager.getInstance().queryRemaining(null);
        }
        LogUtils.logVerbose(this, "updateOrders() OK, count: " + orders.size());
    }

    private synchronized void sortOrders() {
        // Cached lists put lower status percent first, then newer purchase; e.g. 30 before 80, and
        // with equal percents purchaseTime 200 before 100.
        Collections.sort(orders, new Comparator<Order>() {
            /*
            order1 < order2 means order1 in front of order2
            cached orders are sorted by status percent, then purchase time
            */
            @Override
            public int compare(Order order1, Order order2) {
                if (order1 == order2 || order1.equals(order2)) return 0;
                if (isFromCache()) {
                    if (order1.getStatusPercent() != order2.getStatusPercent())
                        return order1.getStatusPercent() < order2.getStatusPercent() ? -1 : 1;
                    return order1.purchaseTime > order2.purchaseTime ? -1 : 1;
                } else {
                    // order1 is tested first, so when both orders are in use or at status 102 the
                    // result is -1.
                    if (order1.isUsing() || order1.getStatus() == 102) {
                        return -1;
                    }
                    if (order2.isUsing() || order2.getStatus() == 102) {
                        return 1;
                    }
                    if (order1.isInactive() && order2.isInactive()) {
                        // Inactive orders use endTime, or expirationTime when endTime is 0, and
                        // later ones go first; e.g. 500 versus 300 gives -1.
                        long et1 = order1.endTime == 0 ? order1.expirationTime : order1.endTime;
                        long et2 = order2.endTime == 0 ? order2.expirationTime : order2.endTime;
                        return (et1 == et2) ? 0 : (et1 > et2 ? -1 : 1);
                    }
                    else if (order1.isRunning() && order2.isRunning()) {
                        // Running orders with less remaining time go first.
                        long remain1 = order1.getRemainTime();
                        long remain2 = order2.getRemainTime();
                        return (remain1 == remain2) ? 0 : (remain1 < remain2 ? -1 : 1);
                    } else if (order1.isWaitingActivation() && order2.isWaitingActivation()) {
                        // Orders waiting for activation with the earlier expiration go first.
                        return (order1.expirationTime == order2.expirationTime) ? 0 : (
                                order1.expirationTime < order2.expirationTime ? -1 : 1
                        );
                    } else if (order1.isRunning() && order2.isWaitingActivation()) {
                        return -1;
                    } else if (order1.isWaitingActivation() && order2.isRunning()) {
                        return 1;
                    } else if (order1.isInactive() && !order2.isInactive()) {
                        return 1;
                    } else if (order2.isInactive() && !order1.isInactive()) {
                        return -1;
                    } else {
                        // Any other mix compares as equal; when both orders are available this is
                        // logged.
                        if (order1.isAvailable() && order2.isAvailable()) {
                            logInfo("sort() !!! shouldn't here, order1: " + order1 + ", order2: " + order2);
                        }
                        return 0;
                    }
                }
            }
        });
    }

    public synchronized List<Order> getOrders() {
        return orders;
    }

    /**
     * An empty id gives null. When the list is empty, has no load result and is not loading, a
     * local-cache load starts first. The first order whose orderId is equal is returned.
     */
    public synchronized Order findOrderById(String orderId) {
        if (TextUtils.isEmpty(orderId)) return null;
        if (isEmpty() && !hasLoadResult() && !isLoading()) {
            onLoadStart();
        }
        for (Order order : orders) {
            if (order.orderId != null && order.orderId.equals(orderId)) {
                return order;
            }
        }
        return null;
    }

    /**
     * Searches the main instance before the overseas one, so an id present in both resolves to the
     * main order.
     */
    public static Order findOrder(String orderId) {
        Order order = getMain().findOrderById(orderId);
        if (order == null) order = getOverseas().findOrderById(orderId);
        return order;
    }

    @Override
    public synchronized boolean isEmpty() {
        return orders.isEmpty();
    }

    public synchronized boolean hasUnfinishedOrder() {
        for (Order order : orders) {
            if (order.isAvailable()) {
                return true;
            }
        }
        return false;
    }
    /**
     * True when an order of the subtype is available; hasInactiveOrderOfType below is its
     * counterpart.
     */
    public synchronized boolean hasActiveOrderOfType(int orderType) {
        boolean result = false;
        for (Order order : orders) {
            if (order.hasSubType(orderType)) {
                if (order.isAvailable()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
    public synchronized boolean hasInactiveOrderOfType(int orderType) {
        for (Order order : orders) {
            if (order.hasSubType(orderType)) {
                if (!order.isAvailable()) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * An order of the type that is paid but waits for its first activation.
     */
    public synchronized boolean hasUnactivatedOrderOfType(int orderType) {
        for (Order order : orders) {
            if (order.hasSubType(orderType) && order.isWaitingActivation()) {
                return true;
            }
        }
        return false;
    }
    /**
     * An order of the type that has been activated and is running or paused.
     */
    public synchronized boolean hasActivatedOrderOfType(int orderType) {
        for (Order order : orders) {
            if (order.hasSubType(orderType) && order.isRunning()) {
                return true;
            }
        }
        return false;
    }
    public synchronized boolean hasInactiveOrder() {
        for (Order order : orders) {
            if (!order.isAvailable()) {
                return true;
            }
        }
        return false;
    }
    /**
     * check if order of type orderType exists
     */
    public synchronized boolean hasOrderOfType(int orderType) {
        for (Order order : orders) {
            if (order.hasSubType(orderType)) {
                return true;
            }
        }
        return false;
    }
    /**
     *  check if order of type orderType in usable state
     */
    public synchronized boolean hasRunningOrderOfType(int orderType) {
        for (Order order : orders) {
            if (order.hasSubType(orderType)) {
                if (order.isRunning()) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * check if order of type orderType in activating state
     */
    public synchronized boolean hasWaitingOrderOfType(int orderType) {
        for (Order order : orders) {
            if (order.hasSubType(orderType)) {
                if (order.isWaitingActivation()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Prefers the current order's esimId from HomeDataUtils, then the first listed order of the
     * subtype with a non-empty esimId, else "".
     */
    public synchronized String getOrderNameOf(int subType) {
        Order order = HomeDataUtils.getCurrentOrder(subType);
        if (order != null && !TextUtils.isEmpty(order.esimId)) {
            return order.esimId;
        }
        for (Order o2 : orders) {
            if (o2.hasSubType(subType) && !TextUtils.isEmpty(o2.esimId)) {
                return o2.esimId;
            }
        }
        return "";
    }
    /**
     * load from local cache
     */
    @Override
    protected void onLoadStart() {
        // Returns unless called on the main thread by a logged-in user, and reads the cache only
        // while there is no load result, setting loadStatus 3 first.
        if (!ThreadUtils.isMainThread()) return;
        if (!FlymeEnvironment.isLoggedIn()) {
            LogUtils.logInfo(this, "loadFromLocalCache() not logined, break.");
            return;
        }
        if (!hasLoadResult()) {
            loadStatus = 3;
            List<Order> orders = HistoryOrderCache.getInstance(sourceType).getCachedOrders();
            updateOrders(orders);
            scheduleNotify();
        } else {
            LogUtils.logInfo(this, "loadFromLocalCache() isLoaded. count=" + getItemCount());
        }
    }

    @Override
    public void getOrLoad(ContentListener listener) {
        // The listener is registered before either branch, so it also gets later notifications; an
        // empty list goes to reloadIfNeeded instead of an immediate notify.
        addListener(listener);
        if (!isEmpty()) {
            notifyListener(listener);
            LogUtils.logInfo(this, "getOrLoad() notify " + listener + ", mLoadStatus=" + loadStatus + " count=" + getItemCount());
        } else {
            reloadIfNeeded(listener);
        }
    }
    public void refreshAll() {
        // Clears inactive orders, then syncs status and reattaches listeners for each order.
        for (Order order : orders) {
            if (order.isInactive()) {
                order.clear();
            }
            order.syncStatus();
            registerListeners(order);
        }
    }
    public void checkOverTime2() {
        LogUtils.logInfo(this, "checkOverTime()...");
        for (Order order : orders) {
            order.checkOverTime3();
        }
    }
    public void updateTimers() {
        for (Order order : orders) {
            order.checkServerActivated();
        }
    }
    public static void resetLastNotifyTime() {
        LogUtils.verbose("HistoryOrders", "updateLasteNotifyTime()...");
        // Zeroes the secure setting, then saves the main manager through getIntl and the overseas
        // manager through getHome.
        SettingsHelper.SecureSettings
                .putLong(FlymeEnvironment.getAppContext().getContentResolver(),
                         "rp_orders_latest_overtime", 0L);
        HistoryOrderCache.getIntl().saveOrders(getMain());
        HistoryOrderCache.getHome().saveOrders(getOverseas());
    }
    /**
     * refresh from network
     */
    public void reloadIfNeeded(ContentListener listener) {
        LogUtils.logVerbose(this, "reloadFromServerIfNeed() mLoadStatus=" + loadStatus);
        addListener(listener);
        // A network reload happens when the last load failed or there is no result yet; otherwise
        // the listener is just notified.
        if (isFailed() || !hasLoadResult()) {
            reload(listener);
        } else {
            notifyListener(listener);
        }
    }

    public void reload(ContentListener listener) {
        LogUtils.logInfo(this, "reload() mLoadStatus=" + loadStatus + " from " + listener);
        // The token listener is registered first so that a token arriving later reaches
        // onTokenSuccess, which calls reloadIfNeeded.
        registerTokenListener();
        // Branches in order: skip while NnwData is activating or using and orders exist; do
        // nothing while a load is running or pending; load when a token exists or loadStatus is 0;
        // wait for a token when logged in; else set status 11 and clear.
        if (NnwData.getInstance().isActivatingOrUsing() && !isEmpty()) {
            LogUtils.logVerbose(this, "reload(), NNW enabled, skip");
        } else if (isLoading() || isPending()) {
            // already in progress
        } else if (FlymeEnvironment.hasToken() || loadStatus == 0) {
            loadOrders(listener);
        } else if (FlymeEnvironment.isLoggedIn()) {
            // wait for the requested token
        } else {
            loadStatus = 11;
            clear();
        }
    }

    private void loadOrders(ContentListener listener) {
        LogUtils.logVerbose(this, "loadOrders()...");
        addListener(listener);
        // Without a soft-SIM network the list comes from the local cache, or is cleared when
        // logged out, and the listener is told at once.
        if (!RoamingPayUtils.isSoftSimNetworkReady()) {
            if (FlymeEnvironment.isLoggedIn()) {
                onLoadStart();
            } else {
                loadStatus = 11;
                clear();
            }
            notifyListener(listener);
        } else if (FlymeEnvironment.hasToken()) {
            // With a token, an empty list is first filled from the local cache so something shows
            // while super.load fetches from the network.
            if (isEmpty()) onLoadStart();
            super.load(listener);
        } else if (FlymeEnvironment.isLoggedIn()) {
            LogUtils.logVerbose(this, "loadOrders() FlymeEnvironment.isLogined()");
            loadIfEmpty();
        } else {
            LogUtils.logInfo(this, "loadOrders() STATUS_LOAD_FAILED_ACCOUNT");
            loadStatus = 11;
            clear();
        }
    }
    /**
     * Fills an empty list from the local cache and asks for a token; the token reply reaches
     * tokenListener.
     */
    private void loadIfEmpty() {
        if (isEmpty()) onLoadStart();
        registerTokenListener();
    }
    void registerTokenListener() {
        FlymeEnvironment.getInstance().requestToken(tokenListener);
    }
    @Override
    public List<Order> getList() {
        return getOrders();
    }
    /**
     * Each order is cleared but kept in the list.
     */
    public void onHomeDataSizeOver() {
        LogUtils.logInfo(this, "onHomeDataSizeOver()...");
        for (Order order : orders) {
            order.clear();
        }
        notifyListeners();
    }

    @Override
    public void clear() {
        if (!isEmpty()) LogUtils.logInfo(this, "clear()...");
        for (Order order : orders) {
            order.clear();
        }
        // getList returns the orders list itself, so this empties the same list that was iterated
        // above.
        if (!isEmpty()) getList().clear();
        notifyListeners();
    }
    @Override
    protected TaskRequest createRequest() {
        // The inherited request is cast to NetworkRequest and given args carrying this instance as
        // requester and sourceType as payType.
        NetworkRequest task = (NetworkRequest) super.createRequest();
        HttpDataRequester.RequestArgs args = new HttpDataRequester.RequestArgs();
        args.requester = this;
        args.payType = sourceType;
        task.networkArgs = args;
        return task;
    }
    @Override
    public String toString() {
        synchronized (this) {
            return cacheName + "[mOrdersList=" + orders + "]";
        }
    }
    @Override
    public String getTag() {
        return cacheName;
    }

    public static HistoryOrderManager getManagerForType(int payType) {
        if (1 == payType) {
            return HistoryOrderManager.getOverseas();
        } else {
            return HistoryOrderManager.getMain();
        }
    }
    public static HistoryOrderManager getMain() {
        return mainInstance;
    }
    public static HistoryOrderManager getOverseas() {
        return overseasInstance;
    }
    @Override
    public boolean isEnabled() {
        return true;
    }
    @Override
    public void onTaskResult(ResponseData response) {
        super.onTaskResult(response);
        // After the base handling, the follow-up runs only when isFromCache is true, the load
        // finished and orders exist.
        if (isFromCache()) {
            if (isLoaded() && !isEmpty()) {
                onLoadedFromServer();
            }
        }
    }

    /**
     * Triggers a SIM status check and scheduled remove checks on three HomeDataInfo instances, and
     * calls JsHandler.onOrdersLoaded only when an available order of subtype 1 exists.
     */
    private void onLoadedFromServer() {
        LogUtils.logInfo(this, "onLoadedFromServer()...");
        SimInfoUpdater.checkSimStatus();
        HomeDataInfo.getCnInstance().scheduleRemoveCheck();
        HomeDataInfo.getInstance(8).scheduleRemoveCheck();
        HomeDataInfo.getInstance(1).scheduleRemoveCheck();
        if (hasActiveOrderOfType(1)) {
            JsHandler.onOrdersLoaded();
        }
    }

    @Override
    protected void parseResponse(ResponseData response) {
        // Null or failed responses leave the list as it is; a success carries the new list in
        // response.obj.
        if (response == null) {
            return;
        } if (response.isFailure()) {
            LogUtils.logInfo(this, "parseResponseData, fail");
            return;
        }
        List<Order> orders = (List<Order>) response.obj;
        if (orders != null) updateOrders(orders);
    }
    @Override
    @SuppressWarnings("unchecked")
    protected void onLoadFailure(ResponseData response) {
        // A logged-in user with an unauthorized reply and a ready network asks for a new token;
        // other failures set loadStatus 3 for an empty list or 2 for a filled one. Logged out
        // gives status 11 and clear.
        if (FlymeEnvironment.isLoggedIn()) {
            if (response != null && response.isUnauthorized() &&
                    RoamingPayUtils.isSoftSimNetworkReady()) {
                LogUtils.logInfo(this, "onLoadFailure() re-request token...");
                loadIfEmpty();
            } else {
                loadStatus = isEmpty() ? 3 : 2;
                LogUtils.logInfo(this, "onLoadFailure() mLoadStatus: " + loadStatus);
            }
        } else {
            LogUtils.logInfo(this, "onLoadFailure() not logined");
            loadStatus = 11;
            clear();
        }
    }

    public void resetState() {
        notifyListeners();
    }
    @Override
    protected void notifyListeners() {
        // Every full notify goes through the delayed handler message.
        scheduleNotify();
    }

    @Override
    protected void notifyListener(ContentListener listener) {
        if (listener != null) {
            // While message 1 is pending, the listener is added instead, so the pending batch
            // reaches it. Otherwise it gets onStatus at once with the shared instance picked by
            // sourceType, not with this.
            if (handler.hasMessages(1)) {
                LogUtils.logInfo(this, "notifyListener() skip");
                addListener(listener);
            } else {
                listener.onStatus(getManagerForType(sourceType));
            }
        }
    }

    private void notifyNearlyOver(Order order) {
        logInfo("notifyOrderNearlyOver to " + listeners);
        for (ContentListener listener : listeners) {
            listener.onRemoved(order);
        }
    }
    private void notifyOrderDone(Order order) {
        for (ContentListener listener : listeners) {
            listener.onProvider(order);
        }
        HistoryOrderCache.getInstance(sourceType).onStatus(this);
    }
    // message 1: sort and notify listeners
    private void scheduleNotify() {
        // Removing the pending message first collapses a burst into one; e.g. calls at 0, 100 and
        // 250 ms give a single sort-and-notify at 550 ms.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 300);
    }
    public void checkMissedSimInfo() {
        // Nothing is posted for an empty list or while a check is already pending, so repeated
        // calls within five seconds give one check.
        if (isEmpty() || handler.hasMessages(2)) return;
        LogUtils.logInfo(this, "checkAndLoadMissedSimInfo() ...");
        handler.sendEmptyMessageDelayed(2, 5 * 1000);
    }
    public void refreshDisplayedOrders() {
        List<Order> orders = getList();
        for (Order order : orders) {
            order.checkLoadSimInfo();
        }
    }
    public boolean hasNewOrder() {
        // True when any order is in use.
        for (Order order : orders) {
            if (order.isUsing()) {
                return true;
            }
        }
        return false;
    }

}

/*
 * Answers quota, usage and expiry questions for one kind of suite, chosen by a type code. Codes 2,
 * 8 and 1 each have one shared instance, and any other code is served by the type-2 instance.
 * Quotas and expiry times are derived on each call from the order list of
 * HistoryOrderManager.getOverseas(), while remaining sizes come from RemainingDataManager.
 * getOverTime feeds getDaysLeft, isExpiringSoon and getTimeToRemoveSimInfo. shouldRemoveSimInfo
 * combines that time with the load state of the order list, and a lazily created Handler reruns
 * the check after a delay and removes the current order's soft SIM once it is due.
 */
package com.alnovia.auth;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.os.Handler;
import android.os.Message;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.area.Suite;
import com.alnovia.roamingpay.ui.UiUtils;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.MediaUtils;
import com.alnovia.roamingpay.util.OrderManager;
import com.alnovia.roamingpay.util.SettingsHelper;

public class HomeDataInfo implements  Suite.SuiteTypes, LogUtils.DebugLoggable, LogUtils.VerboseLoggable {
    public static final int[] TYPES = Suite.SuiteTypes.TYPE_IDS;
    private final RemainingDataManager dataCache;
    private final static HomeDataInfo INSTANCE_CN = new HomeDataInfo(2);
    private final static HomeDataInfo INSTANCE_IOT_DAY = new HomeDataInfo(8);
    private final static HomeDataInfo INSTANCE_IOT_MONTH = new HomeDataInfo(1);

    private Handler handler;
    private String logTag;
    private int type;
    private long lastOverTime;

    {
        dataCache = RemainingDataManager.getInstance();
        lastOverTime = -1000;
    }

    /**
     * Codes 8 and 1 get their own log tags; every other code, not only 2, is tagged as CN.
     */
    public HomeDataInfo(int type) {
        if (type == 8) {
            logTag = "HomeDataInfo-IOT-DAY";
        } else if (type == 1) {
            logTag = "HomeDataInfo-IOT-MONTH";
        } else {
            logTag = "HomeDataInfo-CN";
        }
        this.type = type;
    }

    public static HomeDataInfo getCnInstance() {
        return INSTANCE_CN;
    }

    /**
     * Unknown codes map to the type-2 instance, so getInstance(5) returns the same object as
     * getCnInstance().
     */
    public static HomeDataInfo getInstance(int type) {
        if (type == 8) {
            return INSTANCE_IOT_DAY;
        }

        if (type == 1) {
            return INSTANCE_IOT_MONTH;
        }

        return INSTANCE_CN;
    }

    /**
     * Reads the cached remaining size for this instance's type; getRemainingQuota and isLowData
     * build on this value.
     */
    public long getUsed() {
        if (type == 8) {
            return dataCache.getRemainingIotDayDataSize();
        }

        if (type == 1) {
            return dataCache.getRemainingIotMonthDataSize();
        }

        return dataCache.getRemainingHomeDataSize();
    }

    public static long getTotalByType(int subtype) {
        long usedAmount = 0;
        for (Order order : HistoryOrderManager.getOverseas().getList()) {
            if (order.hasSubType(subtype) && order.isServerActive()) {
                usedAmount += order.usedAmount;
            }
        }
        return usedAmount;
    }

    public long getRemainingData() {
        return dataCache.getRemainingLastMonthDataSize();
    }

    /**
     * Clamped at zero: with a total of 30 and a value of 40 from getUsed, the difference of -10
     * becomes 0.
     */
    public long getRemainingQuota() {
        long total = getTotalQuota();
        long used = getUsed();
        long remaining = total - used;
        if (remaining < 0) {
            remaining = 0;
        }
        return remaining;
    }

    /**
     * Adds the amount of every server-active order of this type in getList(); getTotalByType does
     * the same with usedAmount for any given type.
     */
    public long getTotalQuota() {
        long total = 0;
        for (Order order : HistoryOrderManager.getOverseas().getList()) {
            if (order.hasSubType(type) && order.isServerActive()) {
                total += order.amount;
            }
        }
        return total;
    }

    /**
     * Prefers the latest end time among validly purchased orders of this type. If none is
     * positive, it takes the current order's end time, or, when that is unset, the last second of
     * the month after its purchase month. Returns 0 when there is no order.
     */
    public long getOverTime() {
        long ret = getLatestEndTime();
        if (ret <= 0) {
            final Order order = HomeDataUtils.getCurrentOrder(type);
            Logger.logDebugIfEnabled(logTag, "getOverTime order= " + order);
            if (order != null) {
                if (order.endTime > 0) {
                    ret = order.endTime;
                    Logger.logDebugIfEnabled(logTag, "getOverTime order.endTime= " + order.endTime);
                } else {
                    ret = HomeDataUtils.getMonthEndAfter(order.purchaseTime);
                    Logger.logDebugIfEnabled(logTag, "getOverTime ret= " + ret);
                }
            }
        }
        // Only changed values are written to secure settings. All three instances write the same
        // key, so the instance whose value changed last wins.
        if (lastOverTime != ret) {
            lastOverTime = ret;
            SettingsHelper.SecureSettings.putLong(getResolver(),
                    "rp_h_over_time", ret);
            Logger.logDebugIfEnabled(logTag, "getOverTime " + MediaUtils.formatTime(ret));
        }
        return ret;
    }

    private long getLatestEndTime() {
        long endTime = 0;
        for (Order order : HistoryOrderManager.getOverseas().getOrders()) {
            if (order.hasSubType(type) && order.isPurchaseValid() && endTime < order.endTime) {
                endTime = order.endTime;
            }
        }
        return endTime;
    }

    /**
     * Returns days left before the end of suite time
     * @return the number of days left
     */
    public long getDaysLeft() {
        long time = getOverTime();
        // Whole days by integer division, truncated toward zero: 36 hours ahead gives 1 and 2.5
        // days past gives -2. So -1 means either no time at all or a time between 1 and 2 days
        // past.
        return time <= 0 ? -1 : (time - System.currentTimeMillis()) / 1000 / 86400L;
    }

    public static int getFirstOrderType() {
        // The loop returns on its first element: the suite type of the first order, or 5 when the
        // list is empty.
        for (Order order : HistoryOrderManager.getOverseas().getOrders()) {
            return order.getSuiteType();
        }
        return 5;
    }

    public boolean hasActiveOrder() {
        for (Order order : HistoryOrderManager.getOverseas().getOrders()) {
            if (order.hasSubType(type) && order.isUsing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Area of the first home order, asked for with the balance; empty without an order.
     */
    public static String getAreaId() {
        for (Order order : HistoryOrderManager.getOverseas().getOrders()) {
            return String.valueOf(order.getAreaId());
        }
        return "";
    }

    public static boolean hasSpecialOrder() {
        for (Order order : HistoryOrderManager.getOverseas().getOrders()) {
            if (OrderManager.isOrderOnDefaultSlot(order)) {
                return true;
            }
        }
        return false;
    }

    private boolean isCnType() {
        return type == 2;
    }

    public boolean isActive() {
        // The type-2 instance also requires an authenticated user; other types only need an active
        // order of their type.
        if (isCnType() && !UserInfo.getInstance().isAuthenticated()) {
            return false;
        }
        return HistoryOrderManager.getOverseas().hasActiveOrderOfType(this.type);
    }

    public boolean isAutoRenewable() {
        if (type != 2 || !isActive()) {
            return false;
        }
        // Only the first available type-2 order decides: it counts as renewable when its span from
        // begin to end is at most 24 hours. If either time is unset, the loop stops and the answer
        // is false.
        for (Order order : HistoryOrderManager.getOverseas().getOrders()) {
            if (order.hasSubType(2) && order.isAvailable()) {
                if (order.endTime > 0 && order.beginTime > 0) {
                    long duration = order.endTime - order.beginTime;
                    return duration > 86400000L ? false : true; // at most 24 hours
                }
                break;
            }
        }
        return false;
    }

    @Override
    public String getTag() {
        return logTag;
    }

    private ContentResolver getResolver() {
        return FlymeEnvironment.getAppContext().getContentResolver();
    }

    @SuppressLint("HandlerLeak")
    private Handler getHandler() {
        if (handler == null) {
            // Created on first use, so it binds to the Looper of the thread that first calls
            // getHandler; message 3 reruns the removal check.
            return handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 3) {
                        removeSimInfoIfNeeded();
                    }
                }
            };
        }
        return handler;
    }

    /**
     * Returns time when the softsim should be removed
     * @return time
     */
    public long getTimeToRemoveSimInfo() {
        long time = getOverTime();
        if (0 >= time) {
            time = -1;
        }
        Logger.logVerboseIfEnabled(logTag, "getTimeToRemoveSimInfo: " + MediaUtils.formatTime(time));
        return time;
    }

    @Override
    public boolean isVerbose() {
        return false;
    }

    public boolean shouldRemoveSimInfo() {
        final HistoryOrderManager ordersManager = HistoryOrderManager.getOverseas();
        if (ordersManager.hasActiveOrderOfType(this.type)) {
            return false;
        }
        // Parsed as isEmpty || (!isLoaded && !isFailed), so a failed load that still has orders
        // goes on to the time check. While the list is loading or pending, message 3 is posted for
        // 15 seconds later, and each rerun may post again until the list settles.
        if (ordersManager.isEmpty() || !ordersManager.isLoaded() && !ordersManager.isFailed()) {
            if (ordersManager.isLoading() || ordersManager.isPending()) {
                Logger.logVerboseIfOn(this, "shouldRemoveSimInfo() no orders, isLoading, wait 15 secs");
                getHandler().sendEmptyMessageDelayed(3, 15000L);
            } else {
                Logger.logDebugIfOn(this, "shouldRemoveSimInfo() skip, orders load status: " + ordersManager.getLoadStatus());
            }
            return false;
        }

        long time = getTimeToRemoveSimInfo();
        Logger.logDebugIfOn(this, "shouldRemoveSimInfo() at " + UiUtils.formatTimestamp(time));
        // Due only when the time is positive and has already passed, so the -1 from
        // getTimeToRemoveSimInfo never counts.
        return 0 < time && time <= System.currentTimeMillis();
    }

    public boolean isExpiringSoon() {
        if (!isActive() || isAutoRenewable()) {
            return false;
        }
        long time = getOverTime();
        // True within 3 days (259200000 ms) of the over time, which includes over times already
        // past.
        return time > 0 && (time - System.currentTimeMillis()) <= 259200000L;
    }

    public boolean isLowData() {
        return isActive() && getUsed() < 50L;
    }

    public void scheduleRemoveCheck() {
        getHandler().sendEmptyMessageDelayed(3, 5000L);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    private void removeSimInfoIfNeeded() {
        if (shouldRemoveSimInfo()) {
            Order order = HomeDataUtils.getCurrentOrder(type);
            // Nothing is removed when no current order of this type is found, even if the check
            // passed.
            if (order != null) {
                OrderManager.getInstance(order).removeSoftSim(order);
            }
        }
    }

    public int getServiceType() {
        Order order = HomeDataUtils.getCurrentOrder(type);
        // Returns -1 when there is no current order or the order has no suite.
        return (order != null && order.suite != null) ? (int)order.suite.isCompact : -1;
    }
}

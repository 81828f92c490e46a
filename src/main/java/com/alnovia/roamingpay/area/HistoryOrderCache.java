/*
 * Keeps a per-user SharedPreferences copy of the order history, with one instance for home roaming
 * (type 1) and one for international (any other type). Once init() has run, each instance listens
 * to the order manager of its type, and the international one also listens to the continent list.
 * Every change calls saveOrders, which turns each order into a "@__"-delimited string, stores the
 * set, and records the earliest coming reminder time in secure settings. getCachedOrders and
 * getSubOrderId read the set back through parseOrder, and both return null until init() has set
 * the context.
 */
package com.alnovia.roamingpay.area;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alnovia.auth.HomeDataInfo;
import com.alnovia.auth.HomeDataUtils;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.ui.UiUtils;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.SettingsHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Extends the empty listener so that only the order-status and continent callbacks need
 * overriding.
 */
public class HistoryOrderCache extends ContentLoader.EmptyContentListener {

    /**
     * The constructor appends "-Home" or "-Intl", so log lines show which instance wrote them.
     */
    private String tag = "HistoryOrdersLocalCache";
    private boolean initialized;
    private int roamingType;
    private Context context;
    /**
     * Volatile so the double-checked locking in getHome and getIntl never hands out a half-built
     * instance.
     */
    private static volatile HistoryOrderCache intlInstance, homeInstance;
    /**
     * Static, so it is shared by both instances: it caches the last reminder time written, and
     * secure settings are read only while it is still zero.
     */
    private static long latestNotifyTime;

    public HistoryOrderCache(int roamingType) {
        this.roamingType = roamingType;
        tag += isHome() ? "-Home" : "-Intl";
    }

    /**
     * Sets the context that every prefs access needs and registers for change callbacks; getHome
     * and getIntl call it on first access.
     */
    public void init() {
        initialized = true;
        context = FlymeEnvironment.getAppContext();
        getOrderManager().addListener(this);
        if (roamingType == 0) {
            ContinentsList.getInstance().addListener(this);
        }
    }

    private boolean isHome() {
        return 1 == roamingType;
    }

    /**
     * A value of 1 selects the home cache, and every other value selects the international one.
     */
    public static HistoryOrderCache getInstance(int roamingType) {
        if (1 == roamingType) {
            return getHome();
        } else {
            return getIntl();
        }
    }

    public static HistoryOrderCache getHome() {
        if (homeInstance == null) {
            synchronized (HistoryOrderCache.class) {
                if (homeInstance == null) {
                    homeInstance = new HistoryOrderCache(1);
                }
            }
        }
        // Runs outside the lock, so the instance is created once but initialised on the first call
        // that finds it uninitialised.
        if (!homeInstance.initialized) {
            homeInstance.init();
        }
        return homeInstance;
    }

    public static HistoryOrderCache getIntl() {
        if (intlInstance == null) {
            synchronized (HistoryOrderCache.class) {
                if (intlInstance == null) {
                    intlInstance = new HistoryOrderCache(0);
                }
            }
        }
        if (!intlInstance.initialized) {
            intlInstance.init();
        }
        return intlInstance;
    }

    @Override
    public void onStatus(HistoryOrderManager ordersManager) {
        saveOrders(ordersManager);
    }

    @Override
    public void onContinents(final ContinentsList areaList) {
        // Saves only once continents have loaded, and always from the main manager rather than a
        // type-specific one.
        if (!areaList.isEmpty()) {
            saveOrders(HistoryOrderManager.getMain());
        }
    }

    /**
     * Keeps each account's cache apart: for a home instance with uid "42" this gives
     * "horders_lcu_v2@42", and an empty uid gives the bare name.
     */
    private String getPrefsName() {
        final String uid = FlymeEnvironment.getInstance().getUid();
        final String common;
        if (isHome()) {
            common = "horders_lcu_v2";
        } else {
            common = "orders_lcu_v2";
        }
        if (TextUtils.isEmpty(uid)) {
            return common;
        }
        return common + "@" + uid;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(getPrefsName(),
                Context.MODE_PRIVATE);
    }

    public List<Order> getCachedOrders() {
        if (context == null) {
            LogUtils.debug(tag, "not inited...");
            return null;
        }
        final SharedPreferences prefs = getPrefs();
        // With no stored set the result is an empty list, not null.
        final Set<String> set = prefs.getStringSet("orders", null);
        final List<Order> orders = new ArrayList<Order>();
        if (set != null) {
            for (String s : set) {
                // parseOrder returns null for an empty or too-short entry, and that null is added
                // to the list as it is.
                orders.add(parseOrder(s));
            }
        }
        return orders;
    }

    public String getSubOrderId(String orderId) {
        if (context == null) {
            LogUtils.debug(tag, "not inited...");
            return null;
        }
        // A null id returns "" without reading prefs, and so does an id with no stored match.
        if (orderId == null) {
            return "";
        }
        final SharedPreferences prefs = getPrefs();
        final Set<String> set = prefs.getStringSet("orders", null);
        if (set != null) {
            for (String s : set) {
                final Order order = parseOrder(s);
                if (order != null) {
                    if (orderId.equals(order.orderId)
                            && order.suite != null) {
                        // areaName comes from field 15, which parseOrder copies into the suite.
                        return order.suite.areaName;
                    }
                }
            }
        }
        return "";
    }

    private HistoryOrderManager getOrderManager() {
        return HistoryOrderManager.getManagerForType(roamingType);
    }

    public void saveOrders(HistoryOrderManager ordersManager) {

        // Checks the manager for this instance's type, not the one passed in, so an empty load
        // never overwrites the stored set.
        if (getOrderManager().isEmpty()) {
            return;
        }
        // Nothing is written for a logged-out user.
        if (!FlymeEnvironment.isLoggedIn()) {
            return;
        }
        if (Order.DEBUG) {
            LogUtils.debug(tag, "updateOrders() roamingType="
                    + roamingType + " " + ordersManager);
            LogUtils.debug(tag, "updateOrders() roamingType="
                    + roamingType + ", old: " + getCachedOrders());
        }
        final SharedPreferences prefs = getPrefs();
        final Set<String> set = new HashSet<String>();
        long latest = -1;
        String latestOne = "";

        long current = System.currentTimeMillis();
        // One order with a negative area id stops the whole save, so neither the set nor the
        // reminder is written.
        for (Order order : ordersManager.getOrders()) {
            if (order.getAreaId() < 0) {
                LogUtils.debug(tag, "updateOrders() break...");
                return;
            }
            set.add(serializeOrder(order));

            // The lead time is 259,200,000 ms (three days) for long-cycle orders and 3,600,000 ms
            // (one hour) for the rest.
            long valid = order.isLongCycle() ? 1000 * 60 * 60
                    * 24 * 3 : 1000 * 60 * 60;
            //Pre-prompt three days ahead for long-cycle, and one hour for others
            long endTime = order.isRunning() ? order.endTime : (order
                    .isWaitingActivation() ? order.expirationTime : -1);

            // Orders that are neither running nor waiting for activation get endTime -1, so
            // innerValid is -1 and they never produce a reminder.
            long innerValid = endTime > current ? endTime - current : -1;
            // Example: a long-cycle order ending in five days has innerValid greater than three
            // days, so the reminder is endTime minus three days. A short order ending in 30
            // minutes (1,800,000 ms, which is over 60,000) is reminded at endTime itself. One
            // ending within a minute gives -1 and is skipped.
            final long predictValid = innerValid > valid ? endTime - valid
                    : (innerValid > 1000 * 60 ? endTime : -1);
            // Keeps the smallest positive reminder time and labels it "1_<orderId>" or
            // "0_<orderId>" by cycle type.
            if (predictValid > 0 && (latest < 0 || predictValid < latest)) {
                latest = predictValid;
                latestOne = (order.isLongCycle() ? 1 : 0) + "_"
                        + order.orderId;
            }
        }

        // A fallback for when no order yields a reminder but an unfinished order and a special
        // order exist.
        if (latest <= 0 && ordersManager.hasUnfinishedOrder() && HomeDataInfo.hasSpecialOrder()) {
            latest = HomeDataUtils.getTimeToRemoveSimInfo();
        }
        LogUtils.verbose(tag, "updateOrders() latestNotifyTime: " +
                UiUtils.formatTimestamp(latest));
        if (latest > 0) {
            // Prefers the in-memory value and falls back to the stored one, which defaults to 0
            // and so always counts as passed.
            long latestContended = latestNotifyTime > 0 ? latestNotifyTime : SettingsHelper.SecureSettings.getLong(context.getContentResolver(),
                    "rp_orders_latest_overtime", 0L);
            // Holds the label of the order that set the stored time, and is compared with
            // latestOne below.
            final String latestOver = SettingsHelper.SecureSettings.getString(context.getContentResolver(),
                    "rp_order_latest_over");
            // Replace the stored time once it has passed, when this one is earlier, or for the same order
            if (latestContended <= current || latest < latestContended || latestOne.equals(latestOver)) {
                latestNotifyTime = latest;
                SettingsHelper.SecureSettings.putLong(context.getContentResolver(),
                        "rp_orders_latest_overtime", latest);
                SettingsHelper.SecureSettings.putString(context.getContentResolver(),
                        "rp_order_latest_over", latestOne);
                LogUtils.debug(tag, "rp_orders_latest_overtime" + ": " +
                        UiUtils.formatTimestamp(latest) + ", "
                        + "rp_order_latest_over" + ": " + latestOne);
            }
        }
        // apply() writes asynchronously, so the debug read that follows may still see the old set.
        prefs.edit().putStringSet("orders", set).apply();

        if (Order.DEBUG) {
            LogUtils.debug(tag, "updateOrders() new: "
                    + getCachedOrders());
        }
    }

    /**
     * Writes 30 fields in a fixed order that parseOrder reads back by index. A missing suite
     * writes " " for text, -1 for numbers and 30 for expireDays, and a null order gives "", which
     * parseOrder rejects.
     */
    private String serializeOrder(Order m) {

        if (m == null) {
            LogUtils.debug(tag, "convertOrderToString() order is null.");
            return "";
        }
        final StringBuilder builder = new StringBuilder();
        // Indices 0 to 14: id, server status, amount, unit price, pay price, purchase, expiration,
        // begin and end times, area id, suite name, isCompact, cp name, cp phone, and status.
        builder.append(m.orderId).append("@__")
                .append(m.getStatusInServer()).append("@__")
                .append(m.amount).append("@__").append(m.unitPrice)
                .append("@__").append(m.payPrice).append("@__")
                .append(m.purchaseTime).append("@__")
                .append(m.expirationTime).append("@__")
                .append(m.beginTime).append("@__").append(m.endTime)
                .append("@__").append(m.getAreaId()).append("@__")
                .append(m.suite == null ? " " : m.suite.name).append("@__")
                .append(m.suite == null ? -1 : m.suite.isCompact)
                .append("@__")
                .append(m.suite == null ? " " : m.suite.cpName).append("@__")
                .append(m.suite == null ? " " : m.suite.cpPhone == null ? "" : m.suite.cpPhone)
                .append("@__").append(m.getStatus()).append("@__");
        final String areaName = m.getAreaName();
        // Indices 15 to 29: area name, extraType, cpId, nickname, inUse, expireDays,
        // lastCheckTime, usedAmount, cycle type, esimId, subtype, description, subtitle, display
        // name, and service type.
        builder.append(TextUtils.isEmpty(areaName) ? " " : areaName)
                .append("@__").append(m.suite != null ? m.suite.extraType
                : -1).append("@__")
                .append(m.suite != null ? m.suite.cpId : -1)
                .append("@__")
                .append(m.suite != null && !TextUtils.isEmpty(m.suite.cpNickname) ? m.suite.cpNickname : " ")
                .append("@__").append(m.inUse ? "1" : 0).append("@__")
                .append(m.suite == null ? 30 : m.suite.expireDays)
                .append("@__").append(m.lastCheckTime).append("@__")
                .append(m.usedAmount).append("@__")
                .append(m.getSuiteCycleType()).append("@__")
                .append(m.esimId).append("@__").append(m.getSubType())
                .append("@__").append(m.getSuiteDescription())
                .append("@__").append(m.getSuiteSubtitle())
                .append("@__").append(m.getDisplayName()).append("@__")
                .append(m.serviceType);
        if (Order.DEBUG) {
            LogUtils.debug(tag, "convertOrderToString() order: "
                    + m + " ==> " + builder);
        }
        return builder.toString();

    }

    /**
     * For stored statuses 101 and 102 the server status wins; for example, 101 with server status
     * 5 ends as setStatus(5). Every other status is applied as it is.
     */
    private void applyOrderState(final int statusInSuite, Order m) {
        int stateInServer = statusInSuite;
        switch (statusInSuite) {
            case 101:
            case 102:
                stateInServer = m.getStatusInServer();
                break;
        }
        m.setStatus(stateInServer);
    }

    /**
     * Needs at least 17 fields (indices 0 to 16). Later fields are read only when present, so
     * shorter strings still parse, and a non-numeric field makes parseInt or parseLong throw.
     */
    private Order parseOrder(String orderStr) {

        if (TextUtils.isEmpty(orderStr)) {
            LogUtils.debug(tag, "revertOrder() orderStr is empty.");
            return null;
        }
        String[] splits = orderStr.split("@__");

        boolean validFormat = splits.length >= 17;

        if (!validFormat) {
            LogUtils.debug(tag, "revertOrder() orderStr length is less than 17: "
                    + orderStr);
            return null;
        }
        final Order order = new Order(roamingType);

        order.orderId = splits[0];
        order.amount = Integer.parseInt(splits[2]);
        order.payPrice = Float.parseFloat(splits[4]);
        order.unitPrice = Float.parseFloat(splits[3]);
        order.purchaseTime = Long.parseLong(splits[5]);
        order.expirationTime = Long.parseLong(splits[6]);
        order.beginTime = Long.parseLong(splits[7]);
        order.endTime = Long.parseLong(splits[8]);

        int statusInServer = Integer.parseInt(splits[1]);
        order.setStatusInServer(statusInServer);
        order.fillExpiration();
        order.setAreaId(Long.parseLong(splits[9]));

        order.suite = new Suite(roamingType);
        order.suite.name = splits[10];
        order.suite.isCompact = Long.parseLong(splits[11]);
        order.suite.cpName = splits[12];
        order.suite.cpPhone = splits[13];
        order.suite.extraType = Integer.parseInt(splits[16]);

        // This is the last index: a full 30-field entry gives 29, so every optional branch below
        // runs.
        int length = splits.length - 1;
        if (length >= 17) {
            order.suite.cpId = Integer.parseInt(splits[17]);
        }
        if (length >= 18) {
            order.suite.cpNickname = splits[18];
            if (" ".equals(order.suite.cpNickname)) {
                order.suite.cpNickname = "";
            }
        }
        if (length >= 19) {
            order.inUse = (1 == Integer.parseInt(splits[19]));
        }
        if (length >= 21) {
            order.lastCheckTime = Long.parseLong(splits[21]);
        }

        if (length >= 20) {
            order.suite.expireDays = Integer.parseInt(splits[20]);
        }

        order.suite.setAreaId(order.getAreaId());
        order.suite.areaName = splits[15];

        // Descriptions and the auth token are cleared on home orders.
        if (isHome()) {
            order.suite.setDescriptions(null);
            order.suite.setAuthToken(null);
        }

        // Raises multiple to at least 1, so the sale price and the integer data-size division
        // below never divide by zero.
        if (order.multiple <= 1) {
            order.multiple = 1;
        }
        order.suite.salePrice = order.payPrice
                / order.multiple;
        int statusInSuite = Integer.parseInt(splits[14]);
        // Field 23 holds the suite cycle type written by serializeOrder, and it decides whether
        // totalDataSize is filled.
        if (length >= 23) {
            order.suite.setType(Integer.parseInt(splits[23]));
        }
        if (Suite.isDurationType(order.suite.getType())) {
            order.suite.totalDataSize = order.amount / order.multiple;
        }
        order.setAreaName(splits[15]);
        if (length >= 25) {
            // A stored priority of 0 becomes 8.
            order.suite.priority = Integer.parseInt(splits[25]);
            if (order.suite.priority == 0) {
                order.suite.priority = 8;
            }
        }
        if (length >= 26) {
            order.suite.remark = splits[26];
            // The remark becomes the display name first, and field 28 overrides it below when
            // present.
            order.setDisplayName(order.suite.remark);
        }
        if (length >= 27) {
            order.suite.extraInfo = splits[27];
        }
        if (length >= 28) {
            order.setDisplayName(splits[28]);
        }
        if (length >= 24) {
            order.esimId = splits[24];
        }
        if (length >= 22) {
            order.usedAmount = Long.parseLong(splits[22]);
        }

        if (length >= 29) {
            order.serviceType = Integer.parseInt(splits[29]);
        }

        applyOrderState(statusInSuite, order);

        return order;
    }

}

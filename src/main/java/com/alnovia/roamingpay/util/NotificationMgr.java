/*
 * Builds, posts and cancels the app's status-bar notices for roaming purchase prompts, order
 * activation prompts, order expiry, home data and time limits, soft SIM connection events and
 * server-driven custom messages, all through one lazily created singleton bound to the application
 * context. Construction registers one listener with the remaining-data manager and the overseas
 * order history, so their callbacks re-check every home sub type and post or cancel the data-size
 * and time notices. Callers pass a NotificationInfo to updateNotification, which picks between
 * prompting to buy for an area, prompting to activate matched orders, or cancelling. Repeat posts
 * are held back by in-memory fields (last area id, notified order ids, per-slot ticker state)
 * together with comma-joined MCC and order id lists kept in global settings, which outlast the
 * process. Most notice kinds post under a fixed id, so a new post replaces the shown one and the
 * cancel helpers can remove it by id.
 */
package com.alnovia.roamingpay.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.alnovia.auth.HomeDataInfo;
import com.alnovia.auth.HomeDataUtils;
import com.alnovia.auth.RemainingDataManager;
import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.area.ContentLoader;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.NnwData;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.area.RemainingData;
import com.alnovia.roamingpay.area.RoamingArea;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.softsim.CurrentNetworksList;
import com.alnovia.roamingpay.softsim.SoftSimUtils;
import com.alnovia.roamingpay.ui.OrderDetailsActivity;
import com.alnovia.roamingpay.ui.RootActivity;
import com.alnovia.roamingpay.ui.UiUtils;
import com.alnovia.roamingpay.ui.weexui.WeexUiRender;
import com.alnovia.roamingpay.usage.UsageLog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * isVerbose and getTag let this object be passed to LogUtils.verboseFor, which the update and buy
 * paths use for their detailed trace lines.
 */
public class NotificationMgr implements LogUtils.VerboseLoggable {
    private static final String TAG = "NotificationMgr-RP";
    /**
     * Each id names one notice slot: posting again under the same id replaces the visible notice,
     * and every cancel helper below removes exactly one of these ids.
     */
    private static final int NOTIFICATION_ID_USE = 1001;
    private static final int NOTIFICATION_ID_BUY = 1002;
    private static final int NOTIFICATION_ID_USING_EXPIRE_OVERSEAS = 1003;
    private static final int NOTIFICATION_ID_ACTIVATE_EXPIRE_OVERSEAS = 1004;
    private static final int NOTIFICATION_ID_NNW_WAITING = 1005;
    private static final int NOTIFICATION_ID_DOWNGRADE_COMP_AVAILABLE = 1006;
    /**
     * Sub type 1 is posted and cancelled under the _S2 ids (2003, 2004) and every other sub type
     * under the _S1 ids (2001, 2002), as chosen by isDataSlot1 and the ternaries in the notify
     * methods.
     */
    private static final int NOTIFICATION_ID_SIZE_OVEREFLOW_DOMESTIC_S1 = 2001;
    private static final int NOTIFICATION_ID_SIZE_OVEREFLOW_DOMESTIC_S2 = 2003;
    private static final int NOTIFICATION_ID_TIME_OVEREFLOW_DOMESTIC_S1 = 2002;
    private static final int NOTIFICATION_ID_TIME_OVEREFLOW_DOMESTIC_S2 = 2004;
    private static final int NOTIFICATION_ID_RP_INSUFFICIENT = 3001;
    private static final int NOTIFICATION_ID_NET_DROPPED = 3010;
    /**
     * Only cancelTrafficNotification uses this id here; no method in this class posts under it.
     */
    private static final int NOTIFICATION_ID_NORMAL = 3000;

    /**
     * NotificationChannel exists only from API 26; the constructor, its only caller, checks the
     * SDK level first. The id "Roam" gets the localized title and IMPORTANCE_MAX; any other id
     * would get an empty name and default importance.
     */
    @SuppressLint("NewApi")
    private NotificationChannel createNotificationChannel(Context context,String CHANNELID) {
        CharSequence channelDescription = "";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        switch (CHANNELID) {
            case "Roam":
                channelDescription = context.getText(R.string.notification_channel_title);
                importance = NotificationManager.IMPORTANCE_MAX;
                break;
        }
        NotificationChannel notificationChannel = new NotificationChannel(
                CHANNELID,
                channelDescription,
                importance);
        return notificationChannel;
    }

    /**
     * volatile is needed for the double-checked locking in createInstance, so a second thread
     * never sees a half-built instance.
     */
    private static volatile NotificationMgr instance;

    /**
     * Always an application context (the constructor calls getApplicationContext), so holding it
     * in a process-long singleton does not keep an Activity alive.
     */
    private Context context;
    /**
     * Set true by markNnwNotified after a buy notice is posted, and recomputed by notifyUserToBuy
     * when the area was already notified; consumeNnwFlag reads it without clearing it.
     */
    private boolean nnwNotified;
    /**
     * Id of the area notifyUserToBuy last handled; 0 means none. A second call for the same area
     * returns at once until consumeNnwFlag resets this to 0 or another area is passed.
     */
    private long notifyToBuyAreaId;
    /**
     * In-memory ids of the orders in the last posted activation notice; stays null until the first
     * post and is lost with the process, when the persisted id list is all that remains.
     */
    private Set<String> notifyToActivateOrderIds;
    /**
     * Holds the last persisted order id string read by isAlreadyNotifiedForOrder, used only so
     * that a change in it is logged once instead of on every check.
     */
    private String lastNotifiedOrderIds;
    /**
     * onItem runs on remaining-data updates and re-checks data-size notices; onStatus runs on
     * order history updates and re-checks time notices. The constructor registers this same object
     * with both managers.
     */
    private ContentLoader.EmptyContentListener listener = new ContentLoader.EmptyContentListener() {
        @Override
        public void onItem(RemainingData data) {
            notifyHDataSizeNearlyOverIfNeed(data);
        }
        @Override
        public void onStatus(HistoryOrderManager htom) {
            notifyHTimeNearlyOverIfNeed();
            // With no new order in the history, the sub type 1 data-size notice (id 2003) is
            // removed even if the size check above left it in place.
            if (!htom.hasNewOrder()) {
                cancelDataOverNotificationSlot1();
            }
        }
    };

    /**
     * Decoded once from R.drawable.ic_app on first use and then shared by every notice, including
     * those built in the static notifyInsufficientTraffic.
     */
    private static Bitmap largeIcon;
    /**
     * Per-slot ticker state for notifyDataOverNotification: the flags record that a data notice
     * was posted, and the sizes hold the value shown last, with -1 meaning nothing has been shown
     * yet.
     */
    private boolean dataNotifiedSlot2 = false;
    private boolean dataNotifiedSlot1 = false;
    /**
     * Public switch read by isNotificationSuppressed; when true, that method reports suppression
     * whatever network is in use.
     */
    public static boolean notificationsDisabled = false;
    private long lastDataSizeSlot2 = -1;
    private long lastDataSizeSlot1 = -1;

    /**
     * Uses the app context from the environment helper, so callers need not have called init;
     * whichever of the two runs first creates the instance.
     */
    public static NotificationMgr getInstance() {
        Context context = FlymeEnvironment.getAppContext();
        return createInstance(context);
    }

    /**
     * Double-checked locking: the lock is taken only while instance is null. The context matters
     * only on the call that actually creates the instance and is ignored afterwards.
     */
    private static NotificationMgr createInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationMgr.class) {
                if (instance == null) {
                    instance = new NotificationMgr(context);
                }
            }
        }
        return instance;
    }

    /**
     * Converts to the application context before creation, so passing an Activity here is
     * harmless.
     */
    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        createInstance(appContext);
    }

    /**
     * Since there is one instance per process, the listener is registered exactly once and never
     * removed.
     */
    private NotificationMgr(Context context) {
        this.context = context.getApplicationContext();
        RemainingDataManager.getInstance().addListener(listener);
        HistoryOrderManager.getOverseas().addListener(listener);
        // Channels must exist before a notice targets them on Android O and later; the data, time
        // and activation notices below set channel id "Roam" on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNELID = "Roam";
            NotificationChannel notificationChannel = createNotificationChannel(this.context,CHANNELID);
            ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Removes the activation prompt (1003) and the buy prompt (1002), the two notices
     * updateNotification posts.
     */
    public void cancelStatusNotifications() {
        cancelOrderOverNotification();
        cancelNnwBuyNotification();
    }

    /**
     * Beyond the status notices it removes the expiry notice (1004), the use notice (1001) and id
     * 1010; data-size and time notices are left in place.
     */
    public void clearAllNotifications() {
        cancelStatusNotifications();
        cancelNearlyOverNotification();
        cancelActivateNotification();
        cancelCompAvailableNotification();
    }

    /**
     * getSystemService may return null, so the null check turns cancelling into a no-op instead of
     * a crash.
     */
    private void cancelNotification(int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(id);
        }
    }

    /**
     * Removes the data-size notice posted for sub type 1, which uses id 2003.
     */
    private void cancelDataOverNotificationSlot1() {
        cancelNotification(NOTIFICATION_ID_SIZE_OVEREFLOW_DOMESTIC_S2);
    }

    private void cancelActivateNotification() {
        cancelNotification(NOTIFICATION_ID_USE);
    }

    private void cancelNnwBuyNotification() {
        cancelNotification(NOTIFICATION_ID_BUY);
    }

    private void cancelOrderOverNotification() {
        cancelNotification(NOTIFICATION_ID_USING_EXPIRE_OVERSEAS);
    }

    public void cancelNearlyOverNotification() {
        cancelNotification(NOTIFICATION_ID_ACTIVATE_EXPIRE_OVERSEAS);
    }

    /**
     * Sub type 1 maps to 2004 and any other value to 2002, matching the ids used by
     * notifyTimeOverNotification.
     */
    private void cancelTimeOverNotification(int sub_type) {
        cancelNotification(isDataSlot1(sub_type) ?
                NOTIFICATION_ID_TIME_OVEREFLOW_DOMESTIC_S2 : NOTIFICATION_ID_TIME_OVEREFLOW_DOMESTIC_S1);
    }

    /**
     * Sub type 1 maps to 2003 and any other value to 2001. Clearing dataNotifiedSlot2 makes the
     * next data notice for a sub type other than 1 show its ticker again.
     */
    public void cancelDataOverNotification(int suite_sub_type) {
        cancelNotification(isDataSlot1(suite_sub_type) ?
                NOTIFICATION_ID_SIZE_OVEREFLOW_DOMESTIC_S2 : NOTIFICATION_ID_SIZE_OVEREFLOW_DOMESTIC_S1);
        dataNotifiedSlot2 = false;
    }

    public void cancelCompAvailableNotification() {
        cancelNotification(NOTIFICATION_ID_NET_DROPPED);
    }

    public void cancelTrafficNotification() {
            cancelNotification(NOTIFICATION_ID_NORMAL);
    }

    /**
     * Passing 2 and then 1 to the data and time cancel helpers covers both id families, since 1
     * selects the 2003/2004 ids and 2 selects 2001/2002. The NNW waiting notice (1005), id 1010
     * and custom ids are not touched.
     */
    public void cancelAllNotifications() {
        cancelOrderOverNotification();
        cancelNnwBuyNotification();
        cancelNearlyOverNotification();
        cancelDataOverNotification(2);
        cancelTimeOverNotification(2);
        cancelDataOverNotification(1);
        cancelTimeOverNotification(1);
        cancelNotification(NOTIFICATION_ID_DOWNGRADE_COMP_AVAILABLE);
        cancelNotification(NOTIFICATION_ID_RP_INSUFFICIENT);
        cancelTrafficNotification();
    }

    /**
     * Same effect as cancelNnwBuyNotification: only the buy prompt under id 1002 is removed.
     */
    public void cancelActivateOrderNotification() {
        cancelNnwBuyNotification();
    }

    /**
     * Example: info with an area and no matched orders posts a buy prompt for that area; info
     * whose orders include one in use removes the prompts; info with only unused orders replaces
     * the buy prompt with an activation prompt.
     */
    public void updateNotification(NotificationInfo ni) {
        LogUtils.verboseFor(this, "updateNotification(), ni: " + ni);
        // A null info means nothing to prompt for: both prompts go, and the use notice (1001) is
        // kept only while OrderManager still reports an active order.
        if (ni == null) {
            cancelStatusNotifications();
            if (OrderManager.findActiveOrder() == null) {
                cancelActivateNotification();
            }
            return;
        }

        Set<Order> matchedOrders = ni.matchedOrders;
        // No matching orders: the activation prompts go, and a buy prompt is attempted only when
        // an area is known.
        if (matchedOrders == null || matchedOrders.isEmpty()) {
            cancelOrderOverNotification();
            cancelActivateNotification();
            RoamingArea area = ni.area;
            if (area != null) {
                notifyUserToBuy(area);
            }
        } else {
            // Stops at the first order whose isUsing is true; one such order is enough to treat
            // the whole set as in use.
            boolean hasUsingOrder = false;
            for (Order order: matchedOrders) {
                if (order.isUsing()) {
                    hasUsingOrder = true;
                    break;
                }
            }
            // An order already in use needs neither a buy nor an activation prompt; the use notice
            // (1001) is left as it is.
            if (hasUsingOrder) {
                cancelNnwBuyNotification();
                cancelOrderOverNotification();
            } else {
                cancelNnwBuyNotification();
                cancelActivateNotification();
                notifyUserToActivateOrder(matchedOrders);
            }
        }
    }

    /**
     * Global-settings keys holding comma-joined MCC lists: one for the normal buy prompt and one
     * for the NNW variant, picked by the isNNW flag in the methods below.
     */
    static final String KEY_LAST_NOTIFIED_AREA_MCC = "last_notifed_area_mcc";
    static final String KEY_NNW_LAST_NOTIFIED_AREA_MCC = "last_nnw_notifed_area_mcc";

    // 常驻购买提醒的标识，用一组MCC码代表消息已发送；任一MCC命中，则算
    private void saveNotifiedMccs(boolean isNNW) {
        // Stores the database MCC string unchanged; isAlreadyNotifiedForArea later splits it on
        // commas, so it must stay comma separated to be matched.
        String latestStayMccList = CurrentNetworksList.getInstance().getLatestStayMccFromDb();
        ContentResolver cr = context.getContentResolver();
        SettingsHelper.GlobalSettings.putString(cr, isNNW ? KEY_NNW_LAST_NOTIFIED_AREA_MCC : KEY_LAST_NOTIFIED_AREA_MCC,
                latestStayMccList);
    }

    /**
     * Example: stored "111,222" and current stay list [222, 333] give true because 222 appears in
     * both; an empty current list or an empty stored value gives false.
     */
    public boolean isAlreadyNotifiedForArea(boolean isNNW) {
        List<String> currMccList = CurrentNetworksList.getInstance().getLatestStayMccList();
        if (currMccList == null || currMccList.isEmpty()) {
            return false;
        }

        //read saved Last Notified Area's
        ContentResolver cr = context.getContentResolver();
        String lastNotifiedMccs =
                SettingsHelper.GlobalSettings.getString(cr, isNNW ? KEY_NNW_LAST_NOTIFIED_AREA_MCC : KEY_LAST_NOTIFIED_AREA_MCC);

        LogUtils.debug(TAG, "alreadyNotifiedForCurrentArea() "
                + "isNNW: " + isNNW + " ,currMccList: " + currMccList + ", lastNotifiedMccs: " + lastNotifiedMccs);
        // With server debug on, the stored list is ignored, so every check returns false and the
        // buy prompt can repeat.
        if (DebugHelper.serverDebugEnabled) {
            lastNotifiedMccs = null;
        }
        if (TextUtils.isEmpty(lastNotifiedMccs)) {
            return false;
        }

        // Each comma-separated entry is compared as an exact string against the current list; the
        // first match returns true.
        List<String> lastNotified = Arrays.asList(lastNotifiedMccs.split(","));
        if (lastNotified == null || lastNotified.isEmpty()) {
            return false;
        }

        for (String mcc : lastNotified) {
            if (currMccList.contains(mcc)) {
                return true;
            }
        }
        return false;
    }

    static final String KEY_LAST_NOTIFIED_TO_ENABLE_ORDERID = "last_notifed_to_enable_orderid";
    /**
     * Joins the order ids with commas and writes them to global settings; a null or empty set
     * writes "", which clears the record, as markNnwNotified relies on.
     */
    private void saveNotifiedOrderIds(Set<Order> notifiedOrders) {
        String everNotified = "";
        if (notifiedOrders == null || notifiedOrders.isEmpty()) {
            everNotified = "";
        } else {
            // The builder is created on the first order so no leading comma is written; the
            // empty-set branch above means it is non-null by the time toString is called.
            StringBuilder mzOrderIds = null;
            for (Order order : notifiedOrders) {
                if (mzOrderIds == null) {
                    mzOrderIds = new StringBuilder();
                    mzOrderIds.append(order.orderId);
                } else {
                    mzOrderIds.append(",").append(order.orderId);
                }
            }
            everNotified = mzOrderIds == null ? "" : mzOrderIds.toString();
        }
        LogUtils.debug(TAG, "persistentSaveNotifiedToEnableOrder() mzOrderIds: " + everNotified);
        ContentResolver cr = context.getContentResolver();
        SettingsHelper.GlobalSettings.putString(cr, KEY_LAST_NOTIFIED_TO_ENABLE_ORDERID, everNotified);
    }

    // 订单购买提醒的标识，用一组订单ID代表消息已发送；ID命中即算；
    private boolean isAlreadyNotifiedForOrder(String orderId) {
        // A null id is reported as already notified, so the activation loop skips that order
        // rather than posting for it.
        if (orderId == null) {
            return true;
        }

        ContentResolver cr = context.getContentResolver();
        String lastNotifiedOrderIds = SettingsHelper.GlobalSettings.getString(cr, KEY_LAST_NOTIFIED_TO_ENABLE_ORDERID);
        // With server debug on, the stored list is dropped, so every order counts as not yet
        // notified.
        if (DebugHelper.serverDebugEnabled) {
            lastNotifiedOrderIds = null;
        }
        if (!TextUtils.equals(this.lastNotifiedOrderIds, lastNotifiedOrderIds)) {
            LogUtils.debug(TAG, "alreadyNotifiedToEnabledForOrder() orderId: " + orderId + ", lastOrderIds: " + lastNotifiedOrderIds);
            this.lastNotifiedOrderIds = lastNotifiedOrderIds;
        }
        // True only when a stored string exists and contains orderId; the check is a plain
        // substring search on the comma-joined string rather than a split and compare.
        return !(lastNotifiedOrderIds == null || !lastNotifiedOrderIds.contains(orderId));
    }

    /**
     * True when the public switch is on or when CurrentNetworksList reports isChinaMccStaying as
     * false.
     */
    public boolean isNotificationSuppressed() {
        return notificationsDisabled || !CurrentNetworksList.getInstance().isChinaMccStaying();
    }

    /**
     * Does nothing for an order already marked in OrderStatusStore. For a running order the notice
     * is built only while isNotificationSuppressed is true; otherwise the order is marked as
     * notified without posting, so later calls skip it too. Orders that are not running always get
     * the activation-expiry notice.
     */
    public void notifyOrderNearlyOver(Order order) {
        LogUtils.debug(TAG, "notifyOrderNearlyOver() order");
        if (order == null) {
            return;
        }

        boolean isRead = OrderStatusStore.OverStore.isOverNotified(order.orderId);
        if (isRead) {
            LogUtils.debug(TAG, "notify order has been read");
            return;
        }
        // The delete broadcast carries the order id; request code 0 with FLAG_UPDATE_CURRENT means
        // one shared PendingIntent whose mzOrderId extra is replaced by the latest order each
        // time.
        Intent intent = new Intent("com.alnovia.roamingpay.intent.action.DELETE_ORDER_OVER_NOTIFICATION");
        intent.putExtra("mzOrderId", order.orderId);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification overNotification = null;
        // Running orders get the using-expiry text plus a buy-again action; others get the
        // activation-expiry text with no action.
        if (order.isRunning()) {
            if (isNotificationSuppressed()) {
                LogUtils.debug(TAG, "notifyOrderNearlyOver() nearly spent: " + order);
                // Extras are not part of PendingIntent identity, so with request code 1 and
                // FLAG_UPDATE_CURRENT every notice targeting OrderDetailsActivity shares one
                // PendingIntent whose order_id is the one set last.
                overNotification = new Notification.Builder(context)
                        .setContentTitle(context.getString(R.string.notification_title_using_expire))
                        .setContentText(context.getString(R.string.notification_content_using_expire, buildOrderTitle(order)))
                        .setContentIntent(PendingIntent.getActivity(context, 1,
                                new Intent(context, OrderDetailsActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .putExtra("from", "from_over_notification")
                                        .putExtra("order_id", order.orderId),
                                PendingIntent.FLAG_UPDATE_CURRENT))
                        .setSmallIcon(R.drawable.ic_stat_notify_guojiliuliang)
                        .setLargeIcon(getLargeIcon(context))
                        .setTicker(context.getString(R.string.notification_title_using_expire))
                        .setShowWhen(false)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .setDeleteIntent(deleteIntent)
                        .addAction(0, context.getString(R.string.notification_buy_order_again), PendingIntent.getActivity(context, 1,
                                WeexUiRender.createPageIntentWithParams(context, 2,order.getAreaName(),order.getAreaId() + "")
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .putExtra("_area_id", order.getAreaId())
                                        .putExtra("roaming_type", 0)
                                        .putExtra("_area_name", order.getAreaName())
                                        .putExtra("todo", "to_buy")
                                        .putExtra("from", "notification"),
                                PendingIntent.FLAG_UPDATE_CURRENT))
                        .build();
            } else {
                // Marking without posting means this order never gets a using-expiry notice later,
                // even if suppression turns on afterwards.
                OrderStatusStore.OverStore.markOverNotified(order.orderId);
            }
        } else {
            LogUtils.debug(TAG, "notifyOrderNearlyOver() nearly expired: " + order);
            overNotification = new Notification.Builder(context)
                    .setContentTitle(context.getString(R.string.notification_title_activate_expire))
                    .setContentText(context.getString(R.string.notification_content_activate_expire, buildOrderTitle(order)))
                    .setContentIntent(PendingIntent.getActivity(context, 1,
                            new Intent(context, OrderDetailsActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra("from", "from_over_notification")
                                    .putExtra("order_id", order.orderId),
                            PendingIntent.FLAG_UPDATE_CURRENT))
                    .setDeleteIntent(deleteIntent)
                    .setSmallIcon(R.drawable.ic_stat_notify_guojiliuliang)
                    .setLargeIcon(getLargeIcon(context))
                    .setTicker(context.getString(R.string.notification_title_activate_expire))
                    .setShowWhen(false)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .build();
        }
        // Both branches post under id 1004, so a newer expiry notice replaces an older one for a
        // different order.
        if (overNotification != null) {
            LogUtils.debug(TAG, "notifyOrderNearlyOver fire");
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Assigning flags replaces everything the builder set, leaving only FLAG_AUTO_CANCEL.
            overNotification.flags = Notification.FLAG_AUTO_CANCEL;
            nm.notify(NOTIFICATION_ID_ACTIVATE_EXPIRE_OVERSEAS, overNotification);

            // Called after each successful post, as the data and time notices also do, so
            // HistoryOrderManager can track when a notice last went out.
            HistoryOrderManager.resetLastNotifyTime();
        }
    }

    /**
     * Records the notify time and marks the time-over notice for this sub type as seen in
     * RemainingDataManager; no notice is posted or cancelled here.
     */
    public void markDataSuiteOver(int sub_type) {
        HistoryOrderManager.resetLastNotifyTime();
        RemainingDataManager.getInstance().markTimeOverNotified(sub_type);
    }

    public void clearHDataNotification(int sub_type, int todo) {
        RemainingDataManager.getInstance().markDataOverNotified(sub_type);//标记首页流通量提醒已查阅
        HomeDataUtils.sendHomeTimeMessage(context, todo);//首页流量信息更新消息
    }

    /**
     * Posts nothing: it marks the sub type's time-over notice as seen through markDataSuiteOver
     * and then sends the home update message.
     */
    public void notifyHDataSizeNearlyOverAndClear(int sub_type, int todo) {
        markDataSuiteOver(sub_type);
        HomeDataUtils.sendHomeTimeMessage(context, todo);
    }

    /**
     * The data argument is used only for logging; the decision for each sub type in
     * HomeDataInfo.TYPES comes from RemainingDataManager.needsDataOverNotify.
     */
    public void notifyHDataSizeNearlyOverIfNeed(RemainingData data) {
        LogUtils.verboseFor(this, "notifyHDataSizeNearlyOverIfNeed() " + data);
        for (int sub_type : HomeDataInfo.TYPES) {
            if (RemainingDataManager.getInstance().needsDataOverNotify(sub_type)) {
                notifyDataOverNotification(sub_type);
            } else {
                cancelDataOverNotification(sub_type);
            }
        }
    }

    /**
     * Time notices are decided by needsTimeOverNotify per sub type and otherwise cancelled, so one
     * pass keeps every sub type's time notice in sync.
     */
    public void notifyHTimeNearlyOverIfNeed() {
        LogUtils.verboseFor(this, "notifyHTimeNearlyOverIfNeed()");
        for (int sub_type : HomeDataInfo.TYPES) {
            if (RemainingDataManager.getInstance().needsTimeOverNotify(sub_type)) {
                notifyTimeOverNotification(sub_type);
            } else {
                cancelTimeOverNotification(sub_type);
            }
        }
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The value read from getUsed drives everything: above 50 only resets the slot flag and
     * returns; 50 or less posts. Example: 60 posts nothing, 30 posts the nearly-over title with
     * 30, 0 posts the over title.
     */
    public void notifyDataOverNotification(int suite_sub_type) {
        long remainingSize = HomeDataInfo.getInstance(suite_sub_type).getUsed();
        if (remainingSize > 50) {
            if (isDataSlot1(suite_sub_type)) {
                dataNotifiedSlot1 = false;
            } else {
                dataNotifiedSlot2 = false;
            }
            return;
        }

        LogUtils.debug(TAG, "notifyHDataSizeNearlyOver()...");
        // The sub type is the request code, so each sub type gets its own broadcast PendingIntents
        // and their extras do not overwrite each other; delete and click differ by action as well.
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, suite_sub_type,
                new Intent("com.alnovia.roamingpay.action.H_DATA_OVER_NOTIFICATION_DELETED")
                        .putExtra("suite_sub_type", suite_sub_type),
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, suite_sub_type,
                new Intent("com.alnovia.roamingpay.action.H_DATA_OVER_NOTIFICATION_CLICKED")
                        .putExtra("suite_sub_type", suite_sub_type)
                        .putExtra("productId",HomeDataInfo.getInstance(suite_sub_type).getServiceType()),
                PendingIntent.FLAG_UPDATE_CURRENT);
        String title = remainingSize > 0
                ? context.getString(R.string.home_notification_size_over_nearly_title, remainingSize)
                : context.getString(R.string.home_notification_size_over_title);
        String pTitle = getSuiteTitlePrefix(suite_sub_type) + title;
        String content = context.getString(R.string.home_notification_data_over_msg);

        // Ticker only on the first notification or when the remaining size reaches or leaves zero
        boolean hasTicker = isDataSlot1(suite_sub_type) ? (
                !dataNotifiedSlot1 || ((lastDataSizeSlot1 != remainingSize && (lastDataSizeSlot1 == 0 || remainingSize == 0)))
        ) : (!dataNotifiedSlot2 || ((lastDataSizeSlot2 != remainingSize && (lastDataSizeSlot2 == 0 || remainingSize == 0))));
        // The ticker flag computed above: with slot state unposted, the first post has a ticker;
        // after 30, a post of 20 has none; 20 then 0 has one; 0 then 10 has one again.
        Notification.Builder notification=new Notification.Builder(context)
                .setContentTitle(pTitle)
                .setContentText(content)
                .setDeleteIntent(deleteIntent)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_stat_notify_guojiliuliang)
                .setLargeIcon(getLargeIcon(context))
                .setTicker(hasTicker ? pTitle : null)
                .setShowWhen(false)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true);
        // Channel ids exist only from Android O; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notification.setChannelId("Roam");
        Notification notify = notification.build();
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        // Sub type 1 posts under 2003 and any other under 2001, the same ids
        // cancelDataOverNotification removes.
        getNotificationManager().notify(suite_sub_type == 1 ? NOTIFICATION_ID_SIZE_OVEREFLOW_DOMESTIC_S2 : NOTIFICATION_ID_SIZE_OVEREFLOW_DOMESTIC_S1, notify);

        // Slot state is saved only after a post, so the next call compares against the value the
        // user actually saw.
        HistoryOrderManager.resetLastNotifyTime();
        if (isDataSlot1(suite_sub_type)) {
            dataNotifiedSlot1 = true;
            lastDataSizeSlot1 = remainingSize;
        } else {
            dataNotifiedSlot2 = true;
            lastDataSizeSlot2 = remainingSize;
        }
    }

    /**
     * The notice is posted unconditionally; callers decide whether it is due, as
     * notifyHTimeNearlyOverIfNeed does through needsTimeOverNotify.
     */
    private void notifyTimeOverNotification(int suite_sub_type) {
        LogUtils.debug(TAG, "notifyHTimeNearlyOver()...");
        Calendar c = Calendar.getInstance();
        int today = c.get(Calendar.DAY_OF_MONTH);
        c.setTimeInMillis(HomeDataInfo.getInstance(suite_sub_type).getOverTime());

        // Only the day-of-month fields are compared, not month or year.
        boolean isToday = today == c.get(Calendar.DAY_OF_MONTH);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, suite_sub_type,
                new Intent("com.alnovia.roamingpay.action.H_TIME_OVER_NOTIFICATION_DELETED")
                .putExtra("suite_sub_type", suite_sub_type),
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, suite_sub_type,
                new Intent("com.alnovia.roamingpay.action.H_TIME_OVER_NOTIFICATION_CLICKED")
                .putExtra("suite_sub_type", suite_sub_type)
                        .putExtra("productId",HomeDataInfo.getInstance(suite_sub_type).getServiceType()),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // "Today" uses a fixed title; otherwise the title is formatted with
        // HomeDataInfo.getDaysLeft for this sub type.
        String title = isToday
                ? context.getString(R.string.home_notification_time_over_today_title)
                : context.getString(R.string.home_notification_time_over_title, HomeDataInfo.getInstance(suite_sub_type).getDaysLeft());
        String pTitle = getSuiteTitlePrefix(suite_sub_type) + title;
        String content = context.getString(R.string.home_notification_data_over_msg);
        Notification.Builder notification = new Notification.Builder(context)
                .setContentTitle(pTitle)
                .setContentText(content)
                .setDeleteIntent(deleteIntent)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_stat_notify_guojiliuliang)
                .setLargeIcon(getLargeIcon(context))
                .setTicker(pTitle)
                .setShowWhen(false)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notification.setChannelId("Roam");
        Notification nTimeOver = notification.build();
        nTimeOver.flags = Notification.FLAG_AUTO_CANCEL;
        // Sub type 1 posts under 2004 and any other under 2002, matching
        // cancelTimeOverNotification; unlike the data notice, the ticker is always set.
        getNotificationManager().notify(suite_sub_type == 1 ? NOTIFICATION_ID_TIME_OVEREFLOW_DOMESTIC_S2 : NOTIFICATION_ID_TIME_OVEREFLOW_DOMESTIC_S1, nTimeOver);

        HistoryOrderManager.resetLastNotifyTime();
    }

    /**
     * For sub types 8 and 1 the prefix is the title of the first overseas order that has that sub
     * type; with no such order, and for every other sub type, the generic home data label is used.
     */
    private String getSuiteTitlePrefix(int suite_sub_type) {
        if ((suite_sub_type == 8 || suite_sub_type == 1)) {
            List<Order> orders = HistoryOrderManager.getOverseas().getOrders();
            for (Order order : orders) {
                if (order.hasSubType(suite_sub_type)) {
                    return UiUtils.buildOrderTitle(order, false);
                }
            }
        }
        return context.getString(R.string.home_data_label);
    }


    /**
     * Returns the current nnwNotified value; only a true result also resets notifyToBuyAreaId.
     */
    public boolean consumeNnwFlag() {
        if (nnwNotified) {
            // Reading the flag while it is set clears the cached area id, so the next
            // notifyUserToBuy call for the same area goes through the stored-MCC check again. The
            // flag itself stays set.
            notifyToBuyAreaId = 0;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Steps: skip and cancel while NNW is activating or in use; skip a repeat area; skip and
     * cancel if the persisted MCC record already covers the current networks; otherwise post the
     * buy prompt under 1002 and set nnwNotified.
     */
    private void notifyUserToBuy(RoamingArea area) {
        if (NnwData.getInstance().isActivatingOrUsing()) {
            LogUtils.verboseFor(this, "notifyUserToBuy() skip, NNW activated.");
            cancelNnwBuyNotification();
            return;
        }

        LogUtils.verboseFor(this, "notifyUserToBuy() ...");
        long areaId = 0;
        if (area != null) {
            areaId = area.id;
            // This in-memory guard stops repeat posts for the same area within the process without
            // reading settings each time.
            if (notifyToBuyAreaId == areaId) {
                LogUtils.verboseFor(this, "notifyUserToBuy() RoamingArea: " + area + ", mNotifyToBuyAreaId=" + notifyToBuyAreaId);
                return;
            }
        }

        if (area != null) {
            areaId = area.id;
            // isNNW selects both the text variant and which persisted MCC key is checked here and
            // later written on dismissal.
            boolean isNNW = NnwData.getInstance().isOkToActivate();
            // Already notified here: the area is remembered so the next call returns early, and
            // any visible buy prompt is removed.
            if (isAlreadyNotifiedForArea(isNNW)) {
                LogUtils.debug(TAG, "notifyUserToBuy() isNnw: " + isNNW + " , area: " + area + " alreadyNotifiedForCurrentArea");
                notifyToBuyAreaId = areaId;
                cancelNnwBuyNotification();

                // nnwNotified ends true when the opposite kind has not been recorded for these
                // MCCs. Example: isNNW true, the NNW key matches and the normal key does not, so
                // nnwNotified becomes true.
                boolean nnw = isAlreadyNotifiedForArea(!isNNW);
                nnwNotified = !nnw;
                return;
            }

            LogUtils.debug(TAG, "notifyUserToBuy() RoamingArea: " + area + ", mNotifyToBuyAreaId=" + notifyToBuyAreaId + ", isNnw: " + isNNW);
            // Set before posting so a call arriving while the notice is built sees this area as
            // handled.
            notifyToBuyAreaId = areaId;
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The MCC list is not saved at posting time; it is written only when
            // onRpBuyNotificationDeleted runs, and the delete broadcast carries is_nnw so the
            // matching key can be chosen then.
            Notification buyNotification = new Notification.Builder(context)
                    .setContentTitle(context.getString(isNNW ? R.string.nnw_purchase_notification_msg_primary : R.string.notification_title_buy))
                    .setContentText(context.getString(isNNW ? R.string.nnw_purchase_notification_msg_secondary : R.string.notification_content_buy))
                    .setContentIntent(PendingIntent.getActivity(context, 1,
                            WeexUiRender.createPageIntentWithParams(context, 2,area.name,areaId + "")
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra("is_nnw", isNNW)
                                    .putExtra("todo", "to_buy")
                                    .putExtra("from", "notification"), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setDeleteIntent(PendingIntent.getBroadcast(context, 0,
                            new Intent("com.alnovia.roamingpay.intent.action.RP_BUY_NOTIFICATION_CLEARED").putExtra("is_nnw", isNNW), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setSmallIcon(R.drawable.ic_stat_notify_guojiliuliang)
                    .setLargeIcon(getLargeIcon(context))
                    .setTicker(context.getString(isNNW ? R.string.nnw_purchase_msg_primary : R.string.notification_title_buy))
                    .setShowWhen(false)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .build();
            buyNotification.flags = Notification.FLAG_AUTO_CANCEL;
            nm.notify(NOTIFICATION_ID_BUY, buyNotification);
            markNnwNotified();
        } else {
            LogUtils.debug(TAG, "notifyUserToBuy() null area, break");
        }
    }

    /**
     * Persists the current stay MCCs under the normal or NNW key, so later buy prompts for the
     * same MCCs are suppressed even after a restart. notifyUserToActivateOrder also calls it with
     * false.
     */
    public void onRpBuyNotificationDeleted(boolean isNnw) {
        LogUtils.debug(TAG, "onRPBuyNotificationDeleted() isNNW: " + isNnw);
        saveNotifiedMccs(isNnw);
    }

    /**
     * Besides setting the flag, this wipes the persisted activation order ids and logs the show
     * event.
     */
    private void markNnwNotified() {
        nnwNotified = true;

        // 国内提醒时，清理掉境外消息缓存；使境外消息在NNW提醒时得以重新触发；
        saveNotifiedOrderIds(null);

        UsageLog.logBuyNotificationShow();
    }

    /**
     * Lazy static cache: decoded on the first call, then the same Bitmap is returned for every
     * notice.
     */
    private static Bitmap getLargeIcon(Context context) {
        if (largeIcon == null) {
            Resources resources = context.getResources();
            largeIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_app);
        }
        return largeIcon;
    }

    /**
     * Steps: record the current MCCs when a matched order covers them; return if the main history
     * has an order with status 101, 102 or 104; build a notice for the first available order not
     * yet notified; post under 1003 and save every order id in the set.
     */
    private void notifyUserToActivateOrder(Set<Order> availableOrders) {
        if (availableOrders == null) {
            return;
        }

        if (notifyToActivateOrderIds != null) {
            LogUtils.debug(TAG, "notifyUserToActivateOrder() " + availableOrders.size() + " availableOrders, mNotifyToActivateOrderIdList: " + notifyToActivateOrderIds);
        }

        // Only when no normal buy record exists yet: if any order's area list shares an MCC with
        // the current stay list, the MCCs are saved as if the buy prompt had been dismissed, so no
        // buy prompt follows in this area.
        if (!isAlreadyNotifiedForArea(false)) {
            List<String> currMccList = CurrentNetworksList.getInstance().getLatestStayMccList();
            if (currMccList != null) {
                boolean found = false;
                for (Order order : availableOrders) {
                    List<String> mccList = order.getAreaList();
                    if (mccList == null) {
                        continue;
                    }
                    // Empty MCC entries are skipped; the labelled-free nested breaks stop all
                    // three loops at the first match.
                    for (String mcc : mccList) {
                        if (TextUtils.isEmpty(mcc)) {
                            continue;
                        }
                        for (String currMcc : currMccList) {
                            if (mcc.equals(currMcc)) {
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
                if (found) {
                    onRpBuyNotificationDeleted(false);
                    LogUtils.debug(TAG, "notifyUserToActivateOrder(), there are orders in current areas.");
                }
            }
        }

        // The break inside the switch leaves only the switch, so every order is scanned; the
        // result is the same as stopping at the first match.
        List<Order> usingOrders = HistoryOrderManager.getMain().getOrders();
        boolean hasUsingOrder = false;
        for (Order order : usingOrders) {
            switch (order.getStatus()) {
                case 101:
                case 102:
                case 104:
                    hasUsingOrder = true;
                    break;
            }
        }

        if (hasUsingOrder) {//exit without notifying when MainOrder is using
            return;
        }

        Notification notification = null;
        Order order = null;
        // Orders that are unavailable, already in the in-memory set or already in the persisted
        // list are skipped; once one order is chosen, the remaining iterations do nothing.
        for (Order availableOrder : availableOrders) {
            if (!availableOrder.isAvailable()) {
                continue;
            }

            if (notifyToActivateOrderIds != null && notifyToActivateOrderIds.contains(availableOrder.orderId)) {
                continue;
            }

            if (isAlreadyNotifiedForOrder(availableOrder.orderId)) {
                continue;
            }

            if (order != null) {
                continue;
            }

            order = availableOrder;
            String title;
            // With several orders the title is the area name plus a generic order label; with a
            // single order it includes the day count from buildOrderTitle.
            if (availableOrders.size() > 1) {
                title = availableOrder.getAreaName() + "-" + context.getString(R.string.order_item_name);
            } else {
                title = buildOrderTitle(availableOrder);
            }
            Notification.Builder activateNotification = new Notification.Builder(context)
                    .setContentTitle(context.getString(R.string.notification_title_activate))
                    .setContentText(context.getString(R.string.notification_content_activate, title))
                    .setContentIntent(PendingIntent.getActivity(context, 1,
                            new Intent(context, RootActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra("todo", "to_activate")
                                    .putExtra("from", "notification"), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setSmallIcon(R.drawable.ic_stat_notify_guojiliuliang)
                    .setLargeIcon(getLargeIcon(context))
                    .setTicker(context.getString(R.string.notification_title_activate))
                    .setShowWhen(false)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activateNotification.setChannelId("Roam");
            }
            // The activate action button is added only when the set holds exactly one order; its
            // broadcast carries that order's id.
            if (availableOrders.size() == 1) {
                Intent act = new Intent("android.intent.action.STATUS_BAR_COVER_CLICK_ACTION");
                act.putExtra("mzOrderId", availableOrder.orderId);
                PendingIntent actIntent = PendingIntent.getBroadcast(context, 1, act, PendingIntent.FLAG_UPDATE_CURRENT);
                activateNotification.addAction(0, context.getString(R.string.notification_activate_order), actIntent);
            }
            notification = activateNotification.build();
        }

        // Posted under 1003, the id cancelOrderOverNotification removes, so updateNotification can
        // clear this prompt once an order is in use.
        if (notification != null) {
            LogUtils.debug(TAG, "notifyUserToActivateOrder() NOTIFY!");
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(NOTIFICATION_ID_USING_EXPIRE_OVERSEAS, notification);
            // The whole set is saved, not just the order shown, so every order in it is skipped by
            // later calls.
            saveActivateOrderIds(availableOrders);
        }
    }

    /**
     * Replaces rather than extends the in-memory set, then writes the same ids to global settings.
     */
    private void saveActivateOrderIds(Set<Order> orders) {
        if (notifyToActivateOrderIds != null) {
            notifyToActivateOrderIds.clear();
        } else {
            notifyToActivateOrderIds = new HashSet<>();
        }
        if (orders != null) {
            for (Order order : orders) {
                if (!notifyToActivateOrderIds.contains(order.orderId)) {
                    notifyToActivateOrderIds.add(order.orderId);
                }
            }
        }

        saveNotifiedOrderIds(orders);

        UsageLog.logUseNotificationShow();
    }

    /**
     * Example: area name "X" and amount 7 give "X-" followed by the order label formatted with
     * "7".
     */
    private String buildOrderTitle(Order order) {
        return order.getAreaName() + "-" + context.getString(R.string.order_item_name_with_days, String.valueOf(order.amount));
    }

    /**
     * Picks the first matched order with status 104 and returns null when there is none. The slot
     * shown is activatedSlotId + 1, so slot 0 appears as 1. The two branches differ only in
     * setting channel "Roam" on Android O and later.
     */
    public Notification buildEnableOrderSuccessNotification(NotificationInfo ni) {
        if (ni == null) {
            return null;
        }

        Notification notification = null;
        Set<Order> orders = ni.matchedOrders;
        if (orders != null) {
            Order notifiedOrder = null;
            for (Order order : orders) {
                if (order.getStatus() == 104) {
                    notifiedOrder = order;
                    break;
                }
            }
            if (notifiedOrder != null) {
                String label = UiUtils.getLabel(notifiedOrder.getSubType());
                String title = context.getString(R.string.enable_order_success_notification_title, label);
                int index = notifiedOrder.activatedSlotId + 1;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notification = new Notification.Builder(context)
                            .setContentTitle(title)
                            .setContentIntent(PendingIntent.getActivity(context, 1,
                                    new Intent(context, RootActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                                    PendingIntent.FLAG_UPDATE_CURRENT))
                            .setSmallIcon(R.drawable.ic_stat_notify_guojiliuliang)
                            .setLargeIcon(getLargeIcon(context))
                            .setStyle(new Notification.BigTextStyle().bigText(context.getString(
                                    R.string.enable_order_success_notification_msg,
                                    index, index, UiUtils.getLabel(notifiedOrder.getSubType()))))
                            .setTicker(title)
                            .setShowWhen(true)
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setChannelId("Roam")
                            .build();
                } else {
                    notification = new Notification.Builder(context)
                            .setContentTitle(title)
                            .setContentIntent(PendingIntent.getActivity(context, 1,
                                    new Intent(context, RootActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                                    PendingIntent.FLAG_UPDATE_CURRENT))
                            .setSmallIcon(R.drawable.ic_stat_notify_guojiliuliang)
                            .setLargeIcon(getLargeIcon(context))
                            .setStyle(new Notification.BigTextStyle().bigText(context.getString(
                                    R.string.enable_order_success_notification_msg,
                                    index, index, UiUtils.getLabel(notifiedOrder.getSubType()))))
                            .setTicker(title)
                            .setShowWhen(true)
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_MAX)
                            .build();
                }
            }
        }
        return notification;
    }

    /**
     * Input for updateNotification: matchedOrders decides between the activation and buy paths,
     * and area is used only when no orders matched.
     */
    public static class NotificationInfo {
        public RoamingArea area;
        public Set<Order> matchedOrders;

        @Override
        public String toString() {
            // Logs the order count rather than the orders, and the area name or "null".
            return "NotificationInfo ["
                    + (matchedOrders == null ? 0 : matchedOrders.size()) + " matchedOrders, "
                    + "area = " + (area == null ? "null" : area.name) + "]";
        }
    }

    /**
     * Posts the success notice built from a one-order NotificationInfo, but only for a non-null
     * order in use, not a trial, and only while the "to_notify_using" preference is on.
     */
    public void notifyOrderNearlyOverIfNeed(Order order) {
        if (order == null || !order.isUsing() || !isNotifyUsingEnabled()) {
            return;
        }

        if (order.isTrial()) {
            return;
        }

        NotificationInfo ni = new NotificationInfo();
        ni.matchedOrders = new HashSet<>();
        ni.matchedOrders.add(order);
        Notification np = buildEnableOrderSuccessNotification(ni);
        if (np != null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Trial orders have already returned above, so this always selects
            // NOTIFICATION_ID_USE.
            int id = order.isTrial() ? NOTIFICATION_ID_SIZE_OVEREFLOW_DOMESTIC_S2 : NOTIFICATION_ID_USE;
            nm.notify(id, np);
        }
    }

    /**
     * Stored in the app's shared preferences with apply, so the write happens asynchronously; the
     * default read back is false.
     */
    public void setNotifyUsingEnabled(boolean enabled) {
        RoamingPayUtils.getRpSharedPreferences().edit()
                .putBoolean("to_notify_using", enabled).apply();
    }

    private boolean isNotifyUsingEnabled() {
        return RoamingPayUtils.getRpSharedPreferences().getBoolean("to_notify_using", false);
    }

    @Override
    public boolean isVerbose() {
        return LogUtils.verboseEnabled;
    }

    /**
     * In-memory only and true on each process start; it gates the waiting notice in
     * updateNnwNotification.
     */
    private boolean nnwNotifyEnabled = true;
    public void setNnwNotifyEnabled(boolean enabled) {
        nnwNotifyEnabled = enabled;
    }

    /**
     * Unlike the setter, this also removes a waiting notice already shown.
     */
    public void disableNnwNotify() {
        nnwNotifyEnabled = false;
        cancelNotification(NOTIFICATION_ID_NNW_WAITING);
    }

    /**
     * The buy prompt is always removed first. waiting false removes the waiting notice; waiting
     * true posts it only while nnwNotifyEnabled is set, leaving any earlier waiting notice in
     * place otherwise.
     */
    public void updateNnwNotification(boolean waiting) {
        cancelNnwBuyNotification();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!waiting) {
            nm.cancel(NOTIFICATION_ID_NNW_WAITING);
            return;
        }

        if (!nnwNotifyEnabled) {
            return;
        }

        LogUtils.debug(TAG, "notifyNNWActivated()");
        Notification n = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.nnw_purchase_msg_primary))
                .setContentText(context.getString(R.string.nnw_purchase_msg_secondary))
                .setContentIntent(PendingIntent.getActivity(context, 1,
                        new Intent("com.meizu.intent.action.TO_BUY_ROAMING_DATA_SUITES")
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(R.drawable.ic_stat_notify_guojiliuliang)
                .setLargeIcon(getLargeIcon(context))
                .setTicker(context.getString(R.string.nnw_purchase_msg_primary))
                .setShowWhen(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .build();
        n.flags = Notification.FLAG_AUTO_CANCEL;
        nm.notify(NOTIFICATION_ID_NNW_WAITING, n);
    }

    /**
     * A positive id with empty content cancels that id; any other call posts. Example: id 5 with
     * content "" cancels 5, while id 0 with content "" posts an empty-text notice under 0.
     */
    public void updateCustomNotification(int id, String title, String content,
                                         String contentUrl, String buttonLabel, String buttonUrl) {
        if (id > 0 && TextUtils.isEmpty(content)) {
            cancelNotification(id);
        } else {

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            LogUtils.debug(TAG, "updateNotification()");
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.drawable.ic_stat_notify_guojiliuliang)
                    .setLargeIcon(getLargeIcon(context))
                    .setTicker(title)
                    .setShowWhen(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true);
            // contentUrl is used as an Intent action, not parsed as a URI; empty falls back to the
            // buy action.
            String action = TextUtils.isEmpty(contentUrl) ? "com.meizu.intent.action.TO_BUY_GLOBAL_DATA" : contentUrl;
            builder.setContentIntent(PendingIntent.getActivity(context, 1,
                            new Intent(action).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT));
            // The action button appears only when both its label and target are non-empty.
            if (!TextUtils.isEmpty(buttonLabel) && !TextUtils.isEmpty(buttonUrl)) {
                builder.addAction(0, buttonLabel, PendingIntent.getActivity(context, 1,
                                    new Intent(buttonUrl).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT));
            }
            Notification n = builder.build();
            n.flags = Notification.FLAG_AUTO_CANCEL;
            nm.notify(id, n);
        }
    }

    /**
     * Posted under 1006, which cancelAllNotifications removes; the title includes the app name
     * from UiUtils.
     */
    public void notifyCompAvailable() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        LogUtils.debug(TAG, "notifyCompAvailable()");
        String title = "可使用" + UiUtils.getAppName() + ", 不插卡也能上网";

        Notification n = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentIntent(PendingIntent.getActivity(context, 1,
                        new Intent("com.meizu.intent.action.TO_BUY_GLOBAL_DATA").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(R.drawable.ic_stat_notify_guojiliuliang)
                .setLargeIcon(getLargeIcon(context))
                .setTicker(title)
                .setShowWhen(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .build();
        n.flags = Notification.FLAG_AUTO_CANCEL;
        nm.notify(NOTIFICATION_ID_DOWNGRADE_COMP_AVAILABLE, n);
    }

    /**
     * Static so it can run with any context without the singleton; it still shares the cached
     * large icon.
     */
    public static void notifyInsufficientTraffic(Context context) {
        LogUtils.debug(TAG, "notifyUsertoBuyBuyBuy()");
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification.Builder(context)
                .setContentTitle("流量不足")
                .setContentIntent(PendingIntent.getActivity(context, 1,
                        new Intent("com.meizu.intent.action.TO_BUY_GLOBAL_DATA").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(R.drawable.ic_stat_notify_guojiliuliang)
                .setLargeIcon(getLargeIcon(context))
                .setTicker("流量不足")
                .setStyle(new Notification.BigTextStyle().bigText("试试更优惠省心的" + UiUtils.getSoftSimHomeLabel() +"，不插卡也能上网"))
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .build();
        n.flags = Notification.FLAG_AUTO_CANCEL;
        nm.notify(NOTIFICATION_ID_RP_INSUFFICIENT, n);
    }

    /**
     * Posts only when soft SIM support is enabled and no soft SIM subscription exists; otherwise
     * it returns without changing anything.
     */
    public void notifyNetworkDropped() {
        if (!SoftSimUtils.isSoftSimEnabled()
                || RoamingPayUtils.isSoftSimSubscribed()) {
            return;
        }
        LogUtils.debug(TAG, "notifyNetworkDropped()");
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification.Builder(context)
                .setContentTitle("数据连接已断开")
                .setContentIntent(PendingIntent.getActivity(context, 1,
                        new Intent("com.meizu.intent.action.TO_BUY_GLOBAL_DATA").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(R.drawable.ic_stat_notify_guojiliuliang)
                .setLargeIcon(getLargeIcon(context))
                .setTicker("数据连接已断开")
                .setStyle(new Notification.BigTextStyle().bigText("若当前信号良好，可尝试重新启用套餐恢复数据连接"))
                .setShowWhen(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .build();
        n.flags = Notification.FLAG_AUTO_CANCEL;
        nm.notify(NOTIFICATION_ID_NET_DROPPED, n);
    }

    /**
     * Posts under the fixed id 4424524, which no cancel method here removes.
     */
    public void notifyTest() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        LogUtils.debug(TAG, "notifyTest()");

        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle("title")
                .setContentText("content")
                .setSmallIcon(R.drawable.ic_stat_notify_guojiliuliang)
                .setLargeIcon(getLargeIcon(context))
                .setTicker("title")
                .setShowWhen(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true);

        JSONObject launcherAppData = new JSONObject();
        // JSONObject.put throws only for a null key or a non-finite number, so with a literal key
        // and string value the catch is not reached.
        try {
            launcherAppData.put("url",
                    "http://cdn.example/resources/mcard/f8/native/personalcenter.creator.js");
        } catch (JSONException e) {
            // Ignore
        }
        // Targets an activity in this app explicitly by component, passing the JSON string as the
        // launcher extra.
        Intent infoDetailIntent = new Intent()
                .setComponent(new ComponentName("com.alnovia.roamingpay", "com.alnovia.roamingpay.ui.weexui.WXUiRenderActivity"))
                .putExtra("extra_launcher_app_data", launcherAppData.toString());
        builder.setContentIntent(PendingIntent.getActivity(context, 1,
                infoDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT));

        Notification n = builder.build();
        n.flags = Notification.FLAG_AUTO_CANCEL;
        nm.notify(4424524, n);
    }

    /**
     * Only sub type 1 counts as slot 1; every other value, including 2 and 8, falls to the other
     * slot's ids and state.
     */
    private boolean isDataSlot1(int dataType) {
        return dataType == 1;
    }

    /**
     * Gives LogUtils the same TAG used by this class's debug lines.
     */
    @Override
    public String getTag() {
        return TAG;
    }

}

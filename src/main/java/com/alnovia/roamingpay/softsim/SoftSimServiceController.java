/*
 * Runs the background side of the soft-SIM roaming service as one shared controller that watches
 * connectivity, SIM state, service state, screen, clock, locale and notification broadcasts and
 * turns them into order, area and notification updates. Broadcasts arrive on a receiver thread,
 * pass through CommandHandler on a service thread where they are delayed and coalesced, and are
 * handled on mMainHandler. onCreate schedules processCreate, which starts both threads, runs setUp
 * and then replays any onBind or onStart commands queued while creation was pending. The current
 * MCC list is shared across threads under its own lock and drives notifyOrderUseStatus, which
 * matches orders or a best area and updates the status notification.
 */
package com.alnovia.roamingpay.softsim;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.telephony.ServiceState;
import android.text.TextUtils;

import com.alnovia.auth.HomeDataInfo;
import com.alnovia.auth.OrdersActivation;
import com.alnovia.auth.RemainingDataManager;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.area.ContentLoader;
import com.alnovia.roamingpay.area.ContinentsList;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.NnwData;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.area.RoamingArea;
import com.alnovia.roamingpay.wrapper.ServiceStateHelper;
import com.alnovia.roamingpay.wrapper.SystemFeatureFlags;
import com.alnovia.roamingpay.error.UseErrorLog;
import com.alnovia.roamingpay.ui.RootActivity;
import com.alnovia.roamingpay.ui.UiUtils;
import com.alnovia.roamingpay.usage.UsageLog;
import com.alnovia.roamingpay.userintent.UriIntentHandler;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.NotificationMgr;
import com.alnovia.roamingpay.util.OrderManager;
import com.alnovia.roamingpay.util.OrderStatusStore;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.roamingpay.util.SettingsHelper;
import com.alnovia.roamingpay.util.ShortcutUtils;
import com.alnovia.roamingpay.util.SoftSimDeactivation;
import com.meizu.update.component.MzUpdateComponentTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * One eager singleton reached through getInstance; the owning service forwards its lifecycle calls
 * (onCreate, onBind, onStart, onTrimMemory, destroy) here.
 */
public class SoftSimServiceController {
    private static final String TAG = "SoftSimAppServiceImpl";

    // Messages handled by mMainHandler
    private static final int MSG_HANDLE_SERVICE_STATE_CHANGE = 9001;
    private static final int MSG_HANDLE_SIM_STATE_CHANGE = 9002;
    private static final int MSG_HANDLE_CONNECTIVITY_CHANGE = 9003;
    private static final int MSG_NOTIFY_ORDER_USE_STATUS = 9005;
    private static final int MSG_SCREEN_ON = 9006;
    private static final int MSG_SCREEN_OFF = 9007;
    private static final int MSG_HANDLE_TIME_SET = 9008;
    /**
     * Slot 1 gets its own what values so removing pending messages for one slot never drops the
     * latest message of the other slot.
     */
    private static final int MSG_HANDLE_SERVICE_STATE_CHANGE_SLOT1 = 9011;
    private static final int MSG_HANDLE_SIM_STATE_CHANGE_SLOT1 = 9012;
    private static final int MSG_ACTIVATE_ORDER_BY_NOTIFICATION = 9021;
    private static final int MSG_NOTIFY_CANCEL_NEARLY_OVER = 9023;
    private static final int MSG_DELETED_RP_BUY_NOTIFY = 9024;
    private static final int MSG_LOCALE_CHANGED = 9025;
    private static final int MSG_PROCESS_CREATE = 9026;
    private static final int MSG_BIND = 9027;
    private static final int MSG_START = 9028;
    private static final int MSG_START_DELAY = 9029;
    /**
     * These four carry the suite sub type in arg1 and, for the click messages, the product id in
     * arg2.
     */
    private static final int MSG_DATA_OVER_NOTIFICATION_DELETED = 9101;
    private static final int MSG_TIME_OVER_NOTIFICATION_DELETED = 9102;
    private static final int MSG_DATA_OVER_NOTIFICATION_CLICKED = 9103;
    private static final int MSG_TIME_OVER_NOTIFICATION_CLICKED = 9104;
    private static final int MSG_NETWORK_DROPPED = 9105;
    private static final int MSG_FETCH_REMAINING_DATA_INFO = 9106;

    // Messages handled by mCommandHandler
    private static final int HANDLER_MSG_SERVICE_STATE_CHANGE = 8001;
    private static final int HANDLER_MSG_CONNECTIVITY_CHANGE = 8002;
    private static final int HANDLER_MSG_GET_CURR_MCC_LIST = 8003;
    private static final int HANDLER_MSG_ENSURE_NEXT_SEARCH_NETWORKS = 8004;
    private static final int HANDLER_MSG_SIM_STATE_CHANGE = 8005;
    private static final int HANDLER_MSG_SCREEN_ON = 8006;
    private static final int HANDLER_MSG_SCREEN_OFF = 8007;
    private static final int HANDLER_MSG_TIME_SET = 8008;

    /**
     * Tags a StartCommand so processNextCommand can tell a queued bind from a queued start.
     */
    private static final int TYPE_BIND = 1;
    private static final int TYPE_SERVICE_START = 2;

    private static final String ACTION_SOFTSIM_APP_SERVICE = "com.alnovia.roamingpay.softsim.SoftSimAppService";
    private static final String ACTION_SERVICE_CREATED = "com.alnovia.roamingpay.action.SERVICE_CREATED";
    private static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
    private static final String ACTION_SERVICE_STATE_CHANGED = "android.intent.action.SERVICE_STATE";
    private static final String NOTIFICATION_CLICK_ACTION = "android.intent.action.STATUS_BAR_COVER_CLICK_ACTION";
    private static final String ACTION_DELETE_ORDER_OVER_NOTICE =
            "com.alnovia.roamingpay.intent.action.DELETE_ORDER_OVER_NOTIFICATION";
    private static final String ACTION_RP_BUY_NOTIFICATION_CLEARED =
            "com.alnovia.roamingpay.intent.action.RP_BUY_NOTIFICATION_CLEARED";
    private static final String ACTION_H_TIME_OVER_NOTIFICATION_DELETED =
            "com.alnovia.roamingpay.action.H_TIME_OVER_NOTIFICATION_DELETED";
    private static final String ACTION_H_DATA_OVER_NOTIFICATION_DELETED =
            "com.alnovia.roamingpay.action.H_DATA_OVER_NOTIFICATION_DELETED";
    private static final String ACTION_H_TIME_OVER_NOTIFICATION_CLICKED =
            "com.alnovia.roamingpay.action.H_TIME_OVER_NOTIFICATION_CLICKED";
    private static final String ACTION_H_DATA_OVER_NOTIFICATION_CLICKED =
            "com.alnovia.roamingpay.action.H_DATA_OVER_NOTIFICATION_CLICKED";

    /**
     * Extra names read from incoming broadcasts; a missing slot falls back to the "phone" extra,
     * and a missing suite sub type defaults to 2 where it is read.
     */
    private static final String EXTRA_SIM_STATE = "ss";
    private static final String EXTRA_SLOT_ID = "slot";
    private static final String EXTRA_ORDER_ID = "mzOrderId";
    private static final String EXTRA_IS_NNW = "is_nnw";
    private static final String EXTRA_SUITE_SUB_TYPE = "suite_sub_type";
    private static final String EXTRA_PRODUCT_ID = "productId";

    /**
     * Extras of the service start intent; KEY_START_ACTION selects the branch in
     * handleTelephonyStart and the delay in getStartDelay.
     */
    private static final String KEY_START_ACTION = "start_action";
    private static final String KEY_COMPONENT_TYPE = "enabled_comp";
    private static final String KEY_IS_HOME_IMSI = "is_home";
    private static final String KEY_NNW_UPDATE_TYPE = "nnw_update_type";
    private static final String KEY_ICCID = "iccid";

    /**
     * Values of KEY_START_ACTION; an unknown value is ignored by handleTelephonyStart and keeps
     * the default delay in getStartDelay.
     */
    private static final String ACTION_ORDER_OVER = "order_over";
    private static final String ACTION_MCC_CHANGE = "mcc_change";
    private static final String ACTION_COMPONENT_ENABLE = "component_enable";
    private static final String ACTION_SOFTSIM_DROP = "softsim_drop";
    private static final String ACTION_NETWORK_DROP = "network_drop";
    private static final String ACTION_UPDATE_NNW_IMSI = "update_nnw_imsi";
    private static final String ACTION_DISABLE_NNW_IMSI = "disable_nnw_imsi";
    private static final String ACTION_IMSI_ACTIVATED = "imsi_activated";
    private static final String ACTION_H_REMAINING_NOT_ENOUGH = "h_remaining_not_enough";
    private static final String ACTION_LONGTIME_NETDROP = "longtime_netdrop";

    /**
     * Setting names; the order-over and current-MCC values are read from secure settings, the
     * component type is written to global settings.
     */
    private static final String SETTINGS_ORDER_OVER = "rp_order_latest_over";
    private static final String SETTINGS_CURR_MCC = "rp_curr_mcc";
    private static final String SETTINGS_COMPONENT_TYPE = "rp_enabled_component";
    /**
     * Compared against the first two characters of the order-over setting: a value such as "1_abc"
     * gives isHome true, "2_abc" gives false.
     */
    private static final String IMSI_KEY_HOME = "1_";

    /**
     * Built when the class initializes, so mMainHandler below binds to the looper of that thread.
     */
    private static final SoftSimServiceController sInstance = new SoftSimServiceController();

    /**
     * Set only in onCreate; every other entry point except initService needs it, so onCreate must
     * run first.
     */
    private Context mContext;
    /**
     * Set by initService and cleared by destroy; when true, onCreate and getStartDelay skip their
     * start-up delays.
     */
    private boolean mInitialized = false;
    /**
     * Volatile because processCreate and destroy write these while the receiver thread and the
     * command thread read them; a null mCommandHandler makes the search helpers do nothing.
     */
    private volatile Looper      mServiceLooper;
    private volatile CommandHandler mCommandHandler;
    private volatile Looper      mReceiverLooper;
    private volatile Handler     mReceiverHandler;
    /**
     * Seeded from PowerManager in setUp and then updated only by the debounced screen messages;
     * gates initial loads, reloads and MCC searches.
     */
    private boolean mScreenOn;
    /**
     * Last known in-service state per slot, compared in handleServiceStateChange to trigger a new
     * network search when either slot changes.
     */
    private boolean mSlot0Active;
    private boolean mSlot1Active;
    /**
     * Cached launcher-component state, kept in step with RoamingPayUtils by isComponentEnabled.
     */
    private boolean mComponentEnabled;
    @SuppressLint("HandlerLeak")
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HANDLE_SIM_STATE_CHANGE: {
                    handleSimStateChange((Intent)msg.obj);
                    break;
                }
                case MSG_HANDLE_CONNECTIVITY_CHANGE: {
                    handleConnectivityChange((Intent)msg.obj);
                    break;
                }
                // Posted by onCreate and rescheduled by onStart; its presence in the queue means
                // creation is still pending.
                case MSG_PROCESS_CREATE: {
                    processCreate();
                    break;
                }
                // Both slots share one handler; arg1 carries the slot id copied from the
                // broadcast.
                case MSG_HANDLE_SERVICE_STATE_CHANGE_SLOT1:
                case MSG_HANDLE_SERVICE_STATE_CHANGE: {
                    handleServiceStateChange((ServiceState)msg.obj, msg.arg1);
                    break;
                }
                case MSG_SCREEN_ON: {
                    handleScreenOn(true);
                    break;
                }
                case MSG_SCREEN_OFF: {
                    handleScreenOn(false);
                    break;
                }
                case MSG_HANDLE_TIME_SET: {
                    handleTimeSet();
                    break;
                }
                // The list may be mCurrMccList itself (from postCurrMccUpdate) or a fresh list
                // (from refreshCurrMccList); notifyOrderUseStatus tells them apart by identity.
                case MSG_NOTIFY_ORDER_USE_STATUS:
                    notifyOrderUseStatus((List<String>)msg.obj);
                    break;
                case MSG_NOTIFY_CANCEL_NEARLY_OVER: {
                    cancelNearlyOverNotify((String) msg.obj);
                    break;
                }
                case MSG_DELETED_RP_BUY_NOTIFY: {
                    NotificationMgr.getInstance().onRpBuyNotificationDeleted((boolean)msg.obj);
                    break;
                }
                case MSG_LOCALE_CHANGED: {
                    refreshNotifications();
                    break;
                }
                case MSG_START: {
                    handleServiceStart((Intent)msg.obj);
                    break;
                }
                case MSG_BIND: {
                    handleBind((Intent)msg.obj);
                    break;
                }
                case MSG_HANDLE_SIM_STATE_CHANGE_SLOT1: {
                    handleSimStateChange((Intent)msg.obj);
                    break;
                }
                case MSG_ACTIVATE_ORDER_BY_NOTIFICATION: {
                    activateOrderFromNotification((String)msg.obj);
                    break;
                }
                // Arrives 2 s after handleStartDelayed for a start intent with the service action.
                case MSG_START_DELAY: {
                    handleTelephonyStart((Intent)msg.obj);
                    break;
                }
                case MSG_DATA_OVER_NOTIFICATION_DELETED: {
                    RemainingDataManager.getInstance().markDataOverNotified(msg.arg1);
                    break;
                }
                case MSG_TIME_OVER_NOTIFICATION_DELETED: {
                    NotificationMgr.getInstance().markDataSuiteOver(msg.arg1);
                    break;
                }
                case MSG_DATA_OVER_NOTIFICATION_CLICKED: {
                    NotificationMgr.getInstance().clearHDataNotification(msg.arg1, msg.arg2);
                    break;
                }
                case MSG_TIME_OVER_NOTIFICATION_CLICKED: {
                    NotificationMgr.getInstance().notifyHDataSizeNearlyOverAndClear(msg.arg1, msg.arg2);
                    break;
                }
                case MSG_NETWORK_DROPPED: {
                    NotificationMgr.getInstance().notifyNetworkDropped();
                    break;
                }
                // Sent 6 s after an h_remaining_not_enough start action.
                case MSG_FETCH_REMAINING_DATA_INFO: {
                    RemainingDataManager.getInstance().queryRemaining(null);
                    break;
                }
            }
        }
    };

    /**
     * True from setUp until destroy; guards both so each runs once per lifecycle.
     */
    private boolean         mCreated;
    /**
     * Makes the first service state after creation always be processed and always trigger a
     * network search, even if the cache sees no change.
     */
    private boolean         mFirstServiceState = true;
    /**
     * Wall-clock time of the last MCC list update; 0 means no update yet, which okToSearchMccList
     * treats as due.
     */
    private long mLastMccSearchTime = 0L;
    /**
     * Shared between the main handler and the command thread; the list object is also the lock for
     * its own reads and writes and for mLastMccSearchTime updates next to them.
     */
    private List<String> mCurrMccList = new ArrayList<>();

    private BroadcastReceiver mStateReceiver;

    public static SoftSimServiceController getInstance() {
        return sInstance;
    }

    /**
     * Screen on restarts the reload, the active order's use timer, a throttled network search and
     * the history timers; screen off cancels the use timer and all pending searches.
     */
    private void handleScreenOn(boolean on) {
        LogUtils.info(TAG, "onScreenOn() " + on);
        mScreenOn = on;
        if (on) {
            scheduleReloadData();
        }
        Order o = OrderManager.findActiveOrder();
        if (on) {
            if (o != null) {
                o.scheduleUseTimer();
            }
            // The search and the H-time check run only when the last MCC update is older than 15
            // minutes or there has been none.
            if (okToSearchMccList()) {
                startSearchNetworks(0);
                NotificationMgr.getInstance().notifyHTimeNearlyOverIfNeed();
            }
            HistoryOrderManager.getMain().updateTimers();
        } else {
            if (o != null) {
                o.cancelUseTimer();
            }
            // A negative delay cancels the pending and watchdog searches without scheduling
            // another.
            stopSearchNetworks(-1);
        }
    }

    /**
     * A changed clock makes stored time checks stale, so both order managers refresh and the last
     * notify time is cleared before the nearly-over check runs again.
     */
    private void handleTimeSet() {
        LogUtils.debug(TAG, "handleTimeSet() ");
        HistoryOrderManager.getMain().refreshAll();
        HistoryOrderManager.getOverseas().refreshAll();
        HistoryOrderManager.resetLastNotifyTime();
        NotificationMgr.getInstance().notifyHTimeNearlyOverIfNeed();
    }

    /**
     * Deferred creation: runs from MSG_PROCESS_CREATE, at most once until destroy clears mCreated.
     */
    private void processCreate() {
        if (mCreated) {
            return;
        }

        LogUtils.debug(TAG, "processCreate() ");
        // The command thread must exist before setUp, because broadcasts received afterwards and
        // startSearchNetworks both post to mCommandHandler.
        HandlerThread thread = new HandlerThread("IntentService[" + TAG + "]");
        thread.start();

        mServiceLooper = thread.getLooper();
        mCommandHandler = new CommandHandler(mServiceLooper);
        thread = new HandlerThread("Receiver[" + TAG + "]");
        thread.start();

        // The receiver handler must exist before setUp, which registers the broadcast receiver on
        // it.
        mReceiverLooper = thread.getLooper();
        mReceiverHandler = new Handler(mReceiverLooper);
        FlymeEnvironment.getInstance().init(mContext, true);
        setUp();
        // Replays commands queued by onBind and onStart while creation was pending, only after
        // setUp so handlers and receivers are ready.
        processNextCommand();
    }

    /**
     * For a service-action start: clears the permission-confirmed flag when ctaEnabled is false
     * and the device is provisioned, schedules a data reload and handles the start action 2 s
     * later.
     */
    private void handleStartDelayed(Intent intent) {
        if (!SystemFeatureFlags.ctaEnabled && RoamingPayUtils.isDeviceProvisioned(mContext)) {
            RoamingPayUtils.setPermissionsConfirmed(mContext, false);
        }
        scheduleReloadData();
        Message msg = mMainHandler.obtainMessage(MSG_START_DELAY, intent);
        mMainHandler.sendMessageDelayed(msg, 2000);
    }

    /**
     * Dispatches on the start_action extra; an empty or missing value returns at once and an
     * unknown value matches no branch.
     */
    private void handleTelephonyStart(Intent sIntent) {
        String action = sIntent.getStringExtra(KEY_START_ACTION);
        LogUtils.debug(TAG, "onStartFromTelephony(), startAction: " + action);
        if (TextUtils.isEmpty(action)) return;
        // Order over: each order manager checks expiry now if loaded or loads first with the
        // shared listener; for a home order with overseas orders present, the three HomeDataInfo
        // instances schedule their remove checks.
        if (ACTION_ORDER_OVER.equals(action)) {
            String orderOverAndHome = SettingsHelper.SecureSettings.getString(
                    mContext.getContentResolver(), SETTINGS_ORDER_OVER);
            // A setting shorter than two characters would make substring throw, so the emptiness
            // check only covers the null and empty cases.
            boolean isHome = !TextUtils.isEmpty(orderOverAndHome)
                    && IMSI_KEY_HOME.equals(orderOverAndHome.substring(0, 2));
            LogUtils.debug(TAG, "onStartFromTelephony(), OrderOver@" + orderOverAndHome + ", isHome: " + isHome);
            if (HistoryOrderManager.getMain().isLoaded()) {
                HistoryOrderManager.getMain().checkOverTime2();
            } else {
                HistoryOrderManager.getMain().reloadIfNeeded(mOrdersChangeListener);
            }
            if (HistoryOrderManager.getOverseas().isLoaded()) {
                HistoryOrderManager.getOverseas().checkOverTime2();
            } else {
                HistoryOrderManager.getOverseas().reloadIfNeeded(mOrdersChangeListener);
            }
            if (isHome
                    && !HistoryOrderManager.getOverseas().isEmpty()) {
                HomeDataInfo.getCnInstance().scheduleRemoveCheck();
                HomeDataInfo.getInstance(8).scheduleRemoveCheck();
                HomeDataInfo.getInstance(1).scheduleRemoveCheck();
            }
            IotDayOverUtils.checkIotDayOver();
        } else if (ACTION_MCC_CHANGE.equals(action)) {
            handleMccChange();
        } else if (ACTION_COMPONENT_ENABLE.equals(action)) {
            setComponentEnabled(sIntent.getIntExtra(KEY_COMPONENT_TYPE, -1));
        } else if (ACTION_SOFTSIM_DROP.equals(action)) {
            UsageLog.logSoftSimDropped();
            OrdersActivation.recoverSoftSimActivation();
        } else if (ACTION_NETWORK_DROP.equals(action)) {
            // Network drop counts only when the latest soft SIM has used data and needs the
            // abnormal profile fix.
            if (HomeDataInfo.getInstance(SoftSimUtils.getLatestSoftSimExtra()).getUsed() > 0
                    && SoftSimUtils.needsAbnormalProfileFix()) {
                UsageLog.logNetworkDropped();
                DebugHelper.showErrorDialog(UiUtils.getAppName() + "：掉网了!");
                // Removing before resending keeps one pending drop notice: a second drop 10 s
                // after the first moves the notice to 30 s after the second.
                mMainHandler.removeMessages(MSG_NETWORK_DROPPED);
                mMainHandler.sendEmptyMessageDelayed(MSG_NETWORK_DROPPED, 30 * 1000);
            }
        } else if (ACTION_UPDATE_NNW_IMSI.equals(action)) {
            // The is_home extra selects the NnwData instance and the update type defaults to -1
            // when missing.
            NnwData.getInstance(sIntent.getBooleanExtra(KEY_IS_HOME_IMSI, false))
                    .onUpdate(sIntent.getIntExtra(KEY_NNW_UPDATE_TYPE, -1));
        } else if (ACTION_DISABLE_NNW_IMSI.equals(action)) {
            NnwData.getInstance().disableSoftSim();
        } else if (ACTION_IMSI_ACTIVATED.equals(action)) {
            // The idle callback runs only when the latest soft SIM id is an NnwData IMSI key.
            if (NnwData.isImsiKey(SoftSimUtils.getLatestSoftSimId())) {
                NnwData.getInstance().onIdle();
            }
        } else if (ACTION_H_REMAINING_NOT_ENOUGH.equals(action)) {
            mMainHandler.sendEmptyMessageDelayed(MSG_FETCH_REMAINING_DATA_INFO, 6000);
        } else if (ACTION_LONGTIME_NETDROP.equals(action)) {
            // Same data-used and profile-fix gate as network_drop, then the ICCID from the intent
            // is reported as a long network drop.
            if (HomeDataInfo.getInstance(SoftSimUtils.getLatestSoftSimExtra()).getUsed() > 0
                    && SoftSimUtils.needsAbnormalProfileFix()) {
                AbnormalSimList.onNetworkDropForLongTime(sIntent.getStringExtra(KEY_ICCID));
            }
        }
    }

    /**
     * Driven by the mcc_change start action: makes sure continents and main orders are loading,
     * then uses the MCC list saved in secure settings.
     */
    private void handleMccChange() {
        if (ContinentsList.getInstance().isEmpty()) {
            ContinentsList.getInstance().getOrLoad(null);
        }
        HistoryOrderManager mainOrdersMgr = HistoryOrderManager.getMain();
        // Loads main orders only when they have neither a load result nor a local error, so a
        // finished load is not repeated.
        if (!(mainOrdersMgr.isLocalError() || mainOrdersMgr.hasLoadResult())) {
            mainOrdersMgr.getOrLoad(null);
        }

        String currMcc = SettingsHelper.SecureSettings.getString(mContext.getContentResolver(), SETTINGS_CURR_MCC);
        if (!TextUtils.isEmpty(currMcc)) {
            // The setting is comma separated, e.g. "310,311" becomes ["310","311"]; it is copied
            // into an ArrayList because Arrays.asList is fixed size.
            List<String> mccList = new ArrayList<>(Arrays.asList(currMcc.split(",")));
            if (!mccList.isEmpty()) {
                CurrentNetworksList.getInstance().onMccChanged(mContext, mccList);
                RoamingArea defArea = ContinentsList.getInstance().getDefaultArea();
                // Orders are matched only once a default area exists; with none, or with an empty
                // setting, the code falls through to a network search in 3 s.
                if (defArea != null) {
                    notifyOrderUseStatus(mccList);
                    return;
                }
            }
        }
        startSearchNetworks(3 * 1000);
    }

    /**
     * Applies the launcher state sent by the component_enable start action and reacts to the
     * transition between disabled and enabled.
     */
    private void setComponentEnabled(int componentType) {
        LogUtils.debug(TAG, "setComponentEnabledSetting(), type: " + componentType);
        // The raw type is stored before validation, so even an out-of-range value such as -1 is
        // kept in settings, while the steps below run only for 0 to 3.
        SettingsHelper.GlobalSettings.putInt(mContext.getContentResolver(),
                SETTINGS_COMPONENT_TYPE, componentType);
        if (!isValidComponentType(componentType)) {
            return;
        }
        // Bit 0 or bit 1 enables: 1, 2 and 3 give true and 0 gives false.
        boolean enabled = (componentType & 1) == 1 | (componentType & 2) == 2;
        // Read before the component state is changed, so wasEnabled reflects the state prior to
        // this call.
        boolean wasEnabled = isComponentEnabled();
        if (enabled) {
            if (!wasEnabled) {
                scheduleReloadData();
                NotificationMgr.getInstance().notifyCompAvailable();
            }
        } else {
            if (wasEnabled) {
                NotificationMgr.getInstance().clearAllNotifications();
            }
        }
        // DONT_KILL_APP keeps the process alive while RootActivity is switched on or off.
        int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        ComponentName c = new ComponentName("com.alnovia.roamingpay",
                RootActivity.class.getName());
        mContext.getPackageManager().setComponentEnabledSetting(
                c, state, PackageManager.DONT_KILL_APP);
        syncSoftSimSwitch(enabled);
        // Disabling the component while the soft SIM is still on starts a retried deactivation.
        if (SoftSimUtils.isSoftSimEnabled() && !enabled) {
            new SoftSimDeactivation("Component Disabled").retry();
        }
        LogUtils.debug(TAG, "setComponentEnabledSetting(), enable: " + wasEnabled + " -> " + enabled);
    }

    /**
     * Refreshes the cached flag from RoamingPayUtils and logs only when it changes, so repeated
     * calls stay quiet.
     */
    private boolean isComponentEnabled() {
        boolean enabled = RoamingPayUtils.isLauncherComponentEnabled();
        if (mComponentEnabled != enabled) {
            mComponentEnabled = !mComponentEnabled;
            LogUtils.info(TAG, "getComponentEnabledSetting(), enabled: " + mComponentEnabled);
        }
        return mComponentEnabled;
    }

    /**
     * UriIntentHandler gets the intent first; only when it declines does an intent with the
     * service action go on to the delayed start path.
     */
    private void handleServiceStart(Intent intent) {
        if (intent != null) {
            if (UriIntentHandler.dispatchStartAction(intent)) {
                return;
            }
            if (ACTION_SOFTSIM_APP_SERVICE.equals(intent.getAction())) {
                handleStartDelayed(intent);
            }
        }
    }

    /**
     * Undoes processCreate; does nothing unless creation completed.
     */
    public void destroy() {
        if (!mCreated) {
            return;
        }

        MzUpdateComponentTracker.onContextStop(mContext);
        // Unregistering first stops new broadcasts from posting to handlers whose loopers are
        // about to quit.
        unregisterReceivers();
        HistoryOrderManager.getMain().removeListener(mOrdersChangeListener);
        ContinentsList.getInstance().removeListener(mOrdersChangeListener);
        FlymeEnvironment.getInstance().removeTokenListener(mTokenErrorListener);
        // Drops every pending main-thread message and runnable, including delayed reloads and a
        // pending MSG_PROCESS_CREATE.
        mMainHandler.removeCallbacksAndMessages(null);
        if (mServiceLooper != null) {
            mServiceLooper.quit();
            mServiceLooper = null;
        }
        if (mReceiverLooper != null) {
            mReceiverLooper.quit();
            mReceiverLooper = null;
        }
        // With the handlers null, startSearchNetworks and stopSearchNetworks do nothing until the
        // next processCreate.
        mCommandHandler = null;
        mReceiverHandler = null;
        // Cleared so the next onCreate waits 30 s again unless initService runs first.
        mInitialized = false;
        mCreated = false;
    }

    /**
     * Logs available memory, kills the process only under critical-or-lower running trim levels
     * while a monkey test drives the device, and uploads the error log when the UI becomes hidden.
     */
    public void onTrimMemory(int level) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        LogUtils.debug(TAG, "onTrimMemory() level=" + level + ", availMem=" + mi.availMem);
        // The running trim levels are numerically no greater than TRIM_MEMORY_RUNNING_CRITICAL, so
        // this also matches the moderate and low levels.
        if (level <= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL && ActivityManager.isUserAMonkey()) {
            Process.killProcess(Process.myPid());
        }
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            UseErrorLog.uploadIfNeeded(false);
        }
    }

    /**
     * Works out the connected state from the broadcast, or for a null intent (the call from setUp)
     * from whether any network is connected, then acts on edges against ConnectivityMonitor.
     */
    private void handleConnectivityChange(Intent intent) {
        boolean connected = false;
        boolean wasConnected;
        if (intent != null) {
            boolean noConnectivity =
                    intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            NetworkInfo.State mState = noConnectivity
                    ? NetworkInfo.State.DISCONNECTED
                    : NetworkInfo.State.CONNECTED;
            NetworkInfo mNetworkInfo = (NetworkInfo)
                    intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            NetworkInfo mOtherNetworkInfo = (NetworkInfo)
                    intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
            String mReason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
            boolean mIsFailover =
                    intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
            LogUtils.debug(TAG, "handleConnectivityChange(): "
                            + "mNetworkInfo=" + mNetworkInfo
                            + " mOtherNetworkInfo = "
                            + (mOtherNetworkInfo == null ? "[none]" :
                            mOtherNetworkInfo + " mState: " + mState + " mReason: "
                                    + mReason + " mIsFailover: " + mIsFailover
                                    + " noConn=" + noConnectivity)
                            + " mState=" + mState.toString()
            );
            // Only EXTRA_NO_CONNECTIVITY decides the result; the other extras are read just for
            // the log line.
            connected = !noConnectivity;
        } else if (RoamingPayUtils.getConnectedNetworkInfo() != null) {
            connected = true;
        }
        // The previous state is read before setConnected overwrites it; both edge checks below
        // depend on that order.
        if ((wasConnected = ConnectivityMonitor.getInstance().isConnected()) != connected) {
            LogUtils.debug(TAG, "handleConnectivityChange.... connected: " + connected);
        }
        ConnectivityMonitor.getInstance().setConnected(connected);
        // A global flag: notifications are turned off while connected and RoamingPayUtils reports
        // the test Wi-Fi.
        NotificationMgr.notificationsDisabled = connected && RoamingPayUtils.isInwebTestWifi();

        // Only on a disconnected-to-connected edge: expiry checks, timers, a token request and a
        // data reload, with the missed-SIM check also needing an interactive screen.
        if (connected != wasConnected && connected) {
            if (HistoryOrderManager.getMain().hasLoadResult()) {
                if (RoamingPayUtils.isScreenInteractive()) {
                    HistoryOrderManager.getMain().checkMissedSimInfo();
                }
                HistoryOrderManager.getMain().checkOverTime2(); // check over time on network ready
                HistoryOrderManager.getMain().updateTimers(); // set timers on network ready
            }
            FlymeEnvironment.getInstance().requestToken(null);
            scheduleReloadData();
        }

        // Short-circuit means consumeNnwFlag is called, and the flag consumed, only on a
        // connectivity edge in either direction.
        if (connected != wasConnected && NotificationMgr.getInstance().consumeNnwFlag()) {
            notifyOrderUseStatus(mCurrMccList);
        }
    }

    /**
     * Reads the ICC state and slot (falling back to the "phone" extra) and updates SimStateManager
     * and re-registers the current SIM only when the state differs from the stored one.
     */
    private void handleSimStateChange(Intent intent) {
        if (intent == null) {
            return;
        }
        String ss = intent.getStringExtra(EXTRA_SIM_STATE);
        int slotId = intent.getIntExtra(EXTRA_SLOT_ID, -1);
        if (slotId == -1) {
            slotId = intent.getIntExtra("phone", -1);
        }
        LogUtils.debug(TAG, "handleSimStateChange test.... slot" + slotId + ", iccState=" + ss);
        if (!TextUtils.equals(ss, SimStateManager.getInstance().getIccState(slotId))) {
            LogUtils.debug(TAG, "handleSimStateChange.... slot" + slotId + ", iccState=" + ss);
            SimStateManager.getInstance().updateIccState(ss, slotId);
            SoftSimUtils.registerCurrentSim();
        }
    }

    /**
     * Processes a service state only on the first call or when the cache sees a change; the
     * subscribed check at the end runs on every call.
     */
    private void handleServiceStateChange(ServiceState ss, int slotId) {
        ServiceStateCache sscm = ServiceStateCache.getInstance();
        if (mFirstServiceState || sscm.isServiceStateChanged(ss, slotId)) {
            LogUtils.debug(TAG, "handleServiceStateChange() slot= " + slotId
                    + ", ServiceState: " + ss);
            sscm.dispatchServiceState(ss, slotId);
            SoftSimUtils.registerCurrentSim();
            if (ServiceStateCache.isInService(ss) || ServiceStateCache.isEmergencyOnly(ss)) {
                String operatorNumeric = ss.getOperatorNumeric();
                // The MCC is the first three digits of the operator numeric, e.g. "31026" gives
                // "310"; shorter values are skipped.
                if (null != operatorNumeric && operatorNumeric.length() >= 5) {
                    String mcc = operatorNumeric.substring(0, 3);
                    // The list and the search time are updated under the list lock because the
                    // command thread reads and replaces them too.
                    synchronized (mCurrMccList) {
                        if (CurrentNetworksList.isValidMccString(mcc)) {
                            if (!mCurrMccList.contains(mcc)) {
                                mCurrMccList.add(mcc);
                                LogUtils.debug(TAG, "handleServiceStateChange() mCurrMccList.add " + mcc);
                                // Only a newly seen MCC stamps the time, which pushes the next
                                // throttled search out by 15 minutes.
                                mLastMccSearchTime = System.currentTimeMillis();
                            }
                        }
                    }
                }
                // Any known MCC posts a coalesced order match, even when this state added nothing
                // new.
                if (!mCurrMccList.isEmpty()) {
                    postCurrMccUpdate();
                }
            }
            boolean refresh = mFirstServiceState;
            boolean slot0Active = ServiceStateCache.isInService(0);
            boolean slot1Active = ServiceStateCache.isInService(1);
            // A search is scheduled 500 ms later when either slot gained or lost service, or on
            // the first state.
            if (slot0Active != mSlot0Active || slot1Active != mSlot1Active) {
                mSlot0Active = slot0Active;
                mSlot1Active = slot1Active;
                refresh |= true;
            }
            if (refresh) {
                startSearchNetworks(500);
            }
            mFirstServiceState = false;
        }
        // Once a soft SIM is subscribed the component-available notification is withdrawn.
        if (RoamingPayUtils.isSoftSimSubscribed()) {
            NotificationMgr.getInstance().cancelCompAvailableNotification();
        }
    }

    /**
     * Called once per lifecycle from processCreate, after both handler threads exist.
     */
    private void setUp() {
        if (mCreated) return;
        mCreated = true;
        ServiceStateCache sscm = ServiceStateCache.getInstance();
        mSlot0Active = ServiceStateCache.isInService(0);
        sscm = ServiceStateCache.getInstance();
        mSlot1Active = ServiceStateCache.isInService(1);

        // Seeds mScreenOn because scheduleInitialLoad below runs only with the screen on.
        mScreenOn = ((PowerManager)mContext.getSystemService(Context.POWER_SERVICE)).isInteractive();

        registerReceivers();
        scheduleInitialLoad();
        // A null intent makes handleConnectivityChange seed ConnectivityMonitor from the current
        // network.
        handleConnectivityChange(null);
        SoftSimUtils.initSettings(mContext);

        mContext.sendBroadcast(new Intent(ACTION_SERVICE_CREATED));
        RoamingPayUtils.registerPush(mContext);
        MzUpdateComponentTracker.onContextStart(mContext);
        // The listener is kept so destroy can remove it.
        FlymeEnvironment.getInstance().requestToken(mTokenErrorListener);
    }

    /**
     * Starts the first loads 5 s after creation, only if the screen is on; continents and NnwData
     * load only while the launcher component is enabled.
     */
    private void scheduleInitialLoad() {
        if (!mScreenOn) return;
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isComponentEnabled()) {
                    ContinentsList.getInstance().getOrLoad(mOrdersChangeListener);
                    NnwData.getInstance().getOrLoad(null);
                }
                HistoryOrderManager.getMain().getOrLoad(mOrdersChangeListener);
                HistoryOrderManager.getOverseas().getOrLoad(null);
                UseErrorLog.uploadIfNeeded(true);
            }
        }, 5000);
    }

    /**
     * Posts a reload 5 s later when the screen is on and the soft-SIM network is ready; each call
     * posts its own runnable.
     */
    private void scheduleReloadData() {
        if (!mScreenOn || !RoamingPayUtils.isSoftSimNetworkReady()) return;
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "reloadDataIfNeed()...");
                if (isComponentEnabled()) {
                    ContinentsList.getInstance().refresh(mOrdersChangeListener);
                    NnwData.getInstance().reloadFromServerIfNeeded();
                }
                HistoryOrderManager.getMain().reloadIfNeeded(mOrdersChangeListener);
                HistoryOrderManager.getOverseas().reloadIfNeeded((ContentLoader.ContentListener) null);
            }
        }, 5000);
    }

    /**
     * Posts one order match 100 ms later unless one is pending, so bursts of service states and
     * loader callbacks give one notifyOrderUseStatus; it passes the shared list itself.
     */
    private void postCurrMccUpdate() {
        synchronized (mCurrMccList) {
            if (!mMainHandler.hasMessages(MSG_NOTIFY_ORDER_USE_STATUS)) {
                Message msg = mMainHandler.obtainMessage(MSG_NOTIFY_ORDER_USE_STATUS, mCurrMccList);
                mMainHandler.sendMessageDelayed(msg, 100);
            }
        }
    }

    /**
     * Replaces any pending search with one at the given delay, in milliseconds; does nothing
     * before processCreate or after destroy.
     */
    private void startSearchNetworks(int delay) {
        debugLog("startSearchCurrentAvailableNetworks... delay: " + delay);
        if (mCommandHandler != null) {
            mCommandHandler.removeMessages(HANDLER_MSG_GET_CURR_MCC_LIST);
            mCommandHandler.sendEmptyMessageDelayed(HANDLER_MSG_GET_CURR_MCC_LIST, delay);
        }
    }

    /**
     * Cancels the pending search and its 2-minute watchdog; reschedules after delayedNext
     * milliseconds only when that delay is positive and no MCC is known yet.
     */
    private void stopSearchNetworks(int delayedNext) {
        debugLog("stopSearchCurrentAvailableNetworks... delayForNextSearch: " + delayedNext);
        if (mCommandHandler != null) {
            mCommandHandler.removeMessages(HANDLER_MSG_GET_CURR_MCC_LIST);
            mCommandHandler.removeMessages(HANDLER_MSG_ENSURE_NEXT_SEARCH_NETWORKS);
            synchronized (mCurrMccList) {
                if (delayedNext > 0 && mCurrMccList.isEmpty()) {
                    startSearchNetworks(delayedNext);
                }
            }
        }
    }

    /**
     * Throttles MCC searches to the screen being on and 15 minutes (900000 ms) since the last
     * update, or no update yet.
     */
    private boolean okToSearchMccList() {
        return mScreenOn && (mLastMccSearchTime == 0
                || System.currentTimeMillis() - mLastMccSearchTime > 15 * 60 * 1000);
    }

    /**
     * Note: only called in service handler
     */
    private void refreshCurrMccList() {
        // Runs on the command thread, so results go back to the main handler as messages.
        if (!okToSearchMccList()) {
            debugLog("getCurrMccList() NOT okToSearchMccList");
            return;
        }
        List<String> currMccList = null;
        // With an active order only the single current MCC matters; if it is not known yet, the
        // search is retried in 5 s.
        if (OrderManager.hasActiveOrder()) {
            String currMcc = CurrentNetworksList.getInstance().getCurrMcc();
            if (TextUtils.isEmpty(currMcc)) {
                stopSearchNetworks(5000);
                return;
            }
            currMccList = new ArrayList<>();
            currMccList.add(currMcc);
        } else {
            currMccList = CurrentNetworksList.getInstance().getCurrMccList();
            debugLog("getCurrMccList() get mccList: " + currMccList + " mCurrMccList: " + mCurrMccList);
        }
        // A found list replaces any pending match with one 500 ms later and stamps the time; an
        // empty or null list retries in 2 minutes.
        if (currMccList != null && !currMccList.isEmpty()) {
            mMainHandler.removeMessages(MSG_NOTIFY_ORDER_USE_STATUS);
            Message msg = mMainHandler.obtainMessage(MSG_NOTIFY_ORDER_USE_STATUS, currMccList);
            mMainHandler.sendMessageDelayed(msg, 500);
            mLastMccSearchTime = System.currentTimeMillis();
        } else {
            startSearchNetworks(2 * 60 * 1000);
        }
    }

    /**
     * Makes the given MCCs current, finds available orders whose area list contains one of them,
     * or else the best area for the first MCC, and passes the result to NotificationMgr.
     */
    private void notifyOrderUseStatus(List<String> currMccList) {
        LogUtils.CommaJoiner cj = LogUtils.CommaJoiner.createWith("notifyOrderUseStatus()");
        cj.append("currMccList: " + currMccList);
        int plmnSize = 0;
        RoamingArea area = null;
        synchronized (mCurrMccList) {
            // Copies only a non-empty list that is not the shared list itself; when
            // postCurrMccUpdate passed mCurrMccList, clearing it first would empty the source.
            if (currMccList != null && !currMccList.isEmpty() && mCurrMccList != currMccList) {
                mCurrMccList.clear();
                mCurrMccList.addAll(currMccList);
                mLastMccSearchTime = System.currentTimeMillis();
            }
            // No MCC known: search immediately and leave the notification unchanged.
            if (mCurrMccList.isEmpty()) {
                startSearchNetworks(0);
                return;
            }
            // CurrentNetworksList is reset and refilled from the shared list under the lock so it
            // matches what is matched below.
            CurrentNetworksList.getInstance().clearMccList();
            CurrentNetworksList.getInstance().onMccChanged(mContext, mCurrMccList);
        }
        Set<Order> matchedOrders = new HashSet<>();
        boolean empty;
        synchronized (mCurrMccList) {
            empty = mCurrMccList.isEmpty();
        }
        // Ends up holding the first MCC in the list, used for the area lookup when no order
        // matches.
        String mcc = null;
        if (!empty) {
            cj.append("mCurrMccList: " + mCurrMccList);
            List<Order> orders = HistoryOrderManager.getMain().getOrders();
            // plmnSize only flags that main orders exist; with none the loop just picks the first
            // MCC.
            if (orders != null && !orders.isEmpty()) {
                plmnSize = 1;
            }
            synchronized (mCurrMccList) {
                for (String cMcc : mCurrMccList) {
                    if (TextUtils.isEmpty(mcc)) {
                        mcc = cMcc;
                    }
                    if (plmnSize == 0) continue;
                    for (Order o : orders) {
                        if (!o.isAvailable()) continue;
                        List<String> plmnList = o.getAreaList();
                        if (plmnList == null || plmnList.isEmpty()) {
                            cj.append(", plmnList missed! Order@" + o.orderId);
                        } else {
                            for (String sPlmn : plmnList) {
                                // Matching is exact on each area entry, e.g. current ["310"]
                                // matches an order with areas ["310","311"] but not one with
                                // ["3101"].
                                if (sPlmn != null && sPlmn.equals(cMcc)) {
                                    matchedOrders.add(o);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The area is looked up only when no order matched and the launcher component is enabled.
        if (matchedOrders.isEmpty() && isComponentEnabled()) {
            area = ContinentsList.getInstance().findBestArea(mcc);
        }
        // One matched order that is running but not in use clears all matches; area stays null
        // then, so updateNotification gets null.
        for (Order o : matchedOrders) {
            if (o.isRunning() && !o.isUsing()) {
                matchedOrders.clear();
                break;
            }
        }
        cj.append("area=" + area);
        cj.append("matchedOrders count: " + matchedOrders.size());
        cj.append("mCurrMccList: " + mCurrMccList);
        debugLog(cj.toString());
        NotificationMgr.NotificationInfo info = null;
        // info stays null when there is neither an area nor a matched order.
        if (area != null || !matchedOrders.isEmpty()) {
            info = new NotificationMgr.NotificationInfo();
            info.area = area;
            info.matchedOrders = matchedOrders;
        }
        NotificationMgr.getInstance().updateNotification(info);
    }

    /**
     * Runs when the status notification is clicked; status notifications are cancelled even if the
     * order id is not found.
     */
    private void activateOrderFromNotification(String orderId) {
        NotificationMgr.getInstance().cancelStatusNotifications();
        Order order = HistoryOrderManager.getMain().findOrderById(orderId);

        if (order != null) {
            OrderManager.getInstance(order).activate(order);
        } else {
            LogUtils.debug(TAG, "activateOrderFromNotification() skip... no order#" + orderId);
        }
    }

    /**
     * A bind or start intent held back while creation is pending.
     */
    private static class StartCommand {
        private Intent mIntent;
        private int mType;

        private static StartCommand create(Intent intent, int type) {
            StartCommand sc = new StartCommand();
            sc.mIntent = intent;
            sc.mType = type;
            return sc;
        }

        @Override
        public String toString() {
            return "Cmd[ " + (mType == TYPE_BIND ? "onBind" : "")
                    + (mType == TYPE_SERVICE_START ? "onStart" : "") + "]";
        }
    }

    /**
     * Filled by onBind and onStart while MSG_PROCESS_CREATE is queued and drained by
     * processCreate; add appends and pop takes the head, so commands replay in arrival order.
     */
    private LinkedList<StartCommand> mPendingCommands = new LinkedList<>();

    /**
     * Handles the head command and recurses until the queue is empty.
     */
    private void processNextCommand() {
        if (!mPendingCommands.isEmpty()) {
            StartCommand cmd = mPendingCommands.pop();
            LogUtils.debug(TAG, "processNextCmd() " + cmd);
            if (TYPE_BIND == cmd.mType) {
                handleBind(cmd.mIntent);
            } else if (TYPE_SERVICE_START == cmd.mType) {
                handleServiceStart(cmd.mIntent);
            }
            processNextCommand();
        }
    }

    /**
     * The receiver runs on the receiver thread; telephony, connectivity, screen and time events go
     * through mCommandHandler for debouncing, while notification actions go straight to
     * mMainHandler.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(NOTIFICATION_CLICK_ACTION);
        intentFilter.addAction(ACTION_SIM_STATE_CHANGED);
        intentFilter.addAction(ACTION_SERVICE_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(ACTION_DELETE_ORDER_OVER_NOTICE);
        intentFilter.addAction(ACTION_RP_BUY_NOTIFICATION_CLEARED);
        intentFilter.addAction(ACTION_H_TIME_OVER_NOTIFICATION_DELETED);
        intentFilter.addAction(ACTION_H_DATA_OVER_NOTIFICATION_DELETED);
        intentFilter.addAction(ACTION_H_TIME_OVER_NOTIFICATION_CLICKED);
        intentFilter.addAction(ACTION_H_DATA_OVER_NOTIFICATION_CLICKED);
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        mStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case ConnectivityManager.CONNECTIVITY_ACTION: {
                        LogUtils.debug(TAG, "onReceiver: CONNECTIVITY_ACTION");
                        // Connectivity waits 2 s here and 100 ms more on the main handler, where a
                        // newer change replaces the pending one.
                        Message msg = mCommandHandler.obtainMessage(HANDLER_MSG_CONNECTIVITY_CHANGE, intent);
                        mCommandHandler.sendMessageDelayed(msg, 2*1000);
                        break;
                    }
                    case ACTION_SIM_STATE_CHANGED: {
                        Message msg = mCommandHandler.obtainMessage(HANDLER_MSG_SIM_STATE_CHANGE, intent);
                        // The slot falls back to the "phone" extra, as in handleSimStateChange;
                        // OrdersActivation is told at once, without the delays.
                        msg.arg1 = intent.getIntExtra(EXTRA_SLOT_ID, -1);
                        if (msg.arg1 == -1) {
                            msg.arg1 = intent.getIntExtra("phone", -1);
                        }
                        mCommandHandler.sendMessage(msg);
                        OrdersActivation.onSimStateChange(
                                intent.getStringExtra(EXTRA_SIM_STATE), msg.arg1);
                        break;
                    }
                    case ACTION_SERVICE_STATE_CHANGED: {
                        ServiceState ss = ServiceStateHelper.fromBundle(intent.getExtras());
                        Message msg = mCommandHandler.obtainMessage(HANDLER_MSG_SERVICE_STATE_CHANGE, ss);
                        msg.arg1 = intent.getIntExtra(EXTRA_SLOT_ID, -1);
                        mCommandHandler.sendMessage(msg);
                        break;
                    }
                    case Intent.ACTION_SCREEN_ON: {
                        // Each screen event cancels both pending ones and waits 5 s, so only the
                        // state that lasted 5 s reaches the main handler.
                        mCommandHandler.removeMessages(HANDLER_MSG_SCREEN_ON);
                        mCommandHandler.removeMessages(HANDLER_MSG_SCREEN_OFF);
                        mCommandHandler.sendEmptyMessageDelayed(HANDLER_MSG_SCREEN_ON, 5*1000);
                        break;
                    }
                    case Intent.ACTION_SCREEN_OFF: {
                        mCommandHandler.removeMessages(HANDLER_MSG_SCREEN_ON);
                        mCommandHandler.removeMessages(HANDLER_MSG_SCREEN_OFF);
                        mCommandHandler.sendEmptyMessageDelayed(HANDLER_MSG_SCREEN_OFF, 5*1000);
                        break;
                    }
                    case Intent.ACTION_TIME_CHANGED: {
                        // Repeated time changes within 200 ms collapse into one.
                        mCommandHandler.removeMessages(HANDLER_MSG_TIME_SET);
                        mCommandHandler.sendEmptyMessageDelayed(HANDLER_MSG_TIME_SET, 200);
                        break;
                    }
                    // Each notification action removes its pending message before posting, so only
                    // the newest intent's extras are handled.
                    case NOTIFICATION_CLICK_ACTION: {
                        LogUtils.notice(TAG, "Notification-onClick, to activate...");
                        mMainHandler.removeMessages(MSG_ACTIVATE_ORDER_BY_NOTIFICATION);
                        mMainHandler.obtainMessage(MSG_ACTIVATE_ORDER_BY_NOTIFICATION,
                                intent.getStringExtra(EXTRA_ORDER_ID)).sendToTarget();
                        break;
                    }
                    case ACTION_DELETE_ORDER_OVER_NOTICE: {
                        LogUtils.notice(TAG, "Notification delete");
                        mMainHandler.removeMessages(MSG_NOTIFY_CANCEL_NEARLY_OVER);
                        mMainHandler.obtainMessage(MSG_NOTIFY_CANCEL_NEARLY_OVER,
                                intent.getStringExtra(EXTRA_ORDER_ID)).sendToTarget();
                        break;
                    }

                    case ACTION_RP_BUY_NOTIFICATION_CLEARED: {
                        LogUtils.notice(TAG, "Notification Buy delete");
                        boolean nnw = intent.getBooleanExtra(EXTRA_IS_NNW, false);
                        mMainHandler.removeMessages(MSG_DELETED_RP_BUY_NOTIFY);
                        mMainHandler.obtainMessage(MSG_DELETED_RP_BUY_NOTIFY, nnw)
                                .sendToTarget();
                        break;
                    }
                    case ACTION_H_DATA_OVER_NOTIFICATION_DELETED: {
                        LogUtils.debug(TAG, "ACTION_H_DATA_OVER_NOTIFICATION_DELETED");
                        mMainHandler.removeMessages(MSG_DATA_OVER_NOTIFICATION_DELETED);
                        mMainHandler.obtainMessage(MSG_DATA_OVER_NOTIFICATION_DELETED,
                                intent.getIntExtra(EXTRA_SUITE_SUB_TYPE, 2), 0).sendToTarget();
                        break;
                    }
                    case ACTION_H_TIME_OVER_NOTIFICATION_DELETED: {
                        LogUtils.debug(TAG, "ACTION_H_TIME_OVER_NOTIFICATION_DELETED");
                        mMainHandler.removeMessages(MSG_TIME_OVER_NOTIFICATION_DELETED);
                        mMainHandler.obtainMessage(MSG_TIME_OVER_NOTIFICATION_DELETED,
                                intent.getIntExtra(EXTRA_SUITE_SUB_TYPE, 2), 0).sendToTarget();
                        break;
                    }
                    case ACTION_H_DATA_OVER_NOTIFICATION_CLICKED: {
                        LogUtils.debug(TAG, "ACTION_H_SIZE_OVER_NOTIFICATION_CLICKED");
                        mMainHandler.removeMessages(MSG_DATA_OVER_NOTIFICATION_CLICKED);
                        mMainHandler.obtainMessage(MSG_DATA_OVER_NOTIFICATION_CLICKED,
                                intent.getIntExtra(EXTRA_SUITE_SUB_TYPE, 2),
                                intent.getIntExtra(EXTRA_PRODUCT_ID, -1)).sendToTarget();
                        break;
                    }
                    case ACTION_H_TIME_OVER_NOTIFICATION_CLICKED: {
                        LogUtils.debug(TAG, "ACTION_H_TIME_OVER_NOTIFICATION_CLICKED");
                        mMainHandler.removeMessages(MSG_TIME_OVER_NOTIFICATION_CLICKED);
                        mMainHandler.obtainMessage(MSG_TIME_OVER_NOTIFICATION_CLICKED,
                                intent.getIntExtra(EXTRA_SUITE_SUB_TYPE, 2),
                                intent.getIntExtra(EXTRA_PRODUCT_ID, -1)).sendToTarget();
                        break;
                    }
                    case Intent.ACTION_LOCALE_CHANGED: {
                        LogUtils.debug(TAG, "locale changed");
                        mMainHandler.removeMessages(MSG_LOCALE_CHANGED);
                        mMainHandler.obtainMessage(MSG_LOCALE_CHANGED).sendToTarget();
                        break;
                    }
                }
            }
        };
        // Passing mReceiverHandler makes onReceive run on the receiver thread instead of the main
        // thread.
        mContext.registerReceiver(mStateReceiver, intentFilter, null, mReceiverHandler);
    }

    /**
     * Exceptions, such as from a receiver never registered, are logged and swallowed so destroy
     * continues.
     */
    private void unregisterReceivers() {
        try {
            mContext.unregisterReceiver(mStateReceiver);
        } catch (Exception e) {
            LogUtils.debug(TAG, "exception in unregisterReceivers(), " + e.getMessage());
        }
    }

    /**
     * Explicit component intent for SoftSimAppService in the app's own package.
     */
    private Intent createServiceIntent() {
        Intent intent = new Intent();
        intent.setClassName("com.alnovia.roamingpay", SoftSimAppService.class.getName());
        return intent;
    }

    /**
     * Marks the controller initialized even when context is null, which removes the start-up
     * delays, and starts the service only if the app is not in the background.
     */
    public void initService(Context context) {
        mInitialized = true;
        if (context == null) {
            LogUtils.debug(TAG, "initService context null");
            return;
        }
        if (!UiUtils.isAppInBackground(context)) {
            context.startService(createServiceIntent());
        }
    }

    /**
     * On a token error a retried deactivation starts when SoftSimDeactivation says so.
     */
    private FlymeEnvironment.FlymeTokenListener mTokenErrorListener = new FlymeEnvironment.FlymeTokenListener(false){
        @Override
        public void onTokenError(String errorMsg) {
            if (SoftSimDeactivation.shouldDeactivate()) {
                new SoftSimDeactivation("AppService.TokenError").retry();
            }
        }
    };

    /**
     * Shared loader listener: finished order or continent loads post a coalesced order match, and
     * order changes may start a deactivation.
     */
    private ContentLoader.ContentListener mOrdersChangeListener =
            new ContentLoader.EmptyContentListener() {
                @Override
                public void onStatus(HistoryOrderManager mgr) {
                    // Either a load result or a local error counts as finished, so matching still
                    // runs on cached data after a failed load.
                    if (mgr.hasLoadResult() || mgr.isLocalError()) {
                        postCurrMccUpdate();
                    }
                    if (SoftSimDeactivation.shouldDeactivate()) {
                        new SoftSimDeactivation("AppService.OrdersChange").retry();
                    }
                }
                @Override
                public void onContinents(ContinentsList continents) {
                    HistoryOrderManager mgr = HistoryOrderManager.getMain();
                    if (mgr.hasLoadResult()
                            || mgr.isLocalError()) {
                        postCurrMccUpdate();
                    }
                }
                @Override
                public void onProvider(Order order) {
                    // An order in use is matched at once; with another order active the search is
                    // paused for 5 s; otherwise a coalesced match is posted.
                    if (order.isUsing()) {
                        notifyOrderUseStatus(mCurrMccList);
                    } else if (OrderManager.hasActiveOrder()) {
                        stopSearchNetworks(5000);
                    } else {
                        postCurrMccUpdate();
                    }
                }
                @Override
                public void onRemoved(Order order) {
                    // A removed order gets a nearly-over notification from NotificationMgr.
                    NotificationMgr.getInstance().notifyOrderNearlyOver(order);
                }
                @Override
                public String toString() {
                    return TAG + "@_mLoadDataCompleteListener";
                }
            };

    /**
     * Logs only when verbose logging is enabled.
     */
    private static void debugLog(String string) {
        if (LogUtils.verboseEnabled) {
            LogUtils.debug(TAG, string);
        }
    }

    /**
     * Runs when the nearly-over notification is deleted: cancels the order's notice and marks it
     * notified; the last notify time is reset even when the order is not found.
     */
    private void cancelNearlyOverNotify(String sOrderId) {
        LogUtils.debug(TAG, "cancelNearlyOverNotify() in " + sOrderId);
        Order order = HistoryOrderManager.getMain().findOrderById(sOrderId);
        if (order != null) {
            order.cancelNearlyOverNotice();
            OrderStatusStore.OverStore.markOverNotified(order.orderId);
        } else {
            LogUtils.debug(TAG, "cancelNearlyOverNotify() skip... no order#" + sOrderId);
        }
        HistoryOrderManager.resetLastNotifyTime();
    }

    /**
     * Runs on locale change so order suites in both managers rebuild their descriptions; null
     * orders and suites are skipped.
     */
    public void refreshNotifications() {
        List<Order> orders = HistoryOrderManager.getMain().getOrders();
        if (orders != null) {
            for (Order o : orders) {
                if (null != o && null != o.suite) {
                    o.suite.resetDescriptions();
                }
            }
        }
        orders = HistoryOrderManager.getOverseas().getOrders();
        if (orders != null) {
            for (Order o : orders) {
                if (null != o && null != o.suite) {
                    o.suite.resetDescriptions();
                }
            }
        }
    }

    /**
     * The only place mContext is set; creation runs at once if initService already ran, otherwise
     * 30 s later.
     */
    public void onCreate(Context context) {
        LogUtils.info(TAG, "handleOnCreate()");
        mContext = context;
        // While this message is pending, onBind and onStart queue their intents instead of posting
        // them.
        mMainHandler.sendEmptyMessageDelayed(MSG_PROCESS_CREATE, mInitialized ? 0 : 30 * 1000);
    }

    /**
     * Null intents are ignored; a bind queued during pending creation does not change the creation
     * delay.
     */
    public void onBind(Intent intent) {
        LogUtils.info(TAG, "handleOnBind()");
        if (intent != null) {
            if (mMainHandler.hasMessages(MSG_PROCESS_CREATE)) {
                mPendingCommands.add(StartCommand.create(intent, TYPE_BIND));
            } else {
                mMainHandler.obtainMessage(MSG_BIND, intent).sendToTarget();
            }
        }
    }

    private void handleBind(Intent intent) {
    }

    /**
     * Null intents are ignored; otherwise the intent is queued while creation is pending or posted
     * as MSG_START.
     */
    public void onStart(Intent intent) {
        LogUtils.info(TAG, "handleOnStart()");
        if (intent != null) {
            if (mMainHandler.hasMessages(MSG_PROCESS_CREATE)) {
                mPendingCommands.add(StartCommand.create(intent, TYPE_SERVICE_START));
                // The newest start's delay replaces the old one, so creation can come sooner or
                // later than first scheduled.
                mMainHandler.removeMessages(MSG_PROCESS_CREATE);
                mMainHandler.sendEmptyMessageDelayed(
                        MSG_PROCESS_CREATE, getStartDelay(intent));
            } else {
                mMainHandler.obtainMessage(MSG_START, intent).sendToTarget();
            }
        }
    }

    /**
     * Returns the creation delay in milliseconds: 0 once initialized or with a true no_delay
     * extra, otherwise 30000 unless a service-action start picks a shorter one.
     */
    private int getStartDelay(Intent intent) {
        if (mInitialized || intent.getBooleanExtra("no_delay", false)) return 0;
        // Example: a service-action intent with start_action "imsi_activated" gets 10000;
        // "network_drop" or "softsim_drop" gets 5000; no start_action or another action keeps
        // 30000.
        int delay = 30000;
        if (ACTION_SOFTSIM_APP_SERVICE.equals(intent.getAction())) {
            String start = intent.getStringExtra(KEY_START_ACTION);
            if (start != null) {
                switch(start) {
                    case ACTION_NETWORK_DROP:
                    case ACTION_SOFTSIM_DROP:
                        delay = 5000;
                        break;
                    case ACTION_IMSI_ACTIVATED:
                        delay = 10000;
                        break;
                    case ACTION_DISABLE_NNW_IMSI:
                    case ACTION_COMPONENT_ENABLE:
                        delay = 15000;
                        break;
                }
            }
        }
        return delay;
    }

    /**
     * Disabling the component also disables the shortcut when its entrance is on; enabling leaves
     * the shortcut untouched.
     */
    private void syncSoftSimSwitch(boolean componentEnabled) {
        if (!componentEnabled && ShortcutUtils.isEntranceEnabled(mContext)) {
            ShortcutUtils.setShortcutEnabled(false);
        }
    }

    /**
     * Only the two-bit values 0 to 3 are accepted; e.g. -1, the default when the extra is missing,
     * is rejected.
     */
    private boolean isValidComponentType(int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
                return true;
        }
        return false;
    }

    /**
     * Runs on the service thread from processCreate; forwards broadcasts to the main handler with
     * delays and runs the periodic MCC search.
     */
    private final class CommandHandler extends Handler {
        public CommandHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Message me;
            switch(msg.what) {
                case HANDLER_MSG_SIM_STATE_CHANGE: {
                    // SIM state messages are forwarded 500 ms later without removing earlier ones,
                    // so every change reaches handleSimStateChange.
                    me = mMainHandler.obtainMessage(msg.arg1 == 1
                            ? MSG_HANDLE_SIM_STATE_CHANGE_SLOT1
                            : MSG_HANDLE_SIM_STATE_CHANGE);
                    me.obj = msg.obj;
                    me.arg1 = msg.arg1;
                    mMainHandler.sendMessageDelayed(me, 500);
                    break;
                }
                case HANDLER_MSG_CONNECTIVITY_CHANGE: {
                    // A newer connectivity change replaces a pending one, so only the last reaches
                    // handleConnectivityChange.
                    mMainHandler.removeMessages(MSG_HANDLE_CONNECTIVITY_CHANGE);
                    me = mMainHandler.obtainMessage(MSG_HANDLE_CONNECTIVITY_CHANGE, msg.obj);
                    mMainHandler.sendMessageDelayed(me, 100);
                    break;
                }
                case HANDLER_MSG_SERVICE_STATE_CHANGE: {
                    me = mMainHandler.obtainMessage(msg.arg1 == 1
                            ? MSG_HANDLE_SERVICE_STATE_CHANGE_SLOT1
                            : MSG_HANDLE_SERVICE_STATE_CHANGE);
                    me.obj = msg.obj;
                    me.arg1 = msg.arg1;
                    // Per-slot coalescing: only the newest state of each slot within 500 ms is
                    // handled.
                    mMainHandler.removeMessages(me.what);
                    mMainHandler.sendMessageDelayed(me, 500);
                    break;
                }
                case HANDLER_MSG_SCREEN_ON: {
                    // Both screen messages are removed first so the main handler never handles a
                    // stale opposite state after this one.
                    mMainHandler.removeMessages(MSG_SCREEN_ON);
                    mMainHandler.removeMessages(MSG_SCREEN_OFF);
                    mMainHandler.sendEmptyMessage(MSG_SCREEN_ON);
                    break;
                }
                case HANDLER_MSG_SCREEN_OFF: {
                    mMainHandler.removeMessages(MSG_SCREEN_OFF);
                    mMainHandler.removeMessages(MSG_SCREEN_ON);
                    mMainHandler.sendEmptyMessage(MSG_SCREEN_OFF);
                    break;
                }
                case HANDLER_MSG_GET_CURR_MCC_LIST: {
                    // Arms a 2-minute watchdog before searching, so searching goes on even if
                    // refreshCurrMccList schedules nothing.
                    removeMessages(HANDLER_MSG_ENSURE_NEXT_SEARCH_NETWORKS);
                    sendEmptyMessageDelayed(HANDLER_MSG_ENSURE_NEXT_SEARCH_NETWORKS, 2 * 60 * 1000);
                    refreshCurrMccList();
                    break;
                }
                case HANDLER_MSG_ENSURE_NEXT_SEARCH_NETWORKS: {
                    // If a search is still waiting when the watchdog fires, for example the
                    // 2-minute retry, it runs now.
                    if (hasMessages(HANDLER_MSG_GET_CURR_MCC_LIST)) {
                        startSearchNetworks(0);
                    }
                    break;
                }
                // Collapses time-change messages again on the main handler before handleTimeSet
                // runs.
                case HANDLER_MSG_TIME_SET: {
                    mMainHandler.removeMessages(MSG_HANDLE_TIME_SET);
                    mMainHandler.sendEmptyMessage(MSG_HANDLE_TIME_SET);
                    break;
                }
                default:
                    LogUtils.debug(TAG, "ThreadHandler handleMessage() what=" + msg.what);
                    break;
            }
        }
    }
}

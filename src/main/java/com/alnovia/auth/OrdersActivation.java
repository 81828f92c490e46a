/*
 * Coordinates soft SIM activation with the device's default mobile-data settings through a static
 * state machine held in settingsStatus. onPreActivate saves the current default data subscription
 * and its data switch in preferences and sets WAIT_APPLY. A later stable SIM state change, or a
 * subscription change, then calls onPostActivate, which broadcasts the soft SIM settings and sets
 * APPLIED. onPreDeactivate sets WAIT_RECOVER, and the next stable SIM state change runs
 * onPostDeactivate, which restores the saved subscription if recovery is still flagged and sets
 * RECOVERED. All state is static, so the order of calls across these entry points decides what
 * happens.
 */
package com.alnovia.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.IotSimBlackList;
import com.alnovia.roamingpay.area.NnwData;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.softsim.SimStateManager;
import com.alnovia.roamingpay.softsim.SoftSimUtils;
import com.alnovia.roamingpay.wrapper.SubscriptionHelper;
import com.alnovia.roamingpay.wrapper.TelephonyHelper;
import com.alnovia.roamingpay.ui.UiUtils;
import com.alnovia.roamingpay.util.OrderManager;
import com.alnovia.roamingpay.util.PrefsManager;

import java.util.List;

public class OrdersActivation {

    /**
     * Shared phase of the apply and recover cycle; it starts as UNKNOWN, in which neither post
     * step runs.
     */
    private static SettingsStatus settingsStatus = SettingsStatus.UNKNOWN;

    /**
     * The given order serves only as the subtype reference; the orders that get changed come from
     * the overseas history list.
     */
    public static void assignSlotToOrders(Order order, int slot) {
        HistoryOrderManager hom = HistoryOrderManager.getOverseas();
        for (Order target : hom.getOrders()) {
            // The slot is applied to each server-active order of the same subtype, and each such
            // order is activated.
            if (Order.isSameSubType(order, target) && target.isServerActive()) {
                target.activatedSlotId = slot;
                target.activate();
            }
        }
    }

    /*** 软卡激活 ***/
    public static void recoverSoftSimActivation() {
        // The order is found from the latest soft SIM id in one of three ways. An IMSI key only
        // schedules an enable-state recovery and leaves no order, a flagged soft SIM resolves
        // through its extra data, and otherwise the main history is searched.
        Order currentOrder = null;
        String orderId = SoftSimUtils.getLatestSoftSimId();
        if (NnwData.isImsiKey(orderId)) {
            NnwData.getInstance().scheduleRecoverEnableState();
        } else if (SoftSimUtils.isLatestSoftSimFlagged()) {
            currentOrder = HomeDataUtils.getCurrentOrder(SoftSimUtils.getLatestSoftSimExtra());
        } else {
            HistoryOrderManager hom = HistoryOrderManager.getMain();
            currentOrder = hom.findOrderById(orderId);
        }
        if (currentOrder != null) {
            // Reactivation runs when the order is not on the default slot, or when it is not
            // activating and the soft SIM slot is not loaded. It sets status 105 first and then
            // reactivates on the latest enabled slot.
            if (!OrderManager.isOrderOnDefaultSlot(currentOrder)
                    || (!currentOrder.isActivating() && !SimStateManager.getInstance().isSlotLoaded(SoftSimUtils.getSoftSimSlot()))) {
                OrderManager.setOrderStatus(105, currentOrder);
                OrderManager.getInstance(currentOrder).reactivate(currentOrder, SoftSimUtils.getLatestEnabledSlot());
            } else {
                Logger.logDebugIfEnabled("OrdersActivation", "recoverSoftSimActivation(), skip,  already activated for order@" + orderId);
            }
        } else {
            Logger.logDebugIfEnabled("OrdersActivation", "recoverSoftSimActivation(), no order found for id:  " + orderId);
        }

    }

    /**
     * Last ICC state seen for slots 0 and 1, filled from SimStateManager when empty;
     * onSimStateChange needs both to be stable before it acts.
     */
    private static String mIccState1;
    private static String mIccState2;

    @SuppressLint("MissingPermission")
    public static void onSimStateChange(String simState, int slotId) {
        // Slot 1 updates the second cache; every other slot id, not only 0, updates the first.
        if (slotId == 1) {
            mIccState2 = simState;
        } else {
            mIccState1 = simState;
        }
        if (TextUtils.isEmpty(mIccState1)) {
            mIccState1 = SimStateManager.getInstance().getIccState(0);
        }
        if (TextUtils.isEmpty(mIccState2)) {
            mIccState2 = SimStateManager.getInstance().getIccState(1);
        }

        Logger.logDebugIfEnabled("OrdersActivation", "onSimStateChange(), slot " + slotId + " " + simState
                + ", mSettingsStatus: " + settingsStatus
                + ", mIccState1: " + mIccState1 + ", mIccState2: " + mIccState2
                + ", SoftSimCpId: " + SoftSimUtils.getLatestSoftSimCpType()
                + " enablingSlotId=" + SoftSimUtils.getLatestSoftSimSlot());

        String orderId = SoftSimUtils.getLatestSoftSimId();
        // A flagged soft SIM is looked up in history type 1 and any other in type 0; the order is
        // null when the id is not found.
        Order mCurrentOrder = HistoryOrderManager.getManagerForType(SoftSimUtils.isLatestSoftSimFlagged() ? 1 : 0)
                .findOrderById(orderId);

        // For CP type 5, when the enabling slot becomes READY and its MNC is 11 or 3, the
        // preferred network mode for that subscription is set to 11. This runs before the
        // stability check, so it happens even while the other slot is still changing.
        if (5 == SoftSimUtils.getLatestSoftSimCpType() && "READY".equals(simState) && slotId == SoftSimUtils.getLatestSoftSimSlot()) {
            SubscriptionInfo subInfo = SubscriptionManager.from(FlymeEnvironment.getAppContext()).getActiveSubscriptionInfoForSimSlotIndex(slotId);
            Logger.logVerboseIfEnabled("OrdersActivation", "onSimStateChange() subInfo: " + subInfo);
            if (subInfo != null && (subInfo.getMnc() == 11 || subInfo.getMnc() == 3)) {
                boolean cmccSetMode = Settings.Global.putInt(FlymeEnvironment.getAppContext().getContentResolver(),
                        "preferred_network_mode" + subInfo.getSubscriptionId(),
                        11);
                Logger.logVerboseIfEnabled("OrdersActivation", "onSimStateChange(), CMCC set preferred_network_mode " + cmccSetMode);
            }
        }

        // Nothing further happens until both cached states are stable, so a transient state on
        // either slot defers the apply or recover step to a later event.
        if (!checkIccState(mIccState1, 0) || !checkIccState(mIccState2, 1)) {
            return;
        }

        // Applying needs WAIT_APPLY, CP type 5, an event on the soft SIM slot, a LOADED state and
        // the order on the default slot; recovering needs only WAIT_RECOVER.
        if (settingsStatus.isWaitApply() && 5 == SoftSimUtils.getLatestSoftSimCpType()) {
            if (slotId == SoftSimUtils.getLatestSoftSimSlot()
                    && OrderManager.isOrderOnDefaultSlot(mCurrentOrder)
                    && "LOADED".equals(simState)) {
                onPostActivate();
            }
        } else if (settingsStatus.isWaitRecover()) {
            onPostDeactivate();
        }
    }

    public static void onSubscriptionsChanged() {
        Logger.logVerboseIfEnabled("OrdersActivation",
                "onSubscriptionsChanged(), mSettingsStatus: " + settingsStatus
                        + ", mIccState1: " + mIccState1 + ", mIccState2: " + mIccState2
                        + ", SoftSimCpId: " + SoftSimUtils.getLatestSoftSimCpType());

        String orderId = SoftSimUtils.getLatestSoftSimId();
        Order mCurrentOrder = HistoryOrderManager.getManagerForType(SoftSimUtils.isLatestSoftSimFlagged() ? 1 : 0)
                .findOrderById(orderId);
        // Second path into onPostActivate for when the subscription appears after the SIM state
        // events; settingsStatus becomes APPLIED, so the same apply pass is not repeated while it
        // stays APPLIED.
        if (settingsStatus.isWaitApply() && 5 == SoftSimUtils.getLatestSoftSimCpType()
                && SoftSimUtils.isSoftSimEnabled() && OrderManager.isOrderOnDefaultSlot(mCurrentOrder)) {
            onPostActivate();
        }
    }

    private static boolean checkIccState(String simState, int slotId) {
        return SimStateManager.isStableIccState(simState, slotId);
    }

    private static final String KEY_PRE_DEFAULT_DATA_SUB_ID = "rp_pre_default_data_sub_id"; //默认卡
    private static final String KEY_PRE_MOBILE_DATA_ON = "rp_pre_mobile_data_on"; //默认卡的数据开关是否开启
    /**
     * Flag read by onPostDeactivate: 1 means restore the saved default subscription and 0 means
     * leave it.
     */
    private static final String KEY_RECOVER_DEFAULT_DATA_SETTINGS = "rp_recover_default_data_settings"; //是否需要恢复数据设置


    /*激活等待*/
    public static void onPreActivate() {
        // The status is set before the early return below, so even when nothing is saved a later
        // onPostActivate still runs.
        settingsStatus = SettingsStatus.WAIT_APPLY;
        Context context = FlymeEnvironment.getAppContext();

        //获取优先卡
        int defaultDataSubId = SubscriptionHelper.getDefaultDataSubId();
        // When the soft SIM already holds default data, the three preferences keep whatever values
        // they had before.
        if (defaultDataSubId == SoftSimUtils.getSoftSimSubId()) {
            Logger.logDebugIfEnabled("OrdersActivation", "onPreActivate() defaultDataSubId == softSimSubId : " + defaultDataSubId);
            return;
        }
        //保存优先卡
        putIntSetting(KEY_PRE_DEFAULT_DATA_SUB_ID, defaultDataSubId);

        //获取优先卡的数据开关是否开启
        boolean mobileDataOn = false;
        // A subscription id of 0 or below is not queried, and the saved switch value stays as it
        // was.
        if (defaultDataSubId > 0) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            mobileDataOn = TelephonyHelper.getDataEnabled(tm, defaultDataSubId);
            //保存开关是否开启
            putIntSetting(KEY_PRE_MOBILE_DATA_ON, mobileDataOn ? 1 : 0);
        }

        //保存是否需要恢复的状态
        putIntSetting(KEY_RECOVER_DEFAULT_DATA_SETTINGS, 1);

        Logger.logDebugIfEnabled("OrdersActivation", "onPreActivate() defaultDataSubId: " + defaultDataSubId + ", dataEnabled: " + mobileDataOn);
    }

    /*激活完毕*/
    private static void onPostActivate() {
        int slotId = SoftSimUtils.getSoftSimSlot();
        int subId = SoftSimUtils.getSubId(slotId);
        // subId <= 0 already covers -1. Without a valid subscription for the soft SIM slot the
        // status stays WAIT_APPLY, so a later event can retry.
        if (subId <= 0 || subId == -1) {
            Logger.logDebugIfEnabled("OrdersActivation", "onPostActivate() skip! get subId: " + subId + ", slot: " + slotId);
            return;
        }

        // The reset to -1 stops recovery from switching back to the soft SIM itself. -1 is not a
        // valid subscription id, so onPostDeactivate finds no active match and skips the restore.
        if (getIntSetting(KEY_PRE_DEFAULT_DATA_SUB_ID) == subId) {
            //如果默认卡已经修改为当前卡，则重置KEY_PRE_DEFAULT_DATA_SUB_ID
            putIntSetting(KEY_PRE_DEFAULT_DATA_SUB_ID, -1);
        }

        String title = UiUtils.getLabel(SoftSimUtils.isLatestSoftSimFlagged() ? 1 : 0);
        // The same label is sent as both spn and card name, with data enabled.
        broadcastApplySettings(true, subId, slotId, true, title, title);

        // Once APPLIED is set, neither onSimStateChange nor onSubscriptionsChanged applies again.
        settingsStatus = SettingsStatus.APPLIED;
        SoftSimUtils.setInsertedSlot(FlymeEnvironment.getAppContext(), SoftSimUtils.getLatestSoftSimIccid(), slotId);

        /*同步黑名单*/
        IotSimBlackList.onSoftSimActivated(subId);

        Logger.logDebugIfEnabled("OrdersActivation", "onPostActivate() apply > subId: " + subId + ", slot: " + slotId);
    }

    public static void onActivateRequest() {
        onPreActivate();
    }

    /*去激活完毕*/
    @SuppressLint("MissingPermission")
    private static void onPostDeactivate() {

        // The saved values are restored only when onPreActivate flagged them and onPreDeactivate
        // did not clear the flag; otherwise only the status changes.
        if (1 == getIntSetting(KEY_RECOVER_DEFAULT_DATA_SETTINGS)) {

            int softSimDefaultDataSubId = getIntSetting(KEY_PRE_DEFAULT_DATA_SUB_ID);

            // Returning here, or at the inactive-subscription check below, leaves the status at
            // WAIT_RECOVER, so the next stable SIM state change tries the recovery again.
            if (SoftSimUtils.isSoftSimEnabled()) {
                Logger.logDebugIfEnabled("OrdersActivation", "onPostDeactivate() skip, isSoftSimEnabled!!");
                return;
            }
            SoftSimUtils.disableSoftSim();

            //查找优先卡是否在线
            boolean defaultDataSubActive = false;
            List<SubscriptionInfo> subInfoList = SubscriptionManager.from(FlymeEnvironment.getAppContext()).getActiveSubscriptionInfoList();
            if (subInfoList != null) {
                // Once a match sets the flag it stays true, so the result says whether any active
                // subscription has the saved id; an invalid saved id never sets it.
                for (SubscriptionInfo info : subInfoList) {
                    //优先卡还有效（未被删除），则切换，否则不切换
                    if (!defaultDataSubActive && SubscriptionManager.isValidSubscriptionId(softSimDefaultDataSubId)) {
                        if (info.getSubscriptionId() == softSimDefaultDataSubId) {
                            defaultDataSubActive = true;
                        } else {
                            defaultDataSubActive = false;
                        }
                    }
                }
            }

            if (!defaultDataSubActive) {
                Logger.logDebugIfEnabled("OrdersActivation", "onPostDeactivate() skip, defaultDataSub NOT Active!!");
                return;
            }

            final boolean dataEnabled = getIntSetting(KEY_PRE_MOBILE_DATA_ON) == 1;
            // The restore broadcast uses slot -1 and empty names, and puts the data switch back to
            // its saved state.
            broadcastApplySettings(false, softSimDefaultDataSubId, -1, dataEnabled, "", "");
            Logger.logDebugIfEnabled("OrdersActivation", "onPostDeactivate() recover > subId: " + softSimDefaultDataSubId + ", dataEnabled: " + dataEnabled);
        }

        settingsStatus = SettingsStatus.RECOVERED;
    }


    /*去激活等待*/
    public static void onPreDeactivate() {
        settingsStatus = SettingsStatus.WAIT_RECOVER;
        int defaultDataSubId = SubscriptionHelper.getDefaultDataSubId();
        // If default data is on another subscription, the flag is cleared and onPostDeactivate
        // leaves default data as it is.
        if (defaultDataSubId != SoftSimUtils.getSoftSimSubId()) {
            putIntSetting(KEY_RECOVER_DEFAULT_DATA_SETTINGS, 0);
        }
        Logger.logDebugIfEnabled("OrdersActivation", "onPreDeactivate() get defaultDataSubId: " + defaultDataSubId);
    }

    private static void broadcastApplySettings(boolean enabled, int subId, int slotId, boolean dataEnabled, String spn, String cardName) {
        // The extras carry the soft SIM on or off state, the data switch, the subscription, the
        // slot and the display names.
        Intent intent = new Intent("virtualsim.intent.action.APPLY_SETTINGS");
        intent.putExtra("softSimEnabled", enabled);
        intent.putExtra("dataEnabled", dataEnabled);
        intent.putExtra("subId", subId);
        intent.putExtra("slotId", slotId);
        intent.putExtra("cardName", cardName);
        intent.putExtra("spn", spn);
        FlymeEnvironment.getAppContext().sendBroadcast(intent);
    }

    /**
     * Missing keys read as -1, so an unset recovery flag counts as no recovery and an unset
     * subscription id counts as invalid.
     */
    public static int getIntSetting(String key) {
        return PrefsManager.getDefault().getInt(key, -1);
    }

    public static void putIntSetting(String key, int value) {
        PrefsManager.getDefault().putInt(key, value);
    }

    /**
     * Phases of the apply and recover cycle: label is used for logging, and the two checks compare
     * the numeric code.
     */
    private enum SettingsStatus {

        UNKNOWN("UNKNOWN", 0),
        WAIT_APPLY("WAIT_APPLY", 1),
        APPLIED("APPLIED", 2),
        WAIT_RECOVER("WAIT_RECOVER", 3),
        RECOVERED("RECOVERED", 4);

        private String label;
        private int code;

        SettingsStatus(String label, int code) {
            this.label = label;
            this.code = code;
        }

        @Override
        public String toString() {
            return this.label;
        }

        public boolean isWaitApply() {
            return this.code == WAIT_APPLY.code;
        }

        public boolean isWaitRecover() {
            return this.code == WAIT_RECOVER.code;
        }
    }
}

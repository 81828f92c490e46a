/*
 * Keeps per-ICCID failure counters for soft SIM profiles in secure settings and decides when a
 * profile counts as abnormal. There are three counters, keyed "rp_dc_", "rp_afc_" and "rp_ndc_"
 * plus the ICCID: deactivations after network drops, activation failures and long network drops.
 * Event callbacks increment a counter and log an error once it reaches its threshold, and
 * onProfileUpdateComplete resets all three. Thresholds live in static fields mirrored into secure
 * settings, and isAbnormal compares the stored counters against those fields. A separate count of
 * force-check requests lets callers force a status check on the cached ICCID.
 */
package com.alnovia.roamingpay.softsim;

import android.content.ContentResolver;
import android.content.Context;
import android.telephony.ServiceState;
import android.text.TextUtils;

import com.alnovia.roamingpay.wrapper.ServiceStateHelper;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.error.UseErrorLog;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.Logger;
import com.alnovia.roamingpay.util.MediaUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.roamingpay.util.SettingsHelper;

import java.util.Map;

/**
 * Per-ICCID failure counters used to detect abnormal soft SIM profiles.
 */
public class AbnormalSimList {
    /**
     * Default thresholds. Each can be replaced by a positive value from applyCheckRule or
     * loadThresholdsFromSettings.
     */
    private static int failedCountThreshold = 3;
    private static int deactivatedCountThreshold = 3;
    private static int netDropCountThreshold = 3;
    /**
     * Held in milliseconds here but stored in settings in minutes.
     */
    private static int netDropDurationMs = 20 * 60 * 1000;  // 20 minutes
    /**
     * Counts onForceCheckRequested calls. It reaches 7 on the seventh call and goes back to 0 at
     * the end of that call, or when resetForceCheckCounter runs.
     */
    private static int forceCheckCounter = 0;
    /**
     * Set when a forced check starts. The next onProfileUpdateComplete clears it and shows a
     * toast.
     */
    private static boolean forceCheckPending = false;

    /**
     * These getters read the setting on every call and use the field only as the fallback. A value
     * written to settings elsewhere therefore shows up here before loadThresholdsFromSettings
     * copies it into the field that isAbnormal uses.
     */
    public static int getFailedCountThreshold() {
        ContentResolver cr = FlymeEnvironment.getAppContext().getContentResolver();
        return SettingsHelper.SecureSettings.getInt(cr, "rp_abnormal_failed_count", failedCountThreshold);
    }

    public static int getNetDropCountThreshold() {
        ContentResolver cr = FlymeEnvironment.getAppContext().getContentResolver();
        return SettingsHelper.SecureSettings.getInt(cr, "rp_abnormal_netdrop_count", netDropCountThreshold);
    }

    public static int getDeactivatedCountThreshold() {
        ContentResolver cr = FlymeEnvironment.getAppContext().getContentResolver();
        return SettingsHelper.SecureSettings.getInt(cr, "rp_abnormal_deactivated_decount", netDropCountThreshold);
    }

    public static int getNetDropDurationMinutes() {
        ContentResolver cr = FlymeEnvironment.getAppContext().getContentResolver();
        // The fallback converts milliseconds back to minutes: 20 * 60 * 1000 / 60000 = 20.
        return SettingsHelper.SecureSettings.getInt(cr, "rp_abnormal_netdrop_duration", netDropDurationMs / 60000);
    }

    /**
     * -1 marks an absent key, so a missing, zero or negative entry keeps the current threshold.
     * Each accepted value is written back to the key it came from, which leaves the stored setting
     * as it was.
     */
    static void loadThresholdsFromSettings(Context context) {
        ContentResolver cr = context.getContentResolver();
        int newFailedCount = SettingsHelper.SecureSettings.getInt(cr, "rp_abnormal_failed_count", -1);
        int newNetDropCount = SettingsHelper.SecureSettings.getInt(cr, "rp_abnormal_netdrop_count", -1);
        int newNetDropDuration = SettingsHelper.SecureSettings.getInt(cr, "rp_abnormal_netdrop_duration", -1);
        int newDeactivatedCount = SettingsHelper.SecureSettings.getInt(cr, "rp_abnormal_deactivated_decount", -1);
        if (newDeactivatedCount > 0 && newDeactivatedCount != deactivatedCountThreshold) {
            deactivatedCountThreshold = newDeactivatedCount;
            SettingsHelper.SecureSettings.putInt(cr, "rp_abnormal_deactivated_decount", newDeactivatedCount);
        }
        if (newFailedCount > 0 && newFailedCount != failedCountThreshold) {
            failedCountThreshold = newFailedCount;
            SettingsHelper.SecureSettings.putInt(cr, "rp_abnormal_failed_count", newFailedCount);
        }
        if (newNetDropCount > 0 && newNetDropCount != netDropCountThreshold) {
            netDropCountThreshold = newNetDropCount;
            SettingsHelper.SecureSettings.putInt(cr, "rp_abnormal_netdrop_count", newNetDropCount);
        }
        // The setting is in minutes, so it is compared after conversion; for example, 30 becomes
        // 1,800,000 ms. Values above 35791 minutes wrap around in this int multiplication.
        if (newNetDropDuration > 0 && newNetDropDuration * 60 * 1000 != netDropDurationMs) {
            netDropDurationMs = newNetDropDuration * 60 * 1000;
            SettingsHelper.SecureSettings.putInt(cr, "rp_abnormal_netdrop_duration", newNetDropDuration);
        }
    }

    /**
     * Reads string values under failureCount, deactivatedCount, netDropCount and
     * netDropDurationMins. A key with a positive integer updates both the setting and the field.
     * Absent keys and non-positive values leave that threshold alone, and a null map does nothing.
     */
    public static void applyCheckRule(Map<String, String> rule) {
        Logger.debug("AbnormalSimList", "setAbnormalImsiCheckRule() " + rule);
        ContentResolver cr = FlymeEnvironment.getAppContext().getContentResolver();
        if (rule != null) {
            //check failure count
            if (rule.containsKey("failureCount")) {
                // Integer.valueOf throws NumberFormatException for a non-numeric or null value.
                // The exception propagates, so keys already handled stay applied and the later
                // keys are skipped.
                int failureCount = Integer.valueOf(rule.get("failureCount"));
                if (failureCount > 0){
                    SettingsHelper.SecureSettings.putInt(cr, "rp_abnormal_failed_count", failureCount);
                    failedCountThreshold = failureCount;
                }
            }
            if (rule.containsKey("deactivatedCount")) {
                int deactivatedCount = Integer.valueOf(rule.get("deactivatedCount"));
                if (deactivatedCount > 0){
                    SettingsHelper.SecureSettings.putInt(cr, "rp_abnormal_deactivated_decount", deactivatedCount);
                    deactivatedCountThreshold = deactivatedCount;
                }
            }
            if (rule.containsKey("netDropCount")) {
                int netDropCount = Integer.valueOf(rule.get("netDropCount"));
                if (netDropCount > 0) {
                    SettingsHelper.SecureSettings.putInt(cr, "rp_abnormal_netdrop_count", netDropCount);
                    netDropCountThreshold = netDropCount;
                }
            }
            if (rule.containsKey("netDropDurationMins")) {
                int netDropDurationMins = Integer.valueOf(rule.get("netDropDurationMins"));
                if (netDropDurationMins > 0) {
                    SettingsHelper.SecureSettings.putInt(cr, "rp_abnormal_netdrop_duration", netDropDurationMins);
                    netDropDurationMs = netDropDurationMins * 60 * 1000;
                }
            }
        }
    }

    /**
     * Increments the deactivation counter for the order's SIM card ID and persists it before
     * comparing, so the count outlives the process. From the threshold onward, every further call
     * logs an error and calls checkSimStatus(3000). With a threshold of 3, for example, the third,
     * fourth and later calls all trigger.
     */
    public static void onDeactivateBecauseOfNetDrop(Order order) {
        String iccid = order.getSimCardId();
        ContentResolver cr = FlymeEnvironment.getAppContext().getContentResolver();

        String key = "rp_dc_" + iccid;
        int counter = SettingsHelper.SecureSettings.getInt(cr, key, 0);
        counter++;

        Logger.verbose("AbnormalSimList", "onDeactivateBecauseOfNetDropped() ICCID@" + iccid + " "
                + counter + "/" + deactivatedCountThreshold + " times!!!");
        SettingsHelper.SecureSettings.putInt(cr, key, counter);
        if (counter >= deactivatedCountThreshold) {
            UseErrorLog.addError(25,"DeactivateAfterNetDrop",
                    new String[]{"ICCID=" + iccid + ";count=" + counter + ";" + SoftSimUtils.describeNetworks()});
            order.checkSimStatus(3000);
        }
    }

    /**
     * A success writes 0, which clears the count. A failure reads the stored count, increments it
     * and writes it back. At or above the threshold, an error is logged with order times, SIM and
     * service state, slot and source type, and order.checkSimStatus(3000) is called.
     */
    public static void onActivateResult(boolean succeed, Order order) {
        ContentResolver cr = FlymeEnvironment.getAppContext().getContentResolver();

        //update activate failure counter
        int failedCount = 0;
        int softSimSlot = SoftSimUtils.getSoftSimSlot();
        String iccid = order.getSimCardId();
        String key = "rp_afc_" + iccid;
        if(!succeed){
            failedCount = SettingsHelper.SecureSettings.getInt(cr, key, 0);
            failedCount++;

            Logger.verbose("AbnormalSimList", "onActivateFailed...ICCID@" + iccid + " " + failedCount + "/" + failedCountThreshold + " times!!!");
            if (failedCount >= failedCountThreshold) {
                int state = -1;
                int dataState = -1;
                ServiceState s;
                // Service state is read only for a positive slot that has a cached state;
                // otherwise both logged values stay -1.
                if (softSimSlot > 0 && (s = ServiceStateCache.getServiceState(softSimSlot)) != null) {
                    state = ServiceStateHelper.getStateValue(s);
                    dataState = ServiceStateHelper.getDataRegState(s);
                }
                UseErrorLog.addError(25, "ActivateFailure",
                        new String[]{"ICCID=" + iccid + ";count=" + failedCount + ";orderId=" + order.orderId
                                + ";currentTime=" +MediaUtils.formatTime(System.currentTimeMillis())
                                + ";buyTime="+MediaUtils.formatTime(order.purchaseTime)
                                + ";expirationTime="+MediaUtils.formatTime(order.expirationTime)
                                + ";beginTime="+MediaUtils.formatTime(order.beginTime)
                                + ";endTime="+MediaUtils.formatTime(order.endTime)
                                + ";simState="+SimStateManager.getInstance().getIccState(softSimSlot)
                                + ";serviceState="+state+" "+dataState
                                + ";orderStatus="+Order.getStatusName(order.getStatus()) + " " +Order.getStatusName(order.getStatusInServer()) +
                                ";slot="+softSimSlot + ";roamingType="+ ((order.getSourceType()==0)?"Intrl" : "Home") +";" + SoftSimUtils.describeNetworks()})
                ;

                order.checkSimStatus(3000);
            }
        }

        // Runs for both outcomes, so one success wipes out a run of failures. For example, fail,
        // fail, succeed leaves 0.
        SettingsHelper.SecureSettings.putInt(cr, key, failedCount);
    }


    // The counter is reset to 0 when the profile update completes.
    public static void onNetworkDropForLongTime(String iccid) {

        // Without an ICCID the key would be the bare prefix, so the event is dropped.
        if ( TextUtils.isEmpty(iccid) ) {
            Logger.debug("AbnormalSimList", "onNetworkDropForALongTime, skip, no ICCID.");
            return;
        }

        String key = "rp_ndc_" + iccid;
        ContentResolver cr = FlymeEnvironment.getAppContext().getContentResolver();
        int counter = SettingsHelper.SecureSettings.getInt(cr, key, 0);
        counter++;

        Logger.verbose("AbnormalSimList", "onNetworkDropForALongTime() ICCID@" + iccid + " "
                + counter + "/" + netDropCountThreshold + " times!!!");
        SettingsHelper.SecureSettings.putInt(cr, key, counter);
        // Unlike the other two counters, reaching this threshold only logs an error; no status
        // check is triggered.
        if (counter >= netDropCountThreshold) {
            UseErrorLog.addError(25,"NetDrop",
                    new String[]{"ICCID=" + iccid + ";count=" + counter + ";" + SoftSimUtils.describeNetworks()});
        }
    }

    /**
     * Zeroing all three counters makes isAbnormal return false for this ICCID again, unless a
     * forced check is running.
     */
    public static void onProfileUpdateComplete(String iccid) {
        Logger.debug("AbnormalSimList", "onProfileUpdateComplete(), iccid: " + iccid);
        ContentResolver cr = FlymeEnvironment.getAppContext().getContentResolver();
        SettingsHelper.SecureSettings.putInt(cr, "rp_ndc_" + iccid, 0);
        SettingsHelper.SecureSettings.putInt(cr, "rp_afc_" + iccid, 0);
        SettingsHelper.SecureSettings.putInt(cr, "rp_dc_" + iccid, 0);

        // Clearing the flag before the toast means one forced check produces at most one toast;
        // the tester flag shows it on every completion.
        if (forceCheckPending || DebugHelper.rpTesterEnabled) {
            forceCheckPending = false;
            RoamingPayUtils.showShortToast("恭喜，套餐升级完成!");
        }
    }

    public static int getDeactivatedCount() {
        return getCounter("rp_dc_");
    }

    public static int getActivateFailedCount() {
        return getCounter("rp_afc_");
    }

    public static int getNetDropCount() {
        return getCounter("rp_ndc_");
    }

    /**
     * Looks up the ICCID from the latest soft SIM first, then from the SIM info cache for area
     * IMSI types 8, 1 and 2, in that order. A key with no stored value reads as 0.
     */
    private static int getCounter(String prefix) {
        String iccid = SoftSimUtils.getLatestSoftSimIccid();
        if (TextUtils.isEmpty(iccid)) {
            SimInfoCache simCache = SimInfoCache.getInstance();
            iccid = simCache.getIccid(Order.getAreaImsi(8));
            if (TextUtils.isEmpty(iccid)) {
                iccid = simCache.getIccid(Order.getAreaImsi(1));
            }
            if (TextUtils.isEmpty(iccid)) {
                iccid = simCache.getIccid(Order.getAreaImsi(2));
            }
        }

        ContentResolver cr = FlymeEnvironment.getAppContext().getContentResolver();
        int counter = SettingsHelper.SecureSettings.getInt(cr,prefix + iccid,
                0);
        return counter;
    }

    /**
     * During a forced check, the counters are ignored and only the ICCID matching the cache entry
     * for curImsiType counts as abnormal. Otherwise the counters are checked in the order
     * deactivation, activation failure, long drop, and any one at or above its threshold is
     * enough. With default thresholds of 3 and counters 0, 3, 1, for example, the second check
     * returns true.
     */
    public static boolean isAbnormal(String iccid, int curImsiType) {
        if (TextUtils.isEmpty(iccid)) {
            return false;
        }

        if (isForceCheckTriggered()) {
            Logger.debug("AbnormalSimList", "ICCID@" + iccid + " forcingChecking");
            String recentIccid = SimInfoCache.getInstance().getIccid(Order.getAreaImsi(curImsiType));
            return TextUtils.equals(iccid, recentIccid);
        }

        ContentResolver cr = FlymeEnvironment.getAppContext().getContentResolver();

        int counter = SettingsHelper.SecureSettings.getInt(cr, "rp_dc_" + iccid, 0);
        if (deactivatedCountThreshold <= counter) {
            Logger.debug("AbnormalSimList", "contains() yes, ICCID@" + iccid + " deactivatedCount: " + counter + "/" + deactivatedCountThreshold);
            return true;
        }
        counter = SettingsHelper.SecureSettings.getInt(cr, "rp_afc_" + iccid, 0);
        if (failedCountThreshold <= counter) {
            Logger.debug("AbnormalSimList", "contains() yes, ICCID@" + iccid + " activateFailedCount: " + counter + "/" + failedCountThreshold);
            return true;
        }
        int longdropCounter = SettingsHelper.SecureSettings.getInt(cr, "rp_ndc_" + iccid, 0);
        if (netDropCountThreshold <= longdropCounter) {
            Logger.debug("AbnormalSimList", "contains() yes, ICCID@" + iccid + " longtimeNetDropCount: " + longdropCounter + "/" + netDropCountThreshold);
            return true;
        }
        return false;
    }

    /**
     * Only the seventh call does any work, looking up an ICCID from area IMSI types 8, 1 and 2 in
     * that order.
     */
    public static void onForceCheckRequested() {
        forceCheckCounter++;
        // The check fires on the seventh request. The counter is reset to 0 right afterwards, so
        // isForceCheckTriggered is true only while checkSimStatus runs inside this block.
        if (forceCheckCounter == 7) {
            SimInfoCache simCache = SimInfoCache.getInstance();
            String iccid = simCache.getIccid(Order.getAreaImsi(8));
            if (TextUtils.isEmpty(iccid)) {
                iccid = simCache.getIccid(Order.getAreaImsi(1));
            }
            if (TextUtils.isEmpty(iccid)) {
                iccid = simCache.getIccid(Order.getAreaImsi(2));
            }
            Logger.info("AbnormalSimList", "forceCheckAbnormalProfile()... " + iccid);
            // With no cached ICCID, no check runs and forceCheckPending stays as it was, but the
            // counter is still reset below.
            if (!TextUtils.isEmpty(iccid)) {
                forceCheckPending = true;
                SimInfoUpdater.checkSimStatus();
            }
            forceCheckCounter = 0;
        }
    }

    public static void resetForceCheckCounter() {
        forceCheckCounter = 0;
    }

    public static boolean isForceCheckTriggered() {
        return forceCheckCounter == 7;
    }

    public static boolean isForceCheckPending() {
        return forceCheckPending;
    }

    /**
     * Lets callers set or clear the flag that onProfileUpdateComplete consumes.
     */
    public static void setForceCheckPending(boolean forcePending) {
        forceCheckPending = forcePending;
    }
}

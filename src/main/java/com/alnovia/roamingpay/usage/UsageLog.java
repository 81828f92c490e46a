/*
 * Turns app events into named statistics events and hands them to StatsReporter. These cover
 * orders, notifications, payments, SIM enable and drop results, load failures and server errors.
 * The static flag orderLogEnabled gates the order, notification, payment-click, SIM and server
 * reports; paymentLogEnabled gates pay-success and page-click reports. Simple events are reported
 * at once. SIM reports are built by UsageLogParams and routed through a main-looper Handler with a
 * 15-second delay, during which a newer message of the same kind replaces the pending one.
 * failureCause is shared state carrying the last known activation failure reason between the
 * setter, the getter and the failure and enable loggers.
 */
package com.alnovia.roamingpay.usage;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.NnwData;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.error.UseErrorLog;
import com.alnovia.roamingpay.softsim.SoftSimUtils;
import com.alnovia.roamingpay.util.AutoTester;
import com.alnovia.roamingpay.util.LogUtils;

import java.util.Map;

public class UsageLog {
    /**
     * Last known activation failure reason. Null means unknown and lets getFailureCause compute
     * one lazily.
     */
    public static String failureCause;
    /**
     * Created lazily by getHandler and shared by every delayed report.
     */
    private static Handler handler;
    public static boolean orderLogEnabled = true;
    public static boolean paymentLogEnabled = true;

    public static void logOrder(long regionId, int days) {
        if (orderLogEnabled) {
            StatsReporter.reportEventProperties("Order", UsageLogParams.buildOrderParams(regionId, days));
        }
    }

    public static void logBuyNotificationClick() {
        if (orderLogEnabled) {
            logNotificationClick("buy");
        }
    }

    public static void logUseNotificationClick() {
        if (orderLogEnabled) {
            logNotificationClick("use");
        }
    }

    /**
     * type is expected to be buy or use. Any other value gives an empty map from buildClickParams,
     * and the event is still sent.
     */
    private static void logNotificationClick(String type) {
        if (orderLogEnabled) {
            StatsReporter.reportEventProperties("NotificationClick", UsageLogParams.buildClickParams(type));
        }
    }

    public static void logBuyNotificationShow() {
        if (orderLogEnabled) {
            logNotificationShow("buy");
        }
    }

    public static void logUseNotificationShow() {
        if (orderLogEnabled) {
            logNotificationShow("use");
        }
    }

    private static void logNotificationShow(String type) {
        if (orderLogEnabled) {
            StatsReporter.reportEventProperties("NotificationShow", UsageLogParams.buildClickParams(type));
        }
    }

    public static void logPaymentClick(long regionId, long productId) {
        if (orderLogEnabled) {
            // Keys pair with values by position: ProductID gets productId and RegionID gets
            // regionId.
            StatsReporter.reportEventProperties("PaymentClick", UsageLogParams.buildParams("ProductID", "RegionID", String.valueOf(productId), String.valueOf(regionId)));
        }
    }

    /**
     * Null and empty causes are stored as well, though only non-empty ones are traced. Storing
     * null makes the next getFailureCause recompute, while an empty string is returned as is.
     */
    public static void setFailureCause(String cause) {
        if (orderLogEnabled) {
            if (!TextUtils.isEmpty(cause)) {
                LogUtils.info("UsageLog", "setEnabledFailureCause() " + cause);
            }
            failureCause = cause;
        }
    }

    /**
     * Returns null when order logging is off. Otherwise the first computed cause is cached in
     * failureCause. Later calls with other arguments return that same value until setFailureCause
     * or a failure log changes it.
     */
    public static String getFailureCause(String orderId, int softSimSlot, boolean isHome) {
        if (!orderLogEnabled) {
            return null;
        }
        if (failureCause == null) {
            failureCause = UsageLogParams.getActivateFailureCause(orderId, softSimSlot, isHome);
        }
        return failureCause;
    }

    public static void logSoftSimEnableFailure(String cause, String orderId, String suiteName, int softSimSlot, boolean isHome) {
        if (orderLogEnabled) {
            // An order id that is an IMSI key is reported as a failed NNW activation (message 4)
            // instead of SimEnableFailure.
            if (NnwData.isImsiKey(orderId)) {
                logNNWUsed(cause, orderId, suiteName, softSimSlot, false, isHome);
                return;
            }
            // A null cause falls back to the stored one. If that is also null or empty,
            // buildFailureParams derives a cause itself.
            if (cause == null) {
                cause = failureCause;
            }
            Map<String, String> params = UsageLogParams.buildFailureParams(cause, orderId, suiteName, softSimSlot, isHome);
            // buildFailureParams returns null for causes ignored in published builds, and then
            // nothing is sent or stored.
            if (params != null && !params.isEmpty()) {
                LogUtils.info("UsageLog", "logSoftSimEnableFailure: " + params);
                // An arg1 of 1 makes the handler use the H-prefixed event name for home SIMs.
                sendStatsMessage(2, isHome ? 1 : 0, params);
                // Stores the cause actually reported, including one derived inside
                // buildFailureParams. logSoftSimEnable and later failure logs then reuse it.
                failureCause = (String) params.get("cause");
            }
        }
    }

    /**
     * Looks up the order in the history manager for type 1 (home) or 0. If it is absent, falls
     * back to NnwData's current IMSI for the same type; the result can still be null.
     */
    private static Order getCarrier(String orderId, boolean isHome) {
        Order carrier = HistoryOrderManager.getManagerForType(isHome ? 1 : 0).findOrderById(orderId);
        return carrier == null ? NnwData.getInstance(isHome ? 1 : 0).getCurrentImsi() : carrier;
    }

    public static void logNetworkDropped() {
        if (orderLogEnabled) {
            boolean isHome = SoftSimUtils.isLatestSoftSimFlagged();
            int softSimSlot = SoftSimUtils.getSoftSimSlot();
            String currentSimId = SoftSimUtils.getLatestSoftSimId();
            Order carrier = getCarrier(currentSimId, isHome);
            // Drops while the order is activating or deactivating are not reported. A missing
            // order is still reported, with an empty suite name.
            if (carrier == null || (!carrier.isActivating() && !carrier.isDeactivating())) {
                Map<String, String> params = UsageLogParams.buildNetworkParams(currentSimId, carrier == null ? "" : carrier.getSuiteName(), softSimSlot, isHome);
                LogUtils.info("UsageLog", "logNetworkDropped: " + params);
                // buildNetworkParams returns null for a non-soft-SIM slot or an ignored cause. The
                // trace above still prints that null.
                if (params != null && !params.isEmpty()) {
                    sendStatsMessage(3, isHome ? 1 : 0, params);
                }
            }
        }
    }

    public static void logSoftSimDropped() {
        if (orderLogEnabled) {
            boolean isHome = SoftSimUtils.isLatestSoftSimFlagged();
            String currentSimId = SoftSimUtils.getLatestSoftSimId();
            Order carrier = getCarrier(currentSimId, isHome);
            // This report is queued without a null or empty check, and buildUserParams always
            // returns a map.
            Map<String, String> params = UsageLogParams.buildUserParams(currentSimId, carrier == null ? "" : carrier.getSuiteName());
            LogUtils.info("UsageLog", "logSoftSimDropped: " + params);
            sendStatsMessage(1, isHome ? 1 : 0, params);
        }
    }

    public static void logPaySuccess(long productId, int months) {
        if (paymentLogEnabled) {
            StatsReporter.reportEventProperties("PaySuccess", UsageLogParams.buildParams("ID", "MONTHS", String.valueOf(productId), String.valueOf(months)));
        }
    }

    /**
     * Page events are sent with an empty page name through the single-property path.
     */
    public static void logOrderDetailEnter() {
        if (paymentLogEnabled) {
            StatsReporter.reportPageEvent("OrderDetailEnter", "");
        }
    }

    public static void logOrderDetailBuyAgain() {
        if (paymentLogEnabled) {
            StatsReporter.reportPageEvent("OrderDetailBuyAgain", "");
        }
    }

    public static void logEmptySuiteBuyClick() {
        if (paymentLogEnabled) {
            StatsReporter.reportPageEvent("EmptySuiteBuyBtnClick", "");
        }
    }

    public static void logHistoryClick() {
        if (paymentLogEnabled) {
            StatsReporter.reportPageEvent("HistoryBtnClick", "");
        }
    }

    public static void logQuestionClick() {
        if (paymentLogEnabled) {
            StatsReporter.reportPageEvent("QuestionBtnClick", "");
        }
    }

    public static void logSuiteCardClick(int suiteIndex) {
        if (paymentLogEnabled) {
            // suiteIndex is sent as a string under the lowercase key type.
            StatsReporter.reportEventProperties("SuiteCardClick", UsageLogParams.buildSimpleParams("type", String.valueOf(suiteIndex)));
        }
    }

    /**
     * Creates the shared Handler once, bound to the main looper, so delayed reports are dispatched
     * on the main thread whatever thread queued them.
     */
    private static Handler getHandler() {
        if (handler == null) {
            synchronized (UsageLog.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            // what codes: 1 SIM dropped, 2 enable failure, 3 network dropped, 4
                            // NNW activation, 5 SIM enable, 6 load failure. For 1 to 3, an arg1 of
                            // 1 selects the home (H-prefixed) event name. Other codes are ignored.
                            switch (msg.what) {
                                case 1:
                                    StatsReporter.reportEventProperties(msg.arg1 == 1 ? "HSimDropped" : "SimDropped", (Map) msg.obj);
                                    return;
                                case 2:
                                    StatsReporter.reportEventProperties(msg.arg1 == 1 ? "HEnableFailure" : "SimEnableFailure", (Map) msg.obj);
                                    return;
                                case 3:
                                    StatsReporter.reportEventProperties(msg.arg1 == 1 ? "HNetworkDropped" : "NetworkDropped", (Map) msg.obj);
                                    return;
                                case 4:
                                    StatsReporter.reportEventProperties("NNWActivation", (Map) msg.obj);
                                    return;
                                case 5:
                                    StatsReporter.reportEventProperties("SimEnable", (Map) msg.obj);
                                    return;
                                case 6:
                                    StatsReporter.reportEventProperties("SimLoadFailure", (Map) msg.obj);
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                }
            }
        }
        return handler;
    }

    // A pending report of the same kind is replaced, so only the last one within 15 s is sent.
    private static void sendStatsMessage(int msgWhat, int arg1, Map<String, String> params) {
        getHandler().removeMessages(msgWhat);
        Message msg = getHandler().obtainMessage(msgWhat, arg1, 0, params);
        // Example: two network drops 5 s apart. The first message is removed when the second is
        // queued, and only the second is reported, 20 s after the first drop.
        getHandler().sendMessageDelayed(msg, 15000);
    }

    /**
     * The cause falls back to failureCause only on failure. arg1 is always 2, which case 4 of the
     * handler does not read.
     */
    public static void logNNWUsed(String cause, String imsi, String suiteName, int softSimSlot, boolean success, boolean isHome) {
        if (orderLogEnabled) {
            if (cause == null && !success) {
                cause = failureCause;
            }
            Map<String, String> params = UsageLogParams.buildEnableParams(success, cause, imsi, suiteName, softSimSlot, isHome);
            if (params != null && !params.isEmpty()) {
                logInfo("logNNWUsed: " + params);
                // buildEnableParams does not set success, so it is added here, after the trace
                // line.
                params.put("success", success ? "1" : "0");
                sendStatsMessage(4, 2, params);
            }
        }
    }

    public static void logSoftSimEnable(String orderId, String suiteName, boolean success, boolean isRestore) {
        if (orderLogEnabled) {
            // These calls run before the params check, so AutoTester and UseErrorLog get the
            // result even when no report is queued. UseErrorLog receives the currently stored
            // failureCause.
            if (!success) {
                AutoTester.logActivateFailure(orderId);
            }
            UseErrorLog.onActivateResult(orderId, success, failureCause);
            AutoTester.recordResult(FlymeEnvironment.getAppContext(), success);
            Map<String, String> params = UsageLogParams.buildSoftSimParams(success, orderId, suiteName, isRestore);
            if (params != null && !params.isEmpty()) {
                logInfo("logSoftSimEnable: " + params);
                sendStatsMessage(5, 0, params);
            }
        }
    }

    public static void logAccessServerFailed(String url, Object error) {
        if (orderLogEnabled) {
            Map<String, String> params = UsageLogParams.buildErrorParams(url, error);
            if (params != null && !params.isEmpty()) {
                logInfo("logAccessServerFailed: " + params);
                // Server errors skip the Handler and are reported at once, so repeated failures
                // are not collapsed into one.
                StatsReporter.reportEventProperties("ServerError", params);
            }
        }
    }

    public static void logSoftSimLoadFailure(String orderId, int cpId, int subType, String errorMsg) {
        if (orderLogEnabled) {
            Map<String, String> params = UsageLogParams.buildLoadFailureParams(orderId, cpId, subType, errorMsg);
            if (params != null && !params.isEmpty()) {
                logInfo("logSoftSimLoadFailure: " + params);
                sendStatsMessage(6, 0, params);
            }
        }
    }

    /**
     * Unlike the other traces in this class, these go out at verbose level.
     */
    private static void logInfo(String message) {
        LogUtils.verbose("UsageLog", message);
    }
}

/*
 * Turns off the soft SIM card in the recorded slot through the soft SIM service proxy, and
 * separately judges whether that card should be turned off. disableWithSlotId disables at once
 * when the proxy is ready; otherwise bindCard waits for readiness and the listener calls
 * disableWithSlotId again. A successful disable resets the history order state for the card's
 * type. shouldDeactivate only checks login, the launcher component and the latest order, and acts
 * on nothing itself.
 */
package com.alnovia.roamingpay.util;

import android.text.TextUtils;

import com.alnovia.auth.HomeDataInfo;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.error.UseErrorLog;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.softsim.SoftSimUtils;
import com.alnovia.roamingpay.softsim.service.SoftSimServiceProxy;

public class SoftSimDeactivation {
    private String source;
    /**
     * Holds -1 unless a constructor sets it; only a valid slot equal to the current soft SIM slot
     * is ever disabled.
     */
    private int slotId = -1;
    private int cosType = 0;
    private SoftSimServiceProxy softSimManager;

    /**
     * Removes itself in both cases, so it fires once per bind; on error no retry is made.
     */
    private SoftSimServiceProxy.ReadyListener callback = new SoftSimServiceProxy.ReadyListener() {
        @Override
        public void onServiceReady() {
            softSimManager.removeReadyListener(this);
            disableWithSlotId();
        }

        @Override
        public void onServiceError(int errCode) {
            softSimManager.removeReadyListener(this);
        }
    };

    /**
     * Targets the latest soft SIM's net type and the current soft SIM slot.
     */
    public SoftSimDeactivation(String from) {
        this(SoftSimUtils.getLatestSoftSimNetType(), SoftSimUtils.getSoftSimSlot(), from);
    }

    public SoftSimDeactivation(int netType, int simSlot, String from) {
        source = from;
        slotId = simSlot;
        cosType = netType;
        LogUtils.verbose("SoftSimDeactivation", "<create> from " + from + " cosType: " + cosType + " slotId: " + slotId);
    }

    private void bindCard() {
        softSimManager = SoftSimServiceProxy.getInstance(cosType);
        softSimManager.checkServiceReady(FlymeEnvironment.getAppContext(), callback);
    }

    public void disableWithSlotId() {
        if (SoftSimUtils.isValidSlot(slotId)
                && slotId == SoftSimUtils.getSoftSimSlot()) { // avoid disable the REAL pSim card

            String orderId = SoftSimUtils.getLatestSoftSimId();
            if (TextUtils.isEmpty(orderId)) {
                LogUtils.verbose("SoftSimDeactivation", "disableWithSlotId(), no mzOrderId");
                // A placeholder id keeps the deactivation log entry even when no order id is
                // stored.
                orderId = "NO_OrderId";
            }
            UseErrorLog.addDeactivateLog(orderId, "disableWithSlotId()... from " + source);

            if (softSimManager != null && softSimManager.isServiceReady()) {
                try {
                    boolean flagged = SoftSimUtils.isLatestSoftSimFlagged();
                    // The flag picks which history manager is reset after a successful disable.
                    int typeFlag = flagged ? 1 : 0;
                    int ret = softSimManager.disableCard(slotId);
                    if (ret == 0) { // only reset on success.
                        HistoryOrderManager.getManagerForType(typeFlag).resetState();
                    }
                    LogUtils.debug("SoftSimDeactivation", "disableWithSlotId " + slotId + ", ret: " + ret + " from " + source);
                } catch (Exception e) {
                    LogUtils.warn("SoftSimDeactivation", "exception at disableCard: " + e.getMessage());
                }

            } else {
                // The ready listener calls back into this method; if the slot no longer matches by
                // then, nothing happens.
                bindCard();
            }
        }
    }

    public void retry() {
        disableWithSlotId();
    }

    /**
     * False without a soft SIM slot or card type, true when logged out or the launcher component
     * is disabled. Otherwise the latest order in loaded history decides: a missing order means
     * true, an order with an amount defers to its subtype's home data, and one without means true
     * once the server no longer reports it active. Unloaded history gives false.
     */
    public static boolean shouldDeactivate() {
        int cosType = SoftSimUtils.getLatestSoftSimCpType();
        boolean hasSlot = SoftSimUtils.isValidSlot(SoftSimUtils.getSoftSimSlot());
        if (!hasSlot || !SoftSimUtils.isValidCosType(cosType))
            return false; // not need to deactivate for no softsim

        if (!FlymeEnvironment.isLoggedIn())
            return true;

        if (!RoamingPayUtils.isLauncherComponentEnabled())
            return true;

        boolean isOverseas = SoftSimUtils.isLatestSoftSimFlagged();
        HistoryOrderManager manager = isOverseas ?
                HistoryOrderManager.getOverseas() : HistoryOrderManager.getMain();
        String orderId = SoftSimUtils.getLatestSoftSimId();
        if (manager.hasLoadResult()) {
            Order order = manager.findOrderById(orderId);
            if (order == null) return true;

            return order.hasAmount() ? HomeDataInfo.getInstance(order.getSubType()).shouldRemoveSimInfo() : !order.isServerActive();
        }
        return false;
    }
}

/*
 * Refreshes the soft SIM data for one order. If the order's ICCID is the active soft SIM, update
 * first disables the card in the soft SIM slot. In either case it then removes the order's SIM
 * info from the service by IMSI and reloads it. The loading flag blocks overlapping updates, and
 * finishUpdate clears the flag, the service reference and the disabled slot. When the service is
 * not ready, bindCosService waits for readyListener, which resumes with either the disable path or
 * the removal path.
 */
package com.alnovia.roamingpay.softsim;

import android.content.Context;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alnovia.auth.HomeDataUtils;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.area.Suite;
import com.alnovia.roamingpay.softsim.service.SoftSimServiceBase;
import com.alnovia.roamingpay.softsim.service.SoftSimServiceProxy;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;

public class SimInfoUpdater {
    private SoftSimServiceProxy service;
    private String orderId;
    private String iccid;
    private boolean loading;
    private int slotId;
    private int simIndex;
    private int disabledSlot;

    public SimInfoUpdater(String orderId, String iccid, int slotId, int simIndex) {
        // -1 means no slot has been disabled by this updater.
        this.disabledSlot = -1;
        this.orderId = orderId;
        this.iccid = iccid;
        this.slotId = slotId;
        this.simIndex = simIndex;
    }

    private SoftSimServiceProxy.ReadyListener readyListener = new SoftSimServiceProxy.ReadyListener() {
        @Override
        public void onServiceReady() {
            // The listener removes itself so a later readiness callback does not start a second
            // run.
            if (service != null) service.removeReadyListener(this);
            if (isCurrentSim()) disableCardAndRefresh();
            else removeSimInfoAndReset();
        }

        @Override
        public void onServiceError(int error) {
            if (service != null) service.removeReadyListener(this);
            LogUtils.info("SimInfoUpdater", "SoftSimServiceProxy.onError()!!!");
            // On error, loading is cleared so a later update can retry.
            loading = false;
        }
    };

    private void bindCosService() {
        // The proxy is chosen by the type that SoftSimServiceBase resolves for this updater's
        // slot.
        service = SoftSimServiceProxy.getInstance(SoftSimServiceBase.resolveCpType(this.slotId));
        service.checkServiceReady(FlymeEnvironment.getAppContext(), readyListener);
    }

    public boolean isLoading() {
        if (loading) LogUtils.verbose("SimInfoUpdater", "isLoading()");
        return loading;
    }

    public int getDisabledSlot() {
        return disabledSlot;
    }

    private boolean isCurrentSim() {
        // All three conditions must hold: a non-empty ICCID, soft SIM enabled, and this ICCID
        // equal to the latest soft SIM ICCID.
        return !TextUtils.isEmpty(this.iccid) && SoftSimUtils.isSoftSimEnabled() && TextUtils.equals(this.iccid, SoftSimUtils.getLatestSoftSimIccid());
    }

    // 更新sim卡信息
    public void update() {
        // The order is looked up again on every call, so a removed order stops the update.
        Order order = HistoryOrderManager.getManagerForType(this.simIndex).findOrderById(this.orderId);
        if (order == null) {
            LogUtils.debug("SimInfoUpdater", "update() skip, order is NULL");
            return;
        }
        // The toast is only informational; the update continues either way.
        if (order.isUpgrading() && (AbnormalSimList.isForceCheckPending() || DebugHelper.rpTesterEnabled))
            RoamingPayUtils.showLongToast("正在升级套餐...");
        // An activating order is updated only when both slots are stable.
        if (order.isActivating() && !SimStateManager.getInstance().areBothSlotsStable()) {
            LogUtils.verbose("SimInfoUpdater", "update() skip, isActivating.");
        } else {
            //　是否在加载中
            if (!this.loading) {
                if (this.isCurrentSim()) {
                    // 判断是否在通话状态
                    if (this.isInCall()) {
                        LogUtils.verbose("SimInfoUpdater", "update() skip, IN_CALL.");
                    } else {
                        LogUtils.debug("SimInfoUpdater", "update() ... disable first");
                        // Set before the async bind so repeated update calls are skipped until
                        // finishUpdate or an error.
                        this.loading = true;
                        // With a ready service the card is disabled at once; otherwise the
                        // readiness callback re-checks isCurrentSim before choosing a path.
                        if (this.service != null && this.service.isServiceReady()) {
                            this.disableCardAndRefresh();
                        } else {
                            this.bindCosService();
                        }
                    }
                } else {
                    LogUtils.debug("SimInfoUpdater", "update() ... update SimInfo");
                    // This path disables nothing, so any slot recorded earlier is cleared.
                    this.loading = true;
                    this.disabledSlot = -1;
                    this.removeSimInfoAndReset();
                }
            } else {
                LogUtils.verbose("SimInfoUpdater", "update() skip, loading.");
            }
        }
    }

    public void finishUpdate() {
        LogUtils.debug("SimInfoUpdater", "onComplete");
        // Within this class, loading is cleared only here and in onServiceError. After a
        // successful reloadSimInfo it stays true until finishUpdate is called.
        if (this.loading) {
            this.loading = false;
        }

        // The ready listener is detached so a late readiness callback cannot restart an update
        // that has finished.
        if (this.service != null) {
            this.service.removeReadyListener(this.readyListener);
            this.service = null;
        }

        this.disabledSlot = -1;
    }

    private boolean isInCall() {
        // Without a TelephonyManager the device is treated as not in a call.
        TelephonyManager tm = (TelephonyManager) FlymeEnvironment.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Any state but idle counts as in a call.
        return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    // 停用数据和语音
    private void disableCardAndRefresh() {
        // 如果服务是活跃的，停止使用流量和语音
        if (this.service != null && this.service.isServiceReady()) {
            try {
                // The slot is recorded before the remote call, so getDisabledSlot reports it even
                // if disableCard throws.
                this.disabledSlot = SoftSimUtils.getSoftSimSlot();
                int ret = this.service.disableCard(this.disabledSlot);
                LogUtils.debug("SimInfoUpdater", "disableCard() slot " + this.disabledSlot + ", ret=" + ret);
            } catch (RemoteException e) {
                LogUtils.info("SimInfoUpdater", "excp at disableCard() " + e.getMessage());
            }
        }
        this.removeSimInfoAndReset();
    }

    // 移除sim卡信息并reset(重置)
    private void removeSimInfoAndReset() {
        // Without a ready service, this rebinds and waits for readyListener instead of failing.
        if (this.service != null && this.service.isServiceReady()) {
            HistoryOrderManager manager = HistoryOrderManager.getManagerForType(this.simIndex);
            Order order = manager.findOrderById(this.orderId);
            if (order == null) {
                this.finishUpdate();
                return;
            }
            // update sim info
            String imsi = order.getImsi();
            // An empty IMSI skips the removal, but the order's SIM info is still reloaded.
            if (!TextUtils.isEmpty(imsi)) {
                try {
                    int ret = this.service.removeSimInfo(imsi);
                    LogUtils.debug("SimInfoUpdater", "removeSimInfo() ret=" + ret);
                } catch (RemoteException e) {
                    LogUtils.info("SimInfoUpdater", "excp at removeSimInfo() " + e.getMessage());
                }
            }
            // Reloading does not clear loading; that still needs finishUpdate.
            order.reloadSimInfo();
        } else {
            this.bindCosService();
        }
    }

    public static void checkSimStatus() {
        // Every suite type is checked in turn; each type contributes at most one current order.
        int[] typeIds = Suite.SuiteTypes.TYPE_IDS;
        int length = typeIds.length;

        for (int idx = 0; idx < length; ++idx) {
            int typeId = typeIds[idx];
            Order order = HomeDataUtils.getCurrentOrder(typeId);
            // Only orders that are active on the server and have a SIM card id are checked.
            if (order != null && order.isServerActive() && !TextUtils.isEmpty(order.getSimCardId())) {
                LogUtils.verbose("SimInfoUpdater", "checkSimStatus() do for " + order);
                // 10000 is passed straight to checkSimStatus.
                order.checkSimStatus(10000);
                if (DebugHelper.rpTesterEnabled) {
                    RoamingPayUtils.showLongToast("检查卡数据更新：" + order.getSimCardId());
                }
            }
        }
    }
}

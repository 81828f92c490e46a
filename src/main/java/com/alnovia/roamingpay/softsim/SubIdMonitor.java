/*
 * Tracks the subscription id of each SIM slot and tells SubIdListeners when one changes. A lazily
 * created singleton reads the slot count and the initial ids, then registers for subscription
 * change callbacks. Each callback forwards to OrdersActivation and schedules a refresh on the main
 * looper 20 ms later, replacing any pending refresh. The refresh compares fresh ids with the
 * stored array and notifies either each changed slot or, when every slot changed, all slots at
 * once. Either init or addListener creates the instance.
 */
package com.alnovia.roamingpay.softsim;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.alnovia.auth.OrdersActivation;
import com.alnovia.roamingpay.wrapper.TelephonyHelper;
import com.alnovia.roamingpay.util.LogUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 监听 subId 的变化
 */
public class SubIdMonitor {

    private static final boolean DEBUG_ENABLED = LogUtils.verboseEnabled;

    /**
     * Static, yet set by the constructor. It sizes the subIds array and bounds every loop over it.
     */
    private static int slotCount;

    // ----- 监听 -----

    // 各槽位当前的 subId
    private int[] subIds;

    private TelephonyManager telephonyManager;
    private SubscriptionManager subscriptionManager;

    /**
     * Bound to the main looper, so refreshSubIds and the listener callbacks run on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUB_IDS_UPDATED:
                    refreshSubIds();
                    break;
            }
        }
    };
    private static final int MSG_SUB_IDS_UPDATED = 0x01;

    private SubIdMonitor(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        subscriptionManager = SubscriptionManager.from(context.getApplicationContext());

        slotCount = TelephonyHelper.getSimCount(telephonyManager);
        subIds = new int[slotCount];
        for (int i = 0; i < slotCount; i++) {
            subIds[i] = SoftSimUtils.getSubId(i);
        }

        SubscriptionManager.OnSubscriptionsChangedListener listener = new SubscriptionManager.OnSubscriptionsChangedListener() {
            @Override
            public void onSubscriptionsChanged() {
                OrdersActivation.onSubscriptionsChanged();
                
                // Removing before re-sending collapses several changes within 20 ms into a single
                // refresh.
                handler.removeMessages(MSG_SUB_IDS_UPDATED);
                handler.sendEmptyMessageDelayed(MSG_SUB_IDS_UPDATED, 20);
            }
        };

        // 注册 SubscriptionManager 监听器
        subscriptionManager.addOnSubscriptionsChangedListener(listener);
    }

    private void refreshSubIds() {
        Set<Integer> set = null;
        for (int i = 0; i < slotCount; i++) {
            int former = subIds[i];
            int current = SoftSimUtils.getSubId(i);
            if (current != former) {
                LogUtils.debug("SubInfoNotifier", "updateSubIds(), slot "
                        + i + " subId change, " + former + " -> " + current);
                subIds[i] = current;
                if (set == null) {
                    set = new HashSet<>();
                }
                set.add(i);
            }
        }
        if (set != null) {
            // For example, with two slots where both ids change, a single notifySubIdChange(-1)
            // gives each listener calls for slots 0 and 1. If only slot 1 changes, listeners get a
            // call for slot 1 alone. The per-slot branch skips changed slots beyond 1.
            if (set.size() == slotCount) {
                // 所有槽位都变化时通知全部槽位
                notifySubIdChange(-1);
            } else {
                for (Integer i : set) {
                    if (i != null && SoftSimUtils.isValidSlot(i)) {
                        notifySubIdChange(i);
                    }
                }
            }
        }
    }

    // ----- 单例 -----

    private static volatile SubIdMonitor instance;

    /**
     * Double-checked locking on the volatile field. The context passed on the first call builds
     * the instance, and later contexts are ignored.
     */
    private static SubIdMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (SubIdMonitor.class) {
                if (instance == null) {
                    instance = new SubIdMonitor(context);
                }
            }
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance(context.getApplicationContext());
    }

    // ---- 插卡情况变化的通知

    private Set<SubIdListener> listeners = new CopyOnWriteArraySet<>();

    public static void addListener(Context context, SubIdListener listener) {
        getInstance(context.getApplicationContext()).listeners.add(listener);
    }

    private void notifySubIdChange(int slotId) {
        for (SubIdListener listener : listeners) {
            notifySubIdChange(listener, slotId);
        }
    }

    /**
     * A slot outside 0 and 1, such as -1, fans out to every slot in the array using the stored
     * ids.
     */
    private void notifySubIdChange(SubIdListener listener, int slotId) {
        if (subIds == null || listener == null) {
            return;
        }

        if (SoftSimUtils.isValidSlot(slotId)) {
            if (DEBUG_ENABLED) {
                LogUtils.debug("SubInfoNotifier",
                        "notifySubIdChange(), slot " + slotId + " subId " + subIds[slotId] + " to " + listener);
            }
            listener.onSubIdChanged(slotId, subIds[slotId]);
        } else {
            for (int i = 0; i < subIds.length; i++) {
                if (DEBUG_ENABLED) {
                    LogUtils.debug("SubInfoNotifier",
                            "notifySubIdChange(), slot " + i + " subId " + subIds[i] + " to " + listener);
                }
                listener.onSubIdChanged(i, subIds[i]);
            }
        }
    }

    public interface SubIdListener {
        void onSubIdChanged(int slot, int subId);
    }
}

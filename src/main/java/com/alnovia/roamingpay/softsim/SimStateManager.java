/*
 * Keeps a cached ICC state string for SIM slots 0 and 1 and pushes each change to registered
 * SimStateListeners. The singleton fills the cache from TelephonyManager the first time
 * getInstance finds an application context, and resetStates forces both slots to be read again.
 * Raw SIM states become "ABSENT", "LOADED", "NOT_READY" or the numeric code as text. A slot counts
 * as stable when it is absent or loaded, or when it is "NOT_READY" with no card while
 * SystemFeatureFlags.qcomPlatform is set. getIccState re-reads any slot cached as "NOT_READY", so
 * a read can change the cache.
 */
package com.alnovia.roamingpay.softsim;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.wrapper.SystemFeatureFlags;
import com.alnovia.roamingpay.wrapper.TelephonyHelper;
import com.alnovia.roamingpay.util.LogUtils;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimStateManager {
    
    /**
     * Created eagerly, but its map stays empty until initStates finds an application context.
     */
    private static final SimStateManager instance = new SimStateManager();
    
    /**
     * Guards initStates so the two telephony reads happen only once, until resetStates clears it.
     */
    private boolean initialized;
    // 监听器
    private Set<SimStateListener> listeners = new CopyOnWriteArraySet<>();
    // 槽位状态
    private HashMap<Integer, String> slotStates = new HashMap<>(8);
    
    public static SimStateManager getInstance() {
        // Runs on every access; once a call has found a context it returns at once because
        // initialized is already true.
        instance.initStates();
        return instance;
    }
    
    /**
     * 初始化SIM卡状态
     */
    public void initStates() {
        if (!initialized) {
            // The flag is set after the context check, so a null context leaves both slots
            // unrecorded and the next call tries again.
            Context context = FlymeEnvironment.getAppContext();
            if (context == null) {
                // Returning here leaves slotStates empty, so getIccState for slot 0 or 1 then
                // returns null.
                return;
            }
            initialized = true;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            
            // 记录槽位0的状态
            String state1 = simStateToIccState(TelephonyHelper.getSimState(tm, 0));
            slotStates.put(0, state1);
            
            // 记录槽位1的状态
            String state2 = simStateToIccState(TelephonyHelper.getSimState(tm, 1));
            LogUtils.debug("SimStateManager", "init() "
                    + "slot1 SIM state: " + state1
                    + ", slot2 SIM state: " + state2);
            slotStates.put(1, state2);
        }
    }
    
    /**
     * 重置状态，重新查询卡状态
     */
    public void resetStates() {
        // Clearing the flag first is required; otherwise initStates would return without reading
        // the slots again.
        initialized = false;
        initStates();
    }
    
    // ------------------------------------------------
    // SIM状态
    // ------------------------------------------------
    
    /**
     * 将SIM状态转换为ICC状态字符串
     *
     * @return ICC状态字符串
     */
    private String simStateToIccState(int simState) {
        // For example, SIM_STATE_READY maps to "LOADED" rather than "READY", so callers compare
        // against "LOADED". Any other code, such as SIM_STATE_PIN_REQUIRED, becomes its number as
        // text, and none of the stability checks accept that.
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                return "ABSENT";
            
            case TelephonyManager.SIM_STATE_READY:
                return "LOADED";
            
            case TelephonyManager.SIM_STATE_NOT_READY:
                return "NOT_READY";
            
            default:
                LogUtils.debug("SimStateManager", "simStateToIccState() unstable simState: " + simState);
                return String.valueOf(simState);
        }
    }
    
    /**
     * 更新指定槽位的卡状态
     *
     * @param state  状态
     * @param slotId 卡槽
     */
    void updateIccState(String state, int slotId) {
        // Empty or unchanged states are dropped, so listeners only hear of a real transition. The
        // comparison goes through getIccState, which may first re-query a slot cached as
        // "NOT_READY".
        if (TextUtils.isEmpty(state) || TextUtils.equals(state, getIccState(slotId))) {
            return;
        }
        
        slotStates.put(slotId, state);
        
        // The CopyOnWriteArraySet lets a listener register or unregister during this loop without
        // a ConcurrentModificationException. The loop sees the set as it stood when iteration
        // began.
        for (SimStateListener listener : listeners) {
            listener.onIccStateChanged(state, slotId);
        }
    }
    
    /**
     * 是否已加载指定卡槽SIM
     *
     * @param slotId 卡槽
     * @return true 该槽位的SIM卡已加载, false 该槽位的SIM卡未加载
     */
    public boolean isSlotLoaded(int slotId) {
        // True only for a slot whose state maps from SIM_STATE_READY. A cached "NOT_READY" is
        // refreshed inside getIccState before this comparison.
        return "LOADED".equals(getIccState(slotId));
    }
    
    /**
     * Returns true only when the platform flag is set, the state is "NOT_READY" and
     * SoftSimUtils.hasIccCard reports no card. Every other combination returns false.
     */
    private static boolean isNotReadyWithoutCard(String iccState, int slotId) {
        boolean isQV3 = SystemFeatureFlags.qcomPlatform;
        if (isQV3 && TextUtils.equals("NOT_READY", iccState)) {
            return !SoftSimUtils.hasIccCard(slotId);
        } else {
            return false;
        }
    }
    
    /**
     * Short-circuits, so slot 1 is not read (or re-queried) when slot 0 is unstable.
     */
    public boolean areBothSlotsStable() {
        return isSlotStable(0) &&
                isSlotStable(1);
    }
    
    public boolean isSlotStable(int slotId) {
        String iccState = getIccState(slotId);
        return isStableIccState(iccState, slotId);
    }
    
    /**
     * 判断卡槽中卡状态是否稳定。
     *
     * @return true 卡槽状态已稳定；false 当前卡槽状态不稳定
     */
    public static boolean isStableIccState(String iccState, int slotId) {
        // For example, null (a slot never recorded) or "5" falls through to the last branch and
        // yields false. Only the three named cases yield true.
        boolean stable;
        if ("ABSENT".equals(iccState)) {
            stable = true;
        } else if ("LOADED".equals(iccState)) {
            stable = true;
        } else if (isNotReadyWithoutCard(iccState, slotId)) {
            LogUtils.debug("SimStateManager", "isStableSimState() stable state at slot " + slotId
                    + " iccState is " + iccState);
            stable = true;
        } else {
            LogUtils.debug("SimStateManager", "isStableSimState() slot " + slotId
                    + " iccState is " + iccState);
            stable = false;
        }
        return stable;
    }
    
    /**
     * 获取指定卡槽的SIM状态
     *
     * @param slotId 卡槽
     * @return 状态
     */
    public String getIccState(int slotId) {
        // Only slots 0 and 1 are looked up directly. Any other id, such as -1, returns slot 0's
        // cached value without a re-query.
        if (SoftSimUtils.isValidSlot(slotId)) {
            String s = slotStates.get(slotId);
            // A cached "NOT_READY" is re-read from the system on each call and overwritten, so a
            // card that has since loaded is seen without waiting for updateIccState. Listeners are
            // not told of this change.
            if("NOT_READY".equals(s)){
                // 当前状态是NOT_READY时，重新查询卡状态
                Context context = FlymeEnvironment.getAppContext();
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String state = simStateToIccState(TelephonyHelper.getSimState(tm, slotId));
                slotStates.put(slotId, state);
            }
            return slotStates.get(slotId);
        } else {
            return slotStates.get(0);
        }
    }
    
    // ------ 监听器 -----------
    
    /**
     * 注册SIM状态监听器，并立即回调两个槽位的当前状态
     */
    public void registerListener(SimStateListener listener) {
        if (listener == null) {
            return;
        }
        
        // The listener is added before the replay, so it also receives every later update. It then
        // gets slot 0 and slot 1 in that order, skipping any slot with no recorded state.
        addListener(listener);
        
        String iccState = getIccState(0);
        if (iccState != null) {
            listener.onIccStateChanged(iccState, 0);
        }
    
        iccState = getIccState(1);
        if (iccState != null) {
            listener.onIccStateChanged(iccState, 1);
        }
    }

    /**
     * Unlike registerListener, this adds without replaying current states. A listener that is
     * already present is not added twice.
     */
    public void addListener(SimStateListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }
    
    /**
     * 注销SIM状态监听器
     */
    public void removeListener(SimStateListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
    
    /**
     * Receives strings produced by simStateToIccState or passed to updateIccState; the replay in
     * registerListener uses slot ids 0 and 1.
     */
    public interface SimStateListener {
        void onIccStateChanged(String iccState, int slotId);
    }
}

/*
 * Caches the latest ServiceState for each SIM slot and relays updates to registered listeners. On
 * first getInstance the cache is seeded from TelephonyServices for slots 0 and 1.
 * dispatchServiceState then overwrites a slot's entry and notifies every listener.
 * isServiceStateChanged compares an incoming state with the cached one, and static helpers decide
 * voice, data and emergency-only status, either from a slot lookup or from a given state.
 */
package com.alnovia.roamingpay.softsim;

import android.telephony.ServiceState;

import com.alnovia.roamingpay.wrapper.ServiceStateHelper;
import com.alnovia.roamingpay.wrapper.TelephonyServices;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ServiceStateCache {
    /**
     * getInstance always returns this instance, although the public constructor allows others.
     */
    private static final ServiceStateCache INSTANCE = new ServiceStateCache();
    private boolean initialized;
    private HashMap<Integer, ServiceState> serviceStates;
    private Set<ServiceStateListener> listeners;

    public ServiceStateCache() {
        // The copy-on-write set lets listeners be added or removed while a dispatch is iterating,
        // and ignores duplicate registrations.
        this.listeners = new CopyOnWriteArraySet();
        this.serviceStates = new HashMap(8);
    }

    public static ServiceStateCache getInstance() {
        INSTANCE.ensureLoaded();
        return INSTANCE;
    }

    public void ensureLoaded() {
        // initialized is set before reading, so seeding runs once even if both slots return null.
        if (this.initialized) return;
        this.initialized = true;
        ServiceState state = TelephonyServices.getServiceState(0);
        if (state != null) this.serviceStates.put(0, state);
        state = TelephonyServices.getServiceState(1);
        if (state != null) this.serviceStates.put(1, state);
    }

    // 获取服务状态
    public static ServiceState getServiceState(int slotId) {
        // Slot ids rejected by isValidSlot fall back to slot 0 instead of returning null.
        if (SoftSimUtils.isValidSlot(slotId))
            return getInstance().serviceStates.get(slotId);
        return getInstance().serviceStates.get(0);
    }

    public ServiceState getDefaultServiceState() {
        return getServiceState(0);
    }

    public ServiceState getSecondServiceState() {
        return getServiceState(1);
    }

    void dispatchServiceState(ServiceState serviceState, int slotId) {
        // The cache is updated before listeners run, so a listener that queries this slot sees the
        // new state.
        this.serviceStates.put(slotId, serviceState);
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ((ServiceStateListener) iterator.next()).onServiceStateChanged(serviceState, slotId);
        }
    }

    // 判断服务状态是否发生改变
    boolean isServiceStateChanged(ServiceState newServiceState, int slotId) {
        // Returns false only when the new state and the cached state both exist and agree on both
        // voice state and data registration state. A null new state or a missing cached state
        // counts as changed. For example, voice IN_SERVICE with data moving from IN_SERVICE to
        // OUT_OF_SERVICE returns true.
        if (newServiceState != null) {
            ServiceState oldServiceState = getServiceState(slotId);
            if (oldServiceState != null && newServiceState.getState() == oldServiceState.getState()) {
                int newDataState = ServiceStateHelper.getDataRegState(newServiceState);
                int oldDataState = ServiceStateHelper.getDataRegState(oldServiceState);
                if (newDataState == oldDataState) return false;
            }
        }
        return true;
    }

    public static boolean isEmergencyOnly(ServiceState state) {
        // A null state or a powered-off radio is never reported as emergency-only.
        return (state == null || state.getState() == ServiceState.STATE_POWER_OFF) ? false : ServiceStateHelper.isEmergencyOnly(state);
    }

    public static boolean isInService(int slot) {
        ServiceState serviceState = getServiceState(slot);
        return isInService(serviceState);
    }

    public static boolean isVoiceInService(int slot) {
        return isVoiceInService(getServiceState(slot));
    }

    public static boolean isDataInService(int slot) {
        return isDataInService(getServiceState(slot));
    }

    public static boolean isInService(ServiceState state) {
        // Either voice or data registration being in service is enough.
        return isVoiceInService(state) || isDataInService(state);
    }

    public static boolean isVoiceInService(ServiceState state) {
        return ServiceStateHelper.getStateValue(state) == ServiceState.STATE_IN_SERVICE;
    }

    public static boolean isDataInService(ServiceState state) {
        return ServiceStateHelper.getDataRegState(state) == ServiceState.STATE_IN_SERVICE;
    }

    public void addListener(ServiceStateListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
            // New listeners immediately receive the cached states of slots 0 and 1, so they start
            // from the current state without waiting for a change.
            ServiceState state = getDefaultServiceState();
            if (state != null) listener.onServiceStateChanged(state, 0);
            state = getSecondServiceState();
            if (state != null) listener.onServiceStateChanged(state, 1);
        }
    }

    public void removeListener(ServiceStateListener listener) {
        if (listener != null) this.listeners.remove(listener);
    }

    // 服务状态改变监听器
    public interface ServiceStateListener {
        void onServiceStateChanged(ServiceState serviceState, int slotId);
    }
}

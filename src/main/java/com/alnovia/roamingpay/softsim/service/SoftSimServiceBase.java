/*
 * Holds the bound AIDL interface used by both service implementations and broadcasts bind state to
 * ServiceStateListener instances. bindService registers a listener and either answers it at once
 * or asks the per-cpType SoftSimServiceBinder to connect. The binder then calls onServiceBound or
 * onServiceUnbound, which set or clear service and notify every listener. Operations not
 * overridden by a subclass return -1.
 */
package com.alnovia.roamingpay.softsim.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.alnovia.roamingpay.area.SimInfo;
import com.alnovia.roamingpay.util.LogUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class SoftSimServiceBase implements SoftSimServiceBinder.ServiceBindListener {

	public interface ServiceStateListener {
		void onServiceReady();

		void onServiceUnavailable();
	}

	public static class SimServiceException extends RemoteException {

		public SimServiceException(String message) {
			super(message);
		}

	}

	/**
	 * Non-null exactly while bound; subclasses cast it to their AIDL type, so every use must
	 * follow an isBound check.
	 */
	protected IInterface service;

	/**
	 * A copy-on-write set lets listeners be added during a notification loop, and adding the same
	 * listener twice has no effect.
	 */
	private Set<ServiceStateListener> listeners = new CopyOnWriteArraySet<ServiceStateListener>();

	/**
	 * Starts at -1, then becomes 1 or 0 on each isBound call; it exists only so each change of
	 * state is logged once.
	 */
	private int bindState = -1;
	protected int cpType;

	public static int defaultCpType(int cpType) {
		return 0;
	}

	public static int resolveCpType(int cpType){
		// Maps 5 to 5 and every other value to 0 before passing it on, so 3 becomes 0.
		return defaultCpType(5 != cpType ? 0 : 5);
	}
	
	SoftSimServiceBase() {
	}

	int getCpType() {
		return cpType;
	}

	private void notifyListeners() {
		for (ServiceStateListener l : listeners) {
			LogUtils.debug("SoftSimServiceImpl", "notifyServiceConnectStatus() -> " + l);
			notifyListener(l);
		}
	}

	private void notifyListener(ServiceStateListener l) {
		if (isBound()) {
			l.onServiceReady();
		} else {
			l.onServiceUnavailable();
		}
	}

	@Override
	public void onServiceUnbound() {
		resetService();
	}

	@Override
	public void onServiceBound(IBinder bp) {
		LogUtils.debug("SoftSimServiceImpl", "onServiceConnected. " + bp);
		service = asInterface(bp);
		notifyListeners();
	}

	protected abstract IInterface asInterface(IBinder newService);

	/**
	 * The listener stays registered even if binding fails, so it still hears a later
	 * onServiceBound; when already bound, only this listener is notified.
	 */
	void bindService(Context context, ServiceStateListener listener) {
		listeners.add(listener);

		if (isBound()) {
			LogUtils.debug("SoftSimServiceImpl", "bindService(), binded already.");
			notifyListener(listener);
		} else {
			SoftSimServiceBinder binder = SoftSimServiceBinder.getInstance(cpType);
			binder.bind(context, createBindIntent(), this);
		}
	}

	protected abstract Intent createBindIntent();

	boolean isBound() {
		if (service != null) {
			if (bindState != 1) {
				bindState = 1;
				LogUtils.debug("SoftSimServiceImpl", "isBinded(), binded: " + service);
			}
			return true;
		} else {
			if (bindState != 0) {
				bindState = 0;
				LogUtils.debug("SoftSimServiceImpl", "isBinded(), not binded.");
			}
			return false;
		}
	}

	/**
	 * Listeners are notified even when service was already null, so each of them receives
	 * onServiceUnavailable.
	 */
	private void resetService() {
		if (service != null) {
			service = null;
		}

		notifyListeners();
	}

	int enableCard(int slot, String imsi) throws RemoteException {
		return -1;
	}

	int disableCard(int slot) throws RemoteException {
		return -1;
	}

	int addSimInfo(SimInfo simInfo) throws RemoteException {
		return -1;
	}

	int removeSimInfo(String imsi) throws RemoteException {
		return -1;
	}

	int findImsi(String imsi) throws SimServiceException {
		return -1;
	}

	int getRsaPublicKey(byte[] keyBuffer) throws RemoteException {
		return -1;
	}

	int getRsaEncryptPublicKey(byte[] keyBuffer) throws RemoteException {
		return -1;
	}
}

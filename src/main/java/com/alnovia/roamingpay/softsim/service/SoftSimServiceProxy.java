/*
 * Gives callers a per-cpType facade over one SoftSimServiceBase implementation, adding readiness
 * checks, listener fan-out, and retry with verification around SIM operations. checkServiceReady
 * registers a ReadyListener, arms a 30 s timeout and binds. When the base reports ready, a 3 s
 * delayed message, or else the timeout, runs notifyBound, which tells every connection and ready
 * listener the current state. Losing the service cancels both messages and reports a disconnect,
 * rebinding if the soft SIM is still active. addSimInfo makes up to three attempts, each adding
 * the SIM and then confirming it with findImsi.
 */
package com.alnovia.roamingpay.softsim.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.SparseArray;

import com.alnovia.auth.OrdersActivation;
import com.alnovia.roamingpay.area.SimInfo;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.softsim.SoftSimUtils;
import com.alnovia.roamingpay.usage.UsageLog;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * FlymeSoftSimService Helper
 *
 */
public class SoftSimServiceProxy {

	private static final SparseArray<SoftSimServiceProxy> instances = new SparseArray<SoftSimServiceProxy>();

	/**
	 * Chosen once in the constructor and never replaced; isServiceReady and every operation
	 * delegate to it.
	 */
	private SoftSimServiceBase service;

	public static interface ConnectionListener {
		void onConnectionChanged(boolean connected);
	}

	public static interface ReadyListener {
		void onServiceReady();

		void onServiceError(int reason);
	}

	private SoftSimServiceBase.ServiceStateListener stateListener = new SoftSimServiceBase.ServiceStateListener() {

		@Override
		public void onServiceUnavailable() {
			// Cancelling both messages stops a pending one from later telling connection listeners
			// true after this false.
			handler.removeMessages(MSG_TIMEOUT);
			handler.removeMessages(MSG_CHECK_READY);
			for (ConnectionListener l : connectionListeners) {
				l.onConnectionChanged(false);
			}
			
			// getCpType comes from the wrapped implementation, and only CaihSimServiceImpl sets it
			// to 5, so only that implementation rebinds here, and only while the soft SIM is
			// enabled on network type 5.
			if(getCpType() == 5 && 5 == SoftSimUtils.getLatestSoftSimNetType() && SoftSimUtils.isSoftSimEnabled()){
				LogUtils.debug("SoftSimServiceProxy", "onServiceDisconnect[CAIH] but SoftSim activated, restart...");
				bindService(FlymeEnvironment.getAppContext());
			}
		}

		@Override
		public void onServiceReady() {
			// Readiness is reported 3000 ms after the bind rather than at once; notifyBound then
			// cancels the 30 s timeout.
			handler.sendEmptyMessageDelayed(MSG_CHECK_READY, 3 * 1000);
		}
	};

	public int getCpType() {
		return service.getCpType();
	}

	private static final int MSG_TIMEOUT = 1;
	private static final int MSG_CHECK_READY = 3;

	/**
	 * Both message types end in notifyBound, which reports success or error from isServiceReady at
	 * that moment, so a timeout with no bind gives onServiceError(1).
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_READY:
				notifyBound();
				break;
			case MSG_TIMEOUT:
				LogUtils.debug("SoftSimServiceProxy", "bind service timeout...");
				notifyBound();
				break;
			}
		}
	};

	private CopyOnWriteArraySet<ConnectionListener> connectionListeners = new CopyOnWriteArraySet<ConnectionListener>();
	/**
	 * Ready listeners are not removed after notification, so every later notifyBound reaches them
	 * again until removeReadyListener is called.
	 */
	private CopyOnWriteArraySet<ReadyListener> readyListeners = new CopyOnWriteArraySet<ReadyListener>();

	public static SoftSimServiceProxy getDefaultInstance() {
		return getInstance(0);
	}

	/**
	 * Uses the same double-checked creation as SoftSimServiceBinder.getInstance;
	 * getDefaultInstance uses key 0.
	 */
	public static SoftSimServiceProxy getInstance(int cpType) {
		SoftSimServiceProxy instance = instances.get(cpType);
		if (instance == null) {
			synchronized (SoftSimServiceProxy.class) {
				instance = instances.get(cpType);
				if (instance == null) {
					LogUtils.debug("SoftSimServiceProxy", "create SoftSimServiceProxy cp: " + cpType);
					instance = new SoftSimServiceProxy(cpType);
					instances.put(cpType, instance);
				}
			}
		}
		return instance;
	}

	private SoftSimServiceProxy(int cpType) {
		// Only key 6 selects CaihSimServiceImpl; any other key, including 0, gets
		// FlymeSoftSimServiceImpl.
		if (cpType == 6) {
			service = new CaihSimServiceImpl();
		} else {
			service = new FlymeSoftSimServiceImpl();
		}
	}

	private void bindService(Context context) {
		service.bindService(context, stateListener);
	}

	/**
	 * 检查服务是否准备就绪
	 */
	public void checkServiceReady(Context context, ReadyListener listener) {
		LogUtils.notice("SoftSimServiceProxy", "checkServiceReady() " + listener);
		// When already bound, the listener is answered at once and not stored; otherwise it waits
		// for notifyBound, and a null listener still triggers the bind.
		if (isServiceReady()) {
			notifyReadyListener(listener);
		} else {
			if (listener != null) {
				this.readyListeners.add(listener);
			}
			// Each call restarts the 30 s timeout, while SoftSimServiceBinder drops a bind that
			// overlaps one still in progress.
			scheduleBindTimeout();
			bindService(context);
		}
	}

	public void removeReadyListener(ReadyListener listener) {
		this.readyListeners.remove(listener);
	}

	private void scheduleBindTimeout() {
		handler.removeMessages(MSG_TIMEOUT);
		handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 30 * 1000L);
	}

	/**
	 * 添加服务连接状态的监听器
	 */
	public void addConnectionListener(ConnectionListener listener) {

		if (listener != null) {
			this.connectionListeners.add(listener);
		}
	}

	public void removeConnectionListener(ConnectionListener listener) {
		if (listener != null) {
			this.connectionListeners.remove(listener);
		}
	}

	private void notifyBound() {
		handler.removeMessages(MSG_TIMEOUT);
		handler.removeMessages(MSG_CHECK_READY);
		for (ConnectionListener l : connectionListeners) {
			l.onConnectionChanged(true);
		}
		for (ReadyListener l : readyListeners) {
			notifyReadyListener(l);
		}
	}

	private void notifyReadyListener(ReadyListener l) {
		LogUtils.debug("SoftSimServiceProxy", "notifyServiceReady() " + isServiceReady() + " to " + l);
		if (l == null) {
			return;
		}
		if (isServiceReady()) {
			l.onServiceReady();
		} else {
			l.onServiceError(1);
		}

	}

	public boolean isServiceReady() {
		return service != null && service.isBound();
	}

	public int addSimInfo(SimInfo simInfo) {
		if (simInfo == null) {
			LogUtils.warn("SoftSimServiceProxy", "addSimInfo() break, simInfo is NULL");
			return 1;
		}
		// Worked case: the first attempt returns 1, the second returns 99 from an exception and
		// the third returns 0, so the result is 0; three failures return the last code.
		int errCode = addSimInfoOnce(simInfo);
		if (errCode != 0) {
			LogUtils.info("SoftSimServiceProxy", "addSimInfo() failure, first retry: " + simInfo.imsi);
			errCode = addSimInfoOnce(simInfo);
		}

		if (errCode != 0) {
			LogUtils.warn("SoftSimServiceProxy", "addSimInfo() failure, retry again: " + simInfo.imsi);
			errCode = addSimInfoOnce(simInfo);
		}
		return errCode;
	}

	private int addSimInfoOnce(SimInfo simInfo) {
		int errCode;
		try {
			errCode = service.addSimInfo(simInfo);
			if (errCode == 0) {
				// Calls the implementation directly, so the fakeDataEnabled shortcut in findImsi
				// does not apply, and a nonzero code here becomes the attempt's result.
				errCode = service.findImsi(simInfo.imsi);

				if (errCode != 0) {
					UsageLog.setFailureCause("cos_find_imsi_failure_after_added");
					LogUtils.warn("SoftSimServiceProxy", "addSimInfoImpl() failed to find Imsi after added: "
							+ simInfo.imsi);
				}
			} else {
				UsageLog.setFailureCause("cos_add_imsi_failure");
				LogUtils.warn("SoftSimServiceProxy", "addSimInfoImpl() failed to addImsi: " + simInfo.imsi);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// SimServiceException comes from the implementation's findImsi, so it is recorded
			// under the find-after-add cause with the message appended directly.
			if (e instanceof SoftSimServiceBase.SimServiceException) {
				UsageLog.setFailureCause("cos_find_imsi_failure_after_added" + e.getMessage());
			} else {
				UsageLog.setFailureCause("cos_add_imsi_exc_" + e.getMessage());
			}
			// Any exception gives 99, including the RemoteException that
			// CaihSimServiceImpl.addSimInfo always throws.
			errCode = 99;
		}
		return errCode;
	}

	public int removeSimInfo(String imsi) throws RemoteException {
		return this.service.removeSimInfo(imsi);
	}

	public int enableCard(int slot, String imsi) throws RemoteException {
		// Runs before the remote call, whether or not that call then succeeds.
		OrdersActivation.onPreActivate();
		LogUtils.notice("SoftSimServiceProxy", "-----------------------enableCard------------------------------");
		return this.service.enableCard(slot, imsi);
	}

	public int findImsi(String imsi) throws RemoteException {
		// With fake data enabled, every imsi is reported as found without contacting the service.
		if (DebugHelper.fakeDataEnabled) {
			return 0;
		}
		return this.service.findImsi(imsi);
	}

	public int disableCard(int slot) throws RemoteException {
		OrdersActivation.onPreDeactivate();
		int ret = this.service.disableCard(slot);
		// The local soft SIM state is disabled only when the remote call returns 0, so the -1 an
		// unbound service returns leaves it enabled.
		if (ret == 0) {
			SoftSimUtils.disableSoftSim();
		} else {
			LogUtils.warn("SoftSimServiceProxy", "Failed to disableCard() ret=" + ret);
		}
		LogUtils.notice("SoftSimServiceProxy", "-----------------------disableCard------------------------------");
		return ret;
	}

	public int getRsaPublicKey(byte[] keyBuffer) throws RemoteException {
		return this.service.getRsaPublicKey(keyBuffer);
	}

	public int getRsaEncryptPublicKey(byte[] keyBuffer) throws RemoteException {
		return this.service.getRsaEncryptPublicKey(keyBuffer);
	}

}

/*
 * Owns the Android ServiceConnection to a remote soft SIM service, with one instance per cpType,
 * and relays connect and loss events to a single ServiceBindListener. bind starts and binds the
 * service on a background thread, and the binding flag drops overlapping calls. On connect a death
 * recipient is linked and the binder is reported. A disconnect, or a binder death posted to the
 * main thread through a Handler, unbinds and reports the loss.
 */
package com.alnovia.roamingpay.softsim.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.SparseArray;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.util.LogUtils;

public class SoftSimServiceBinder implements IBinder.DeathRecipient {

	interface ServiceBindListener {
		void onServiceBound(IBinder bp);

		void onServiceUnbound();
	}

	/**
	 * Android delivers these callbacks on the main thread, so both loss paths end up on the main
	 * thread.
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder b) {
			LogUtils.debug("SoftSimServiceBinder", "onServiceConnected() ... CN: " + className);
			onBinderConnected(b);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			LogUtils.info("SoftSimServiceBinder", "onServiceDisconnected() ... CN: " + className);
			onBinderLost();
		}
	};

	/**
	 * Keyed by cpType; getInstance checks once outside the lock and again inside it, so only one
	 * instance is created per key.
	 */
	private static final SparseArray<SoftSimServiceBinder> instances = new SparseArray<SoftSimServiceBinder>();

	/**
	 * Guards only the binding flag.
	 */
	private static final byte[] lock = new byte[0];

	/**
	 * Replaced on each accepted bind call, so only the most recent caller receives connection
	 * events.
	 */
	private ServiceBindListener listener;
	private IBinder binder;
	private Handler handler;
	/**
	 * True between onBinderConnected and onBinderLost, so a second loss event does not unbind
	 * again but still notifies the listener.
	 */
	private boolean connected;
	/**
	 * Set while a bind thread runs; a bind call in that window returns early and its listener is
	 * not recorded.
	 */
	private boolean binding;

	private SoftSimServiceBinder() {
	}

	public static SoftSimServiceBinder getInstance(int cpType) {
		SoftSimServiceBinder instance = instances.get(cpType);
		if (instance == null) {
			synchronized (SoftSimServiceBinder.class) {
				instance = instances.get(cpType);
				if (instance == null) {
					LogUtils.debug("SoftSimServiceBinder", "create SoftSimServiceBinder for cp " + cpType);
					instance = new SoftSimServiceBinder();
					instances.put(cpType, instance);
				}
			}
		}
		return instance;
	}

	private Handler getHandler() {
		if (handler == null) {
			synchronized (SoftSimServiceBinder.class) {
				handler = new Handler(Looper.getMainLooper()) {

					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case DEATH_CHECKING:
							onBinderLost();
							break;
						}
					}
				};
			}
		}
		return handler;
	}

	void bind(final Context context, final Intent intent, ServiceBindListener listener) {
		if (listener == null) {
			LogUtils.warn("SoftSimServiceBinder", "bind() listener is null, skip.");
			return;
		}
		synchronized (lock) {
			if (binding) {
				return;
			}
			binding = true;
		}
		this.listener = listener;

		new Thread() {
			@Override
			public void run() {
				try {
					// The service is started before binding; a SecurityException from either call
					// is logged, and the flag below is still cleared.
					context.startService(intent);
					long time = System.currentTimeMillis();
					// 0x04000000 is the hidden foreground-service bind flag
					boolean binded = context.bindService(intent, connection, Context.BIND_AUTO_CREATE
							| Context.BIND_IMPORTANT | 0x04000000);
					LogUtils.debug(
							"SoftSimServiceBinder",
							intent.getComponent() + " binded " + binded + ", took "
									+ (System.currentTimeMillis() - time) + "ms");
				} catch (SecurityException e) {
					LogUtils.warn("SoftSimServiceBinder", "exception: " + e.getMessage());
					e.printStackTrace();
				}
				synchronized (lock) {
					binding = false;
				}
			};
		}.start();
	}

	void unbind(Context context) {
		LogUtils.debug("SoftSimServiceBinder", "unbind...");
		try {
			context.unbindService(connection);
			// If unbindService or unlinkToDeath throws, the exception is printed and binder is
			// still cleared.
			binder.unlinkToDeath(this, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		binder = null;
	}

	@Override
	public void binderDied() {
		LogUtils.debug("SoftSimServiceBinder", "binderDied()");
		// binderDied arrives on a binder thread, so the loss is posted to the main-looper handler
		// and handled by onBinderLost there.
		getHandler().sendEmptyMessage(DEATH_CHECKING);
	}

	private static final int DEATH_CHECKING = 3;

	private void onBinderConnected(IBinder bp) {
		binder = bp;
		try {
			// If linking fails, the listener is still told the service is bound, but a death is
			// then only seen through onServiceDisconnected.
			binder.linkToDeath(this, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		listener.onServiceBound(bp);

		connected = true;
	}

	private void onBinderLost() {
		if (connected) {
			unbind(FlymeEnvironment.getAppContext());
			connected = false;
		}
		listener.onServiceUnbound();
	}

}

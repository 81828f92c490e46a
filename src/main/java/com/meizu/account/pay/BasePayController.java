/*
 * Runs one pay request against the system pay service. start binds with the application context.
 * On connection, the subclass's onStartRequest gets the service and a fresh Response. The service
 * answers through that Response on a binder thread, and each answer is posted to the main thread.
 * The finished flag lets only the first outcome through, whether result, error, exception or
 * cancel, and each outcome ends in onDestroy, which unbinds.
 */
package com.meizu.account.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.account.pay.service.IMzSystemPayResponse;
import com.meizu.account.pay.service.IMzSystemPayService;

/**
 * Binds the system pay service, hands it the request of the subclass and reports its answer on
 * the main thread once; then unbinds.
 */
public abstract class BasePayController implements PayTask {

    /**
     * setPackage makes the bind intent explicit to this one package.
     */
    public static final String SERVICE_ACTION = "com.meizu.account.pay.SYSTEM_PAY_SERVICE";
    public static final String SERVICE_PACKAGE = "com.meizu.account";

    private static final String TAG = "BasePayController";

    protected Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True only after bindService succeeded. onDestroy clears it, so unbinding happens at most
     * once.
     */
    private boolean bound;
    /**
     * Checked and set inside runnables posted to the main thread, so outcomes are settled in
     * posting order.
     */
    private boolean finished;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Gives null only for a null binder.
            IMzSystemPayService service = IMzSystemPayService.PayServiceStub.asInterface(binder);
            if (service == null) {
                finishWithException();
                return;
            }
            try {
                onStartRequest(service, new Response());
            } catch (RemoteException e) {
                Log.e(TAG, "pay request failed", e);
                finishWithException();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A disconnect that comes after an outcome is ignored, because finished is already
            // true.
            finishWithException();
        }
    };

    private class Response extends IMzSystemPayResponse.PayResponseStub {
        @Override
        public void onResult(final Bundle result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!finished) {
                        finished = true;
                        onServiceResult(result);
                        onDestroy();
                    }
                }
            });
        }

        @Override
        public void onError(final int errorCode, final String errorMessage) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!finished) {
                        finished = true;
                        onServiceError(errorCode, errorMessage);
                        onDestroy();
                    }
                }
            });
        }
    }

    public BasePayController(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        // A null activity leaves bound false, so the request ends in onServiceException.
        Context context = activity != null ? activity.getApplicationContext() : null;
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        try {
            // bindService may throw SecurityException, for example when the service requires a
            // permission; that is treated the same as a refused bind.
            bound = context != null && context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "bind pay service failed", e);
            bound = false;
        }
        if (!bound) {
            // Posted, so onServiceException arrives on the main thread after start has returned.
            finishWithException();
        }
    }

    @Override
    public void cancel() {
        // Setting finished first drops any outcome already queued, so a cancelled request gets no
        // callback.
        finished = true;
        onDestroy();
    }

    private void finishWithException() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    finished = true;
                    onServiceException();
                    onDestroy();
                }
            }
        });
    }

    protected void onDestroy() {
        if (bound) {
            bound = false;
            try {
                activity.getApplicationContext().unbindService(connection);
            } catch (IllegalArgumentException e) {
                // Thrown when the connection is no longer registered; it is only logged.
                Log.w(TAG, "pay service not bound");
            }
        }
    }

    protected abstract void onServiceResult(Bundle result);

    protected abstract void onServiceError(int errorCode, String errorMessage);

    protected abstract void onServiceException();

    /**
     * Called on the main thread from onServiceConnected. A RemoteException here ends the request
     * in onServiceException.
     */
    protected abstract void onStartRequest(IMzSystemPayService service, IMzSystemPayResponse response)
            throws RemoteException;
}

package com.meizu.update.check;

import android.content.Context;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.CheckListener;
import com.meizu.update.service.MzUpdateComponentService;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * One update check: asks the update service for this app's latest version within a time limit,
 * and reports the end to the check listener (0 success, 1 cancelled, 2 failed).
 */
public class BaseChecker {
    private final Context mContext;
    private final CheckListener mListener;
    private final long mTimeOutMs;

    public BaseChecker(Context context, CheckListener listener, long timeOutMs) {
        mContext = context;
        mListener = listener;
        mTimeOutMs = timeOutMs;
    }

    /**
     * Runs on a worker thread; null when the service fails or does not answer in time.
     *
     * @param manual the user asked for the check
     */
    public UpdateInfo invoke(final boolean manual) {
        // The request is wrapped in a FutureTask so it can be awaited with a time limit.
        FutureTask<UpdateInfo> task = new FutureTask<>(new Callable<UpdateInfo>() {
            @Override
            public UpdateInfo call() {
                return MzUpdateComponentService.requestCheck(mContext, manual);
            }
        });
        // A new thread for each check; invoke blocks its own caller until the answer or the time
        // limit.
        new Thread(task, "UpdateCheck").start();
        try {
            // A timeout, an interrupt or an exception thrown by requestCheck all end up as null.
            return task.get(mTimeOutMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // cancel(true) interrupts the request thread; the request stops only if requestCheck
            // reacts to the interrupt.
            task.cancel(true);
            return null;
        }
    }

    public void endSuccess(UpdateInfo info) {
        notifyEnd(0, info);
    }

    public void endCancel() {
        notifyEnd(1, null);
    }

    public void endError() {
        notifyEnd(2, null);
    }

    private void notifyEnd(int code, UpdateInfo info) {
        // A null listener makes the end silent.
        if (mListener != null) {
            mListener.onCheckEnd(code, info);
        }
    }
}

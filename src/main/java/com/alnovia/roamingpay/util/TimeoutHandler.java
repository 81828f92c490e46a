/*
 * Calls a listener's onTimeout once after a delay, through a Handler created with the constructing
 * thread's looper. Message 1 is the only message used.
 */
package com.alnovia.roamingpay.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

public class TimeoutHandler {
    private OnTimeoutListener listener;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null listener makes the timeout pass silently.
            if (listener != null) {
                LogUtils.debug("TimeoutHandler-"+TimeoutHandler.this.toString(), "handleMessage() -> onTimeout()");
                listener.onTimeout();
            }
        }
    };

    public TimeoutHandler(OnTimeoutListener l) {
        listener = l;
    }

    /**
     * Removing any pending message first means a repeated start restarts the countdown instead of
     * firing once per call.
     */
    public void start(long millis) {
        LogUtils.debug("TimeoutHandler-"+TimeoutHandler.this.toString(), "start()");
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, millis);
    }

    public void cancel() {
        LogUtils.debug("TimeoutHandler-"+TimeoutHandler.this.toString(), "cancel()");
        handler.removeMessages(1);
    }

    public interface OnTimeoutListener {
        void onTimeout();
    }
}

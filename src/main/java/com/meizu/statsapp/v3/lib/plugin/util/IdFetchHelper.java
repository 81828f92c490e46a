package com.meizu.statsapp.v3.lib.plugin.util;

import android.content.Context;

import com.meizu.flyme.identifier.FlymeIdentifier;

/**
 * Asks the system's identifier service for the device ids off the caller's thread and hands them
 * to the callback.
 */
public class IdFetchHelper {
    private final Callback callback;

    public IdFetchHelper(Callback callback) {
        this.callback = callback;
    }

    public void requestIds(final Context context) {
        // A new thread for each request; the callback runs on it, not on the caller's thread, so
        // UI work in it must be posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onIdsReceived(FlymeIdentifier.isSupported(),
                        FlymeIdentifier.getUdid(context), FlymeIdentifier.getOaid(context),
                        FlymeIdentifier.getVaid(context), FlymeIdentifier.getAaid(context));
            }
        }, "IdFetchHelper").start();
    }

    public interface Callback {
        void onIdsReceived(boolean supported, String udid, String oaid, String vaid, String aaid);
    }
}

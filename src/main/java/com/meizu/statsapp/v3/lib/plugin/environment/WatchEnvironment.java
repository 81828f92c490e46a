/*
 * Tracks two device conditions, charging and high-power mode, from two broadcast actions and
 * passes each change to registered listeners. The lazily created shared instance registers a
 * private receiver when it is built. The receiver updates the shared flags and hands an item key
 * plus the new value to every listener. A newly added listener is given both current flags at
 * once, so it starts in step with later broadcasts.
 */
package com.meizu.statsapp.v3.lib.plugin.environment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.meizu.statsapp.v3.utils.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class WatchEnvironment {
    private Context context;
    private List<Listener> listeners;
    private boolean charging;
    private boolean highPower;
    /**
     * Built on the first getInstance call, and the context from that call is kept; later contexts
     * are ignored.
     */
    private static WatchEnvironment instance;

    public interface Listener {
        /**
         * item is either "watch_change_charging" or "watch_change_high_power", and value is that
         * flag's new state.
         */
        public void onWatchChanged(String item, boolean value);
    }

    WatchEnvironment(Context context) {
        this.context = context;
        listeners = new ArrayList<>();
        EnvironmentReceiver mReceiver = new EnvironmentReceiver();
        try {
            context.unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.meizu.scene.low_power");
        filter.addAction("com.meizu.scene.charging");
        try {
            context.registerReceiver(mReceiver, filter);
        } catch (Exception e) {
            Logger.warn("WatchEnvironmentReceiver", "Exception: " + e.toString() + " - Cause: " + e.getCause());
        }
    }

    public static WatchEnvironment getInstance(Context context) {
        if (null == instance) {
            synchronized (WatchEnvironment.class) {
                // This second check stops two threads that both saw null outside the lock from
                // building two instances and registering two receivers.
                if (null == instance) {
                    instance = new WatchEnvironment(context);
                }
            }
        }
        return instance;
    }

    public void addListener(Listener listener) {
        if (listeners == null) {
            return;
        }
        if (listener != null) {
            listeners.add(listener);
            // Both flags stay false until the matching broadcast arrives, so an early listener
            // first gets false for each.
            notifyListener(listener, "watch_change_charging", charging);
            notifyListener(listener, "watch_change_high_power", highPower);
        }
    }

    private void notifyListeners(String item, boolean value) {
        // Called from onReceive, on whichever thread delivers the broadcast.
        for (Listener listener : listeners) {
            if (listener != null) {
                listener.onWatchChanged(item, value);
            }
        }
    }

    private void notifyListener(Listener listener, String item, boolean value) {
        if (listener != null) {
            listener.onWatchChanged(item, value);
        }
    }

    private class EnvironmentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.meizu.scene.low_power".equals(action)) {
                // A missing status extra reads as 0, so a low-power broadcast without it sets
                // highPower to true.
                int status = intent.getIntExtra("status", 0);
                // low-power scene off (status 0) counts as high power
                highPower = (status == 0);
                notifyListeners("watch_change_high_power", highPower);
                Logger.debug("WatchEnvironmentReceiver", "ACTION_SCENE_LOW_POWER, status = " + status);
            } else if ("com.meizu.scene.charging".equals(action)) {
                int status = intent.getIntExtra("status", 0);
                // Only status 1 counts as charging; status 0, 2 or a missing extra gives false.
                charging = (status == 1);
                notifyListeners("watch_change_charging", charging);
                Logger.debug("WatchEnvironmentReceiver", "ACTION_SCENE_CHARGING, charging = " + charging);
            }
        }
    }
}

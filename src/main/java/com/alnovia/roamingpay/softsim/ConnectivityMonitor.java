/*
 * Keeps one shared record of data connectivity and passes changes on to registered listeners.
 * getInstance seeds the state from the current network on first use; after that, setConnected
 * changes the state and notifies listeners only on an actual transition. Listeners sit in a
 * copy-on-write set, so each notification walks a snapshot, and a listener may add or remove
 * listeners from inside a callback. Each notification calls onStateChanged, then either
 * onConnected or onDisconnected.
 */
package com.alnovia.roamingpay.softsim;

import android.net.NetworkInfo;

import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.RoamingPayUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Records the current data connectivity state (connected or disconnected)
 * and notifies registered listeners when it changes.
 */
public class ConnectivityMonitor {
    private static final ConnectivityMonitor INSTANCE = new ConnectivityMonitor();
    private Set<ConnectivityListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * False until ensureInitialized first runs; until then the state stays UNKNOWN.
     */
    private boolean started;
    private NetworkInfo.State state;

    public static ConnectivityMonitor getInstance() {
        INSTANCE.ensureInitialized();
        return INSTANCE;
    }

    /**
     * Seeds the state only once. Later calls return at once even if connectivity has changed, so
     * later changes must come through setConnected.
     */
    public void ensureInitialized() {
        if (started) {
            return;
        }
        started = true;

        if (isConnectedNow()) {
            state = NetworkInfo.State.CONNECTED;
        } else {
            state = NetworkInfo.State.DISCONNECTED;
        }
    }

    /**
     * Instances built with this public constructor are separate from INSTANCE and start UNKNOWN
     * until ensureInitialized runs.
     */
    public ConnectivityMonitor() {
        state = NetworkInfo.State.UNKNOWN;
    }

    private boolean isConnectedNow() {
        // With the fake data debug flag on, connectivity is reported as present whatever the real
        // network is doing.
        if (DebugHelper.fakeDataEnabled) {
            return true;
        }
        return RoamingPayUtils.getConnectedNetworkInfo() != null;
    }

    void setConnected(boolean connected) {
        // Repeating a value does nothing. For example, from UNKNOWN, setConnected(false) changes
        // the state and notifies, but a second setConnected(false) does not.
        if (connected && this.state != NetworkInfo.State.CONNECTED) {
            this.state = NetworkInfo.State.CONNECTED;
            notifyAllListeners();
        } else if (!connected && this.state != NetworkInfo.State.DISCONNECTED) {
            this.state = NetworkInfo.State.DISCONNECTED;
            notifyAllListeners();
        }
    }

    public boolean isConnected() {
        if (DebugHelper.fakeDataEnabled) {
            return true;
        }
        return NetworkInfo.State.CONNECTED == state;
    }

    private void notifyListener(ConnectivityListener listener) {
        listener.onStateChanged(state);
        // isConnected applies the fake data flag. Under that flag, listeners get onConnected even
        // after a switch to DISCONNECTED, while onStateChanged still reports DISCONNECTED.
        if (isConnected()) {
            listener.onConnected();
        } else {
            listener.onDisconnected();
        }
    }

    private void notifyAllListeners() {
        for (ConnectivityListener listener : listeners) {
            notifyListener(listener);
        }
    }

    public void addListener(ConnectivityListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Sends the current state to a new listener at once; a listener that is already registered
     * gets no callback.
     */
    public void addListenerAndNotify(ConnectivityListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        notifyListener(listener);
    }

    public void removeListener(ConnectivityListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    public interface ConnectivityListener {
        void onConnected();
        void onDisconnected();
        void onStateChanged(NetworkInfo.State state);
    }

    /**
     * Empty implementations, so subclasses override only the callbacks they need.
     */
    public static abstract class ConnectivityListenerAdapter implements ConnectivityListener {
        public void onConnected() {
            return;
        }
        public void onStateChanged(NetworkInfo.State state) {
            return;
        }
        public void onDisconnected() {
            return;
        }
    }

}

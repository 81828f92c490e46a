package sdk.meizu.traffic.core;

import android.content.Context;
import android.util.Log;

/**
 * The recharge module's state: set up once (init); the pages reload when it has to be set up
 * again (shouldReinit).
 */
public class TrafficManager {
    private static TrafficManager instance;

    private final Context context;
    private boolean initialized;

    private TrafficManager(Context context) {
        // The application context is kept so the singleton does not hold an Activity; the given
        // context is the fallback when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized so two threads cannot make two instances; the context of later calls is
     * ignored.
     */
    public static synchronized TrafficManager getInstance(Context context) {
        if (instance == null) {
            instance = new TrafficManager(context);
        }
        return instance;
    }

    public void init() {
        Log.v("TrafficManager", "init for " + context.getPackageName());
        // Never reset here, so shouldReinit is true only before the first init.
        initialized = true;
    }

    public boolean shouldReinit() {
        return !initialized;
    }
}

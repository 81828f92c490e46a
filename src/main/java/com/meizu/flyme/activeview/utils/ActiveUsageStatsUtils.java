/*
 * Builds usage events for the engine's packages and writes each one as a line in the info log
 * through one shared instance. initialize must run before anything is kept, because the static
 * helpers drop events while no instance exists. Each helper puts its fields into a fresh map under
 * fixed keys and passes an empty page name to recordEvent.
 */
package com.meizu.flyme.activeview.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's usage events (package info, loads, clicks, exceptions). No statistics service is
 * bound here: each event goes to the engine's info log (LogUtil).
 */
public class ActiveUsageStatsUtils {
    private static final String LOG_TAG = "activeview.Stats";
    private static ActiveUsageStatsUtils sInstance;
    private final Context mContext;

    private ActiveUsageStatsUtils(Context context) {
        // Keeps the application context so that the statically held instance does not hold on to
        // an activity; it supplies the package name that starts each line.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first call creates the instance; later calls, even with another context, keep it.
     */
    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new ActiveUsageStatsUtils(context);
        }
    }

    public static ActiveUsageStatsUtils getInstance() {
        return sInstance;
    }

    public void recordEvent(String eventName, String pageName, Map<String, String> properties) {
        // Written through LogUtil.i, so nothing shows unless LogUtil's info log has been enabled.
        LogUtil.i(LOG_TAG, mContext.getPackageName() + " " + eventName + " " + pageName + " " + properties);
    }

    public static void recordUseEvent(String eventName, String url, String state) {
        Map<String, String> properties = new HashMap<>();
        properties.put("_file_url_", url);
        properties.put("_state_", state);
        record(eventName, properties);
    }

    public static void recordClickEvent(String url) {
        Map<String, String> properties = new HashMap<>();
        properties.put("_file_url_", url);
        record("click_event", properties);
    }

    public static void recordException(String path, String message) {
        Map<String, String> properties = new HashMap<>();
        properties.put("_file_path_", path);
        properties.put("_exception_", message);
        record("exception_event", properties);
    }

    private static void record(String eventName, Map<String, String> properties) {
        // Events sent before initialize are dropped, not queued.
        if (sInstance != null) {
            sInstance.recordEvent(eventName, "", properties);
        }
    }
}

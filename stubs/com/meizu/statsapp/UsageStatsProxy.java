package com.meizu.statsapp;

import android.content.Context;

import com.meizu.statsapp.v3.d;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the usage-stats SDK's older front (com.meizu.statsapp.UsageStatsProxy), an outside
 * service: records through the same front as com.meizu.statsapp.v3.d; the online instance sends
 * its events at once.
 */
public class UsageStatsProxy {
    private static UsageStatsProxy sInstance;
    private static UsageStatsProxy sOnlineInstance;

    private final d tracker;
    private final boolean online;

    private UsageStatsProxy(Context context, boolean online) {
        this.tracker = new d(context.getApplicationContext());
        this.online = online;
    }

    public static synchronized UsageStatsProxy getInstance(Context context, boolean mainProcess) {
        if (sInstance == null) {
            sInstance = new UsageStatsProxy(context, false);
        }
        return sInstance;
    }

    public static synchronized UsageStatsProxy getOnlineInstance(Context context, boolean mainProcess) {
        if (sOnlineInstance == null) {
            sOnlineInstance = new UsageStatsProxy(context, true);
        }
        return sOnlineInstance;
    }

    public void onPageStart(String page) {
        tracker.a(page);
    }

    public void onPageStop(String page) {
        tracker.b(page);
    }

    public void onEvent(String event, String page, Map<String, String> properties) {
        if (online) {
            tracker.b(event, page, properties);
        } else {
            tracker.a(event, page, properties);
        }
    }

    /** A single property, sent under the key "property". */
    public void onEvent(String event, String page, String property) {
        Map<String, String> properties = new HashMap<>();
        properties.put("property", property);
        onEvent(event, page, properties);
    }
}

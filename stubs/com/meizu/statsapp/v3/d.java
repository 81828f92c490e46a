/*
 * One shared instance is set by the static set-up call and replaced on each non-null call. Page
 * start times sit in a map guarded by its own lock. Every page, event and log event goes through
 * record, which adds the ids and a realtime flag and logs only when debug is on.
 */
package com.meizu.statsapp.v3;

import android.app.Application;
import android.content.Context;

import com.meizu.logging.LogUtil;
import com.meizu.statsapp.v3.lib.plugin.event.EventFactory;
import com.meizu.statsapp.v3.lib.plugin.event.TrackerEvent;
import com.meizu.statsapp.v3.lib.plugin.identifier.IdentifierController;
import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the usage-stats SDK's front (com.meizu.statsapp.v3.d), an outside service. It builds
 * each page and event with the stats library's EventFactory, adds the device ids from
 * IdentifierController, and writes the payload to the log (LogUtil, tag "UsageStats") when the
 * options allow it; nothing is uploaded.
 */
public class d {
    private static d sInstance;

    private final Context context;
    private final b options;
    private final Map<String, Long> pageStarts = new HashMap<>();

    /** Also used by UsageStatsProxy, the older front. */
    public d(Context context) {
        this(context, new b());
    }

    private d(Context context, b options) {
        this.context = context;
        this.options = options;
    }

    public static void a(Application application, c kind, String appKey) {
        a(application, kind, appKey, new b());
    }

    /** Set up once the app has started; null before. */
    public static synchronized void a(Application application, c kind, String appKey, b options) {
        if (application != null) {
            sInstance = new d(application, options);
        }
    }

    public static d a() {
        return sInstance;
    }

    /** A page comes to the front. */
    public void a(String page) {
        synchronized (pageStarts) {
            pageStarts.put(page, System.currentTimeMillis());
        }
    }

    /** A page leaves the front: its page event runs from its start to now. */
    public void b(String page) {
        Long start;
        synchronized (pageStarts) {
            start = pageStarts.remove(page);
        }
        String launch = start == null ? null : String.valueOf(start);
        record(EventFactory.createPageEvent(context, page, launch,
                String.valueOf(System.currentTimeMillis())), options.realtime);
    }

    public void a(String event, String page, Map<String, String> properties) {
        record(EventFactory.createEvent(context, event, page, properties), options.realtime);
    }

    /** Sent at once. */
    public void b(String event, String page, Map<String, String> properties) {
        record(EventFactory.createEvent(context, event, page, properties), true);
    }

    /** An event of a library inside the app, recorded as a log event. */
    public void a(String event, String page, Map<String, String> properties, String library) {
        record(EventFactory.createLogEvent(context, event, libraryValue(page, properties, library)),
                options.realtime);
    }

    public void b(String event, String page, Map<String, String> properties, String library) {
        record(EventFactory.createLogEvent(context, event, libraryValue(page, properties, library)),
                true);
    }

    private static Map<String, String> libraryValue(String page, Map<String, String> properties,
            String library) {
        Map<String, String> value = properties == null ? new HashMap<String, String>()
                : new HashMap<>(properties);
        value.put("page", page);
        value.put("lib", library);
        return value;
    }

    private void record(TrackerEvent event, boolean realtime) {
        TrackerPayload payload = event.toPayload();
        IdentifierController ids = IdentifierController.getInstance(context);
        payload.add("udid", ids.getUdid());
        payload.add("oaid", ids.getOaid());
        payload.add("vaid", ids.getVaid());
        payload.add("aaid", ids.getAaid());
        payload.add("realtime", realtime);
        if (options.debug) {
            LogUtil.info("UsageStats", payload.toString());
        }
    }
}

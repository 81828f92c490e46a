/*
 * Implements ITrack by handing each call to static entry points of the imported statistics
 * library: normal events go through a(...) and realtime events through b(...) on the result of
 * d.a(), and init picks its call by the debug flag.
 */
package com.meizu.creator.commons.track;

import android.app.Application;

import com.meizu.statsapp.v3.b;
import com.meizu.statsapp.v3.c;
import com.meizu.statsapp.v3.d;

import java.util.Map;

public class UsageStatsTrack implements ITrack {

    @Override
    public void init(Application application, boolean debug) {
        // With debug true the three-argument init runs with no config; otherwise a config with its
        // two flags set is passed as a fourth argument.
        if(debug) {
            d.a(application, c.APP, "YOUR_APP_KEY");
        }else {
            b config = new b();
            config.b(true);
            config.a(false);
            d.a(application, c.APP, "YOUR_APP_KEY", config);
        }
    }

    @Override
    public void init(Application application, String key) {
        d.a(application, c.APP, key);
    }

    @Override
    public void onEvent(String eventId, String packageName, Map<String, String> data) {
        d.a().a(eventId, packageName, data);
    }

    @Override
    public void onEventRealtime(String eventId, String packageName, Map<String, String> data) {
        d.a().b(eventId, packageName, data);
    }

    @Override
    public void onEventLib(String eventId, String packageName, String libName, Map<String, String> data) {
        // The library call takes the package second and the library name last.
        d.a().a(eventId, packageName, data, libName);
    }

    @Override
    public void onEventLib(String eventId, String packageName, Map<String, String> data) {
        // Without a library name the events are tagged com.meizu.creator.commons, which is how
        // TrackManager's three-argument calls end up.
        d.a().a(eventId, packageName, data, "com.meizu.creator.commons");
    }

    @Override
    public void onEventLibRealtime(String eventId, String packageName, String libName, Map<String, String> data) {
        d.a().b(eventId, packageName, data, libName);
    }

    @Override
    public void onEventLibRealtime(String eventId, String packageName, Map<String, String> data) {
        d.a().b(eventId, packageName, data, "com.meizu.creator.commons");
    }
}

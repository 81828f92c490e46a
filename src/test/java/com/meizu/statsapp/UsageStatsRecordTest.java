package com.meizu.statsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.meizu.creator.commons.track.UsageStatsTrack;
import com.meizu.logging.LogUtil;
import com.meizu.logging.LogcatLogger;
import com.meizu.logging.Logger;
import com.meizu.statsapp.v3.c;
import com.meizu.statsapp.v3.d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A page and an event recorded the way the app records them (d.a() after the app's set-up), built
 * by the stats library's event classes with the ids of its IdentifierController.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageStatsRecordTest {

    /**
     * The controller decides once, when first made, whether the device is set up enough to give
     * ids; a stats event recorded by an earlier test must not decide it for this one.
     */
    @Before
    public void forgetIdentifiers() throws Exception {
        java.lang.reflect.Field field = com.meizu.statsapp.v3.lib.plugin.identifier.IdentifierController.class
                .getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void restore() {
        LogUtil.setLogger(LogcatLogger.getInstance());
    }

    @Test
    public void pageAndEventAreRecordedWithNetworkAndIds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        final List<JSONObject> payloads = new ArrayList<>();
        LogUtil.setLogger(new Recorder(payloads));

        d.a(app, c.APP, "key");
        d.a().a("HomePage");
        Map<String, String> properties = new HashMap<>();
        properties.put("note", "two\nlines");
        d.a().a("click_buy", "HomePage", properties);
        d.a().b("HomePage");

        assertEquals(2, payloads.size());
        JSONObject event = payloads.get(0);
        assertEquals("click_buy", event.getString("name"));
        assertEquals("action", event.getString("type"));
        assertEquals("HomePage", event.getString("launch"));
        // newlines in values are sent as NUL characters
        assertEquals("two\u0000lines", event.getJSONObject("value").getString("note"));
        assertFalse(event.getString("network").isEmpty());
        assertNotNull(event.optString("udid", null));
        assertEquals(32, event.getString("udid").length());

        JSONObject page = payloads.get(1);
        assertEquals("HomePage", page.getString("name"));
        assertEquals("page", page.getString("type"));
        assertTrue(page.getLong("launch") <= page.getLong("terminate"));
        assertFalse(page.has("value"));
        assertEquals(event.getString("udid"), page.getString("udid"));
    }

    @Test
    public void libraryEventIsRecordedUnderItsPackageAndLibrary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<JSONObject> payloads = new ArrayList<>();
        LogUtil.setLogger(new Recorder(payloads));

        UsageStatsTrack track = new UsageStatsTrack();
        track.init(app, "key");
        track.onEventLib("event_counting_launch", "com.example.mini", "com.meizu.creator.launcher",
                new HashMap<String, String>());

        JSONObject value = payloads.get(0).getJSONObject("value");
        assertEquals("com.example.mini", value.getString("page"));
        assertEquals("com.meizu.creator.launcher", value.getString("lib"));
    }

    private static class Recorder implements Logger {
        private final List<JSONObject> payloads;

        Recorder(List<JSONObject> payloads) {
            this.payloads = payloads;
        }

        @Override
        public void info(String tag, String msg) {
            if ("UsageStats".equals(tag)) {
                try {
                    payloads.add(new JSONObject(msg));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }

        @Override
        public void verbose(String tag, String msg) {
        }

        @Override
        public void debug(String tag, String msg) {
        }

        @Override
        public void warn(String tag, String msg) {
        }

        @Override
        public void error(String tag, String msg) {
        }

        @Override
        public void error(String tag, String msg, Throwable e) {
        }
    }
}

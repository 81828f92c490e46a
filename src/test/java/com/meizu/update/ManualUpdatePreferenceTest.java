/*
 * Runs a manual update check from ManualUpdatePreference placed in a bare PreferenceActivity's
 * screen, with update requests sent to a local StoreServer through ServerAddress.PROPERTY. The
 * test checks the title and the current-version summary, clicks the first list row, then pumps the
 * main looper until the summary reads the latest-version text or 10 s pass, and finally checks the
 * row's indicator is hidden. The preference, the property and the server are released at the end
 * of the test body.
 */
package com.meizu.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;

import com.alnovia.roamingpay.request.ServerAddress;
import com.alnovia.stubserver.StoreServer;
import com.meizu.update.component.R;
import com.meizu.update.component.preference.ManualUpdatePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A manual update check started from the preference in a preference screen ends in "latest
 * version", the update server's stand-in serving no release above the installed one.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualUpdatePreferenceTest {

    /** A settings screen of an app, empty until the test fills it. */
    public static class SettingsActivity extends PreferenceActivity {
    }

    @Test
    @SuppressWarnings("deprecation")
    public void manualCheckEndsInLatestVersion() throws Exception {
        StoreServer server = StoreServer.start();
        // Set before the preference starts so its check goes to the local server.
        System.setProperty(ServerAddress.PROPERTY, server.baseUrl());
        PreferenceActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);
        ManualUpdatePreference preference = new ManualUpdatePreference(activity);
        screen.addPreference(preference);
        activity.setPreferenceScreen(screen);
        // onStart gets the hosting activity; idle() then runs the main-thread work it queued,
        // which fills the summary checked next.
        preference.onStart(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.mzuc_manual_update_title), preference.getTitle());
        // The installed version name is formatted into the summary text expected before any check.
        String version = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals(activity.getString(R.string.mzuc_manual_current_version, version),
                preference.getSummary());

        ListView list = activity.getListView();
        // A click on the adapter's view for position 0, the only row, starts the manual check.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        String latest = activity.getString(R.string.mzuc_manual_latest_version);
        // Each pass sleeps to give the check's background work real time, then idles the main
        // looper to run the results posted there.
        long end = System.currentTimeMillis() + 10000;
        while (!latest.equals(String.valueOf(preference.getSummary()))
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Repeated after the loop so a timeout fails here with the summary actually shown.
        assertEquals(latest, String.valueOf(preference.getSummary()));
        // The row view is built again from the adapter so it reflects the preference after the
        // check.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.indicator).getVisibility());

        // Stops the preference first, then clears the property, then stops the server.
        preference.onStop();
        System.clearProperty(ServerAddress.PROPERTY);
        server.stop();
    }
}

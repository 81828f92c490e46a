/*
 * Tests how CurrentNetworksList matches MCC lists, falls back to the MCC strings kept in
 * Settings.Secure when none are reported, and validates single MCC strings. Every test works on
 * the object getInstance returns, so setUp binds it to the Robolectric application and clears its
 * list first. Each test then starts with only what it reports or stores.
 */
package com.alnovia.roamingpay.softsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.alnovia.roamingpay.CoreTestEnv;
import com.alnovia.roamingpay.ui.RoamingPayApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoamingPayApplication.class)
public class CurrentNetworksListTest {
    private Application app;
    private CurrentNetworksList networks;

    @Before
    public void setUp() {
        CoreTestEnv.start();
        app = RuntimeEnvironment.getApplication();
        networks = CurrentNetworksList.getInstance();
        networks.setContext(app);
        networks.clearMccList();
    }

    @Test
    public void reportedMccsAreMatchedAndKeptAsLatestStay() throws Exception {
        networks.onMccChanged(app, Arrays.asList("440", "454"));
        assertTrue(networks.matchesMcc(Collections.singletonList("454")));
        // A query matches when any one of its entries is among the reported MCCs. The null entry
        // causes no failure and 440 still matches, while a null list below gives false.
        assertTrue(networks.matchesMcc(Arrays.asList(null, "440")));
        assertFalse(networks.matchesMcc(Collections.singletonList("460")));
        assertFalse(networks.isChinaMccStaying());
        assertFalse(networks.matchesMcc(null));

        // The reported list is also kept as the latest stay (written off the calling thread).
        long deadline = System.currentTimeMillis() + 5000;
        // The write happens off the calling thread, so this polls every 20 ms for up to five
        // seconds; if the deadline passes, the assert below reports the stale value.
        while (!"440,454".equals(latestStay()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals("440,454", latestStay());
    }

    private String latestStay() {
        return Settings.Secure.getString(app.getContentResolver(), "rp_latest_stay_mcc");
    }

    @Test
    public void withNothingReportedTheStoredMccsAnswer() {
        // Nothing is reported after setUp, so the stored rp_curr_mcc value decides the answer.
        Settings.Secure.putString(app.getContentResolver(), "rp_curr_mcc", "460,455");
        assertTrue(networks.isChinaMccStaying());

        // With no current MCC, the latest stay counts.
        networks.clearMccList();
        // An empty current value hands the answer to rp_latest_stay_mcc: 262 is found in 208,262,
        // and with those MCCs stored isChinaMccStaying is false.
        Settings.Secure.putString(app.getContentResolver(), "rp_curr_mcc", "");
        Settings.Secure.putString(app.getContentResolver(), "rp_latest_stay_mcc", "208,262");
        assertTrue(networks.matchesMcc(Collections.singletonList("262")));
        assertFalse(networks.isChinaMccStaying());
    }

    @Test
    public void onlyMccsFromOneTo999AreValid() {
        // Both bounds are inclusive: 1 passes and 0 and 1000 fail, as do a non-digit string and
        // null.
        assertTrue(CurrentNetworksList.isValidMccString("460"));
        assertTrue(CurrentNetworksList.isValidMccString("1"));
        assertFalse(CurrentNetworksList.isValidMccString("0"));
        assertFalse(CurrentNetworksList.isValidMccString("1000"));
        assertFalse(CurrentNetworksList.isValidMccString("46a"));
        assertFalse(CurrentNetworksList.isValidMccString(null));
    }
}

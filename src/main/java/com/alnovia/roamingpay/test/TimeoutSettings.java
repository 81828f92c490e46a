/*
 * Debug-only preference screen where a tester picks timeout lengths and a retry count, which are
 * then copied into static runtime values. onCreate inflates the XML screen, and initPreferences
 * fills each list with display labels and values in seconds, picks a default index when nothing is
 * stored, and appends the current value to each title. On pause, applyTimeouts reads the shared
 * preferences and overwrites the TimeoutConstants fields (in milliseconds) and
 * ReflectConstants.value (the retry count). It does this only when both the tester flag and the
 * modify switch are on.
 */
package com.alnovia.roamingpay.test;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.MenuItem;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.ReflectConstants;
import com.alnovia.roamingpay.util.TimeoutConstants;
import com.meizu.common.preference.ListPreference;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatPreferenceActivity;

public class TimeoutSettings
        extends AppCompatPreferenceActivity
        implements Preference.OnPreferenceChangeListener {

    /**
     * Each list stores seconds as decimal strings under its own key, and applyTimeouts reads the
     * same keys back, so the keys here and there must match.
     */
    private ListPreference activateTimeout;
    private ListPreference deactivateTimeout;
    private ListPreference inServiceTimeout;

    /**
     * Holds a plain count from 0 to 2, not seconds, so it is shown and applied without unit
     * conversion.
     */
    private ListPreference retryCountSimLoaded;

    private ListPreference simLoadedTimeout;
    private ListPreference simAbsentTimeout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar may be absent, hence the null check before configuring it.
        ActionBar ab = b();
        if (ab != null) {
            ab.b(true);
        }
        setTitle("设置 Timeout / Retry Count");
        // The preferences must be inflated before initPreferences, which looks each one up by key
        // and casts it without a null check.
        addPreferencesFromResource(R.xml.timeout_settings);
        initPreferences();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item acts like Back instead of falling through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initPreferences() {
        PreferenceScreen root = getPreferenceScreen();
        // Labels and values are parallel arrays: entry i shows label i and stores value i in
        // seconds, e.g. "1.5 分" stores "90".
        activateTimeout = (ListPreference) root.findPreference("timeout_for_activate");
        activateTimeout.setEntries(new String[]{"1 分", "1.5 分", "2 分", "2.5 分", "3 分", "3.5 分", "4 分", "4.5 分", "5 分"});
        activateTimeout.setEntryValues(new String[]{"60", "90", "120", "150", "180", "210", "240", "270", "300"});
        // A default index is applied only when no value is stored yet, so a tester's earlier
        // choice survives re-entering the screen.
        if (activateTimeout.getValue() == null) {
            // Index 4 selects "180" seconds.
            activateTimeout.setValueIndex(4);
        }
        deactivateTimeout = (ListPreference) root.findPreference("timeout_for_deactivate");
        deactivateTimeout.setEntries(new String[]{"30 秒", "1 分", "1.5 分", "2 分", "2.5 分", "3 分"});
        deactivateTimeout.setEntryValues(new String[]{"30", "60", "90", "120", "150", "180"});
        deactivateTimeout.setDefaultValue("180");
        if (deactivateTimeout.getValue() == null) {
            // Index 3 selects "120" seconds.
            deactivateTimeout.setValueIndex(3);
        }
        simLoadedTimeout = (ListPreference) root.findPreference("timeout_for_sim_loaded");
        simLoadedTimeout.setEntries(new String[]{"30 秒", "1 分", "1.5 分", "2 分"});
        simLoadedTimeout.setEntryValues(new String[]{"30", "60", "90", "120"});
        simLoadedTimeout.setDefaultValue("120");
        if (simLoadedTimeout.getValue() == null) {
            // Index 2 selects "90" seconds.
            simLoadedTimeout.setValueIndex(2);
        }
        simAbsentTimeout = (ListPreference) root.findPreference("timeout_for_sim_absent");
        simAbsentTimeout.setEntries(new String[]{"30 秒", "1 分"});
        simAbsentTimeout.setEntryValues(new String[]{"30", "60"});
        if (simAbsentTimeout.getValue() == null) {
            simAbsentTimeout.setValueIndex(1);
        }
        inServiceTimeout = (ListPreference) root.findPreference("timeout_for_inservice");
        inServiceTimeout.setEntries(new String[]{"30 秒", "1 分", "1.5 分", "2 分"});
        inServiceTimeout.setEntryValues(new String[]{"30", "60", "90", "120"});
        if (inServiceTimeout.getValue() == null) {
            // Index 2 selects "90" seconds.
            inServiceTimeout.setValueIndex(2);
        }
        retryCountSimLoaded = (ListPreference) root.findPreference("retry_count_for_sim_loaded");
        retryCountSimLoaded.setEntries(new String[]{"0 次", "1 次", "2 次"});
        retryCountSimLoaded.setEntryValues(new String[]{"0", "1", "2"});
        if (retryCountSimLoaded.getValue() == null) {
            // Index 2 selects 2 retries.
            retryCountSimLoaded.setValueIndex(2);
        }
        // Titles are built only after every list has a value, since each title shows that value.
        updateTitles();
    }

    /**
     * Each title is rebuilt by appending the current value to whatever title the preference
     * already has: minutes for the timeouts, a plain count for retries.
     */
    private void updateTitles() {
        activateTimeout.setTitle(activateTimeout.getTitle() + " ( " + toMinutes(activateTimeout.getValue()) + " 分)");
        deactivateTimeout.setTitle(deactivateTimeout.getTitle() + " ( " + toMinutes(deactivateTimeout.getValue()) + " 分)");
        simLoadedTimeout.setTitle(simLoadedTimeout.getTitle() + " ( " + toMinutes(simLoadedTimeout.getValue()) + " 分)");
        simAbsentTimeout.setTitle(simAbsentTimeout.getTitle() + " ( " + toMinutes(simAbsentTimeout.getValue()) + " 分)");
        inServiceTimeout.setTitle(inServiceTimeout.getTitle() + " ( " + toMinutes(inServiceTimeout.getValue()) + " 分)");
        retryCountSimLoaded.setTitle(retryCountSimLoaded.getTitle() + " ( " + retryCountSimLoaded.getValue() + " 次)");
    }

    /**
     * Converts a seconds string to minutes for display: "90" gives 1.5 and "120" gives 2. Null, or
     * a string with a non-digit character, gives 0 instead of reaching parseInt.
     */
    private static float toMinutes(String seconds) {
        if (seconds != null && TextUtils.isDigitsOnly(seconds)) {
            float secondsValue = Integer.parseInt(seconds);
            float minutes = secondsValue / 60f;
            // Whole-minute results go through an int cast so no fraction remains; fractional ones
            // are returned as computed.
            if (minutes == (int) minutes) {
                return (int) minutes;
            } else {
                return minutes;
            }
        }
        return 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pushes the edited values into the runtime constants straight away.
        applyTimeouts(this);
    }

    /**
     * Static so any Context can trigger it; it reads the default shared preferences, where this
     * screen's list values live.
     */
    public static void applyTimeouts(Context context) {
        if (!DebugHelper.rpTesterEnabled) return;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Nothing is changed unless the tester flag is set and the key_modify_timeout switch is
        // on.
        if (sp.getBoolean("key_modify_timeout", false)) {
            // Stored seconds are multiplied by 1000, e.g. "300" becomes 300000 ms. The fallback
            // strings apply when a key was never written, and a stored value that is not an
            // integer makes parseInt throw.
            TimeoutConstants.fiveMinuteTimeout = Integer.parseInt(sp.getString("timeout_for_activate", "300")) * 1000;
            TimeoutConstants.threeMinuteTimeout = Integer.parseInt(sp.getString("timeout_for_deactivate", "180")) * 1000;
            TimeoutConstants.twoMinuteWait = Integer.parseInt(sp.getString("timeout_for_sim_loaded", "120")) * 1000;
            TimeoutConstants.oneMinuteTimeout = Integer.parseInt(sp.getString("timeout_for_sim_absent", "60")) * 1000;
            TimeoutConstants.twoMinuteTimeout = Integer.parseInt(sp.getString("timeout_for_inservice", "120")) * 1000;
            // The retry count is copied as is, without the millisecond factor.
            ReflectConstants.value = Integer.parseInt(sp.getString("retry_count_for_sim_loaded", "2"));
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The Handler is bound to the calling thread's looper, and the titles are refreshed 800 ms
        // later rather than inside this callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTitles();
            }
        }, 800);
        // Returning false tells the preference framework not to store newValue itself.
        return false;
    }
}

/*
 * Checks that the TimeoutSettings screen copies chosen timeouts into the static fields of
 * TimeoutConstants and ReflectConstants only once the tester flag is on and the modify checkbox is
 * checked. The values are applied when the screen pauses.
 */
package com.alnovia.roamingpay.test;

import static org.junit.Assert.assertEquals;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.ReflectConstants;
import com.alnovia.roamingpay.util.TimeoutConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TimeoutSettingsTest {

    @After
    public void restore() {
        // These statics outlive the test, so they are reset to the values the first assert
        // expects, keeping later tests and reruns independent.
        DebugHelper.rpTesterEnabled = false;
        TimeoutConstants.fiveMinuteTimeout = 300000;
        TimeoutConstants.threeMinuteTimeout = 180000;
        TimeoutConstants.twoMinuteWait = 120000;
        TimeoutConstants.oneMinuteTimeout = 60000;
        TimeoutConstants.twoMinuteTimeout = 120000;
        ReflectConstants.value = 1;
    }

    @Test
    public void chosenValuesReachTheTimeoutsOnceTheTesterTurnsThemOn() {
        DebugHelper.rpTesterEnabled = true;
        ActivityController<TimeoutSettings> controller = Robolectric.buildActivity(TimeoutSettings.class).setup();
        TimeoutSettings screen = controller.get();

        ((ListPreference) screen.findPreference("timeout_for_activate")).setValue("90");
        controller.pause();
        // A new value alone has no effect while the checkbox is unchecked, even after a pause.
        assertEquals("not turned on yet", 300000, TimeoutConstants.fiveMinuteTimeout);

        // Resumed first so that the next pause runs the apply step again with the checkbox now
        // checked.
        controller.resume();
        ((CheckBoxPreference) screen.findPreference("key_modify_timeout")).setChecked(true);
        controller.pause();

        // The chosen 90 arrives as 90000, a factor of 1000.
        assertEquals(90000, TimeoutConstants.fiveMinuteTimeout);
        // The rest keep the choices the screen stored on its first start.
        assertEquals(120000, TimeoutConstants.threeMinuteTimeout);
        assertEquals(90000, TimeoutConstants.twoMinuteWait);
        assertEquals(60000, TimeoutConstants.oneMinuteTimeout);
        assertEquals(90000, TimeoutConstants.twoMinuteTimeout);
        assertEquals(2, ReflectConstants.value);
    }
}

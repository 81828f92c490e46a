package com.alnovia.roamingpay.softsim;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import com.alnovia.roamingpay.account.FlymeEnvironment;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The abnormal-SIM rules that the server's page sets, as the app keeps them. */
@RunWith(RobolectricTestRunner.class)
public class AbnormalSimListTest {

    @Test
    public void netDropDurationRuleStaysInMinutesWhenTheSettingsAreReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        FlymeEnvironment.getInstance().init(app, false);
        // The rule's value is in minutes, so "45" must read back as 45, unscaled.
        AbnormalSimList.applyCheckRule(Collections.singletonMap("netDropDurationMins", "45"));
        // The settings are initialised after the rule is applied, and this is the read-back the
        // test checks.
        SoftSimUtils.initSettings(app);

        // Without the setting the duration the app holds answers.
        Settings.Secure.putString(app.getContentResolver(), "rp_abnormal_netdrop_duration", null);
        assertEquals(45, AbnormalSimList.getNetDropDurationMinutes());
    }
}

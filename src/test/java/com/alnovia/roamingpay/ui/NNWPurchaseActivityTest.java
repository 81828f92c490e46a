/*
 * Checks that NNWPurchaseActivity, started with permissions already confirmed and no trial network
 * to activate, finishes during setup and sends the user on to RootActivity with the suites action.
 */
package com.alnovia.roamingpay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alnovia.roamingpay.util.RoamingPayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NNWPurchaseActivityTest {

    @Test
    public void withNoTrialNetworkToActivateTheUserGoesToTheSuites() {
        Context app = RuntimeEnvironment.getApplication();
        // Stored before the activity is built, since setup runs its start-up path at once.
        RoamingPayUtils.setPermissionsConfirmed(app, true);

        Activity page = Robolectric.buildActivity(NNWPurchaseActivity.class).setup().get();

        // Finishing plus a started intent shows the page hands off instead of staying on screen.
        assertTrue(page.isFinishing());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("com.meizu.intent.action.TO_BUY_ROAMING_DATA_SUITES", next.getAction());
        assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());
    }
}

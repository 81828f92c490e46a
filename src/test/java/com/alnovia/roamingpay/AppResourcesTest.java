/*
 * Checks under Robolectric that the test application reports the app's package name and that its
 * app_name string resource resolves to the app's display name.
 */
package com.alnovia.roamingpay;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {
    @Test
    public void appStringResolvesThroughResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.alnovia.roamingpay", context.getPackageName());
        assertEquals("RoamingPay", context.getString(R.string.app_name));
    }
}

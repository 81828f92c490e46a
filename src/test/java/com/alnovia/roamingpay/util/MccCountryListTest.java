/*
 * Checks that the country list, built after the app environment is initialised with the
 * Robolectric application, maps network code 440 to its country name and returns null for code
 * 999, which it does not contain.
 */
package com.alnovia.roamingpay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alnovia.roamingpay.account.FlymeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MccCountryListTest {

    @Test
    public void theShippedListNamesTheCountryOfANetworkCode() {
        FlymeEnvironment.getInstance().init(RuntimeEnvironment.getApplication(), false);
        MccCountryList list = new MccCountryList();

        assertEquals("日本", list.getCountryNameByCode("440"));
        assertNull(list.getCountryNameByCode("999"));
    }
}

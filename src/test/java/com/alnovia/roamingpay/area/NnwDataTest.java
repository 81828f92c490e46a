/*
 * Tests how the trial-data answer is parsed into NnwData and how its use and wait times follow the
 * last activation time kept in the secure settings. trialAnswer wraps one SIM resource and the
 * given limit fields in the server envelope and parses it as request 14. The tests then either
 * read the parsed fields, or move nnw_last_activated_time and ask for the remaining and next
 * times.
 */
package com.alnovia.roamingpay.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.alnovia.roamingpay.CoreTestEnv;
import com.alnovia.roamingpay.request.HttpResponseParser;
import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.ui.RoamingPayApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoamingPayApplication.class)
public class NnwDataTest {
    private static final long MINUTE = 60000L;
    private static final long HOUR = 60 * MINUTE;

    @Before
    public void setUp() {
        // Sets up the signed-in account and the environment that the app's service starts with.
        CoreTestEnv.start();
    }

    /** The trial-data answer (request 14): one SIM, with its use time in minutes and rate in hours. */
    private static ResponseData trialAnswer(String limits) {
        String sim = "{\"cpId\":3,\"imsi\":\"454001234567890\",\"iccid\":\"8985200000000000001\","
                + "\"ki\":\"AAECAwQFBgcICQoLDA0ODw==\",\"opc\":\"00\",\"apn\":\"trial\","
                + "\"plmn\":[\"45400 7 45406\"]}";
        // value is JSON text, carried as a quoted string inside the envelope.
        String value = "{\"resourceList\":[" + sim + "],\"version\":3" + limits + "}";
        return HttpResponseParser.parseResponse(
                "{\"code\":200,\"value\":" + JSONObject.quote(value) + "}", 14, null);
    }

    @Test
    public void trialLimitsComeFromTheServerInMilliseconds() {
        long end = System.currentTimeMillis() + 48 * HOUR;
        // useTime 30 is in minutes and rate 24 is in hours, so the parsed fields are 1,800,000 ms
        // and 86,400,000 ms. endTime is already in milliseconds and is kept as is.
        ResponseData data = trialAnswer(",\"endTime\":" + end + ",\"useTime\":30,\"rate\":24,\"locationIds\":\"2;3\"");
        assertTrue(data.isSuccess());
        NnwData nnw = (NnwData) data.obj;
        assertEquals(1, nnw.imsiCount);
        assertFalse(nnw.isEmpty());
        assertEquals(30 * MINUTE, nnw.imsiUseDuration);
        assertEquals(24 * HOUR, nnw.purchaseLimit);
        assertEquals(end, nnw.expiration);
        assertEquals("2;3", nnw.supportedAreas);
        assertEquals(3, nnw.cpId);

        // An answer without its use limits is refused as a whole.
        assertFalse(trialAnswer(",\"endTime\":" + end + ",\"useTime\":30,\"locationIds\":\"2\"").isSuccess());
    }

    @Test
    public void useTimeCountsFromTheLastActivationAndTheNextTrialWaitsForTheRate() {
        long now = System.currentTimeMillis();
        NnwData nnw = (NnwData) trialAnswer(",\"endTime\":" + (now + 48 * HOUR)
                + ",\"useTime\":30,\"rate\":24,\"locationIds\":\"2\"").obj;
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        // The trial was activated 10 minutes before now with 30 minutes of use, so about 20
        // minutes remain. The range allows for the milliseconds that pass after now is read.
        Settings.Secure.putLong(resolver, "nnw_last_activated_time", now - 10 * MINUTE);
        long left = nnw.getRemainingUseDuration2();
        assertTrue(left > 19 * MINUTE && left <= 20 * MINUTE);
        // The next trial opens one rate period, 24 hours, after the last activation.
        assertEquals(now - 10 * MINUTE + 24 * HOUR, nnw.getNextAvailableTime());

        // Used up long ago: a new activation gets the whole use time.
        Settings.Secure.putLong(resolver, "nnw_last_activated_time", now - 2 * HOUR);
        assertEquals(30 * MINUTE, nnw.getRemainingUseDuration2());
    }
}

/*
 * Tests how an Order's local status follows its server status and its times. order builds an
 * order-detail answer and parses it as request 30 for home orders (source type 1) or request 4
 * otherwise, passing the source type as the pay type. It then calls syncStatus before any status
 * is read.
 */
package com.alnovia.roamingpay.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alnovia.roamingpay.CoreTestEnv;
import com.alnovia.roamingpay.request.HttpDataRequester;
import com.alnovia.roamingpay.request.HttpResponseParser;
import com.alnovia.roamingpay.ui.RoamingPayApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoamingPayApplication.class)
public class OrderRulesTest {
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    @Before
    public void setUp() {
        CoreTestEnv.start();
    }

    /** An order as the order-detail answer carries it; a time of 0 leaves the field out. */
    static Order order(String id, int sourceType, int status, long purchase, long expiration, long begin, long end) {
        // Fixed parts are three bought days and a plan for area 2. An expiration of 0 drops the
        // field, so the parser's default applies.
        String json = "{\"mzOrderId\":\"" + id + "\",\"status\":" + status + ",\"purchaseTime\":" + purchase
                + (expiration > 0 ? ",\"expirationTime\":" + expiration : "")
                + ",\"beginTime\":" + begin + ",\"endTime\":" + end + ",\"buyDays\":3"
                + ",\"dataPlan\":{\"id\":5,\"name\":\"Plan " + id + "\",\"subType\":4,\"locationId\":2}}";
        HttpDataRequester.RequestArgs args = new HttpDataRequester.RequestArgs();
        args.payType = sourceType;
        String body = "{\"code\":200,\"value\":" + org.json.JSONObject.quote(json) + "}";
        Order order = (Order) HttpResponseParser.parseResponse(body, sourceType == 1 ? 30 : 4, args).obj;
        order.syncStatus();
        return order;
    }

    @Test
    public void activatedOrderRunsUntilItsEndAndIsSpentAfter() {
        long now = System.currentTimeMillis();
        // With status 1, a begin a day ago and an end two days ahead, the order is running and not
        // over.
        Order running = order("R1", 0, 1, now - 2 * DAY, 0, now - DAY, now + 2 * DAY);
        assertTrue(running.isServerActive());
        assertTrue(running.isRunning());
        assertFalse(running.isOver());
        // Activated on the server, but no SIM profile is here yet.
        assertEquals(Order.STATUS_ACTIVATED_IMSI_MISSED, running.getStatus());
        assertTrue(running.isImsiMissed());
        // Remaining time counts to the end time: about 2 days, with the range allowing for time
        // passed since now was read.
        long remain = running.getRemainTime();
        assertTrue(remain > 2 * DAY - HOUR && remain <= 2 * DAY);

        // This order ended an hour ago, so it is spent with local status 2, even though the server
        // status given is still 1.
        Order spent = order("R2", 0, 1, now - 5 * DAY, 0, now - 4 * DAY, now - HOUR);
        assertTrue(spent.isOver());
        assertFalse(spent.isServerActive());
        assertFalse(spent.isAvailable());
        assertEquals(2, spent.getStatus());
    }

    @Test
    public void unactivatedOrderWaitsUntilExpirationAndIsOverdueAfter() {
        long now = System.currentTimeMillis();
        // Never activated (status 0) and expiring in five days: the order is waiting and
        // available, and its remaining time counts to the expiration.
        Order waiting = order("W1", 0, 0, now - DAY, now + 5 * DAY, 0, 0);
        assertTrue(waiting.isWaitingActivation());
        assertTrue(waiting.isAvailable());
        assertEquals(Order.STATUS_UNACTIVATED_IMSI_MISSED, waiting.getStatus());
        long remain = waiting.getRemainTime();
        assertTrue(remain > 5 * DAY - HOUR && remain <= 5 * DAY);

        // Expired a day ago without activation: the order is overdue, with local status 3.
        Order overdue = order("W2", 0, 0, now - 40 * DAY, now - DAY, 0, 0);
        assertTrue(overdue.isOver());
        assertEquals(3, overdue.getStatus());

        // Without an expiration time a roaming order may wait 30 days from its purchase.
        Order noExpiration = order("W3", 0, 0, now - DAY, 0, 0, 0);
        // Purchased a day ago, so the default expiration falls 29 days from now.
        assertEquals(now - DAY + 30 * DAY, noExpiration.expirationTime);
        assertTrue(noExpiration.isWaitingActivation());
    }

    @Test
    public void terminalServerStatusWinsOverTheClock() {
        long now = System.currentTimeMillis();
        // Server status 4 counts as over and unavailable even with five days left before
        // expiration.
        Order refunded = order("T1", 0, 4, now - DAY, now + 5 * DAY, 0, 0);
        assertTrue(refunded.isServerTerminal());
        assertTrue(refunded.isOver());
        assertFalse(refunded.isAvailable());
        assertEquals(4, refunded.getStatus());
        assertEquals("REFUNDED", Order.getStatusName(refunded.getStatus()));
    }

    @Test
    public void homeOrdersAreLongCycleAndRoamingOrdersAreNot() {
        long now = System.currentTimeMillis();
        // Source type 1 is parsed as request 30, and that order is long-cycle while the roaming
        // order is not.
        assertTrue(order("H1", 1, 1, now - DAY, 0, now - DAY, now + 20 * DAY).isLongCycle());
        assertFalse(order("R3", 0, 1, now - DAY, 0, now - DAY, now + 2 * DAY).isLongCycle());
    }
}

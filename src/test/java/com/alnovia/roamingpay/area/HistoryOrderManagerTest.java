/*
 * Feeds order lists to the main HistoryOrderManager as if from a finished server task, then checks
 * the order it keeps them in, how a later list updates and drops them, and what HistoryOrderCache
 * gives back. Each order is built by OrderRulesTest.order with times relative to now, so the
 * expected states hold whenever the test runs.
 */
package com.alnovia.roamingpay.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import com.alnovia.roamingpay.CoreTestEnv;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.ui.RoamingPayApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoamingPayApplication.class)
public class HistoryOrderManagerTest {
    private static final long HOUR = 3600000L;
    /**
     * 86,400,000 ms.
     */
    private static final long DAY = 24 * HOUR;

    @Before
    public void setUp() {
        CoreTestEnv.start();
        // Every test needs a signed-in account; this fails early if the environment did not give
        // one.
        assertTrue(FlymeEnvironment.isLoggedIn());
    }

    private static List<String> ids(List<Order> orders) {
        List<String> ids = new ArrayList<>();
        for (Order order : orders) {
            ids.add(order.orderId);
        }
        return ids;
    }

    private static void deliver(HistoryOrderManager manager, Order... orders) {
        // A resizable copy, as Arrays.asList is fixed-size; the idle then runs the main-looper
        // work the result posts, up to 1 s of looper time.
        manager.onTaskResult(ResponseData.success(new ArrayList<>(Arrays.asList(orders))));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void serverListIsKeptAndSortedRunningThenWaitingThenFinished() {
        long now = System.currentTimeMillis();
        HistoryOrderManager manager = HistoryOrderManager.getMain();
        Order spent = OrderRulesTest.order("S", 0, 2, now - 9 * DAY, 0, now - 8 * DAY, now - 5 * DAY);
        Order waiting = OrderRulesTest.order("W", 0, 0, now - DAY, now + 9 * DAY, 0, 0);
        Order longRun = OrderRulesTest.order("L", 0, 1, now - 2 * DAY, 0, now - DAY, now + 3 * DAY);
        Order shortRun = OrderRulesTest.order("T", 0, 1, now - 2 * DAY, 0, now - DAY, now + DAY);
        deliver(manager, spent, waiting, longRun, shortRun);
        // T and L differ only in their last time, now + 1 day against now + 3 days, and T comes
        // first.
        assertEquals(Arrays.asList("T", "L", "W", "S"), ids(manager.getOrders()));

        // A later list refreshes the orders it still holds in place and drops the ones it lost.
        Order longRunNow = OrderRulesTest.order("L", 0, 4, now - 2 * DAY, 0, now - DAY, now + 3 * DAY);
        deliver(manager, longRunNow, shortRun);
        // S and W, missing from this list, are gone.
        assertEquals(Arrays.asList("T", "L"), ids(manager.getOrders()));
        // L is still the very object first delivered, now carrying the status 4 of the new L.
        assertSame(longRun, manager.findOrderById("L"));
        assertEquals(4, longRun.getStatusInServer());
    }

    @Test
    public void savedOrdersComeBackFromTheAccountsCache() {
        long now = System.currentTimeMillis();
        HistoryOrderCache cache = HistoryOrderCache.getIntl();
        Order waiting = OrderRulesTest.order("C1", 0, 0, now - DAY, now + 9 * DAY, 0, 0);
        Order running = OrderRulesTest.order("C2", 0, 1, now - 2 * DAY, 0, now - DAY, now + DAY);
        // Delivering to the main manager is what fills the cache; nothing here saves it directly.
        deliver(HistoryOrderManager.getMain(), waiting, running);

        List<Order> cached = cache.getCachedOrders();
        assertEquals(2, cached.size());
        for (Order order : cached) {
            Order original = "C1".equals(order.orderId) ? waiting : running;
            assertEquals(original.getStatusInServer(), order.getStatusInServer());
            assertEquals(original.endTime, order.endTime);
            assertEquals(original.expirationTime, order.expirationTime);
            assertEquals(original.getAreaId(), order.getAreaId());
            assertEquals(original.suite.name, order.suite.name);
        }
    }

    @Test
    public void aPlanWithoutAPhoneComesBackFromTheCacheWithoutOne() {
        long now = System.currentTimeMillis();
        Order running = OrderRulesTest.order("P1", 0, 1, now - 2 * DAY, 0, now - DAY, now + DAY);
        assertNull(running.suite.cpPhone);
        deliver(HistoryOrderManager.getMain(), running);

        List<Order> cached = HistoryOrderCache.getIntl().getCachedOrders();
        // The one order comes back; the check below accepts a null phone or an empty one, as
        // TextUtils.isEmpty is true for both.
        assertEquals(1, cached.size());
        // The plan's details show a phone row, and offer to dial it, for any phone that is not empty.
        assertTrue(TextUtils.isEmpty(cached.get(0).suite.cpPhone));
    }
}

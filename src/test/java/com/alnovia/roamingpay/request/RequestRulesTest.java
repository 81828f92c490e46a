/*
 * Tests the request layer: UrlFactory's endpoint for each request type, ParamCollector's form
 * fields for each type, and HttpResponseParser turning envelope bodies into orders or an auth
 * status. Each test runs after CoreTestEnv.start. tearDown clears the server-address property so
 * that a base set in one test does not move the endpoints for the next.
 */
package com.alnovia.roamingpay.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnovia.auth.UserInfo;
import com.alnovia.roamingpay.CoreTestEnv;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.ui.RoamingPayApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoamingPayApplication.class)
public class RequestRulesTest {

    @Before
    public void setUp() {
        CoreTestEnv.start();
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerAddress.PROPERTY);
    }

    /**
     * Flattens the built params into a map in their order; a repeated name keeps its last value.
     */
    private static Map<String, String> params(HttpDataRequester.RequestArgs args, int type) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Param p : ParamCollector.buildParams(args, type)) {
            map.put(p.getName(), p.getValue());
        }
        return map;
    }

    @Test
    public void requestTypeGivesEndpointAndFormFields() {
        // The same args go to types 8 and 24, and each type maps suiteId, buyAmount and mzOrderId
        // to its own field names.
        HttpDataRequester.RequestArgs args = new HttpDataRequester.RequestArgs();
        args.suiteId = "7";
        args.buyAmount = "3";
        args.payPrice = "29.9";
        args.mzOrderId = "M1";

        // Without the server-address property, each type gets its default full endpoint.
        assertEquals("https://roam.service.example/web/auth/roam/pay.do", UrlFactory.getUrl(8));
        Map<String, String> roaming = params(args, 8);
        // Type 8 adds orderType 2, which none of the args fields set here supplies. suiteId
        // becomes dataPlanId and buyAmount becomes buyDays.
        assertEquals("2", roaming.get("orderType"));
        assertEquals("7", roaming.get("dataPlanId"));
        assertEquals("3", roaming.get("buyDays"));
        assertEquals("29.9", roaming.get("payPrice"));
        assertTrue(roaming.containsKey("access_token"));

        // The home service names the same fields differently.
        assertEquals("https://mcard.service.example/h5/auth/pay.do", UrlFactory.getUrl(24));
        Map<String, String> home = params(args, 24);
        // For type 24, suiteId becomes productId and buyAmount becomes buyMonths.
        assertEquals("7", home.get("productId"));
        assertEquals("3", home.get("buyMonths"));
        assertEquals("M1", home.get("mzOrderId"));
        assertFalse(home.containsKey("buyDays"));

        // Types with no endpoint (the area icon, 11) get no URL and only the token.
        assertEquals("", UrlFactory.getUrl(11));
        assertEquals(1, params(args, 11).size());
    }

    @Test
    public void serverSettingMovesEveryEndpointToItsBase() {
        System.setProperty(ServerAddress.PROPERTY, "http://127.0.0.1:1234");
        // Only the base changes; each path stays as it is in the default endpoints.
        assertEquals("http://127.0.0.1:1234/web/auth/roam/orderlist.do", UrlFactory.getUrl(3));
        assertEquals("http://127.0.0.1:1234/h5/auth/identityState.do", UrlFactory.getUrl(26));
    }

    private static String order(String id, int status, long purchase, long begin, long end) {
        return "{\"mzOrderId\":\"" + id + "\",\"status\":" + status + ",\"purchaseTime\":" + purchase
                + ",\"beginTime\":" + begin + ",\"endTime\":" + end + ",\"buyDays\":3,\"payPrice\":\"29.9\""
                + ",\"dataPlan\":{\"id\":5,\"name\":\"Japan 3 days\",\"subType\":4,\"subTypeName\":\"Data\""
                + ",\"typeName\":\"Day\",\"locationId\":2,\"cpName\":\"Carrier\",\"cpPhone\":\"100\"}}";
    }

    @Test
    @SuppressWarnings("unchecked")
    public void orderListBodyBecomesOrdersAndEmptyEntriesAreSkipped() {
        long now = System.currentTimeMillis();
        // value is a JSON array held as a string, so the quotes in order's text are escaped with
        // backslashes. The array ends in a null entry.
        String body = "{\"code\":200,\"message\":\"ok\",\"value\":\"["
                + order("A1", 1, now - 7200000, now - 3600000, now + 86400000).replace("\"", "\\\"") + ","
                + "null]\"}";
        // Request type 3 is the order list, and no args are needed to parse it.
        ResponseData data = HttpResponseParser.parseResponse(body, 3, null);
        assertTrue(data.isSuccess());
        List<Order> orders = (List<Order>) data.obj;
        // The null entry yields no order, which leaves one.
        assertEquals(1, orders.size());
        Order order = orders.get(0);
        assertEquals("A1", order.orderId);
        assertEquals(1, order.getStatusInServer());
        // amount comes from buyDays 3, and the area id comes from the plan's locationId 2.
        assertEquals(3, order.amount);
        assertEquals(2, order.getAreaId());
        assertEquals("Japan 3 days", order.suite.name);

        // Code 401 marks the answer unauthorized, and no object is parsed.
        ResponseData unauthorized = HttpResponseParser.parseResponse(
                "{\"code\":401,\"message\":\"token\",\"value\":\"null\"}", 4, null);
        assertTrue(unauthorized.isUnauthorized());
        assertNull(unauthorized.obj);
    }

    @Test
    public void authStatusBodyBecomesQueryStatus() {
        // Request type 26 parses value into a UserInfo.QueryStatus.
        ResponseData authed = HttpResponseParser.parseResponse(
                "{\"code\":200,\"value\":\"{\\\"status\\\":2}\"}", 26, null);
        UserInfo.QueryStatus status = (UserInfo.QueryStatus) authed.obj;
        assertEquals(2, status.status);
        // With no name in the value, the name reads as three asterisks.
        assertEquals("***", status.name);

        ResponseData named = HttpResponseParser.parseResponse(
                "{\"code\":200,\"value\":\"{\\\"name\\\":\\\"Li\\\",\\\"status\\\":1}\"}", 26, null);
        assertEquals("Li", ((UserInfo.QueryStatus) named.obj).name);

        // A value that is not an object gives no status at all.
        assertNull(HttpResponseParser.parseResponse("{\"code\":200,\"value\":\"[]\"}", 26, null).obj);
    }
}

/*
 * Exercises the pay launcher entry g.a end to end. Each test creates or names an order and hands
 * it to g.a with a callback that copies its three arguments into one-element arrays. It then idles
 * the main looper before asserting. Setup starts the local store server, resets the pay service
 * class and binds its binder to the service intent. Tests needing other answers rebind a
 * hand-written stub or mark the action unbindable. Orders are created and inspected through
 * signed-in form posts to the store server.
 */
package com.meizu.account.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alnovia.stubpay.StubPayService;
import com.alnovia.stubserver.StoreServer;
import com.meizu.account.pay.service.IMzSystemPayResponse;
import com.meizu.account.pay.service.IMzSystemPayService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The short-named launcher the app calls, against the pay service's stand-in (orders made by the
 * store server's stand-in) and, for the codes it never answers, a pay service bound in this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PayLauncherTest {

    private Activity activity;
    private StoreServer server;
    private Bundle request;
    /**
     * One-element arrays let the anonymous callback write results; -1 and null show that no answer
     * came.
     */
    private final int[] code = {-1};
    private final String[] outTradeNo = {null};
    private final String[] error = {null};

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = StoreServer.start();
        // Reset before binding, and again in tearDown, so settings such as setPays from one test
        // do not carry into the next.
        StubPayService.reset();
        // The binder of a created service instance is registered for its intent, so binding that
        // intent in the app yields it.
        bind(Robolectric.setupService(StubPayService.class).onBind(StubPayService.intent()));
    }

    @After
    public void tearDown() {
        StubPayService.reset();
        server.stop();
    }

    private void bind(android.os.IBinder binder) {
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                StubPayService.intent(), StubPayService.COMPONENT, binder);
    }

    private void pay(String orderInfo) {
        g.a(activity, orderInfo, new c() {
            @Override
            public void a(int resultCode, String tradeNo, String errMsg) {
                code[0] = resultCode;
                outTradeNo[0] = tradeNo;
                error[0] = errMsg;
            }
        });
        // Runs pending main-looper work, so binding and the callback finish before the arrays are
        // read.
        ShadowLooper.idleMainLooper();
    }

    /** A form post to the store server's stand-in, signed in; its answer, checked to be 200. */
    private JSONObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // Every post starts with access_token=t so the request counts as signed in; an empty
            // form still sends this token.
            out.write(("access_token=t&" + form).getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buf = new byte[4096];
            // Copies the body in 4 KB chunks until read stops returning data.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        JSONObject answer = JSON.parseObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        // The whole answer is the assertion message, so a non-200 code shows what the server
        // replied.
        assertEquals(answer.toJSONString(), 200, answer.getIntValue("code"));
        return answer;
    }

    /** The pay info of a new two-day order of the Japan day suite. */
    private String createOrder() throws Exception {
        // Plan 1001 for 2 days at 50.00; the returned orderInfo string is what the launcher
        // receives and what orderIdOf later turns back into the server's order id.
        return post("/web/auth/roam/pay.do", "dataPlanId=1001&buyDays=2&payPrice=50.00")
                .getJSONObject("value").getString("orderInfo");
    }

    private int statusInServer(String orderInfo) throws Exception {
        return post("/web/auth/roam/orderdetail.do", "mzOrderId=" + StoreServer.orderIdOf(orderInfo))
                .getJSONObject("value").getIntValue("status");
    }

    @Test
    public void unpaidOrderReportsTheServiceFailureAndStaysUnpaid() throws Exception {
        String orderInfo = createOrder();
        pay(orderInfo);
        assertEquals(StubPayService.NOT_PAID, code[0]);
        assertEquals(orderInfo, outTradeNo[0]);
        assertTrue(error[0] != null && !error[0].isEmpty());
        // After the failed payment the server's status for the order stays at 5, unlike the 0
        // expected in the paid test.
        assertEquals(5, statusInServer(orderInfo));
    }

    @Test
    public void paidOrderReportsZeroAndTheServerSeesItPaid() throws Exception {
        String orderInfo = createOrder();
        // Makes the service answer success for this test only, since reset undoes it.
        StubPayService.setPays(true);
        pay(orderInfo);
        assertEquals(0, code[0]);
        assertEquals(orderInfo, outTradeNo[0]);
        assertNull(error[0]);
        assertEquals(0, statusInServer(orderInfo));
        // The first entry of the order list must be this order, the only one created since the
        // server was started in setUp.
        JSONObject listed = post("/web/auth/roam/orderlist.do", "").getJSONArray("value").getJSONObject(0);
        assertEquals(StoreServer.orderIdOf(orderInfo), listed.getString("mzOrderId"));
    }

    @Test
    public void unknownServiceCodesBecome101() {
        // Rebinding replaces the service bound in setUp, so the launcher reaches this stub, which
        // keeps the request bundle and answers error code 9 with a message.
        bind(new IMzSystemPayService.PayServiceStub() {
            @Override
            public void pay(Bundle orderInfo, IMzSystemPayResponse callBack) throws RemoteException {
                request = orderInfo;
                callBack.onError(9, "declined");
            }

            @Override
            public android.os.IBinder asBinder() {
                return this;
            }
        });
        pay("order-3");
        // Code 9 is reported as 101, while the service's message is passed through unchanged.
        assertEquals(101, code[0]);
        assertEquals("declined", error[0]);
        // The bundle sent to the service must carry the action, the exact order string and the
        // calling app's package name.
        assertEquals("flyme_pay_new", request.getString("action"));
        assertEquals("order-3", request.getString("flyme_order_info"));
        assertEquals(activity.getPackageName(), request.getString("package"));
    }

    @Test
    public void missingServiceReports100() {
        // With the service action unbindable, binding fails and the launcher is expected to report
        // 100.
        shadowOf(activity.getApplication()).declareActionUnbindable(BasePayController.SERVICE_ACTION);
        pay("order-4");
        assertEquals(100, code[0]);
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyOrderIsRefused() {
        // An empty order string is refused by throwing IllegalArgumentException, which the test
        // annotation expects.
        pay("");
    }
}

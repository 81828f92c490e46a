package com.meizu.account.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.meizu.account.pay.service.IMzSystemPayResponse;
import com.meizu.account.pay.service.IMzSystemPayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The short-named launcher the app calls, against a pay service bound in this test. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PayLauncherTest {

    private Activity activity;
    private Bundle request;
    private int answerCode;
    private final int[] code = {-1};
    private final String[] outTradeNo = {null};
    private final String[] error = {null};

    /** Answers like the system pay service: a result for code 0, else an error with that code. */
    private final IMzSystemPayService.PayServiceStub service = new IMzSystemPayService.PayServiceStub() {
        @Override
        public void pay(Bundle orderInfo, IMzSystemPayResponse callBack) throws RemoteException {
            request = orderInfo;
            if (answerCode == 0) {
                callBack.onResult(new Bundle());
            } else {
                callBack.onError(answerCode, "declined");
            }
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void bindService() {
        Intent intent = new Intent(BasePayController.SERVICE_ACTION).setPackage(BasePayController.SERVICE_PACKAGE);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(BasePayController.SERVICE_PACKAGE, "PayService"), service);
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
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void paidOrderReportsZeroWithTheOrder() {
        bindService();
        answerCode = 0;
        pay("order-1");
        assertEquals(0, code[0]);
        assertEquals("order-1", outTradeNo[0]);
        assertNull(error[0]);
        assertEquals("flyme_pay_new", request.getString("action"));
        assertEquals("order-1", request.getString("flyme_order_info"));
        assertEquals(activity.getPackageName(), request.getString("package"));
    }

    @Test
    public void serviceErrorsKeepTheirCodeOrBecome101() {
        bindService();
        answerCode = 2;
        pay("order-2");
        assertEquals(2, code[0]);
        assertEquals("declined", error[0]);

        answerCode = 9;
        pay("order-3");
        assertEquals(101, code[0]);
    }

    @Test
    public void missingServiceReports100() {
        shadowOf(activity.getApplication()).declareActionUnbindable(BasePayController.SERVICE_ACTION);
        pay("order-4");
        assertEquals(100, code[0]);
    }

    @Test(expected = IllegalArgumentException.class)
    public void emptyOrderIsRefused() {
        pay("");
    }
}

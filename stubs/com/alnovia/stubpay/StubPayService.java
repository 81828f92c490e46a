/*
 * Stand-in for the system pay service (a billing service of another package, which can't be had
 * here) that com.meizu.account.pay binds with BasePayController.SERVICE_ACTION in
 * BasePayController.SERVICE_PACKAGE and talks to through IMzSystemPayService / IMzSystemPayResponse.
 *
 * Every pay call answers unpaid: onError(NOT_PAID). Only a test's own call to setPays(true) makes it
 * pay; then it tells the store's server stand-in (StoreServer.running()) that the order of the
 * request's order info is paid, and answers onResult. An order the server does not hold is not
 * paid either.
 *
 * Robolectric binds no service of another package by the manifest: a test or the start hands this
 * service's binder to its shadow application for intent(), under COMPONENT.
 */
package com.alnovia.stubpay;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.alnovia.stubserver.StoreServer;
import com.meizu.account.pay.BasePayController;
import com.meizu.account.pay.service.IMzSystemPayResponse;
import com.meizu.account.pay.service.IMzSystemPayService;

public class StubPayService extends Service {

    /** The failure code of an order that was not paid (a service error, kept as it is by PayErrorMapper). */
    public static final int NOT_PAID = 2;

    public static final ComponentName COMPONENT =
            new ComponentName(BasePayController.SERVICE_PACKAGE, StubPayService.class.getName());

    private static volatile boolean pays;

    /** For tests only: whether pay calls pay from now on. Off until a test sets it. */
    public static void setPays(boolean pay) {
        pays = pay;
    }

    public static void reset() {
        pays = false;
    }

    /** The intent the pay client binds. */
    public static Intent intent() {
        return new Intent(BasePayController.SERVICE_ACTION).setPackage(BasePayController.SERVICE_PACKAGE);
    }

    private final IMzSystemPayService.PayServiceStub binder = new IMzSystemPayService.PayServiceStub() {
        @Override
        public void pay(Bundle request, IMzSystemPayResponse callBack) throws RemoteException {
            if (callBack == null) {
                return;
            }
            String orderInfo = request == null ? null
                    : request.getString("flyme_order_info", request.getString("ext_order_info"));
            StoreServer server = StoreServer.running();
            if (!pays) {
                callBack.onError(NOT_PAID, "not paid");
            } else if (orderInfo == null || server == null
                    || !server.markPaid(StoreServer.orderIdOf(orderInfo))) {
                callBack.onError(NOT_PAID, "no such order waiting for payment");
            } else {
                callBack.onResult(new Bundle());
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

/*
 * Builds the controller that matches the listener type, FlymePayController for PayListener and
 * ExtPayController for ExtPayListener. It starts the controller and returns it as the PayTask.
 * Argument errors surface as IllegalArgumentException from the constructor before start is
 * reached.
 */
package com.meizu.account.pay;

import android.app.Activity;

public class PayStarter {

    public static final PayTask start(Activity activity, String orderInfo, String selectedCoupon, boolean showCoupon, PayListener listener) {
        FlymePayController flymePayController = new FlymePayController(activity, orderInfo, selectedCoupon, showCoupon, listener);
        flymePayController.start();
        return flymePayController;
    }

    public static final PayTask start(Activity activity, String orderInfo, String selectedCoupon, boolean showCoupon, ExtPayListener listener) {
        ExtPayController extPayController = new ExtPayController(activity, orderInfo, selectedCoupon, showCoupon, listener);
        extPayController.start();
        return extPayController;
    }
}

/*
 * Public entry points that start a payment and return a PayTask through which it can be cancelled.
 * Overloads without a coupon pass null with showCoupon true. Overloads that take a coupon pass it
 * with showCoupon false. The listener type decides, through PayStarter, which controller runs.
 */
package com.meizu.account.pay;

import android.app.Activity;

public class PayLauncher {

    public static final PayTask start(Activity activity, String orderInfo, PayListener listener) {
        return PayStarter.start(activity, orderInfo, null, true, listener);
    }

    public static final PayTask start(Activity activity, String orderInfo, String selectedCoupon, PayListener listener) {
        return PayStarter.start(activity, orderInfo, selectedCoupon, false, listener);
    }

    public static final PayTask start(Activity activity, String orderInfo, ExtPayListener listener) {
        return PayStarter.start(activity, orderInfo, null, true, listener);
    }

    public static final PayTask start(Activity activity, String orderInfo, String selectedCoupon, ExtPayListener listener) {
        return PayStarter.start(activity, orderInfo, selectedCoupon, false, listener);
    }
}

package com.meizu.account.pay;

import android.app.Activity;

/**
 * Short name of PayLauncher: a is PayLauncher.start.
 */
public class g {

    /**
     * The cast only widens, since c extends PayListener.
     */
    public static PayTask a(Activity activity, String orderInfo, c listener) {
        return PayLauncher.start(activity, orderInfo, (PayListener) listener);
    }
}

package com.alnovia.roamingpay.area;

import com.alnovia.roamingpay.util.LogUtils;

/**
 * What the native side tells the Weex pages. The pages ask for the orders themselves through the
 * bridge (hasOrders) when they are shown, so the loaded home orders are only noted here.
 */
public class JsHandler {

    public static void onOrdersLoaded() {
        // Nothing is pushed to the pages; this is only a debug log line.
        LogUtils.debug("JsHandler", "onOrdersLoaded()");
    }
}

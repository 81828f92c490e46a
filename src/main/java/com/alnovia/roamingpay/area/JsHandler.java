package com.alnovia.roamingpay.area;

import com.alnovia.roamingpay.util.LogUtils;

/**
 * What the Weex pages learn of the native side. The pages ask for orders through the bridge
 * (hasOrders) when shown; this keeps the time the home orders were last loaded for that answer.
 */
public class JsHandler {
    private static long ordersLoadedTime;

    public static void onOrdersLoaded() {
        ordersLoadedTime = System.currentTimeMillis();
        LogUtils.debug("JsHandler", "onOrdersLoaded()");
    }

    public static long getOrdersLoadedTime() {
        return ordersLoadedTime;
    }
}

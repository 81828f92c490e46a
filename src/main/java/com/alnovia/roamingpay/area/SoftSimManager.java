package com.alnovia.roamingpay.area;

import android.util.SparseArray;

/**
 * Soft SIM orders of one source (sourceType 1 home, else roaming). An order that has no area to
 * name it is named by its sub-order id, which is the order id the server gave it.
 */
public class SoftSimManager {
    private static final SparseArray<SoftSimManager> instances = new SparseArray<SoftSimManager>();

    public static synchronized SoftSimManager getInstance(int sourceType) {
        SoftSimManager manager = instances.get(sourceType);
        if (manager == null) {
            manager = new SoftSimManager();
            instances.put(sourceType, manager);
        }
        return manager;
    }

    public String getSubOrderId(String orderId) {
        return orderId;
    }
}

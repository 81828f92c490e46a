/*
 * Calls SubscriptionManager methods by reflection to read the subscription ids of a slot, read the
 * default data subscription, and set it. Failures are printed and replaced by fallbacks: null ids,
 * a default data subscription of 0, or no change.
 */
package com.alnovia.roamingpay.wrapper;

import android.telephony.SubscriptionManager;

import com.alnovia.roamingpay.util.Reflector;
import com.alnovia.roamingpay.util.RoamingPayUtils;

public class SubscriptionHelper
{
    private static final String subscriptionManagerClassName = SubscriptionManager.class.getName();
    /**
     * Read once at class load from the static field of that name; if it cannot be read the value
     * is -1.
     */
    public static final int invalidSubscriptionId = Reflector.getFieldOrDefault(subscriptionManagerClassName, "INVALID_SUBSCRIPTION_ID", Integer.valueOf(-1)).intValue();

    public static int[] getSubIds(int slot) {
        int[] subIds = null;
        try {
            // Returns the int[] that getSubId(slot) produces; a failed lookup returns null, so
            // callers must check before indexing.
            return (int[]) (int[]) Reflector.invokeStaticMethodWithArg(subscriptionManagerClassName, slot, "getSubId", Integer.TYPE);
        } catch (NoSuchMethodException | IllegalArgumentException e) {
            e.printStackTrace();
            return subIds;
        }
    }

    public static int getDefaultDataSubId() {
        try {
            // Above 6, for example 7, the newer getDefaultDataSubscriptionId is called; 6 or below
            // uses getDefaultDataSubId.
            if (RoamingPayUtils.getAndroidVersion() > 6) {
                return (Integer) Reflector.invokeStaticNoArgMethod(subscriptionManagerClassName, "getDefaultDataSubscriptionId");
            }
            return (Integer) Reflector.invokeStaticNoArgMethod(subscriptionManagerClassName, "getDefaultDataSubId");
        } catch (NoSuchMethodException | IllegalArgumentException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static void setDefaultDataSubId(SubscriptionManager subscriptionManager, int subId) {
        try {
            Reflector.invokeMethodWithArg(subscriptionManager, subId, "setDefaultDataSubId", Integer.TYPE);
        } catch (NoSuchMethodException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Maps raw order status codes to states: 3 is unactivated, 4 is activated, and 1, 2 or 5 is
 * usable; every other code is none of these.
 */
package com.alnovia.roamingpay.ui;

public class OrderStateChecks {
    public static boolean isUnactivated(int status) {
        return status == 3;
    }

    public static boolean isActivated(int status) {
        return status == 4;
    }

    public static boolean isUsable(int status) {
        switch (status) {
            case 1:
            case 2:
            case 5:
                return true;
            default:
                return false;
        }
    }
}

/*
 * Holds a single shared static integer, initialized to one.
 */
package com.alnovia.roamingpay.util;

public class ReflectConstants {
    /**
     * Public and non-final, so any caller can reassign it.
     */
    public static int value = 1;
}

/*
 * Answers a page's request for a device fact by key, reading it from the TelephonyManager. It
 * returns "" instead of null when a value is missing, when reading the phone number lacks
 * permission, or when the key is unknown.
 */
package com.meizu.hybrid.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Device facts a page may ask for: "phone_number", "sim_op_code"; other keys give "".
 */
public class CommonInfoUtils {

    public static String getPhoneNumber(Context context) {
        try {
            // getLine1Number throws SecurityException without the phone-state permission; both
            // that and a null number give "".
            String number = telephony(context).getLine1Number();
            return number != null ? number : "";
        } catch (SecurityException e) {
            Log.w("CommonInfoUtils", "no permission for the phone number");
            return "";
        }
    }

    public static String getCommonInfo(Context context, String key) {
        if ("phone_number".equals(key)) {
            return getPhoneNumber(context);
        }
        if ("sim_op_code".equals(key)) {
            String operator = telephony(context).getSimOperator();
            return operator != null ? operator : "";
        }
        // Unknown keys and a null key fall through to "".
        return "";
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}

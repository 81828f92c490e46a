/*
 * Stand-in for the device-identity helper of the vendor's cloud SDK (outside code): a() gives the
 * device serial, b() the IMEI of the first slot, each null when the device does not tell it.
 */
package com.meizu.cloud.a.a;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class a_2 {

    public static String a(Context context) {
        try {
            String serial = Build.getSerial();
            return Build.UNKNOWN.equals(serial) ? null : serial;
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String b(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getImei(0);
        } catch (SecurityException e) {
            return null;
        }
    }
}

/*
 * Obtains telephony service interfaces by name through Reflector.getSystemInterface and uses them
 * for a per-slot ServiceState and a device id; getServiceState gives null and getDeviceId an empty
 * string when reflection fails.
 */
package com.alnovia.roamingpay.wrapper;

import android.telephony.ServiceState;

import com.alnovia.roamingpay.util.Reflector;

public class TelephonyServices
{
    public static ServiceState getServiceState(int slot) {
        ServiceState serviceState = null;
        try {
            // Any exception from obtaining or calling the extension service is logged and leaves
            // null.
            serviceState = (ServiceState) Reflector.invokeMethodWithArg(getPhoneExtService(), slot, "getServiceStateBySlot", Integer.TYPE);
        } catch (Exception e) {
            Reflector.logReflectFailure(e);
        }
        return serviceState;
    }

    public static String getDeviceId() {
        String deviceId = "";
        try {
            // Only the two reflection exception types are caught; others propagate to the caller.
            deviceId = (String) Reflector.invokeStaticNoArgMethod("android.telephony.MzTelephonyManager", "getDeviceId");
        } catch (NoSuchMethodException | IllegalArgumentException e) {
            Reflector.logReflectFailure(e);
        }
        return deviceId;
    }

    /**
     * Both getters pass a service name and a full interface class name, returning whatever object
     * Reflector produces.
     */
    public static Object getPhoneExtService() {
        return Reflector.getSystemInterface("phone_ext", "android.telephony.ITelephonyExt");
    }

    public static Object getPhoneService() {
        return Reflector.getSystemInterface("phone", "com.android.internal.telephony.ITelephony");
    }
}

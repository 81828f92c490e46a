/*
 * Looks up a system service binder by name through the static android.os.ServiceManager.getService
 * method by reflection, returning null when any exception occurs.
 */
package com.alnovia.roamingpay.wrapper;

import android.os.IBinder;

import com.alnovia.roamingpay.util.Reflector;

public class ServiceManagerWrapper
{
    public static IBinder getSystemService(String str) {
        try {
            return (IBinder) Reflector.invokeStaticMethodWithArg("android.os.ServiceManager", str, "getService", String.class);
        } catch (Exception e) {
            Reflector.logReflectFailure(e);
            return null;
        }
    }
}

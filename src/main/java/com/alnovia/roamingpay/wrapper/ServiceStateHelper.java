/*
 * Reads values from a ServiceState, partly through reflection, and builds one from a Bundle. Each
 * reader returns a fixed fallback when the state is null or the reflective call fails: out of
 * service for the two state readers, false for the emergency check, null for fromBundle. Only
 * NoSuchMethodException and IllegalArgumentException are caught, so other exceptions reach the
 * caller.
 */
package com.alnovia.roamingpay.wrapper;

import android.os.Bundle;
import android.telephony.ServiceState;

import com.alnovia.roamingpay.util.Reflector;

public class ServiceStateHelper
{
    /**
     * Full class name used to find the static newFromBundle method by reflection.
     */
    private static final String serviceStateClassName = ServiceState.class.getName();

    public static int getStateValue(ServiceState serviceState) {
        if (serviceState != null) {
            return serviceState.getState();
        }
        return ServiceState.STATE_OUT_OF_SERVICE;
    }

    public static int getDataRegState(ServiceState serviceState) {
        if (serviceState != null) {
            try {
                // Called by name on the instance; a null state skips straight to the
                // out-of-service fallback.
                return (Integer) Reflector.invokeNoArgMethod(serviceState, "getDataRegState");
            } catch (NoSuchMethodException | IllegalArgumentException e) {
                Reflector.logReflectFailure(e);
            }
        }
        return ServiceState.STATE_OUT_OF_SERVICE;
    }

    public static boolean isEmergencyOnly(ServiceState serviceState) {
        if (serviceState != null) {
            try {
                return ((Boolean) Reflector.invokeNoArgMethod(serviceState, "isEmergencyOnly()")).booleanValue();
            } catch (NoSuchMethodException | IllegalArgumentException e) {
                try {
                    // If the method call fails, the instance field is read instead; only a second
                    // failure is logged.
                    return ((Boolean) Reflector.getFieldValue(serviceState, "mIsEmergencyOnly")).booleanValue();
                } catch (NoSuchMethodException | IllegalArgumentException e2) {
                    Reflector.logReflectFailure(e2);
                }
            }
        }
        return false;
    }

    public static ServiceState fromBundle(Bundle bundle) {
        ServiceState serviceState = null;
        try {
            return (ServiceState) Reflector.invokeStaticMethodWithArg(serviceStateClassName, bundle, "newFromBundle", Bundle.class);
        } catch (NoSuchMethodException | IllegalArgumentException e) {
            e.printStackTrace();
            // serviceState is still null here, so a failed lookup returns null.
            return serviceState;
        }
    }
}

/*
 * Grants a runtime permission to the app's own package for the given user by calling
 * grantRuntimePermission on the PackageManager through reflection; any exception is logged and
 * swallowed, so callers get no failure signal.
 */
package com.alnovia.roamingpay.wrapper;

import android.content.Context;
import android.os.UserHandle;

import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.Reflector;

public class PermissionGranter
{
    public static void grantRuntimePermission(Context context, String str, UserHandle userHandle) {
        try {
            Reflector.invokeMethod(context.getPackageManager(), new Object[]{context.getPackageName(), str, userHandle}, "grantRuntimePermission", String.class, String.class, UserHandle.class);
            LogUtils.debug("PackageManagerWrapper", "grantRuntimePermission permissionName:" + str);
        } catch (Exception e) {
            Reflector.logReflectFailure(e);
        }
    }
}

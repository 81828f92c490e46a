/*
 * Static helpers for the resolver: network or SIM type and device identifiers for requests, RSA
 * signature checks on server replies, package name and version lookup, an IPv4 literal test and a
 * UUID helper. Device id, serial, package name and version name are cached in static fields after
 * a successful lookup. Vendor or hidden system APIs are reached through Reflect, with public
 * platform APIs as the fallback.
 */
package com.meizu.gslb;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.meizu.logging.LogUtil;
import com.meizu.reflect.Reflect;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Utility {

    /**
     * The caches are checked against null, so a lookup that yields null is repeated on the next
     * call.
     */
    private static String sDeviceId;
    private static String sSn;

    static String pkgName = "";
    static String appVersionName = "";

    /**
     * Returns "wifi" when the active network is available and is Wi-Fi. Otherwise it uses the
     * operator code from getSimOpCode, so mobile data with a ready SIM reports the operator.
     */
    public static String getSimType(Context context) {
        String simType = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    simType = "wifi";
                }
            }
        }

        if (TextUtils.isEmpty(simType)) {
            simType = getSimOpCode(context);
        }

        return simType;
    }

    /**
     * Tries the vendor MzTelephonyManager through reflection first. Any exception there falls back
     * to TelephonyManager.getDeviceId. A SecurityException from the platform call is logged and
     * leaves the id null, which is not cached.
     */
    public static String getDeviceId(Context context) {
        if (sDeviceId != null) {
            return sDeviceId;
        }
        String deviceId = null;
        try {
            Reflect cls = Reflect.from("android.telephony.MzTelephonyManager");
            deviceId = (String) cls.method("getDeviceId").invoke(null);
        } catch (Exception e) {
            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                deviceId = tm != null ? tm.getDeviceId() : deviceId;
            } catch (SecurityException se) {
                LogUtil.warn("getDeviceId: " + se.toString());
            }
        }
        sDeviceId = deviceId;
        return sDeviceId;
    }

    /**
     * Reads ro.serialno through the hidden SystemProperties.get and falls back to Build.SERIAL if
     * the reflective call throws.
     */
    public static String getSn() {
        if (sSn != null) {
            return sSn;
        }
        try {
            Reflect cls = Reflect.from("android.os.SystemProperties");
            sSn = (String) cls.method("get", String.class).invoke(null, "ro.serialno");
        } catch (Exception e) {
            sSn = Build.SERIAL;
        }
        return sSn;
    }

    /**
     * pk must be a Base64 X.509 public key and sign a Base64 signature, both without line
     * wrapping. The data is trimmed and verified as UTF-8 bytes with MD5withRSA. Any exception,
     * such as a bad key or bad Base64, is logged and gives false.
     */
    public static boolean checkRSASign(String data, String sign, String pk) {
        boolean verifySuccess = false;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = Base64.decode(pk, Base64.NO_WRAP);
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
            Signature signature = Signature.getInstance("MD5withRSA");
            signature.initVerify(publicKey);
            signature.update(data.trim().getBytes("UTF-8"));
            verifySuccess = signature.verify(Base64.decode(sign.trim(), Base64.NO_WRAP));
        } catch (Exception e) {
            LogUtil.error(Log.getStackTraceString(e));
        }
        return verifySuccess;
    }

    public static String getSimOpCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator code is read only when the SIM is ready; otherwise the result is empty.
        if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return manager.getSimOperator();
        }
        return "";
    }

    /**
     * An empty cached value triggers a new lookup. NameNotFoundException is ignored, so the value
     * stays empty and is retried on the next call.
     */
    public static String getPkgName(Context context) {
        if (TextUtils.isEmpty(pkgName)) {
            try {
                pkgName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).packageName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return pkgName;
    }

    public static String getAppVersionName(Context context) {
        if (TextUtils.isEmpty(appVersionName)) {
            try {
                appVersionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return appVersionName;
    }

    public static boolean isIp(String host) {

        String ipPattern =
                "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        Pattern pattern = Pattern.compile(ipPattern);
        Matcher matcher = pattern.matcher(host);

        return matcher.matches();
    }

    /**
     * Falls back to the current time in milliseconds if UUID generation throws.
     */
    public static String getUuid() {
        try {
            return UUID.randomUUID().toString();
        } catch (Exception e) {
            return String.valueOf(System.currentTimeMillis());
        }
    }

}

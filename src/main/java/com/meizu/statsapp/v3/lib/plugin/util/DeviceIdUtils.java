/*
 * Turns the device's active connection into a short network label for event records. Both public
 * methods take the same steps: find a connected network, name a non-mobile link directly, and map
 * a mobile link's subtype to a generation. They differ only in whether that subtype comes from the
 * telephony service or from the NetworkInfo.
 */
package com.meizu.statsapp.v3.lib.plugin.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Names the network an event was recorded on: "wifi", "2g", "3g", "4g", "5g", another type's name,
 * or "none".
 */
public class DeviceIdUtils {

    /** Reads the mobile generation from the telephony service (needs READ_PHONE_STATE). */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A missing connectivity service, no active network and a network not yet connected all
        // arrive here as null.
        if (info == null) {
            return "none";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return typeName(info);
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony service's data network type feeds the generation table.
        return generation(manager.getDataNetworkType(), info);
    }

    /** Reads the mobile generation from the connectivity service alone. */
    public static String getCompatNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "none";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return typeName(info);
        }
        // Uses the subtype that NetworkInfo reports, without touching the telephony service.
        return generation(info.getSubtype(), info);
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Folding the not-connected case into null lets each caller test once for every "no
        // network" case.
        return info != null && info.isConnected() ? info : null;
    }

    private static String typeName(NetworkInfo info) {
        // Wi-Fi gets a fixed label; any other type uses its platform name in lower case.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getTypeName().toLowerCase();
    }

    private static String generation(int networkType, NetworkInfo info) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            // Any unlisted code, including the unknown type, gives the type name instead of a
            // generation, so such a mobile link is labelled with the lower-cased mobile type name.
            default:
                return typeName(info);
        }
    }
}

/*
 * Sorts the active connection into one of five int classes: none, 2G, 3G, 4G or Wi-Fi.
 * getNetworkClass reads the active network from the connectivity service and maps Wi-Fi and
 * ethernet straight to the Wi-Fi class. For a mobile connection it hands the subtype to
 * getMobileClass, which groups the telephony network types by generation.
 */
package com.meizu.advertise.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    /**
     * The class values run from 0 to 4 in order of generation, with Wi-Fi last at 4.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_2G = 1;
    public static final int NETWORK_3G = 2;
    public static final int NETWORK_4G = 3;
    public static final int NETWORK_WIFI = 4;

    /**
     * The class of the active network: 1 to 3 for 2G to 4G (and newer) mobile data, 4 for Wi-Fi
     * or ethernet, 0 for none or unknown.
     */
    public static int getNetworkClass(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // A null or disconnected active network gives NETWORK_NONE before its type is read.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return getMobileClass(info.getSubtype());
            // Any other connection type, such as Bluetooth or VPN, counts as none.
            default:
                return NETWORK_NONE;
        }
    }

    /**
     * Maps a TelephonyManager network type to a class constant; only the types listed here count
     * as 2G or 3G.
     */
    private static int getMobileClass(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            // An unknown subtype is the only mobile case that yields none.
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NETWORK_NONE;
            // Every subtype not listed above falls to 4G, so NETWORK_TYPE_LTE and also
            // NETWORK_TYPE_NR land here.
            default:
                return NETWORK_4G;
        }
    }
}

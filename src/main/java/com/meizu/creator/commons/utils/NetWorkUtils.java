/*
 * Answers questions about the device's active network through ConnectivityManager, and relays
 * connectivity broadcasts to a callback. Both queries go through activeNetwork, which yields null
 * for a null context or a missing service, and null reads as no network. A receiver from
 * registerNetReceiver should be passed to unregisterNetReceiver with the same context to stop it.
 */
package com.meizu.creator.commons.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetWorkUtils {
    public static final int NETTYPE_NONE = 0;
    public static final int NETTYPE_WIFI = 1;
    public static final int NETTYPE_2G = 2;
    public static final int NETTYPE_3G = 3;
    public static final int NETTYPE_4G = 4;

    public interface NetCallBack {
        void onReceive(Context context, Intent intent);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that is present but not connected, for example one still connecting, reports
        // false.
        return info != null && info.isConnected();
    }

    /**
     * The kind of network in use: 0 none, 1 Wi-Fi, 2, 3 or 4 for a 2G, 3G or 4G mobile network.
     */
    public static int getAPNType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETTYPE_NONE;
        }
        // Wi-Fi is decided by type alone; only other types go on to the mobile subtype check.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETTYPE_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETTYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETTYPE_4G;
            // Every subtype not listed, including unknown ones and non-mobile types such as
            // Ethernet, counts as 3G.
            default:
                return NETTYPE_3G;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Registers a receiver of connectivity changes that hands each one to callBack.
     */
    public static BroadcastReceiver registerNetReceiver(Context context, final NetCallBack callBack) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null callback still registers a receiver, and broadcasts are then simply
                // dropped.
                if (callBack != null) {
                    callBack.onReceive(context, intent);
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return receiver;
    }

    public static void unregisterNetReceiver(Context context, BroadcastReceiver receiver) {
        // Null arguments are ignored. A receiver not registered on this context still makes
        // unregisterReceiver throw IllegalArgumentException.
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
}

/*
 * Captures the currently active network as a pair of type and identifying key, so that two
 * snapshots can be compared with equals. instanceCurrent asks ConnectivityManager for the active
 * network, then takes the key from the Wi-Fi SSID or the SIM operator code and falls back to the
 * system type name when neither yields text. Any failure along the way produces a snapshot of type
 * -1 with a null key.
 */
package com.meizu.gslb;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

class NetworkSnapshot {

    final int mType;
    final String mKey;//移动网络为mccMnc编码，WiFi为SSID，取不到时为网络类型描述

    NetworkSnapshot(final int type, final String key) {
        mType = type;
        mKey = key;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final NetworkSnapshot networkSnapshot = (NetworkSnapshot) o;

        if (mType != networkSnapshot.mType) {
            return false;
        }
        // Comparison tolerates null keys: two snapshots of type -1 with null keys, as produced on
        // failure, compare equal.
        return mKey != null ? mKey.equals(networkSnapshot.mKey)
                : (networkSnapshot.mKey == null);

    }

    /**
     * A missing ConnectivityManager, no active network, an unavailable network or any thrown
     * exception all end at the type -1, null-key snapshot.
     */
    static NetworkSnapshot instanceCurrent(Context context) {
        try {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    int type = info.getType();
                    String typeName = null;
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        WifiManager wifiManager =
                                (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        // A null WifiManager throws here, is caught below and yields the -1
                        // snapshot.
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        if (wifiInfo != null) {
                            typeName = wifiInfo.getSSID();
                        }
                    } else if (type == ConnectivityManager.TYPE_MOBILE) {
                        typeName = Utility.getSimOpCode(context);
                    }
                    // For other network types, or an empty SSID or operator code, the key becomes
                    // the system type name, such as "WIFI" or "MOBILE".
                    if (TextUtils.isEmpty(typeName)) {
                        typeName = info.getTypeName();
                    }
                    return new NetworkSnapshot(type, typeName);
                }

            }
        } catch (Exception ignored) {
        }

        return new NetworkSnapshot(-1, null);
    }

    @Override
    public String toString() {
        return "NetworkSnapshot{" +
                "mType=" + mType +
                ", mKey='" + mKey + '\'' +
                '}';
    }
}

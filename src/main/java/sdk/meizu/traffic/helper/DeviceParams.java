/*
 * Maps a parameter key string to a device value taken from SimInfo or DeviceInfo, and gives "" for
 * unknown keys.
 */
package sdk.meizu.traffic.helper;

import android.app.Activity;

public class DeviceParams {
    /**
     * Keys must match exactly, including case. "lbs" is always empty and "tel_version" is the
     * constant "2".
     */
    public static String getDeviceParam(Activity activity, String param) {
        switch (param) {
            case "sim_op_code":
                return SimInfo.getDefaultSimOperator(activity);
            case "imei":
                return DeviceInfo.getImei(activity);
            case "imsi":
                return DeviceInfo.getImsi(activity);
            case "mac":
                return DeviceInfo.getMacAddress(activity);
            case "sn":
                return DeviceInfo.getSerialNumber(activity);
            case "lbs":
                return "";
            case "phone_number":
                return SimInfo.getPhoneNumber(activity);
            case "tel_version":
                return "2";
            default:
                return "";
        }
    }
}

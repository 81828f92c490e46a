/*
 * Gathers device identifiers and radio state, turning absent values into empty strings, and
 * detects two OS versions from build strings to decide whether to hide the navigation bar. getImsi
 * depends on getSimState, and applyLowProfileUi depends on the two version checks through isFlyme.
 * Each version result is kept in a static field, so a check reads build data only until it first
 * succeeds.
 */
package sdk.meizu.traffic.helper;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.meizu.common.util.CommonUtils;

/**
 * Util used to get information about the current device
 */
public class DeviceInfo {

    private static final String TAG = "DeviceInfo";

    public static int cachedIdOne = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    public static int cachedIdTwo = SubscriptionManager.INVALID_SUBSCRIPTION_ID;

    /**
     * Returns the empty string when the underlying call yields null, and never returns null
     * itself.
     */
    public static String getSerialNumber(Context context) {
        String serial = com.meizu.cloud.a.a.a_2.a(context);
        return serial == null ? "" : serial;
    }

    /**
     * @param context
     * @return The emptystring "" if imei is absent.
     */
    public static String getImei(Context context) {
        String imei = com.meizu.cloud.a.a.a_2.b(context);
        return imei == null ? "" : imei;
    }

    /**
     * Falls back to SIM_STATE_UNKNOWN when the telephony service or its call throws, so callers
     * always get a state constant.
     */
    public static int getSimState(Context context) {
        int simState;
        try {
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            simState = manager.getSimState();
            Log.d(TAG, "[getSimState] simState = " + simState);
        } catch (Exception e) {
            simState = TelephonyManager.SIM_STATE_UNKNOWN;
            e.printStackTrace();
        }
        return simState;
    }

    /**
     * @param context
     * @return The empty string "" if IMSI is absent.
     */
    public static String getImsi(Context context) {
        String imsi = null;
        // The subscriber id is read only when the SIM reports READY; any other state, including
        // UNKNOWN after a failure, yields the empty string.
        int simState = getSimState(context);
        if (simState == TelephonyManager.SIM_STATE_READY) {
          TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
          imsi = manager.getSubscriberId();
        }
        return imsi == null ? "" : imsi;
    }

    /**
     * Returns "" when the Wi-Fi service or its connection info is missing; otherwise it returns
     * whatever the connection info reports.
     */
    public static String getMacAddress(Context context) {
        final WifiManager wifiManager = (WifiManager) context.getSystemService( Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        final String macAddress = wifiInfo != null ?  wifiInfo.getMacAddress() : "";
        return macAddress;
    }

    private static Boolean flyme3Cache = null;

    /**
     * The first successful check stores its answer in flyme3Cache, and later calls return that
     * answer. An exception returns false without caching anything, so the next call tries again.
     */
    private static boolean isFlyme3() {
        try {
            if (null != flyme3Cache) {
                return flyme3Cache;
            }

            final String display = android.os.Build.DISPLAY;
            String flyme = CommonUtils.getSystemProperties("ro.build.description");
            if (display.startsWith("Flyme OS 3") || (null != flyme && flyme.matches(".*Flyme_OS_3.*"))) {
                flyme3Cache = true;
            } else {
                flyme3Cache = false;
            }

            return flyme3Cache;
        } catch (Exception e) {
            return false;
        }
    }

    private static Boolean flyme4Cache = null;

    /**
     * Uses the same scheme as isFlyme3 with version 4. It is true when Build.DISPLAY starts with
     * the version-4 prefix, or when the build description property contains the underscore form
     * anywhere in its text.
     */
    public static boolean isFlyme4() {
        try {
            if (null != flyme4Cache) {
                return flyme4Cache;
            }

            final String display = android.os.Build.DISPLAY;
            String flyme = CommonUtils.getSystemProperties("ro.build.description");
            if (display.startsWith("Flyme OS 4") || (null != flyme && flyme.matches(".*Flyme_OS_4.*"))) {
                flyme4Cache = true;
            } else {
                flyme4Cache = false;
            }

            return flyme4Cache;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isFlyme() {
        return isFlyme4() || isFlyme3();
    }

    /**
     * Hides the navigation bar on the root view of the activity's content, but only on the two
     * detected OS versions; on any other build the call does nothing.
     */
    public static void applyLowProfileUi(Activity activity){
        if (isFlyme() ){
            activity.findViewById(android.R.id.content).getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

    }

}

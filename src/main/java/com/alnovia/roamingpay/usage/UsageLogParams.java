/*
 * Builds the string maps sent as statistics event properties. Simple builders pair fixed keys with
 * values. The SIM builders combine device fields, the order id and suite name, cached SIM data for
 * the order's IMSI, and a failure cause worked out from airplane mode, radio state, data settings
 * and service state. Entries that need slower work ("rCurrNetworks", "location") are stored as
 * empty placeholders and replaced later by fillDynamicParams on the writing thread. In published
 * builds, some causes make a builder return null, which callers treat as "skip this report".
 */
package com.alnovia.roamingpay.usage;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.NnwData;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.softsim.ConnectivityMonitor;
import com.alnovia.roamingpay.softsim.CurrentNetworksList;
import com.alnovia.roamingpay.softsim.ServiceStateCache;
import com.alnovia.roamingpay.softsim.SimInfoCache;
import com.alnovia.roamingpay.softsim.SimStateManager;
import com.alnovia.roamingpay.softsim.SoftSimUtils;
import com.alnovia.roamingpay.wrapper.TelephonyHelper;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.roamingpay.util.ThreadUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class UsageLogParams {
    public static Map<String, String> buildOrderParams(long regionId, int days) {
        Map<String, String> params = new HashMap<>(2);
        params.put("RegionID", String.valueOf(regionId));
        params.put("Days", String.valueOf(days));
        // imsiType is 2 while NnwData is using an IMSI, and 0 otherwise.
        params.put("imsiType", String.valueOf(!NnwData.getInstance().isUsingImsi() ? 0 : 2));
        return params;
    }

    public static Map<String, String> buildClickParams(String type) {
        Map<String, String> params = new HashMap<>(1);
        // Any type other than use or buy leaves the map empty.
        switch (type) {
            case "use":
                params.put("Type", "use");
                break;
            case "buy":
                params.put("Type", "buy");
                break;
            default:
                break;
        }
        return params;
    }

    // With isPublishedBuild set, these causes are not reported.
    private static boolean isIgnoredCause(String cause) {
        if (!DebugHelper.isPublishedBuild) {
            return false;
        }
        return "airplane_mode_on" == cause || "slot_radio_off" == cause || "SKIP" == cause;
    }

    /**
     * Returns null when the slot is not a soft-SIM slot or the cause is ignored. Otherwise the map
     * holds device, SIM and order fields, the cause, and two placeholders.
     */
    public static Map<String, String> buildNetworkParams(String orderId, String suiteName, int softSimSlot, boolean isHome) {
        if (!SoftSimUtils.isSoftSimSlot(softSimSlot)) {
            return null;
        }
        String cause = getNetworkNotRegisteredCause(softSimSlot, isHome);
        if (isIgnoredCause(cause)) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        addDeviceParams(params);
        addSimParams(params, orderId);
        params.put("location", "");
        addOrderParams(params, orderId, suiteName);
        params.put("cause", cause);
        params.put("rCurrNetworks", "");
        return params;
    }

    /**
     * Checks run in order: cached IMSI, then slot loaded, then data and voice service, then
     * connectivity and token. Example: IMSI cached, slot loaded, data and voice in service, no
     * connection, roaming with roaming data on and soft-SIM data on gives cannot_connect_data.
     * Every path returns a non-null literal.
     */
    public static String getActivateFailureCause(String imsi, int softSimSlot, boolean isHome) {
        LogUtils.verbose("UsageLogParamsMgr", "getActivateFailureCause() isHome:" + isHome);
        if (TextUtils.isEmpty(SimInfoCache.getInstance().getImsi(Order.getOrderAreaImsi(imsi)))) {
            // With no cached IMSI, the cause depends only on whether the device currently has a
            // connection.
            return ConnectivityMonitor.getInstance().isConnected() ? "imsi_missed_server_error" : "imsi_missed_no_network";
        } else {
            if (!SimStateManager.getInstance().isSlotLoaded(softSimSlot)) {
                return "sim_not_loaded";
            }
            if (ServiceStateCache.getInstance().isDataInService(softSimSlot)) {
                if (ServiceStateCache.getInstance().isVoiceInService(softSimSlot)) {
                    return !ConnectivityMonitor.getInstance().isConnected()
                            ? !isHome && !TelephonyHelper.isDataOnRoamingEnabled() ? "roaming_data_off" : !TelephonyHelper.isSoftSimDataEnabled() ? "mobile_data_off" : "cannot_connect_data"
                            : !FlymeEnvironment.hasToken() ? "cannot_get_token" : "unspecific_error";
                }
            }
            // Reached when data or voice is out of service; the cause then comes from the
            // registration checks.
            return getNetworkNotRegisteredCause(softSimSlot, isHome);
        }
    }

    /**
     * Checks run in order: airplane mode, slot radio, roaming data (skipped for home SIMs),
     * soft-SIM data switch, data service, then any service. Example: a non-home SIM with roaming
     * data off gives roaming_data_off whatever its service state. SKIP means data is already in
     * service, so no registration cause applies.
     */
    private static String getNetworkNotRegisteredCause(int softSimSlot, boolean isHome) {
        String cause;
        if (RoamingPayUtils.isAirplaneModeOn()) {
            cause = "airplane_mode_on";
        } else if (!TelephonyHelper.isRadioOnForSubscriber(softSimSlot)) {
            cause = "slot_radio_off";
        } else if (isHome || TelephonyHelper.isDataOnRoamingEnabled()) {
            if (!TelephonyHelper.isSoftSimDataEnabled()) {
                cause = "mobile_data_off";
            } else {
                if (!ServiceStateCache.getInstance().isDataInService(softSimSlot)) {
                    if (ServiceStateCache.getInstance().isInService(softSimSlot)) {
                        cause = "ps_data_disconnected";
                    } else {
                        cause = "cannot_register_operator";
                    }
                } else {
                    cause = "SKIP";
                }
            }
        } else {
            cause = "roaming_data_off";
        }
        LogUtils.debug("UsageLogParamsMgr", "getNetworkNotRegisteredCause() " + cause);
        return cause;
    }

    public static Map<String, String> buildFailureParams(String failureCause, String imsi, String suiteName, int softSimSlot, boolean isHome) {
        // A null or empty cause is derived. The derived cause may itself be ignored, and then null
        // is returned.
        if (TextUtils.isEmpty(failureCause)) {
            failureCause = getActivateFailureCause(imsi, softSimSlot, isHome);
        }
        if (isIgnoredCause(failureCause)) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        addDeviceParams(params);
        addOrderParams(params, imsi, suiteName);
        addSimParams(params, imsi);
        // Only registration and connection causes get a location placeholder, which is resolved
        // later in the background.
        switch (failureCause) {
            case "cannot_register_operator":
            case "cannot_connect_data":
            case "ps_data_disconnected":
                params.put("location", "");
                break;
            default:
                break;
        }
        params.put("cause", failureCause);
        params.put("rCurrNetworks", "");
        return params;
    }

    /**
     * On success no cause is computed and the map is never null. On failure, null means the cause
     * is ignored in a published build.
     */
    public static Map<String, String> buildEnableParams(boolean success, String failureCause, String orderId, String suiteName, int softSimSlot, boolean isHome) {
        Map<String, String> params = new HashMap<>();
        if (!success) {
            if (TextUtils.isEmpty(failureCause)) {
                failureCause = getActivateFailureCause(orderId, softSimSlot, isHome);
            }
            if (isIgnoredCause(failureCause)) {
                return null;
            }
            switch (failureCause) {
                case "cannot_register_operator":
                case "cannot_connect_data":
                case "ps_data_disconnected":
                    params.put("location", "");
                    break;
                default:
                    break;
            }
            params.put("cause", failureCause);
        }
        addDeviceParams(params);
        addOrderParams(params, orderId, suiteName);
        addSimParams(params, orderId);
        params.put("rCurrNetworks", "");
        return params;
    }

    /**
     * Carries no device or SIM fields, only the order, IMSI type, network placeholder and the two
     * flags as "1" or "0".
     */
    public static Map<String, String> buildSoftSimParams(boolean success, String orderId, String suiteName, boolean isRestore) {
        Map<String, String> params = new HashMap<>();
        addOrderParams(params, orderId, suiteName);
        params.put("imsiType", String.valueOf(getImsiType(orderId)));
        params.put("rCurrNetworks", "");
        params.put("success", success ? "1" : "0");
        params.put("isRestore", isRestore ? "1" : "0");
        return params;
    }

    public static Map<String, String> buildUserParams(String orderId, String suiteName) {
        Map<String, String> params = new HashMap<>();
        addDeviceParams(params);
        addSimParams(params, orderId);
        addOrderParams(params, orderId, suiteName);
        return params;
    }

    /**
     * Overwrites the location entry with the first geocoded address's lines, each followed by "|",
     * then latitude_longitude. If geocoding gives nothing, it writes latitude-longitude instead,
     * for example 1.5 and 2.5 give "1.5-2.5". With no last known location the entry is left as it
     * was. Permission and geocoder I/O errors are only logged.
     */
    public static Map<String, String> addLocationParams(Map<String, String> params) {
        LocationManager locationMgr = (LocationManager) FlymeEnvironment.getAppContext().getSystemService("location");
        List<Address> addresses = null;
        Location location = null;
        try {
            // The passive provider returns a cached fix and does not request a new one.
            location = locationMgr.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (location != null) {
                // Geocoding can block on I/O, which is why fillDynamicParams runs off the main
                // thread. Up to 3 results are requested and only the first is used.
                addresses = new Geocoder(FlymeEnvironment.getAppContext()).getFromLocation(location.getLatitude(), location.getLongitude(), 3);
            }
        } catch (SecurityException | IOException ex) {
            LogUtils.debug("UsageLogParamsMgr", "addLocationParams() exception at getLocation: " + ex.getMessage());
        }
        if (addresses == null || addresses.isEmpty()) {
            if (location != null) {
                params.put("location", String.valueOf(location.getLatitude() + "-" + location.getLongitude()));
            }
        } else {
            Address address = addresses.get(0);
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {
                stringBuilder.append(address.getAddressLine(i)).append("|");
            }
            stringBuilder.append(address.getLatitude()).append("_").append(address.getLongitude());
            params.put("location", String.valueOf(stringBuilder));
        }
        return params;
    }

    private static Map<String, String> addDeviceParams(Map<String, String> params) {
        params.put("rIMEI", RoamingPayUtils.getSimIdentifier());
        params.put("rAppVersion", RoamingPayUtils.getAppVersion());
        params.put("rDeviceModel", RoamingPayUtils.getDeviceModel());
        params.put("rUID", FlymeEnvironment.getInstance().getUid());
        // Taken when the map is built, not when it is written. For handler-routed reports, that is
        // at least 15 s earlier.
        params.put("rTimeStamp", String.valueOf(System.currentTimeMillis()));
        return params;
    }

    private static Map<String, String> addOrderParams(Map<String, String> params, String orderId, String suiteName) {
        params.put("orderId", orderId);
        params.put("cpName", suiteName);
        return params;
    }

    private static Map<String, String> addSimParams(Map<String, String> params, String orderId) {
        // SIM data is looked up under the area IMSI derived from the order id, while imsiType is
        // computed from the raw order id.
        String imsi = Order.getOrderAreaImsi(orderId);
        params.put("IMSI", SimInfoCache.getInstance().getImsi(imsi));
        params.put("OPLMN", joinNetworks(SimInfoCache.getInstance().getOPlmnList(imsi)));
        params.put("FPLMN", joinNetworks(SimInfoCache.getInstance().getFPlmnList(imsi)));
        params.put("RPLMN", SimInfoCache.getInstance().getRplmn(imsi));
        params.put("imsiType", String.valueOf(getImsiType(orderId)));
        return params;
    }

    /**
     * Returns 2 for NnwData IMSI keys, 0 for orders found in the main history manager, and 1
     * otherwise.
     */
    private static int getImsiType(String orderId) {
        if (NnwData.isImsiKey(orderId)) {
            return 2;
        }
        return HistoryOrderManager.getMain().findOrderById(orderId) != null ? 0 : 1;
    }

    /**
     * Joins entries with "|", for example [a, b, c] becomes "a|b|c". A null or empty list gives an
     * empty string.
     */
    private static String joinNetworks(List<String> networkList) {
        if (networkList == null || networkList.isEmpty()) {
            return "";
        }
        StringBuilder stringBuilder = null;
        for (String network : networkList) {
            if (stringBuilder == null) {
                stringBuilder = new StringBuilder();
                stringBuilder.append(network);
            } else {
                stringBuilder.append("|");
                stringBuilder.append(network);
            }
        }
        return stringBuilder != null ? stringBuilder.toString() : null;
    }

    public static Map<String, String> buildSimpleParams(String key, String value) {
        return buildMap(key, null, null, value, null, null);
    }

    public static Map<String, String> buildParams(String key1, String key2, String value1, String value2) {
        return buildMap(key1, key2, null, value1, value2, null);
    }

    /**
     * A null key skips its pair, while null values are stored as given.
     */
    public static Map<String, String> buildMap(String key1, String key2, String key3, String value1, String value2, String value3) {
        Map<String, String> map = new HashMap<>();
        if (key1 != null) {
            map.put(key1, value1);
        }
        if (key2 != null) {
            map.put(key2, value2);
        }
        if (key3 != null) {
            map.put(key3, value3);
        }
        return map;
    }

    // Fills in the placeholder "rCurrNetworks" and "location" entries when the report is written.
    public static void fillDynamicParams(Map<String, String> params) {
        // Location lookup and geocoding happen below, so this must run on a background thread, as
        // the StatsReporter task does.
        ThreadUtils.assertNotMainThread();
        if (params != null) {
            if (params.containsKey("rCurrNetworks")) {
                // String.valueOf gives the set's toString form, or "null" when the set is null.
                params.put("rCurrNetworks", String.valueOf(CurrentNetworksList.getInstance().getNetworkSet()));
            }
            if (params.containsKey("location")) {
                addLocationParams(params);
            }
        }
    }

    public static Map<String, String> buildErrorParams(String url, Object error) {
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("error", String.valueOf(error));
        params.put("rIMEI", RoamingPayUtils.getSimIdentifier());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Here rTimeStamp is a day-only date, unlike the milliseconds written by addDeviceParams.
        params.put("rTimeStamp", new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
        HashSet<String> mccmncSet = CurrentNetworksList.getInstance().getNetworkSet();
        if (mccmncSet != null) {
            // Every pass writes the same key, so the map ends up with one mccmnc: the last element
            // in the set's iteration order.
            for (String mccmnc : mccmncSet) {
                params.put("mccmnc", mccmnc);
            }
        }
        params.put("netType", RoamingPayUtils.getNetworkType());
        return params;
    }

    public static Map<String, String> buildLoadFailureParams(String orderId, int cpId, int subType, String errorMsg) {
        // Has no placeholder keys, so fillDynamicParams leaves this map unchanged.
        Map<String, String> params = new HashMap<>();
        addDeviceParams(params);
        params.put("orderId", orderId);
        params.put("cpId", String.valueOf(cpId));
        params.put("suiteSubType", String.valueOf(subType));
        params.put("failureReason", errorMsg);
        return params;
    }
}

/*
 * Static helpers for the home-data feature. They cover calendar arithmetic for month boundaries,
 * picking the current order of a suite type from HistoryOrderManager.getOverseas(), and a combined
 * soft-SIM removal time across the type-2, type-8 and type-1 HomeDataInfo instances. They also
 * hand out app-wide and per-user SharedPreferences and choose which service-terms page to show.
 * The service-terms helpers read cached paths and URLs from the rp_home preferences, keyed by
 * cpId, and fall back to a bundled asset.
 */
package com.alnovia.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.area.Suite;
import com.alnovia.roamingpay.ui.UiUtils;
import com.alnovia.roamingpay.ui.weexui.WeexUiRender;
import com.alnovia.roamingpay.util.MediaUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;

public class HomeDataUtils {

    /**
     * Opens UI page 3 with the soft-SIM home label and the over time as a decimal string.
     */
    public static void sendHomeTimeMessage(Context context, long overTime) {
        String label = UiUtils.getSoftSimHomeLabel();
        RoamingPayUtils.startActivitySafely(context,
                WeexUiRender.createPageIntentWithParams(context, 3, label, "" + overTime));
    }

    /**
     * Get a timestamp of the first moment of the specified month, relative to current month.
     *
     * @param monthOffset number of months to offset
     * @return timestamp of the first millisecond of the calculated month
     */
    public static long getMonthStart(int monthOffset) {
        Calendar calendar = Calendar.getInstance();
        // Month arithmetic relies on Calendar's lenient mode, so an offset of -1 in January
        // resolves to December of the previous year.
        if (monthOffset != 0) {
            int monthOfYear = calendar.get(Calendar.MONTH);
            calendar.set(Calendar.MONTH, monthOfYear + monthOffset);
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getMonthEndByOffset(int monthOffset) {
        // The start of the following month minus one second gives the last second of the offset
        // month.
        long withMillis = getMonthStart(monthOffset + 1);
        return withMillis - 1000;
    }

    /**
     * Moves two months ahead, takes the first moment of that month and steps back one second,
     * which lands on the last second of the month after base's month. A base on 15 March gives 30
     * April 23:59:59.
     */
    public static long getMonthEndAfter(long base) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(base);
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 2);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long withMillis = calendar.getTimeInMillis();
        return withMillis - 1000;
    }

    public static long getTimeToRemoveSimInfo() {
        // The IoT-day time is used when it is positive, otherwise the IoT-month time, and the
        // result is paired with the type-2 time.
        long rawHomeTime = HomeDataInfo.getCnInstance().getTimeToRemoveSimInfo();
        long rawIotDayTime = HomeDataInfo.getInstance(8).getTimeToRemoveSimInfo();
        if (rawIotDayTime <= 0) {
            rawIotDayTime = HomeDataInfo.getInstance(1).getTimeToRemoveSimInfo();
        }

        // if both times have passed, timeToRemove = -1
        final long currentTime = System.currentTimeMillis();
        long timeToRemove;
        // The earliest future time wins: with home at now+2h and IoT at now+5h the result is
        // now+2h. A single future time is returned alone, and -1 when neither lies ahead.
        if (rawHomeTime > currentTime && rawIotDayTime > currentTime) {
            timeToRemove = Math.min(rawHomeTime, rawIotDayTime);
        } else if (rawHomeTime <= currentTime) {
            if (rawIotDayTime > currentTime) {
                timeToRemove = rawIotDayTime;
            } else {
                timeToRemove = -1;
            }
        } else {
            timeToRemove = rawHomeTime;
        }
        Logger.logVerboseIfEnabled("HomeDataUtils", "getTimeToRemoveSimInfo: " + MediaUtils.formatTime(timeToRemove));
        return timeToRemove;
    }

    /**
     * Returns the latest purchased non-inactive order of the given type, or else the latest
     * purchased order of that type whose status is not 3, 4, 7 or 8.
     *
     * @param subtype suite type
     * @return the current order, or null
     */
    public static Order getCurrentOrder(int subtype) {
        Order current_order = findLatestOrder(subtype);
        if (current_order != null) {
            return current_order;
        }
        long time = 0;
        for (Order order : HistoryOrderManager.getOverseas().getList()) {
            if (!order.hasSubType(subtype)) {
                continue;
            }

            // A fallback pass over the same list skips orders with status 3, 4, 7 or 8 and keeps
            // the latest purchase among the rest. Orders with purchaseTime 0 are never picked,
            // because the comparison is strict.
            switch (order.getStatus()) {
                case 3:
                case 4:
                case 7:
                case 8:
                    break;

                default:
                    if (time < order.purchaseTime) {
                        time = order.purchaseTime;
                        current_order = order;
                    }
                    break;
            }
        }

        return current_order;
    }

    /**
     * Stops at the first order whose esimId equals the given id and answers from that order alone;
     * an empty or null id, or no match, gives false.
     */
    public static boolean isIotDayEsim(String esimId) {
        if (!TextUtils.isEmpty(esimId)) {
            for (Order order : HistoryOrderManager.getOverseas().getList()) {
                if (esimId.equals(order.esimId)) {
                    return order.isIotDay();
                }
            }
        }
        return false;
    }

    /**
     * The same lookup as isIotDayEsim, asking instead whether the matched order is IoT-month.
     */
    public static boolean isIotMonthEsim(String esimId) {
        if (!TextUtils.isEmpty(esimId)) {
            for (Order order : HistoryOrderManager.getOverseas().getList()) {
                if (esimId.equals(order.esimId)) {
                    return order.isIotMonth();
                }
            }
        }
        return false;
    }

    /**
     * Returns the order with the latest purchase time among the non-inactive orders of the given type.
     *
     * @param subtype suite type
     * @return latest purchased non-inactive order for given type, or null
     */
    private static Order findLatestOrder(int subtype) {
        long time = 0;
        Order current_order = null;
        for (Order order : HistoryOrderManager.getOverseas().getList()) {
            if (!order.hasSubType(subtype)) {
                continue;
            }

            if (order.isInactive()) {
                continue;
            }
            // The comparison is strict, so among orders with the same purchase time the first in
            // list order is kept.
            if (time < order.purchaseTime) {
                time = order.purchaseTime;
                current_order = order;
            }
        }

        return current_order;
    }

    public static SharedPreferences getHomePrefs() {
        return FlymeEnvironment.getAppContext().getSharedPreferences("rp_home", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getUserPrefs() {
        // The preferences file name includes the account uid, so each signed-in user gets a
        // separate store.
        return FlymeEnvironment.getAppContext().getSharedPreferences("rp_home@" + FlymeEnvironment.getInstance().getUid(), Context.MODE_PRIVATE);
    }

    public static String getServiceTermsPath(int cpId) {
        String key = "home_service_terms_path" + cpId;
        String path = getHomePrefs().getString(key, null);
        if (!MediaUtils.isEmpty(path)) {
            if (new File(path).exists()) {
                return "file://" + path;
            }
        }
        return null;
    }

    public static String getServiceTermsUrl(Suite suite) {
        SharedPreferences prefs = getHomePrefs();
        String key = "home_service_terms_url" + suite.cpId;
        String _url = prefs.getString(key, null);
        String path = getServiceTermsPath(suite.cpId);
        String url;
        // Offline, the cached file is shown if one exists, otherwise the bundled default.
        if (!RoamingPayUtils.isSoftSimNetworkReady()) {
            url = path; // offline view
            if (!MediaUtils.isEmpty(url)) {
                return url;
            }
        } else {
            url = null;
            // current agreement
            try {
                // The suite's auth token is parsed as the terms URL; a malformed value leaves url
                // null and is handled like an absent URL.
                url = (new URL(suite.getAuthToken())).toString();
            } catch (MalformedURLException e) {
                Logger.logDebugIfEnabled("HomeDataUtils", "exception at getServiceTermsUrl(), " + e.getMessage());
            }

            // IF 当前协议地址为空 || 当前协议与已保存协议地址相同
            if (TextUtils.isEmpty(url) || TextUtils.equals(url, _url)) {
                if (!TextUtils.isEmpty(path)) {
                    return path; // read from local cache
                }
            } else {
                return url; // updated agreement
            }
        }
        return HomeDataUtils.getDefaultServiceTermsUrl();
    }

    /**
     * Decodes both values as UTF-8 and drops one trailing slash before comparing, so a%2Fb/ and
     * a/b are equal; if either value is empty the result is false.
     */
    public static boolean isSameUrl(String url, String url1) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(url1)) {
            try {
                url = URLDecoder.decode(url, "UTF-8");
                url1 = URLDecoder.decode(url1, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            int length = url.length();
            if (length > 1 && url.endsWith("/")) {
                url = url.substring(0, length - 1);
            }
            length = url1.length();
            if (length > 1 && url1.endsWith("/")) {
                url1 = url1.substring(0, length - 1);
            }
            return TextUtils.equals(url, url1);
        } else {
            return false;
        }
    }

    public static String getDefaultServiceTermsUrl() {
        return "file:///android_asset/home_service_terms";
    }
}

/*
 * Forwards page start, page stop and event calls to the object returned by
 * com.meizu.statsapp.v3.d.a(), and logs each forwarded call at verbose level. Every method drops a
 * call whose name is empty and logs an error instead. Any Exception from the forwarding call is
 * caught, so it does not reach the caller; its message and the name are logged.
 */
package sdk.meizu.traffic.helper;

import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public class UsageStats {

    public static void onPageStart(String pageName) {
        if (TextUtils.isEmpty(pageName)) {
            Log.e("UsageStatsHelper", "onPageStart for null");
            return;
        }
        try {
            com.meizu.statsapp.v3.d.a().a(pageName);
            Log.v("UsageStatsHelper", "onStart-" + pageName);
        } catch (Exception e) {
            Log.e("UsageStatsHelper", "usage stats onPageStart error, message: " + e.getMessage());
            Log.e("UsageStatsHelper", "usage stats onPageStart error, page: " + pageName);
        }
    }

    /**
     * Mirrors onPageStart, but forwards the name to b instead of a.
     */
    public static void onPageStop(String pageName) {
        if (TextUtils.isEmpty(pageName)) {
            Log.e("UsageStatsHelper", "onPageStop for null");
            return;
        }
        try {
            com.meizu.statsapp.v3.d.a().b(pageName);
            Log.v("UsageStatsHelper", "onStop-" + pageName);
        } catch (Exception e) {
            Log.e("UsageStatsHelper", "usage stats onPageStop error, message: " + e.getMessage());
            Log.e("UsageStatsHelper", "usage stats onPageStop error, page: " + pageName);
        }
    }

    /**
     * Only eventName is checked; pageName and properties are passed on as given, possibly null.
     * The properties are logged only when they are present.
     */
    public static void onEvent(String eventName, String pageName, Map<String, String> properties) {
        if (TextUtils.isEmpty(eventName)) {
            Log.e("UsageStatsHelper", "onEvent for null");
            return;
        }
        try {
            com.meizu.statsapp.v3.d.a().a(eventName, pageName, properties);
            if (properties == null) {
                Log.v("UsageStatsHelper", "eventName:" + eventName + ", pageName:" + pageName);
            } else {
                Log.v("UsageStatsHelper", "eventName:" + eventName + ", pageName:" + pageName + ", properties:" + properties.toString());
            }
        } catch (Exception e) {
            Log.e("UsageStatsHelper", "usage stats onEvent error, message: " + e.getMessage());
            Log.e("UsageStatsHelper", "usage stats onEvent error, event: " + eventName);
        }
    }
}

/*
 * Detects a watch device by checking whether the ro.build.characteristics system property contains
 * "watch", and whether the calling app's package is the wearable data service.
 */
package com.meizu.statsapp.v3.lib.plugin.util;

import android.content.Context;
import android.text.TextUtils;
import com.meizu.statsapp.v3.reflect.SystemPropertyReader;
import com.meizu.statsapp.v3.utils.logging.Logger;

public class WearableUtils {
    private static Boolean cachedWearable;
    public static boolean isWearable() {
        if(cachedWearable != null) {
            return cachedWearable.booleanValue();
        } else {
            try {
                String characteristics = SystemPropertyReader.getProperty("ro.build.characteristics", "");
                if(!TextUtils.isEmpty(characteristics) && characteristics.contains("watch")) {
                    // Only a true result is cached, so a false or failed check reads the property
                    // again on the next call.
                    return (cachedWearable = Boolean.valueOf(true)).booleanValue();
                }
            } catch (Exception e) {
                Logger.debug("WearableUtils", "isWearable make an error, e =" + e.getMessage());
            }

            return false;
        }
    }

    public static boolean isWearableDataService(Context context) {
        return context.getPackageName().equals("com.meizu.wearable.dataservice");
    }
}

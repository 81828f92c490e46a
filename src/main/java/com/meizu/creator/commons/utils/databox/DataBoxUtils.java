package com.meizu.creator.commons.utils.databox;

import com.taobao.weex.utils.MD5Util;

/**
 * The signature the data-box host asks of the creator's requests: the MD5 of the app id and the
 * time in seconds, followed by that time.
 */
public class DataBoxUtils {
    private static final String APP_ID = "YOUR_MZ_APP_ID";

    public static String getAppSign() {
        // Whole seconds, truncated; the same value goes into the hash and after the dot.
        long seconds = System.currentTimeMillis() / 1000;
        // At 1000 seconds this is the MD5 of APP_ID + "1000", then ".1000".
        return MD5Util.getMD5String(APP_ID + seconds) + "." + seconds;
    }
}

/*
 * Weex module that passes an event name and its string properties straight to StatsReporter for
 * usage statistics.
 */
package com.alnovia.weexmanager;

import com.alnovia.roamingpay.usage.StatsReporter;
import com.taobao.weex.common.WXModule;

import java.util.Map;

public class UsageLogModule extends WXModule {
    private static final String TAG = "UsageLogModule";

    @com.taobao.weex.a.b(a = false)
    public void eventReport(String eventName, Map<String, String> param) {
        StatsReporter.reportEventProperties(eventName, param);
    }
}

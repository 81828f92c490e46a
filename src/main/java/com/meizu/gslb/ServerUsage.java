/*
 * Collects the fields of one locate-server request through chained setters. onLog hands them,
 * together with app version, package name and event type, to the host's IUsage. Each setter
 * overwrites its key, so calling one twice keeps the last value.
 */
package com.meizu.gslb;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage record of one request to the gslb locate server.
 */
class ServerUsage {

    private static final String EVENT_SERVER_REQUEST = "server_request";
    private static final String KEY_HOST = "host";
    private static final String KEY_CODE = "code";
    private static final String KEY_EXCEPTION = "exception";
    private static final String KEY_REQUEST_TIME = "request_time";

    private final Application mApplication;
    private final IUsage mUsage;
    private final Map<String, String> mProperties = new HashMap<>();

    ServerUsage(Application application, IUsage usage) {
        mApplication = application;
        mUsage = usage;
    }

    ServerUsage host(String host) {
        mProperties.put(KEY_HOST, host);
        return this;
    }

    ServerUsage code(int code) {
        mProperties.put(KEY_CODE, String.valueOf(code));
        return this;
    }

    ServerUsage exception(String exception) {
        mProperties.put(KEY_EXCEPTION, exception);
        return this;
    }

    ServerUsage requestTime(long requestTime) {
        mProperties.put(KEY_REQUEST_TIME, String.valueOf(requestTime));
        return this;
    }

    void onLog() {
        // Without a listener nothing is added or sent.
        if (mUsage == null) {
            return;
        }
        // These keys are added only at send time, into the same map the setters fill. The map is
        // never cleared, so another onLog call sends every field again.
        mProperties.put("app_v", Utility.getAppVersionName(mApplication));
        mProperties.put("package", Utility.getPkgName(mApplication));
        mProperties.put("gslb_event", EVENT_SERVER_REQUEST);
        mUsage.onLog("gslb.component.app", mProperties);
    }
}

/*
 * Builds the properties of one service request through chained setters, then onLog sends them to
 * an IUsage sink with the app version, package and event tag added. isLoggable lets a report
 * through only when it carries an IP or DNS exception, and it throttles each host and
 * exception-message pair to once per minute. The timestamps behind that throttle sit in static
 * maps, so every instance shares them. A request with no exception message is never logged.
 */
package com.meizu.gslb;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ServiceUsage {

    /**
     * Throttle window in milliseconds: 60 * 1000 = 60,000, one minute per host and message pair.
     */
    private static final long INTERVAL = 60 * 1000;
    private static final String EVENT_SERVICE_REQUEST = "service_request";
    private static final String KEY_ORIGINAL_URL = "original_url";
    private static final String KEY_CONVERT_IP = "convert_ip";
    private static final String KEY_DNS_IP = "dns_ip";
    private static final String KEY_IP_CODE = "ip_code";
    private static final String KEY_IP_EXCEPTION = "ip_exception";
    private static final String KEY_DNS_CODE = "dns_code";
    private static final String KEY_DNS_EXCEPTION = "dns_exception";
    private static final String KEY_REQUEST_TIME = "request_time";

    /**
     * Shared by all instances, these maps key the host joined to the exception text and hold the
     * time it was last logged; entries are overwritten but never removed.
     */
    private static Map<String, Long> sIpException = new HashMap<>();
    private static Map<String, Long> sDnsException = new HashMap<>();

    private final Application mApplication;
    /**
     * Later calls to the same setter overwrite earlier values, so the last one wins.
     */
    private Map<String, String> mProperties;
    private final IUsage mUsage;

    public ServiceUsage(Application application, IUsage usage) {
        this.mApplication = application;
        this.mUsage = usage;
        this.mProperties = new HashMap<>();
    }

    public ServiceUsage originalUrl(String originalUrl) {
        mProperties.put(KEY_ORIGINAL_URL, getUrlExcludeParams(originalUrl));
        return this;
    }

    public ServiceUsage convertIp(String convertIp) {
        mProperties.put(KEY_CONVERT_IP, convertIp);
        return this;
    }

    public ServiceUsage dnsIp(String dnsIp) {
        mProperties.put(KEY_DNS_IP, dnsIp);
        return this;
    }

    public ServiceUsage ipCode(int ipCode) {
        mProperties.put(KEY_IP_CODE, String.valueOf(ipCode));
        return this;
    }

    /**
     * Null or empty messages are skipped, so the presence of the key alone tells isLoggable that a
     * failure occurred.
     */
    public ServiceUsage ipException(String ipException) {
        if (!TextUtils.isEmpty(ipException)) {
            mProperties.put(KEY_IP_EXCEPTION, ipException);
        }
        return this;
    }

    public ServiceUsage dnsCode(int dnsCode) {
        mProperties.put(KEY_DNS_CODE, String.valueOf(dnsCode));
        return this;
    }

    public ServiceUsage dnsException(String dnsException) {
        if (!TextUtils.isEmpty(dnsException)) {
            mProperties.put(KEY_DNS_EXCEPTION, dnsException);
        }
        return this;
    }

    public ServiceUsage requestTime(long requestTime) {
        mProperties.put(KEY_REQUEST_TIME, String.valueOf(requestTime));
        return this;
    }

    private static String getUrlExcludeParams(String url) {
        try {
            String query = Uri.parse(url).getQuery();
            if (!TextUtils.isEmpty(query)) {
                return url.subSequence(0, url.length() - query.length()).toString();
            }
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * Without a sink, or when isLoggable refuses, nothing is added and nothing is sent; otherwise
     * the three fixed keys are written into this instance's map before the call.
     */
    public void onLog() {
        if (mUsage == null) {
            return;
        }

        if (!isLoggable()) {
            return;
        }

        mProperties.put("app_v", Utility.getAppVersionName(mApplication));
        mProperties.put("package", Utility.getPkgName(mApplication));
        mProperties.put("gslb_event", EVENT_SERVICE_REQUEST);

        mUsage.onLog("gslb.component.app", mProperties);
    }

    /**
     * The IP check runs first, and when it passes the DNS timestamp is left alone. Example: host
     * "a.com" with IP exception "timeout" logs at t=0, is refused at t=30 s, and logs again at
     * t=61 s, which resets the stamp. Without an original URL, both checks fall through to false.
     */
    private boolean isLoggable() {
        if (mProperties.containsKey(KEY_IP_EXCEPTION)) {
            String originalUrl = mProperties.get(KEY_ORIGINAL_URL);
            if (!TextUtils.isEmpty(originalUrl)) {
                String host = Uri.parse(originalUrl).getHost();
                String ipException = mProperties.get(KEY_IP_EXCEPTION);
                // The key is plain concatenation, so "a.com" and "timeout" give "a.comtimeout"; a
                // null host contributes the text "null".
                String flag = host + ipException;
                if (!sIpException.containsKey(flag)) {
                    sIpException.put(flag, System.currentTimeMillis());
                    return true;
                } else {
                    Long timestamp = sIpException.get(flag);
                    if (System.currentTimeMillis() - timestamp > INTERVAL) {
                        sIpException.put(flag, System.currentTimeMillis());
                        return true;
                    }
                }
            }
        }

        if (mProperties.containsKey(KEY_DNS_EXCEPTION)) {
            String originalUrl = mProperties.get(KEY_ORIGINAL_URL);
            if (!TextUtils.isEmpty(originalUrl)) {
                String host = Uri.parse(originalUrl).getHost();
                String dnsException = mProperties.get(KEY_DNS_EXCEPTION);
                String flag = host + dnsException;
                if (!sDnsException.containsKey(flag)) {
                    sDnsException.put(flag, System.currentTimeMillis());
                    return true;
                } else {
                    // A stamp that is only 60,000 ms old is still refused, because the elapsed
                    // time must strictly exceed INTERVAL.
                    Long timestamp = sDnsException.get(flag);
                    if (System.currentTimeMillis() - timestamp > INTERVAL) {
                        sDnsException.put(flag, System.currentTimeMillis());
                        return true;
                    }
                }
            }
        }
        return false;
    }
}

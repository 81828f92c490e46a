package com.meizu.gslb;

import java.util.ArrayList;
import java.util.List;

/**
 * The ips the locate server gave for one domain, valid for a while from the time they were loaded.
 */
class DomainIpInfo {

    private final long mLoadTime;
    private final long mExpire;
    private final List<IpInfo> mIpInfos = new ArrayList<>();

    DomainIpInfo(long loadTime, long expire) {
        mLoadTime = loadTime;
        mExpire = expire;
    }

    void add(IpInfo ipInfo) {
        mIpInfos.add(ipInfo);
    }

    /**
     * Both times are in milliseconds. For example, loaded at 1000 with expire 500, it is expired
     * from 1501 on.
     */
    boolean isExpired() {
        return System.currentTimeMillis() - mLoadTime > mExpire;
    }

    /** The first ip, targets before backups, that is not set aside; null when there is none. */
    IpInfo getAvailableIp() {
        // Insertion order decides preference, and the first available ip wins.
        for (IpInfo ipInfo : mIpInfos) {
            if (ipInfo.available()) {
                return ipInfo;
            }
        }
        return null;
    }
}

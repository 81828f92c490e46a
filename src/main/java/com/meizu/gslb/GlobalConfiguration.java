package com.meizu.gslb;

/**
 * Settings shared by all gslb managers.
 */
public class GlobalConfiguration {

    private static final GlobalConfiguration sInstance = new GlobalConfiguration();

    /**
     * Fixed at 60 s, in milliseconds. There is no setter.
     */
    private final long mMinLoadIpInterval = 60 * 1000;
    /**
     * Null until a host sets one.
     */
    private IpInfoRetryPolicy mIpInfoRetryPolicy;

    public static GlobalConfiguration getInstance() {
        return sInstance;
    }

    /** How long a domain whose ips could not be loaded waits before the next load. */
    public long getMinLoadIpInterval() {
        return mMinLoadIpInterval;
    }

    public IpInfoRetryPolicy getIpInfoRetryPolicy() {
        return mIpInfoRetryPolicy;
    }

    public void setIpInfoRetryPolicy(IpInfoRetryPolicy ipInfoRetryPolicy) {
        mIpInfoRetryPolicy = ipInfoRetryPolicy;
    }
}

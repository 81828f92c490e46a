package com.meizu.gslb;

/**
 * Decides whether an ip that has been set aside may be tried again.
 */
public interface IpInfoRetryPolicy {

    /**
     * @param notAvailableCount how many requests found the ip set aside so far
     */
    boolean retry(String domain, String ip, int notAvailableCount);
}

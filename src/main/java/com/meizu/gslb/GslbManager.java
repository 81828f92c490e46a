package com.meizu.gslb;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves domains to ips through the gslb locate server and keeps the answers until they expire
 * or the network changes.
 */
public class GslbManager {

    private final Application mApplication;
    private final IUsage mUsage;
    private final ServerRequest mServerRequest;
    private final Map<String, DomainIpInfo> mDomainIps = new HashMap<>();
    private NetworkSnapshot mNetworkSnapshot;

    /**
     * @param executor sends the requests to the locate server (e.g. urlconn.GslbExecutor)
     * @param usage    receives the usage records; may be null
     */
    public GslbManager(Application application, ServerRequest.IExecutor executor, IUsage usage) {
        mApplication = application;
        mUsage = usage;
        mServerRequest = new ServerRequest(application, executor, usage);
    }

    Application getApplication() {
        return mApplication;
    }

    IUsage getUsage() {
        return mUsage;
    }

    /**
     * The ip to send a request for {@code domain} to, asking the locate server when nothing valid is
     * kept; null when there is no ip to use.
     */
    synchronized IpInfo convert(String domain, Map<String, String> extras) {
        NetworkSnapshot current = NetworkSnapshot.instanceCurrent(mApplication);
        // Any network change drops every stored domain, so ips learned on one network are never
        // used on another.
        if (!current.equals(mNetworkSnapshot)) {
            mDomainIps.clear();
            mNetworkSnapshot = current;
        }
        DomainIpInfo domainIpInfo = mDomainIps.get(domain);
        // A missing or expired entry is replaced by a fresh load. The result is stored even when
        // none of its ips is available.
        if (domainIpInfo == null || domainIpInfo.isExpired()) {
            domainIpInfo = mServerRequest.getIpsByDomain(domain, extras);
            mDomainIps.put(domain, domainIpInfo);
        }
        return domainIpInfo.getAvailableIp();
    }
}

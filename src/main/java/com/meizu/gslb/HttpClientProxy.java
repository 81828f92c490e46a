/*
 * Sends each request first to an ip that GslbManager.convert gives for the url's host, with that
 * host kept as the Host value, and falls back to the url as given when no ip comes back or the ip
 * request throws an IOException. Every attempt is recorded on a ServiceUsage, which is logged with
 * the total time once the call ends, whatever the outcome. The request object is changed for the
 * ip attempt and is restored before the fallback or the return.
 */
package com.meizu.gslb;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.meizu.logging.LogUtil;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Sends a request to an ip that the gslb manager resolved for its domain, with the domain as Host;
 * when no ip is known or the ip fails, the request goes to its own url.
 */
public class HttpClientProxy<T> {

    private final GslbManager mGslbManager;
    private final IHttpClient<T> mHttpClient;
    /**
     * Read on every call and passed to convert as it stands, null included.
     */
    private Map<String, String> mCustomParams;

    public HttpClientProxy(GslbManager gslbManager, IHttpClient<T> httpClient) {
        mGslbManager = gslbManager;
        mHttpClient = httpClient;
    }

    /** Extra parameters sent to the locate server with each domain. */
    public void setCustomParams(Map<String, String> customParams) {
        mCustomParams = customParams;
    }

    public T performRequest(IHttpClient.HttpRequest request) throws IOException {
        String url = request.getUrl();
        String domain = Uri.parse(url).getHost();
        // A url without a host, or whose host already is an ip, is sent unchanged and leaves no
        // usage record.
        if (domain == null || Utility.isIp(domain)) {
            return mHttpClient.performRequest(request).result;
        }
        long startTime = SystemClock.elapsedRealtime();
        ServiceUsage usage = new ServiceUsage(mGslbManager.getApplication(), mGslbManager.getUsage())
                .originalUrl(url);
        try {
            IpInfo ipInfo = mGslbManager.convert(domain, mCustomParams);
            if (ipInfo != null) {
                String host = request.getHost();
                usage.convertIp(ipInfo.getIp());
                try {
                    // Pattern.quote makes the dots in the domain match literally; only the first
                    // "//" plus domain is replaced, so scheme, port and path stay.
                    request.setUrl(url.replaceFirst(Pattern.quote("//" + domain), "//" + ipInfo.getIp()));
                    // A Host the caller already set is kept.
                    if (host == null) {
                        request.setHost(domain);
                    }
                    IHttpClient.HttpResponse<T> response = mHttpClient.performRequest(request);
                    usage.ipCode(response.code);
                    ipInfo.handleResponseResult(ResponseAnalyzer.analyze(response.code));
                    return response.result;
                } catch (IOException e) {
                    LogUtil.warn("request by ip failed: " + ipInfo.getIp());
                    usage.ipException(Log.getStackTraceString(e));
                    ipInfo.handleResponseResult(ResponseAnalyzer.AnalyzeResult.ERROR);
                } finally {
                    request.setUrl(url);
                    request.setHost(host);
                }
            }
            try {
                IHttpClient.HttpResponse<T> response = mHttpClient.performRequest(request);
                usage.dnsCode(response.code);
                return response.result;
            } catch (IOException e) {
                usage.dnsException(Log.getStackTraceString(e));
                throw e;
            }
        } finally {
            usage.requestTime(SystemClock.elapsedRealtime() - startTime).onLog();
        }
    }
}

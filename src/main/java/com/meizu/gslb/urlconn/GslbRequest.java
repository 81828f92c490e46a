/*
 * Carries the settings of one HTTP request: connect and read timeouts in milliseconds, form
 * parameters, extra headers and TLS hooks. The getters with fixed return values can only be
 * changed by overriding them in a subclass.
 */
package com.meizu.gslb.urlconn;

import com.meizu.gslb.IHttpClient;

import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * A request sent through GslbURLConnection or GslbExecutor: a GET, or a form POST when it has
 * params.
 */
public class GslbRequest extends IHttpClient.HttpRequest {
    /**
     * Built once at class load from Utils.CHARSET, so it follows that constant.
     */
    private static final String FORM_CONTENT_TYPE =
            "application/x-www-form-urlencoded; charset=" + Utils.CHARSET;

    /**
     * Both timeouts are 10000 ms, that is 10 seconds, until set.
     */
    private int mConnectTimeout = 10000;
    private int mReadTimeout = 10000;
    /**
     * Params and headers are null by default and are held by reference, so later changes to the
     * caller's maps show up in the request.
     */
    private Map<String, String> mParams;
    private Map<String, String> mHeaders;

    public GslbRequest(String url) {
        super(url);
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        mConnectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        mReadTimeout = readTimeout;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    /** Null: the Host value is checked (see GslbHostnameVerifier). */
    public HostnameVerifier getHostnameVerifier() {
        return null;
    }

    /** Null: the platform's default. */
    public SSLSocketFactory getSSLSocketFactory() {
        return null;
    }

    public boolean isUseCaches() {
        // Caching is fixed to off; only a subclass override can change it.
        return false;
    }

    public String getContentType() {
        return FORM_CONTENT_TYPE;
    }

    public boolean isGslbEnable() {
        return true;
    }
}

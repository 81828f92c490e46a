package com.meizu.gslb.urlconn;

import com.meizu.logging.LogUtil;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Domain name validator
 */
public class GslbHostnameVerifier implements HostnameVerifier {
	private String mHost;
	
	public GslbHostnameVerifier(String host) {
		mHost = host;
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		LogUtil.debug("verify:" + mHost + ">" + hostname);
		
		/*
		 * Both mHost and hostname are checked against the default verifier;
		 * either one matching is accepted.
		 */
		HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
		// Accepts the session if the certificate matches either the Host header value or the
		// hostname actually connected to, which may be an IP chosen by GSLB.
		return verifier.verify(mHost, session) || verifier.verify(hostname, session);
	}
	
}

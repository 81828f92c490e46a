package com.meizu.gslb.urlconn;

import com.meizu.gslb.GslbManager;
import com.meizu.gslb.HttpClientProxy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * This class allows users to interact with the GSLB server via HTTP.
 * It can be used to fetch data across the network, and send it to HTTP server.
 */
public class GslbURLConnection {
	private GslbHttpClient mGslbHttpClient;
	private HttpClientProxy<HttpURLConnection> mHttpClientProxy;

	/**
	 * Constructor 
	 * @param gslbManager
	 */
	public GslbURLConnection(GslbManager gslbManager) {
		this(gslbManager, null);
	}

	/**
	 * Constructor
	 * @param gslbManager  GSLB Manager
	 * @param options      Options for GSLB request
	 * @see HttpClientProxy#setCustomParams(Map)
	 */
	public GslbURLConnection(GslbManager gslbManager, Map<String, String> options) {
		mGslbHttpClient = new GslbHttpClient();
		mHttpClientProxy = new HttpClientProxy<HttpURLConnection>(gslbManager, mGslbHttpClient);
		mHttpClientProxy.setCustomParams(options);
	}

	/**
	 * @param request  GslbRequest
	 * @return
	 * @throws IOException
	 */
	public HttpURLConnection openConnection(GslbRequest request) throws IOException {
		// With GSLB enabled, the proxy may rewrite the target before sending; otherwise the
		// request goes directly to its own URL and Host.
		if (request.isGslbEnable()) {
			return mHttpClientProxy.performRequest(request);
		} else {
			// 使用设定的Host值
			return mGslbHttpClient.performRequest(request).result;
		}
	}
}

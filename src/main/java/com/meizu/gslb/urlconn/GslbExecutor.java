/*
 * Adapts one blocking HTTP exchange to ServerRequest.IExecutor. execute builds a GslbRequest from
 * the URL, params, headers and this executor's timeouts, and sends it through the single
 * GslbHttpClient. It then copies the status, body text and header map into a private response
 * object. A finally block disconnects that client after every call, so the response is fully read
 * into memory before execute returns.
 */
package com.meizu.gslb.urlconn;

import com.meizu.gslb.IHttpClient;
import com.meizu.gslb.ServerRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class GslbExecutor implements ServerRequest.IExecutor {
	private GslbHttpClient mGslbHttpClient;
	
	/**
	 * Both default to 2000 and are copied into each request that execute builds, so a setter
	 * affects only later calls.
	 */
	private int mConnectTimeout = 2000;
	private int mReadTimeout = 2000;
	
	public GslbExecutor() {
		mGslbHttpClient = new GslbHttpClient();
	}
	
	/**
	 * Set the connection timeout
	 * @param connectTimeout
	 */
	public void setConnectTimeout(int connectTimeout) {
		mConnectTimeout = connectTimeout;
	}
	
	/**
	 * Set the read timeout
	 * @param readTimeout
	 */
	public void setReadTimeout(int readTimeout) {
		mReadTimeout = readTimeout;
	}

	@Override
	public ServerRequest.IStringResponse execute(String url, Map<String, String> params, 
			Map<String, String> headers) throws IOException {
		GslbServerResponse r = null;
		try {
			GslbRequest request = new GslbRequest(url);
			request.setConnectTimeout(mConnectTimeout);
			request.setReadTimeout(mReadTimeout);
			request.setParams(params);
			request.setHeaders(headers);
			// On failure the client has already disconnected and rethrown; the finally below calls
			// disconnect again, which does nothing because the field is already null.
			IHttpClient.HttpResponse<HttpURLConnection> httpResponse = mGslbHttpClient.performRequest(request);
			HttpURLConnection connection = httpResponse.result;
			r = new GslbServerResponse();
			r.code = connection.getResponseCode();
			// HttpURLConnection.getInputStream throws for status codes of 400 and above, so such
			// replies reach the caller as an IOException rather than as a response carrying the
			// code.
			r.body = Utils.readString(connection.getInputStream());
			r.headerFields = connection.getHeaderFields();
		} finally {
			mGslbHttpClient.disconnect();
		}
		return r;
	}
	
	private static class GslbServerResponse implements ServerRequest.IStringResponse {
		int code;
		String body;
		Map<String, List<String>> headerFields;
		
		@Override
		public int getCode() {
			return code;
		}

		@Override
		public String getHeader(String key) {
			// Returns an empty string, never null, when no header matches. If several names match
			// ignoring case, the last one iterated wins. Multiple values are joined with commas,
			// e.g. ["a","b"] gives "a,b". A null key throws NullPointerException.
			StringBuffer headerValue = new StringBuffer();
			if (headerFields != null) {
				List<String> list = null;
				for (Map.Entry<String, List<String>> field : headerFields.entrySet()) {
					if (key.equalsIgnoreCase(field.getKey())) { // header names ignore case
						list = field.getValue();
					}
				}
				if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        headerValue.append(list.get(i));
                        if (i != list.size() - 1) {
                            headerValue.append(",");
                        }
                    }
                }
			}
			return headerValue.toString();
		}

		@Override
		public String getBody() {
			return body;
		}
	}
}

/*
 * Sends one request over HttpURLConnection and keeps that connection in a field, so the caller can
 * read the reply and then call disconnect. performRequest first drops any earlier connection and
 * opens a new one for the URL. It applies timeouts, headers, a Host header and, for HTTPS, a
 * socket factory and a hostname verifier. It then writes either a multipart body or URL-encoded
 * params, using GET when there are no params. Any exception disconnects before it is rethrown, and
 * the output stream is closed in every case.
 */
package com.meizu.gslb.urlconn;

import com.meizu.gslb.IHttpClient;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * HttpClient using HttpURLConnection
 */
class GslbHttpClient implements IHttpClient<HttpURLConnection> {
    private static final String CONTENT_TYPE = "Content-Type";

    private HttpURLConnection mHttpURLConnection;

    @Override
    public HttpResponse<HttpURLConnection> performRequest(HttpRequest request) throws IOException {
        // Any HttpRequest that is not a GslbRequest fails here with ClassCastException, before any
        // network work.
        GslbRequest gslbRequest = (GslbRequest) request;

        // The client holds one connection at a time, so a connection the caller is still reading
        // from is closed here.
        disconnect();

        DataOutputStream dos = null;

        try {
            mHttpURLConnection = (HttpURLConnection) new URL(request.getUrl()).openConnection();

            mHttpURLConnection.setConnectTimeout(gslbRequest.getConnectTimeout()); // connect timeout

            mHttpURLConnection.setReadTimeout(gslbRequest.getReadTimeout()); // read timeout
            
            // 添加Header
            Map<String, String> headers = gslbRequest.getHeaders();
            if (headers != null && headers.size() > 0) {
            	for (String key : headers.keySet()) {
            		mHttpURLConnection.addRequestProperty(key, headers.get(key));
            	}
            }
            
            // 添加Host字段
            String host = request.getHost();
            if (host != null) {
            	// addRequestProperty adds this value alongside any Host entry already supplied in
            	// the headers map rather than replacing it.
            	mHttpURLConnection.addRequestProperty("Host", host);
            }
            
            // HTTPS
            if (mHttpURLConnection instanceof HttpsURLConnection) {           	
            	HttpsURLConnection connection = (HttpsURLConnection) mHttpURLConnection;
            	
            	// Domain name validator
        		HostnameVerifier hostnameVerifier = gslbRequest.getHostnameVerifier();
        		// A verifier is created only when a host is known and the request supplies none.
        		// It accepts a certificate matching either that host or the URL's hostname. With
        		// no host and no verifier, the connection keeps its default.
        		if (host != null && hostnameVerifier == null) {
        			hostnameVerifier = new GslbHostnameVerifier(host);
        		}
        		
        		// SSL/TLS
            	SSLSocketFactory sslSocketFactory = gslbRequest.getSSLSocketFactory();
                if (sslSocketFactory != null) {
                	connection.setSSLSocketFactory(sslSocketFactory);
                }
                if (hostnameVerifier != null) {
                	connection.setHostnameVerifier(hostnameVerifier);
                }
            }

            // Multipart
            if (gslbRequest instanceof GslbMultipartRequest) {
                // Multipart requests are always POST, even when no parts were added.
                mHttpURLConnection.setRequestMethod("POST");
                mHttpURLConnection.setDoOutput(true);
                mHttpURLConnection.setDoInput(true); // default DoInput is true.
                
                boolean useCaches = gslbRequest.isUseCaches();
                mHttpURLConnection.setUseCaches(useCaches);
                
                String contentType = gslbRequest.getContentType();
                if (contentType != null) {
                    mHttpURLConnection.setRequestProperty(CONTENT_TYPE, contentType);
                }
                
                // getOutputStream sends the request headers, so every request property must be set
                // before this line.
                dos = new DataOutputStream(mHttpURLConnection.getOutputStream());
                ((GslbMultipartRequest) (gslbRequest)).writeTo(dos);
                dos.flush();
            } else {
                // Only null params yield null here, which selects GET. An empty map gives a
                // zero-length array and so a POST with an empty body.
                byte[] buffer = Utils.params2Bytes(gslbRequest.getParams());
                if (buffer == null) {
                    mHttpURLConnection.setRequestMethod("GET");
                } else {
                    mHttpURLConnection.setRequestMethod("POST");
                    mHttpURLConnection.setDoOutput(true);
                    mHttpURLConnection.setDoInput(true); // default DoInput is true.
                    
                    boolean useCaches = gslbRequest.isUseCaches();
                    mHttpURLConnection.setUseCaches(useCaches);
                    
                    String contentType = gslbRequest.getContentType();
                    if (contentType != null) {
                        mHttpURLConnection.setRequestProperty(CONTENT_TYPE, contentType);
                    }
                        
                    
                    dos = new DataOutputStream(mHttpURLConnection.getOutputStream());
                    dos.write(buffer);
                    dos.flush();
                }
            }

            // This call has no effect when writing the body has already connected.
            mHttpURLConnection.connect();

            int statusCode = mHttpURLConnection.getResponseCode();

            return HttpResponse.newInstance(mHttpURLConnection, statusCode);
        } catch (Exception e) {
            // Clearing the field keeps a failed connection from being returned later; the rethrow
            // keeps the original exception type.
            disconnect();
            throw e;
        } finally {
            // Closing the output stream does not disconnect, so the returned connection stays
            // readable.
            Utils.closeQuietly(dos);
        }
    }

    /**
     * disconnect the HttpURLConnection
     */
    public void disconnect() {
        if (mHttpURLConnection != null) {
            mHttpURLConnection.disconnect();
            mHttpURLConnection = null;
        }
    }
}

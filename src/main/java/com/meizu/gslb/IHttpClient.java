package com.meizu.gslb;

import java.io.IOException;

/**
 * A client that sends one request and hands back what its transport gives (e.g. the connection).
 */
public interface IHttpClient<T> {

    HttpResponse<T> performRequest(HttpRequest request) throws IOException;

    /**
     * A request to a url; the Host value, when set, is what the server is told it was asked for
     * while the url may name a resolved ip.
     */
    abstract class HttpRequest {
        private String mUrl;
        private String mHost;

        protected HttpRequest(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }

        /**
         * Package-private, so only gslb code can point the url at an ip.
         */
        void setUrl(String url) {
            mUrl = url;
        }

        public String getHost() {
            return mHost;
        }

        public void setHost(String host) {
            mHost = host;
        }
    }

    class HttpResponse<T> {
        public final T result;
        public final int code;

        /**
         * Instances come only from newInstance.
         */
        private HttpResponse(T result, int code) {
            this.result = result;
            this.code = code;
        }

        public static <T> HttpResponse<T> newInstance(T result, int code) {
            return new HttpResponse<>(result, code);
        }
    }
}

/*
 * Holds the fields that every request builder shares and turns them into an OkHttp
 * Request.Builder. Subclasses name themselves as T, so the setters chain without casts.
 */
package com.meizu.creator.commons.utils.okhttp.builder;

import java.util.Map;

/**
 * What every request has: its url, headers, tag and id.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected int id;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return (T) this;
    }

    /**
     * The url must be set first. Headers are added, not set, so a name can repeat. The tag lets
     * OkHttpUtils.cancelTag find the call.
     */
    protected okhttp3.Request.Builder requestBuilder() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        return builder;
    }
}

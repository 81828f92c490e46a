/*
 * Serves Weex's HTTP requests, answering from JsPageCache when it holds the URL and otherwise
 * fetching the URL asynchronously with the cache's shared okhttp client. A cache hit is reported
 * as status 200 with no network call and no header callback. Every path ends in finish: a cache
 * hit, a URL okhttp rejects, a network failure, a body read error or a server answer. Failures
 * carry status -1 and no data. The listener hears start first, then headers (only when the server
 * answered), then a byte count when there is a body, then the response.
 */
package com.alnovia.weexmanager;

import android.content.Context;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Weex's HTTP client, over okhttp. Pages already in JsPageCache are answered from it; a page
 * fetched from the server is stored there.
 */
public class HttpAdapter implements IWXHttpAdapter {

    @Override
    public void sendRequest(final WXRequest request, final OnHttpListener listener) {
        listener.onHttpStart();
        final Context context = FlymeEnvironment.getAppContext();
        byte[] cached = JsPageCache.read(context, request.url);
        if (cached != null) {
            finish(listener, 200, cached);
            return;
        }
        Request httpRequest;
        try {
            // A URL the builder can't turn into a request is reported as status -1 instead of
            // being thrown back into Weex.
            httpRequest = new Request.Builder().url(request.url).build();
        } catch (IllegalArgumentException | NullPointerException e) {
            finish(listener, -1, null);
            return;
        }
        JsPageCache.client().newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(listener, -1, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Headers go out before the body is read, so a read that fails afterwards
                    // gives headers followed by a -1 finish.
                    listener.onHeadersReceived(response.code(), response.headers().toMultimap());
                    byte[] data = response.body() != null ? response.body().bytes() : null;
                    // Only 2xx answers are cached; an error body still reaches the listener, but
                    // the next request goes to the network again.
                    if (response.isSuccessful()) {
                        JsPageCache.store(context, request.url, data);
                    }
                    finish(listener, response.code(), data);
                } catch (IOException e) {
                    finish(listener, -1, null);
                } finally {
                    // Closing in finally frees the connection on both the success and read-failure
                    // paths.
                    response.close();
                }
            }
        });
    }

    private static void finish(OnHttpListener listener, int code, byte[] data) {
        if (data != null) {
            listener.onHttpResponseProgress(data.length);
        }
        WXResponse response = new WXResponse();
        response.statusCode = String.valueOf(code);
        response.originalData = data;
        listener.onHttpFinish(response);
    }
}

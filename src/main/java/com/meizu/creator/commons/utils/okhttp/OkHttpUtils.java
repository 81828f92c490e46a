/*
 * Holds the single OkHttp client and a main-thread Handler that every request and callback share.
 * Builders from get() and post() produce a RequestCall, which sends on this client and posts each
 * callback step through runOnMain. Cancelling walks the client's dispatcher by request tag.
 */
package com.meizu.creator.commons.utils.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.meizu.creator.commons.utils.okhttp.builder.GetBuilder;
import com.meizu.creator.commons.utils.okhttp.builder.PostFormBuilder;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * One OkHttp client for the creator's uploads and downloads; a request is built with get() or
 * post(), run with build().execute(callback), and cancelled by its tag.
 */
public class OkHttpUtils {
    private static volatile OkHttpUtils sInstance;
    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static OkHttpUtils getInstance() {
        // Double-checked locking: the volatile field lets a thread that sees a non-null value also
        // see the finished instance.
        if (sInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (sInstance == null) {
                    sInstance = new OkHttpUtils();
                }
            }
        }
        return sInstance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return mClient;
    }

    public void runOnMain(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    /**
     * Cancels the queued and running calls whose request tag equals the given one; a null tag
     * cancels nothing.
     */
    public void cancelTag(Object tag) {
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (tag != null && tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}

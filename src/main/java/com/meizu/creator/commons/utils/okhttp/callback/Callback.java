package com.meizu.creator.commons.utils.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What a request tells its caller, on the main thread; T is what the response is read as.
 */
public abstract class Callback<T> {
    /**
     * Posted before the request is queued.
     */
    public void onBefore(Request request, int id) {
    }

    /**
     * Called last, after onResponse or onError.
     */
    public void onAfter(int id) {
    }

    /**
     * Progress runs from 0 to 1, and stays 0 when the total is unknown.
     */
    public void onProgressUpdate(float progress, long total, int id) {
    }

    /**
     * Reads the response, off the main thread.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int statusCode, int id);

    public abstract void onResponse(T response, int id);
}

/*
 * Sends one request on the shared client and forwards every step to a Callback on the main thread.
 * execute wraps a form body in ProgressBody so written bytes are counted, posts onBefore, then
 * enqueues. OkHttp's background thread has the callback parse a successful response before posting
 * onResponse and onAfter, while transport failures, bad statuses and parse exceptions all go
 * through fail. Every post goes to the same main Handler in order, so onBefore runs before any
 * progress, result or error.
 */
package com.meizu.creator.commons.utils.okhttp;

import com.meizu.creator.commons.utils.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * A built request; execute runs it and tells the callback on the main thread: onBefore, upload
 * progress, then onResponse or onError (with the HTTP status, -1 when there was none), then onAfter.
 */
public class RequestCall {
    private final Request.Builder mBuilder;
    private final RequestBody mBody;
    private final int mId;

    public RequestCall(Request.Builder builder, RequestBody body, int id) {
        mBuilder = builder;
        mBody = body;
        mId = id;
    }

    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        // GET calls have no body, so only form posts are switched to POST here and report upload
        // progress.
        if (mBody != null) {
            mBuilder.post(new ProgressBody(mBody, callback));
        }
        final Request request = mBuilder.build();
        utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request, mId);
            }
        });
        utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, call, e, -1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A status outside 200-299 never reaches parseNetworkResponse; the callback
                    // gets an IOException carrying the status, for example 404.
                    if (!response.isSuccessful()) {
                        fail(callback, call, new IOException("request failed, status " + response.code()),
                                response.code());
                        return;
                    }
                    // Parsing runs on OkHttp's thread before the response is closed below, so the
                    // callback must read all it needs here.
                    final T result = callback.parseNetworkResponse(response, mId);
                    utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, mId);
                            callback.onAfter(mId);
                        }
                    });
                } catch (Exception e) {
                    // A parse failure still reports the real status, for example 200, so callers
                    // can tell it from a transport failure's -1.
                    fail(callback, call, e, response.code());
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Posts onError and then onAfter in one runnable, so onAfter follows whichever outcome
     * occurred.
     */
    private <T> void fail(final Callback<T> callback, final Call call, final Exception e, final int statusCode) {
        OkHttpUtils.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, statusCode, mId);
                callback.onAfter(mId);
            }
        });
    }

    /**
     * The request body, telling the callback how much of it was written.
     */
    private class ProgressBody extends RequestBody {
        private final RequestBody mDelegate;
        private final Callback<?> mCallback;

        ProgressBody(RequestBody delegate, Callback<?> callback) {
            mDelegate = delegate;
            mCallback = callback;
        }

        @Override
        public MediaType contentType() {
            return mDelegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mDelegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // contentLength may be -1 when unknown; the progress then stays at 0 instead of
            // dividing by it.
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // For a 1000-byte body written as 400 and then 600 bytes, the callback sees
                    // 0.4 and then 1.0.
                    final float progress = total > 0 ? written * 1f / total : 0;
                    OkHttpUtils.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onProgressUpdate(progress, total, mId);
                        }
                    });
                }
            };
            // The delegate writes through this buffer. flush pushes the last buffered bytes
            // through the counting sink, so the final progress is reported before writeTo returns.
            BufferedSink buffered = Okio.buffer(counting);
            mDelegate.writeTo(buffered);
            buffered.flush();
        }
    }
}

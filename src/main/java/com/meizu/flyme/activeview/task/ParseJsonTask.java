/*
 * Parses a JSON string into an instance of the given class on a background thread through
 * JsonParser, then hands the result to an OnJsonParserListener on the main thread unless the task
 * was cancelled.
 */
package com.meizu.flyme.activeview.task;

import android.os.AsyncTask;

import com.meizu.flyme.activeview.listener.OnJsonParserListener;
import com.meizu.flyme.activeview.utils.JsonParser;

public class ParseJsonTask<T> extends AsyncTask<Object, Integer, T> {
    private Class<T> mClass;
    private OnJsonParserListener mListener;
    private String mJsonStr;

    public ParseJsonTask(String json, Class<T> tClass, OnJsonParserListener listener) {
        this.mJsonStr = json;
        this.mClass = tClass;
        this.mListener = listener;
    }

    @Override
    protected T doInBackground(Object... objects) {
        return JsonParser.parseJson(mJsonStr, mClass);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(T t) {
        if (isCancelled()) {
            mListener = null;
            return;
        }
        if (mListener != null) {
            mListener.onParseResult(t);
        }
        // The listener is cleared on both paths, so it gets at most one result and is not kept
        // afterwards.
        mListener = null;
    }
}

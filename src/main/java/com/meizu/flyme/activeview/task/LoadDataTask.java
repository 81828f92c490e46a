/*
 * Runs as an AsyncTask: doInBackground reads the whole file at the given path into memory in 8 KB
 * chunks, decodes it as UTF-8 and hands the text to JsonParser with the target class, and
 * onPostExecute then reports on the main thread. An IOException is logged and yields null, and any
 * null result is reported as 0. clearTask drops the listener so a late result reaches no one.
 */
package com.meizu.flyme.activeview.task;

import android.os.AsyncTask;

import com.meizu.flyme.activeview.listener.OnLoadDataListener;
import com.meizu.flyme.activeview.utils.JsonParser;
import com.meizu.flyme.activeview.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a package's JSON file and parses it into T off the main thread. */
public class LoadDataTask<T> extends AsyncTask<Object, Void, T> {
    private static final String LOG_TAG = "activeview.LoadDataTask";
    private final String mFilePath;
    private final Class<T> mClass;
    private OnLoadDataListener mListener;

    public LoadDataTask(String filePath, Class<T> tClass, OnLoadDataListener listener) {
        mFilePath = filePath;
        mClass = tClass;
        mListener = listener;
    }

    @Override
    protected T doInBackground(Object... objects) {
        try {
            InputStream in = new FileInputStream(mFilePath);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                // Decoding waits until the whole file is buffered, so a multi-byte character split
                // across two reads stays intact.
                return JsonParser.parseJson(out.toString("UTF-8"), mClass);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtil.e(LOG_TAG, "read " + mFilePath + " error: " + e.getMessage());
            return null;
        }
    }

    /** Result 1 with the data, or 0 when the file could not be read or parsed. */
    @Override
    protected void onPostExecute(T data) {
        if (mListener != null) {
            mListener.onLoadDataResult(data != null ? 1 : 0, data);
        }
    }

    public void clearTask() {
        mListener = null;
    }
}

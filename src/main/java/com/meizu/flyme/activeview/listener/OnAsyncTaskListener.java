/*
 * Callback an AsyncTask calls with itself and its result object.
 */
package com.meizu.flyme.activeview.listener;

import android.os.AsyncTask;

public interface OnAsyncTaskListener {
    void onLoadFinished(AsyncTask task, Object object);
}

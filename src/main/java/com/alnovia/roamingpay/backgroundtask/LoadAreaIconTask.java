/*
 * Runs through AsyncTaskBase, so the result is produced on the AsyncTask background thread and
 * delivered from onPostExecute on the main thread, only to listeners implementing
 * LoadAreaIconListener.
 */
package com.alnovia.roamingpay.backgroundtask;

import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.util.LogUtils;

/**
 * 加载区域图标
 */
public class LoadAreaIconTask extends AsyncTaskBase
{

    public static interface LoadAreaIconListener extends TaskListener {
        public void onLoadResult(ResponseData result);
    }

    @Override
    protected void notifyListeners(ResponseData responseData) {
        // Nothing to notify if no listener was registered.
        if (listeners == null) {
            return;
        }
        for (TaskListener l : listeners) {
            if (LogUtils.verboseEnabled) {
                LogUtils.debugFor(this, "notifyCompleteListeners " + l);
            }
            // Other listener types are skipped, since this override never calls onTaskResult.
            if (l instanceof LoadAreaIconListener) {
                LoadAreaIconListener loadAreaIconListener = (LoadAreaIconListener) l;
                loadAreaIconListener.onLoadResult(responseData);
            }
        }
        // Emptied after the loop; onFinish then sets the field to null.
        listeners.clear();
    }

    @Override
    public String getTag() {
        return "LoadAreaIconTask";
    }

}

/*
 * Keeps the HighPriorityBgTask worker thread and main-thread handler as they are, overriding only
 * notifyListeners so results go to onCheckResult of listeners implementing CheckNnwUpdateListener.
 */
package com.alnovia.roamingpay.backgroundtask;

import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.util.LogUtils;

public class CheckNnwUpdateTask extends HighPriorityBgTask
{
    public static interface CheckNnwUpdateListener extends TaskListener {
        public void onCheckResult(ResponseData result);
    }

    @Override
    protected void notifyListeners(ResponseData responseData) {
        // listeners stays null if no listener was registered, so there is nothing to notify.
        if (listeners == null) {
            return;
        }
        for (TaskListener l : listeners) {
            if (LogUtils.verboseEnabled) {
                LogUtils.debugFor(this, "notifyCompleteListeners " + l);
            }
            // Listeners of any other type receive nothing from this task.
            if (l instanceof CheckNnwUpdateListener) {
                CheckNnwUpdateListener updateListener = (CheckNnwUpdateListener) l;
                updateListener.onCheckResult(responseData);
            }
        }
        // Emptied after the loop; finishTask sets the field to null right after this returns.
        listeners.clear();
    }

    @Override
    public String getTag() {
        return "CheckNnwUpdateTask";
    }

}

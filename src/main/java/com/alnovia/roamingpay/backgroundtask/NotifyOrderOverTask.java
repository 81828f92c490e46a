/*
 * Keeps the HighPriorityBgTask flow and changes only delivery: when finishTask runs on the main
 * thread, each registered NotifyOrderOverListener gets onOrderOver with the result, null for a
 * non-network request.
 */
package com.alnovia.roamingpay.backgroundtask;

import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.util.LogUtils;

public class NotifyOrderOverTask extends HighPriorityBgTask
{
    public static interface NotifyOrderOverListener extends TaskListener {
        public void onOrderOver(ResponseData result);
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
            // A listener registered only as a plain TaskListener is passed over.
            if (l instanceof NotifyOrderOverListener) {
                NotifyOrderOverListener listener = (NotifyOrderOverListener) l;
                listener.onOrderOver(responseData);
            }
        }
        listeners.clear();
    }

    @Override
    public String getTag() {
        return "NotifyOrderOverTask";
    }

}
